// Stand-in for the browser's class: it loads the plug-in's native library, as the browser does.
package netscape.plugin;

public class Plugin
{
	public Plugin() {
		System.loadLibrary(getClass().getName());
	}
}
