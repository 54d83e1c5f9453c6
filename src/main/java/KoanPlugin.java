/*
 * Exposes a browser plugin's sound engine to Java by extending Netscape's Plugin class. Almost
 * every operation is declared native, so its body lives in the plugin's native library. The only
 * Java logic is observer registration: advise stores at most one KoanObserver and forwards the
 * feedback flags to setFeedback, and getObserver hands back whatever was stored. Values cross the
 * boundary as ints, booleans and strings, and many settings use paired Set and Get methods.
 */
import netscape.plugin.Plugin;

public class KoanPlugin extends Plugin
{
	/**
	 * Stays null until advise receives a non-null observer; once set it is never replaced, and no
	 * method clears it.
	 */
	private KoanObserver _observer;

	/**
	 * Native; advise is its only Java caller here, and it passes both flags unchanged.
	 */
	public native boolean setFeedback(boolean enable, boolean enableLevels);

	/**
	 * Returns null if advise has not yet stored an observer.
	 */
	public KoanObserver getObserver() {
		return _observer;
	}

	// Only the first observer registered is kept; feedback settings are always applied.
	public boolean advise(KoanObserver observer,boolean enable,boolean enableLevels) {
		// Example: advise(a, true, false) followed by advise(b, false, false) keeps a, while a
		// call with a null observer leaves the field open for a later one.
		if(_observer == null)
			_observer = observer;

		// Runs even when the observer was ignored, so every call passes its flags to the native
		// side.
		setFeedback(enable,enableLevels);

		// The result of setFeedback is dropped, so true is returned whatever the native side
		// reports.
		return true;
	}

	/**
	 * Any native method throws UnsatisfiedLinkError if it is called before its native
	 * implementation is linked.
	 */
	public native boolean play();

	public native boolean stop();

	public native boolean rewind();

	public native boolean forward();

	public native boolean setPercent(int percent);

	// koan parameters:
	public native boolean setVolume(int volume);
	public native boolean setPan(int pan);
	public native boolean setReverb(int reverb);
	public native boolean setChorus(int chorus);

	public native boolean setMidiLineLevel(int line, int level);
	public native boolean setFreqBandLevel(int band, int level);

	// koan feature control:
	public native boolean KoanFileSet(String val);
	/**
	 * Unlike the Set call, this getter takes an int requestMask and returns a String whose content
	 * the native side decides.
	 */
	public native String KoanFileGet(int requestMask);

	public native boolean KoanRequiredFilesSet(String val);
	public native String KoanRequiredFilesGet(int requestMask);
	public native boolean KoanRequiredFileSetSpecificElement(int element, String val);

	public native boolean KoanAutoPlaySet(boolean val);
	public native boolean KoanAutoPlayGet();

	public native boolean KoanGetReqFilesBeforeAutoPlaySet(boolean val);
	public native boolean KoanGetReqFilesBeforeAutoPlayGet();

	public native boolean KoanPercentSet(int val);
	public native int KoanPercentGet();

	public native boolean KoanVolumeLevelSet(int val);
	public native int KoanVolumeLevelGet();

	public native boolean KoanPanPosSet(int val);
	public native int KoanPanPosGet();

	public native boolean KoanReverbLevelSet(int val);
	public native int KoanReverbLevelGet();

	public native boolean KoanChorusLevelSet(int val);
	public native int KoanChorusLevelGet();

	public native boolean KoanAPIDriverOutputSet(String val);
	public native String KoanAPIDriverOutputGet(int requestMask);

	public native boolean KoanAPIDriverInputSet(String val);
	public native String KoanAPIDriverInputGet(int requestMask);

	public native void AboutBox();

	// Koan interface.
	public native void KoanPlay();
	public native void KoanStop();
	public native void KoanForward();
	public native void KoanRewind();
	public native void KoanPause();
	public native void KoanContinue();
	public native void KoanRecord();

	/**
	 * These are the only status queries in this group; the void controls above report nothing back
	 * to Java.
	 */
	public native boolean KoanIsPlaying();
	public native boolean KoanIsPaused();

	public native void KoanLaunch();
	public native void KoanPieceDetails();
	public native void KoanSetupOptions();
	public native void KoanConnect();
	public native void KoanStopDownloading();

	public native void KoanSetMidiLineLevel(int midiLine, int level);
	public native int KoanGetMidiLineLevel(int midiLine);

	public native void KoanSetFreqBandLevel(int bandNum, int level);
	public native int KoanGetFreqBandLevel(int bandNum);

	public native String KoanGetPieceTitle(int indexToFile);
	public native String KoanGetPieceCopyright(int indexToFile);
	public native String KoanGetPieceAuthor(int indexToFile);
	public native String KoanGetPieceDescription(int indexToFile);
	public native String KoanGetPieceMidiFileRecordable(int indexToFile);
	public native String KoanGetPieceMidiRightsRelinquished(int indexToFile);

	public native boolean KoanSetPieceParameter(int voice, String parameter, String ruleValue);
	public native String KoanGetPieceParameter(int voice, String parameter, int element);

	/**
	 * File and piece methods take an int file index, and KoanFileGetNumberByUrl yields an int from
	 * a path string.
	 */
	public native int KoanGetFileCount();
	public native boolean KoanFileDownloadedYet(int indexToFile);
	public native int KoanFileGetNumberByUrl(String path);
	public native String KoanFileGetUrl(int indexToFile, int element);
	public native boolean KoanFileIsKoanFile(int indexToFile);
	public native boolean KoanFileMakeThisFileThePlayFile(int indexToFile);

	public native int KoanObjectGetCount(int voice, String object);
	public native String KoanObjectGetName(int objectVoice, String object, int nthObject, int nthName);
	public native int KoanObjectGetNumberByName(int voice, String object, String name);
	public native boolean KoanObjectSetName(int objectVoice, String object, int nthObject, String name);
	public native boolean KoanObjectDelete(int objectVoice, String object, int nthObject);

	public native boolean KoanObjectParameterSet(int objectVoice, String object, int nthObject, String parameter, String ruleValue);
	public native boolean KoanObjectParameterSetRuleElement(int objectVoice, String object, int nthObject, String parameter, String ruleValue, int element);
	public native String KoanObjectParameterGet(int objectVoice, String object, int nthObject, String parameter, int element);
	public native String KoanObjectParameterGetRuleElement(int objectVoice, String object, int nthObject, String parameter, int ruleElement, int element);

	/**
	 * bitField is passed as a raw int, so the meaning of its bits is decided in native code.
	 */
	public native boolean KoanVoiceForce(int subjectVoice, int bitField, boolean forcedVoice);

	public native int KoanObjectCopyFromFileToFile(int fileFrom, int fileTo, String object, int nthObjectFrom);
	public native boolean KoanObjectParameterRandomize(int objectVoice, String object, int nthObject, String name);
	public native boolean KoanObjectParameterMutate(int objectVoice, String object, int nthObject, String name, int degree);
	public native boolean KoanFileMorphVoices(int fileA, int fileB);

	/**
	 * Returns only a boolean, so no detail of a failed save reaches Java.
	 */
	public native boolean KoanFileSaveLocal(String localName, String origName);

	// Koan player information
	public native String KoanGetPlayerLevel(int position);
	public native String KoanGetPlayerVersion(int position);
	public native String KoanGetNewFoundFiles();


}
