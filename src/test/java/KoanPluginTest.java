/*
 * Tests KoanPlugin in two ways: in process, with proxy observers that record which callbacks reach
 * which observer, and through a separate JVM running Browser, which turns each job's input lines
 * into calls and prints the answers. The second test needs compiled classes in target/classes,
 * native libraries under target, and pom.xml in the working directory.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Scanner;
import org.junit.Test;

public class KoanPluginTest
{
	@Test
	public void feedbackGoesToTheFirstObserverWithTheLastFlags() {
		ArrayList<String> calls = new ArrayList<>();
		KoanPlugin plugin = new KoanPlugin();
		// A null observer goes first, so the calls below show which of the later non-null
		// observers is kept.
		plugin.advise(null,true,true);
		for(int i = 0; i < 2; i++) {
			int observer = i;
			plugin.advise((KoanObserver)Proxy.newProxyInstance(getClass().getClassLoader(),new Class<?>[] { KoanObserver.class },
				(proxy,callback,values) -> calls.add(observer + callback.getName())),i == 0,i == 1);
			plugin.setPercent(40);
			plugin.play();
		}
		// Both calls reach observer 0: the first round gives percent feedback under its own flags,
		// and the second gives levels under observer 1's flags.
		assertEquals("[0OnStatusPercentElapsed, 0OnMasterLevels]",calls.toString());
	}

	// Lines that a page sends through the browser's stand-in, and what it prints.
	@Test
	public void eachJobAnswersThePage() throws Exception {
		String[][] jobs = {
			{ "KoanPercentSet 30\nKoanPlay\nKoanPause\nKoanIsPaused\nsetPan -2\nKoanPanPosGet\nsetMidiLineLevel 16 1",
				"OnStatusPercentElapsed 30|true|OnMasterLevels 0 0 0 0|true|true|-2|false" },
			{ "KoanAutoPlaySet true\nKoanGetReqFilesBeforeAutoPlaySet true\nKoanRequiredFilesSet no\nKoanFileSet a\nKoanRequiredFilesSet pom.xml\nKoanFileSet a",
				"true|true|true|true|true|OnMasterLevels 0 0 0 0|true" },
			{ "KoanRequiredFilesSet a,b\nKoanFileSet target/late\nKoanFileSet pom.xml\nKoanGetNewFoundFiles\nKoanFileMakeThisFileThePlayFile 0\n"
				+ "KoanStopDownloading\nKoanFileSaveLocal target/late pom.xml\nKoanFileDownloadedYet 2", "true|true|true|a,b,target/late,pom.xml|false|true|false" },
			{ "KoanFileSet a\nKoanSetPieceParameter 0 Title Dawn\nKoanGetPieceTitle 0", "true|true|Dawn" },
			{ "KoanFileSet a\nKoanObjectSetName 1 rule 3 up\nKoanObjectCopyFromFileToFile 0 0 rule 3\nKoanObjectDelete 1 rule 3\nKoanObjectGetCount 1 rule", "true|true|0|true|1" },
			{ "KoanAPIDriverInputSet keys\nKoanSetupOptions\nKoanGetPlayerVersion 0\n\nplay 1", "true|setup: output , input keys|1.0|no such call: play 1" } };
		// Removing the old copy means only this run's KoanFileSaveLocal can make the length check
		// at the end pass.
		new File("target/late").delete();
		for(String[] job : jobs) {
			// java.library.path points at target so that System.loadLibrary can find the native
			// library there.
			Process browser = new ProcessBuilder(System.getProperty("java.home") + "/bin/java","-cp","target/classes","-Djava.library.path=target","Browser").start();
			browser.getOutputStream().write(job[0].getBytes());
			// Closing standard input ends Browser's read loop, so the process exits and its output
			// stream reaches end of input.
			browser.getOutputStream().close();
			// The \Z delimiter reads all the output at once, and newlines become '|' to match the
			// expected string.
			assertEquals(job[0],job[1],new Scanner(browser.getInputStream()).useDelimiter("\\Z").next().replace('\n','|'));
		}
		assertEquals(new File("pom.xml").length(),new File("target/late").length());
	}
}
