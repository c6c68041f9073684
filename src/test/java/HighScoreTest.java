/*
 * Drives the high score flow without playing: it sets the game's score, calls checkHighScore,
 * fills in the name form and reads back the table form's lines and the stored entries. One MIDlet
 * instance keeps the table across every step, so each step depends on the entries the earlier
 * steps left behind.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class HighScoreTest {
	private Main main;

	/** Ends a game with this score the way the continue prompt's 9 does. */
	private void endGame(int score) throws Exception {
		// The score field is written directly, so no play is needed first.
		Emulator.game().score = score;
		main.checkHighScore();
	}

	/** Ends a game that does not ask for a name: the table is shown at once. */
	private void endGameUnasked(int score) throws Exception {
		Form table = main.highscoresForm;
		endGame(score);
		// A new highscoresForm object shows that the table was built straight away, with no name
		// form in between.
		assertNotSame(table, main.highscoresForm);
	}

	private void enter(String name) throws Exception {
		String title = Emulator.text("frmEnterHighscores");
		// The name form is found by its title; item 1 of that form is the text field that receives
		// the name.
		Emulator.await("the name form", () -> title.equals(Emulator.current().getTitle()));
		((TextField) ((Form) Emulator.current()).get(1)).setString(name);
		Emulator.press(Emulator.text("cmdOK"));
	}

	private static void awaitTable(String text) throws Exception {
		Emulator.await("the table " + text, () -> {
			Displayable shown = Emulator.current();
			// Any other screen, the name form included, keeps the poll going.
			if (!Emulator.text("frmHighscores").equals(shown.getTitle())) {
				return false;
			}
			StringBuffer lines = new StringBuffer();
			for (int i = 0; i < ((Form) shown).size(); i++) {
				// The items' texts are joined with nothing between them, so each line must carry
				// its own trailing newline, as the expected strings do.
				lines.append(((StringItem) ((Form) shown).get(i)).getText());
			}
			return text.equals(lines.toString());
		});
	}

	@Test
	public void scoresThatBeatTheTableAskForANameAndTheThreeBestAreKeptBestFirst() throws Exception {
		main = Emulator.boot();
		endGameUnasked(0);
		// With the table empty, the form shows the second string of frmHighscores.
		awaitTable(main.strings.getStrings("frmHighscores")[1]);

		// a blank name saves nothing: only the name given next is in the table
		endGame(30);
		enter("  ");
		enter("ANN");
		awaitTable("1. ANN 30\n");
		endGame(50);
		enter("BOB");
		awaitTable("1. BOB 50\n2. ANN 30\n");
		endGame(40);
		enter("CY");
		awaitTable("1. BOB 50\n2. CY 40\n3. ANN 30\n");

		// The table holds 50, 40 and 30, so a score of 30 only ties the lowest entry and is not
		// asked for a name.
		endGameUnasked(30);
		endGame(60);
		enter("DEE");
		awaitTable("1. DEE 60\n2. BOB 50\n3. CY 40\n");
		assertEquals(60, ShooterCanvas.highScore);

		// A fresh store reads the saved entries back, so the table is checked as persisted, best
		// first.
		HighScoreStore.HighScoreEntry[] stored = new HighScoreStore().getEntries();
		assertEquals(3, stored.length);
		String[] names = {"DEE", "BOB", "CY"};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], stored[i].getName());
			assertEquals(60 - 10 * i, stored[i].getScore());
		}
	}
}
