/*
 * MIDlet base class that stores the first started instance for global lookup. startApp routes to
 * initialize on the first start and to resume after pauseApp; subclasses override those hooks.
 */
package ui;

import javax.microedition.midlet.MIDlet;

public class BaseMidlet extends MIDlet {
	private static BaseMidlet instance;
	
	private boolean paused;

	public String[] getExtraTextKeys() {
		return new String[0];
	}

	public static BaseMidlet getInstance() {
		return instance;
	}
	
	public String getBaseUrl() {
		String url = getAppProperty("MIDlet-Jar-URL");
		
		// Strips the jar file name, so "a/b/x.jar" gives "a/b"; a missing property or a value
		// without a slash gives "".
		int loc = (url == null) ? -1 : url.lastIndexOf('/');
		
		if (loc == -1) {
			return "";
		} else {
			return url.substring(0, loc);
		}
	}
	
	public void initialize() {
	}
	
	public void resume() {
	}

	public void exit() {
		notifyDestroyed();
	}
	
	public void startApp() {
		if (instance == null) {
			instance = this;
		}
		
		if (!paused) {
			initialize();
		} else {
			paused = false;
			resume();
		}
	}
	
	public void pauseApp() {
		paused = true;
		notifyPaused();
	}
	
	public void destroyApp(boolean unconditional) {
		exit();
	}
}
