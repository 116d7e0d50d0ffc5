/*
 * Tests each job of the main window by writing the files with Harness.files, starting the program
 * as main does, and driving it through keys, clicks, menus and dialogs. The program answers on its
 * event thread and on timers, so results are polled rather than read at once. exits counts the
 * System.exit calls that were stopped, which is how a test sees the program end.
 */
package norretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import org.junit.Test;

/**
 * The jobs of the main window, each through a program started as main starts it.
 */
public class ReminderTest extends Harness {
	@Test
	public void startAsksFromTheDictionary() throws Exception {
		files("dom = house\n");
		Reminder r = start();
		assertEquals("Words Reminder - dictionary.txt", r.getTitle());
		// Without whichLanguageToAsk either side of the term may be asked.
		assertTrue(Arrays.asList("dom", "house").contains(question(r)));
		for(String button : new String[] {"?", "II", "Menu"}) {
			assertTrue(button, find(r.getContentPane(), JButton.class, button) != null);
		}
		assertTrue(r.isUndecorated() && r.isAlwaysOnTop());
	}

	@Test
	public void dictionaryOnTheCommandLineWinsOverTheConfig() throws Exception {
		// The config names dictionary.txt but the argument second.txt wins. "first" makes the
		// question the word "kot".
		files("dom = house\n", "dictionaryFileName", "dictionary.txt", "whichLanguageToAsk", "first");
		write("second.txt", "kot = cat\n");
		Reminder r = start("second.txt");
		assertEquals("Words Reminder - second.txt", r.getTitle());
		assertEquals("kot", question(r));
	}

	@Test
	public void missingOrMalformedDictionaryIsReportedAndCancellingTheChooserEnds() throws Exception {
		files("dom = house\n\nno separator here\n");
		launch("missing.txt");
		// A missing file brings the message and then a file chooser. Cancelling the chooser ends
		// the program.
		assertTrue(ok().startsWith("Not a dictionary file 'missing.txt'"));
		int exitsBefore = exits;
		choose(null);
		waitFor(() -> exits > exitsBefore);
		// with no config the update check runs and saves while the message holds up the loading;
		// the learnt list, not loaded yet, keeps its file
		write("already-learnt.txt", "dom = house\n");
		// files writes today's date as lastUpdateCheck; without the config that date is gone and
		// the update check runs.
		Files.delete(Paths.get("config.properties"));
		launch();
		dialog(JOptionPane.class);
		waitFor(() -> new File("config.properties").exists());
		assertTrue(new File("already-learnt.txt").exists());
		String message = ok();
		assertTrue(message, message.contains("'dictionary.txt'") && message.contains("Line 3\n")
				&& message.contains("'no separator here' is not a correct dictionary term."));
		choose(null);
		waitFor(() -> exits > exitsBefore + 1);
	}

	@Test
	public void emptyDictionaryIsReportedAndEnds() throws Exception {
		// A file with only a blank line loads no terms.
		files("\n");
		int exitsBefore = exits;
		launch();
		assertEquals("Dictionary file is empty.", ok());
		waitFor(() -> exits > exitsBefore);
	}

	@Test
	public void wrongAnswerAsksAgainAndRightAnswerMovesOn() throws Exception {
		// The term has two translations, and either one is accepted.
		files("dom = house; home\n", "whichLanguageToAsk", "first");
		Reminder r = start();
		JTextField field = field(r);
		type(r, "car");
		// The wrong-answer text shows in the field, then the field is cleared and the same word is
		// asked again.
		waitForAnswer(r, "Incorrect answer, try again!");
		assertEquals(Color.red, field.getBackground());
		waitForAnswer(r, "");
		assertEquals("dom", question(r));
		type(r, " HOME ");
		// The correct-answer text lists every translation joined by "; ", and " HOME " passes
		// despite its spaces and case.
		waitForAnswer(r, "Correct: house; home");
		assertEquals(Color.green, field.getBackground());
		// asked in the second language, only the word itself is right
		click(menuItem(r, "Ask only of second language"));
		waitForAnswer(r, "");
		assertTrue(Arrays.asList("house", "home").contains(question(r)));
		// Asked the other way, "Dom" counts as wrong while "dom" is right.
		type(r, "Dom");
		waitForAnswer(r, "Incorrect answer, try again!");
		waitForAnswer(r, "");
		type(r, "dom");
		waitForAnswer(r, "Correct: dom");
	}

	@Test
	public void helpFillsInTheAnswerAndMovesOn() throws Exception {
		files("dom = house; home\n", "whichLanguageToAsk", "first");
		Reminder r = start();
		// A left press on "?" shows the whole answer in a read-only field, and the field clears
		// for the next question.
		press(find(r.getContentPane(), JButton.class, "?"), true);
		waitForAnswer(r, "house; home");
		assertFalse(field(r).isEditable());
		waitForAnswer(r, "");
		// The same help also comes from the slash key, a double click on the label, and the menu
		// item.
		key(field(r), KeyEvent.VK_SLASH, 0);
		waitForAnswer(r, "house; home");
		waitForAnswer(r, "");
		mouse(find(r.getContentPane(), MyLabel.class, null), MouseEvent.MOUSE_CLICKED, 0, 5, 5, 2);
		waitForAnswer(r, "house; home");
		waitForAnswer(r, "");
		click(menuItem(r, "Show help now"));
		waitForAnswer(r, "house; home");
	}

	@Test
	public void helpComesAfterTheDelayUnlessPausedAndTypingDoesNotEndThePause() throws Exception {
		files("dom = house\n", "whichLanguageToAsk", "first");
		Reminder r = start();
		JButton pause = find(r.getContentPane(), JButton.class, "II");
		// Slider 1 is the help delay; the titles checked later give the order extended questions,
		// delay, help time, tray.
		SliderMenuItem delay = all(r.getJMenuBar(), SliderMenuItem.class, null).get(1);
		onEdt(() -> {
			delay.setValue(1);
			// The delay and the pause are set in one event-thread task, so no help timer can fire
			// between them.
			pause.dispatchEvent(mouseEvent(pause, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1));
		});
		assertEquals("Show help after 1 second(s)", title(delay));
		key(field(r), KeyEvent.VK_A, 0);
		// 5.5 s is well past the 1 s delay. An empty field shows that typing a key did not end the
		// pause, and yellow marks the pause.
		Thread.sleep(5500);
		assertEquals("", answer(r));
		assertEquals(Color.yellow, pause.getForeground());
		// Pressing the button again ends the pause, and help follows.
		press(pause, true);
		waitForAnswer(r, "house");
	}

	@Test
	public void hintsShowOneLetterMoreThenTheUncountedAnswer() throws Exception {
		files("dom = cat\n", "whichLanguageToAsk", "first");
		Reminder r = start();
		JButton help = find(r.getContentPane(), JButton.class, "?");
		// Each right press shows one more letter. The third press shows all of "cat" in light
		// grey, and the zero counts show that the answer is not counted.
		press(help, false);
		waitForAnswer(r, "c");
		press(help, false);
		waitForAnswer(r, "ca");
		press(help, false);
		waitForAnswer(r, "cat");
		assertEquals(Color.lightGray, field(r).getBackground());
		key(field(r), KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
		assertEquals("Answered questions: 0\nCorrect answers:  0\nIncorrect answers:  0", ok());
	}

	@Test
	public void addWordsUntilCancelled() throws Exception {
		files("dom = house\n");
		Reminder r = start();
		// Ctrl+A keeps reopening the input dialog. The wait holds until a fresh dialog replaces
		// the one just answered.
		key(field(r), KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
		press(dialog(JOptionPane.class), 0, "kot = cat");
		waitFor(() -> !dialog(JOptionPane.class).getInputValue().equals("kot = cat"));
		// "broken" has no separator; after its message the dialog comes back, and button 1 cancels
		// it.
		press(dialog(JOptionPane.class), 0, "broken");
		String message = ok();
		assertTrue(message, message.startsWith("Bad format") && message.endsWith("'broken' is not a correct dictionary term."));
		press(dialog(JOptionPane.class), 1, null);
		// Ctrl+S writes both the old term and the added term.
		key(field(r), KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
		waitFor(() -> read("dictionary.txt").equals(Arrays.asList("dom = house", "kot = cat")));
	}

	@Test
	public void loadDictionaryForgetsTheListsAndAsksFromTheNewFile() throws Exception {
		files("dom = house\nkot = cat\n");
		write("frequent.txt", "dom = house\n");
		write("already-learnt.txt", "kot = cat\n");
		write("other.txt", "pies = dog\n");
		Reminder r = start();
		// Loading another file deletes both list files and asks from the new one.
		click(menuItem(r, "Load dictionary"));
		choose("other.txt");
		waitFor(() -> r.getTitle().endsWith("other.txt"));
		assertTrue(Arrays.asList("pies", "dog").contains(question(r)));
		assertFalse(new File("frequent.txt").exists() || new File("already-learnt.txt").exists());
	}

	@Test
	public void saveWritesTheDictionaryAndTheConfig() throws Exception {
		// Uneven spacing and the blank line are dropped. Each term is saved as toString writes it,
		// with " = " and "; ".
		files("dom=house\n\nkot =cat;kitten\n");
		Files.deleteIfExists(Paths.get("config.properties"));
		Reminder r = start();
		key(field(r), KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
		waitFor(() -> read("dictionary.txt").equals(Arrays.asList("dom = house", "kot = cat; kitten")));
		// the config is written a moment after the dictionary
		waitFor(() -> new File("config.properties").exists() && "dictionary.txt".equals(config("dictionaryFileName"))
				&& "=".equals(config("termSeparator")) && ";".equals(config("translationSeparator")));
	}

	@Test
	public void saveAndExitShowsTheCounts() throws Exception {
		files("dom = house\n", "whichLanguageToAsk", "first");
		Reminder r = start();
		type(r, "car");
		waitForAnswer(r, "Incorrect answer, try again!");
		waitForAnswer(r, "");
		type(r, "house");
		waitForAnswer(r, "Correct: house");
		// The config is deleted first, so finding it later proves that Ctrl+X saved it.
		new File("config.properties").delete();
		int exitsBefore = exits;
		key(field(r), KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
		// Two answers were given: the wrong "car" and then the right "house".
		assertEquals("Answered questions: 2\nCorrect answers:  1\nIncorrect answers:  1", ok());
		waitFor(() -> exits > exitsBefore);
		assertEquals("first", config("whichLanguageToAsk"));
	}

	@Test
	public void historyMarksTermsFrequentAndLearntAndTheMarksLast() throws Exception {
		files("dom = house\n", "whichLanguageToAsk", "first");
		Reminder r = start();
		press(find(r.getContentPane(), JButton.class, "?"), true);
		// After help the term enters the History menu as "dom = house", shown in blue.
		TermMenuItem item = waitFor(() -> find(r.getJMenuBar(), TermMenuItem.class, "dom = house"));
		// files and colours are read on the event thread, once the press and the history update
		// it queues are done
		assertEquals(Color.blue, onEdt(item::getForeground));
		// A left press marks the term frequent, writes frequent.txt and turns the item red.
		press(item, true);
		waitFor(() -> Files.exists(Paths.get("frequent.txt")));
		// an item that holds no term yet does nothing
		press(all(r.getJMenuBar(), TermMenuItem.class, "-").get(0), true);
		assertEquals(Arrays.asList("dom = house"), onEdt(() -> read("frequent.txt")));
		assertEquals(Color.red, onEdt(item::getForeground));
		// A right press moves the term to the learnt list, deletes frequent.txt and turns the item
		// green.
		press(item, false);
		waitFor(() -> Files.exists(Paths.get("already-learnt.txt")));
		assertEquals(Arrays.asList("dom = house"), onEdt(() -> read("already-learnt.txt")));
		assertFalse(new File("frequent.txt").exists());
		assertEquals(Color.green, onEdt(item::getForeground));
		// closeAll is called here to stop the first program before the second starts; @After runs
		// it again.
		closeAll();
		// read back at start: the only term is learnt, so the program offers to clear the list
		List<Frame> before = Arrays.asList(Frame.getFrames());
		launch();
		// With every term learnt, the program offers to clear the list. ok presses Yes, so the
		// file is deleted.
		assertTrue(ok().startsWith("There are too many already-learnt words."));
		// closed only once shown: pack, in the program's synchronized askQuestion, and dispose take
		// the window's lock and the tree lock in turn, and would deadlock
		shown(before);
		assertFalse(new File("already-learnt.txt").exists());
	}

	@Test
	public void optionsAreSavedAndRestored() throws Exception {
		files("", "whichLanguageToAsk", "first");
		// The file is written in Windows-1250 and does not read as the same word in the default
		// UTF-8. Choosing that encoding reloads it.
		Files.write(Paths.get("dictionary.txt"), "\u017caba = frog\n".getBytes("Cp1250"));
		Reminder r = start();
		assertFalse(question(r).equals("\u017caba"));
		click(menuItem(r, "Encoding Windows1250"));
		waitFor(() -> question(r).equals("\u017caba"));
		List<SliderMenuItem> sliders = all(r.getJMenuBar(), SliderMenuItem.class, null);
		onEdt(() -> {
			// Turns off always on top and centring, asks the second language, sets sliders 0 to 3
			// to values 2 to 5, and switches the menus to Polish.
			menuItem(r, "Always on top").doClick();
			menuItem(r, "Center the window                                                    ").doClick();
			menuItem(r, "Ask only of second language").doClick();
			for(int i = 0; i < 4; i++) {
				sliders.get(i).setValue(i + 2);
			}
			menuItem(r, "Menu po polsku").doClick();
		});
		assertFalse(r.isAlwaysOnTop());
		assertEquals("Plik", r.getJMenuBar().getMenu(0).getText());
		key(field(r), KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
		// Ctrl+S saves the config, and language "polish" shows that it was written.
		waitFor(() -> "polish".equals(config("language")));
		closeAll();
		Reminder again = start();
		// After the restart the Polish menus, the centring, the asked language and the sliders
		// come back as set. The window is on top again and the UTF-8 item is selected.
		assertEquals("Plik", again.getJMenuBar().getMenu(0).getText());
		assertTrue(again.isAlwaysOnTop());
		// The dictionary is still in Windows-1250 on disk.
		assertEquals("\u017caba = frog", Files.readAllLines(Paths.get("dictionary.txt"),
				java.nio.charset.Charset.forName("Cp1250")).get(0));
		assertTrue(menuItem(again, "Kodowanie UTF-8").isSelected());
		assertFalse(menuItem(again, "Ustawiaj okienko po\u015brodku ekranu                         ").isSelected());
		assertTrue(menuItem(again, "Odpytuj tylko z drugiego j\u0119zyka").isSelected());
		List<String> titles = Arrays.asList("Zadawaj pytania rozszerzone co 2 minut(y)", "Pokazuj pomoc po 3 sekundach",
				"Pokazuj pomoc przez 4 sekund(e/y)", "W pasku systemowym odpytuj co 5 minut(e/y)");
		for(int i = 0; i < 4; i++) {
			SliderMenuItem slider = all(again.getJMenuBar(), SliderMenuItem.class, null).get(i);
			assertEquals(i + 2, slider.getValue());
			assertEquals(titles.get(i), title(slider));
		}
		// "frog" is the second-language side of the only term.
		assertEquals("frog", question(again));
	}

	@Test
	public void windowKeepsItsRightEdgeWhenNotCentred() throws Exception {
		// With centring off, the longer second-language text widens the window.
		files("x = a rather long question to ask\n", "centerWindow", "false", "whichLanguageToAsk", "first");
		Reminder r = start();
		onEdt(() -> r.setLocation(600, 100));
		int width = r.getWidth();
		int right = r.getX() + width;
		// the next question, asked in the second language, is longer; no dialog closes just before,
		// as the window manager's answer to that could undo the new width till it confirms it
		click(menuItem(r, "Ask only of second language"));
		press(find(r.getContentPane(), JButton.class, "?"), true);
		// The width grows by more than 100 while x plus width stays at the old right edge.
		waitFor(() -> onEdt(() -> r.getWidth() > width + 100 && r.getX() + r.getWidth() == right));
	}

	@Test
	public void menuButtonShowsTheMenuAndTitleBarAndDraggingMovesTheWindow() throws Exception {
		files("dom = house\n");
		Reminder r = start();
		JMenuBar bar = r.getJMenuBar();
		// The Menu button switches the menu bar and the title bar together, and the window is
		// shown again.
		onEdt(() -> find(r.getContentPane(), JButton.class, "Menu").doClick());
		waitFor(() -> onEdt(() -> bar.isVisible() && !r.isUndecorated() && r.isShowing()));
		onEdt(() -> find(r.getContentPane(), JButton.class, "Menu").doClick());
		waitFor(() -> onEdt(() -> !bar.isVisible() && r.isUndecorated() && r.isShowing()));
		MyLabel label = find(r.getContentPane(), MyLabel.class, null);
		// read and dragged in one go, as the window manager may still place the window shown again
		Point moved = onEdt(() -> {
			Point from = r.getLocation();
			label.dispatchEvent(mouseEvent(label, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1));
			label.dispatchEvent(mouseEvent(label, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, 35, 25, 0));
			return new Point(r.getX() - from.x, r.getY() - from.y);
		});
		assertEquals(new Point(30, 20), moved);
	}

	static String title(SliderMenuItem slider) {
		// The title sits in the outer TitledBorder of the CompoundBorder that SliderMenuItem's
		// constructor sets.
		return ((TitledBorder) ((CompoundBorder) slider.getBorder()).getOutsideBorder()).getTitle();
	}
}
