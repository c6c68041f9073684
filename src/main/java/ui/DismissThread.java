/*
 * Shows the given MessageBox's form after a 150 ms pause on its own thread; an interrupt just ends
 * the wait early.
 */
package ui;

class DismissThread extends Thread {
	private final MessageBox box;

	DismissThread(MessageBox box) {
		this.box = box;
	}

	public void run() {
		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
		}

		ScreenManager.setScreen(box.form);
	}
}
