/*
 * Entry point of the app: initialize loads localized strings, creates the game canvas and the
 * score store, builds the main menu, shows the game and starts a thread. The one Runnable serves
 * two jobs chosen by firstRun. The first start runs the game loop; each later start, made after a
 * name is confirmed, stores the pending score off the UI thread. commandAction dispatches every
 * menu, form and command event by comparing labels with localized strings. checkHighScore leads
 * from a finished game either to name entry or straight to the score list.
 */
import app.bundle.PropertyBundle;
import ui.BaseMidlet;
import ui.ScreenManager;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public class Main extends BaseMidlet implements Runnable, CommandListener {
	private ShooterCanvas game;

	public List menuList;
	public Form highscoresForm;

	public PropertyBundle strings;

	public HighScoreStore highScores;

	/**
	 * Holds the name and score between the name form and the saving thread started from
	 * commandAction.
	 */
	private String pendingName;
	private int pendingScore;

	private boolean firstRun = true;

	public void initialize() {
		strings = new PropertyBundle();

		try {
			String loc = System.getProperty("microedition.locale");
			String lang = (loc == null) ? "en" : loc.toLowerCase();

			// Falls back to the de table when no file exists for the locale; a locale of "en-US"
			// looks for /text/en-us.bin.
			if (!strings.load(this, "/text/" + lang + ".bin")) {
				strings.load(this, "/text/de.bin");
			}
		} catch (IOException e) {
			e.printStackTrace();
			exit();
		}

		game = new ShooterCanvas();

		highScores = new HighScoreStore();

		// Seeds the game's best score from slot 0, which is the highest because addEntry keeps the
		// array in descending order.
		if (highScores.getEntries()[0] != null) {
			ShooterCanvas.highScore = highScores.getEntries()[0].getScore();
		}

		// In each localized array, element 0 is the title and the rest are items; the forms below
		// follow the same layout.
		String[] list = strings.getStrings("frmMenu");

		menuList = new List(list[0], List.IMPLICIT);

		for (int i = 1; i < list.length; i++) {
			menuList.append(list[i], null);
		}

		menuList.addCommand(new Command(strings.getStrings("cmdBack")[0], Command.BACK, 2));
		menuList.addCommand(new Command(strings.getStrings("cmdExit")[0], Command.EXIT, 3));
		menuList.setCommandListener(this);

		ScreenManager.setScreen(game);

		new Thread(this).start();
	}

	public void run() {
		// the first start runs the game loop, later starts save a new high score
		if (firstRun) {
			firstRun = false;
			game.gameLoop();
		} else {
			highScores.addEntry(pendingName, (short) pendingScore);
			ShooterCanvas.highScore = highScores.getEntries()[0].getScore();
			// Selecting item 0 and dispatching SELECT_COMMAND opens the score list as if the user
			// had picked it.
			menuList.setSelectedIndex(0, true);
			commandAction(List.SELECT_COMMAND, menuList);
		}
	}

	public void showMenu() {
		ScreenManager.setScreen(menuList);
	}

	public void checkHighScore() {
		// A zero score never prompts. Otherwise the form's second string is appended as text at
		// item 0 and the third becomes a 12-character text field at item 1, which the OK branch of
		// commandAction reads.
		if (game.score > 0 && highScores.isHighScore((short) game.score)) {
			pendingScore = game.score;

			String[] list = strings.getStrings("frmEnterHighscores");

			Form form = new Form(list[0]);

			for (int i = 1; i < list.length; i++) {
				if (i == 2) {
					form.append(new TextField(list[i], "", 12, TextField.ANY));
				} else {
					form.append(list[i]);
				}
			}

			form.addCommand(new Command(strings.getStrings("cmdOK")[0], Command.OK, 1));
			form.addCommand(new Command(strings.getStrings("cmdBack")[0], Command.BACK, 2));
			form.setCommandListener(this);

			ScreenManager.setScreen(form);
		} else {
			menuList.setSelectedIndex(0, true);
			commandAction(List.SELECT_COMMAND, menuList);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		String label = command.getLabel();

		// OK counts as a menu choice only on the menu screen. On other screens it falls to the
		// name-entry branch, so the order of these tests matters.
		if (command == List.SELECT_COMMAND || (label.equals(strings.getStrings("cmdOK")[0]) && displayable == menuList)) {
			switch (menuList.getSelectedIndex()) {
				case 0:
					// view high scores
					String[] list = strings.getStrings("frmHighscores");

					highscoresForm = new Form(list[0]);

					HighScoreStore.HighScoreEntry[] entries = highScores.getEntries();
					for (int i = 0; i < entries.length; i++) {
						if (entries[i] != null) {
							highscoresForm.append((i + 1) + ". " + entries[i].getName() + " " + entries[i].getScore() + "\n");
						}
					}

					// The localized placeholder lines are shown only when no entry was appended.
					if (highscoresForm.size() == 0) {
						for (int i = 1; i < list.length; i++) {
							highscoresForm.append(list[i]);
						}
					}

					highscoresForm.addCommand(new Command(strings.getStrings("cmdBack")[0], Command.BACK, 2));
					highscoresForm.setCommandListener(this);

					ScreenManager.setScreen(highscoresForm);

					break;
				case 1:
					// options
					list = strings.getStrings("frmOptions");

					List options = new List(list[0], List.MULTIPLE);

					for (int i = 1; i < list.length; i++) {
						options.append(list[i], null);
					}

					options.addCommand(new Command(strings.getStrings("cmdBack")[0], Command.BACK, 1));
					options.setCommandListener(this);

					ScreenManager.setScreen(options);

					break;
				case 2:
					// instructions
					list = strings.getStrings("frmInstructions");

					Form form = new Form(list[0]);

					for (int i = 1; i < list.length; i++) {
						form.append(list[i]);
					}

					form.addCommand(new Command(strings.getStrings("cmdBack")[0], Command.BACK, 1));
					form.setCommandListener(this);

					ScreenManager.setScreen(form);

					break;
				case 3:
					// about
					list = strings.getStrings("frmAbout");

					form = new Form(list[0]);

					for (int i = 1; i < list.length; i++) {
						form.append(list[i] + "\n");
					}

					form.addCommand(new Command(strings.getStrings("cmdBack")[0], Command.BACK, 1));
					form.setCommandListener(this);

					ScreenManager.setScreen(form);

					break;
			}
		} else if (label.equals(strings.getStrings("cmdOK")[0])) {
			// Item 1 of the form is the text field added in checkHighScore. A blank or all-space
			// name leaves the form showing.
			pendingName = ((TextField) ((Form) displayable).get(1)).getString().trim();

			if (!pendingName.equals("")) {

				String[] list = strings.getStrings("frmSaving");

				Form form = new Form(list[0]);

				for (int i = 1; i < list.length; i++) {
					form.append(list[i]);
				}
				ScreenManager.setScreen(form);

				// firstRun is already false by now, so run saves the score instead of starting
				// another game loop.
				new Thread(this).start();
			}
		} else if (label.equals(strings.getStrings("cmdBack")[0])) {
			// Back on the menu returns to the game; Back on any other screen returns to the menu.
			if (displayable == menuList) {
				ScreenManager.setScreen(game);
			} else {
				if (displayable instanceof List) {
					boolean[] flags = new boolean[3];
					((List) displayable).getSelectedFlags(flags);
				}

				ScreenManager.setScreen(menuList);
			}
		} else if (label.equals(strings.getStrings("cmdExit")[0])) {
			exit();
		}
	}
}
