/*
 * Tests of extended questions. startWith writes a one-term dictionary and extended/verbs.txt, then
 * starts the program. Ctrl+E asks an extended question, and window waits for that question's frame
 * by its title. The last two tests read a file straight through Category, with no window.
 */
package norretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Extended questions: the files in extended/ as Category reads them, and their window.
 */
public class ExtendedTest extends Harness {
	/**
	 * One category with two subcategories split by a blank line: "past simple" holds two terms and
	 * "past participle" holds one.
	 */
	static final String VERBS = "== Verbs\n:: past simple\ngo = went\nsee = saw\n\n:: past participle\ngo = gone\n";

	@Test
	public void extendedQuestionIsCheckedHelpedAndFollowedByAnother() throws Exception {
		Reminder r = startWith("== Verbs\n:: past simple\ngo = went\nsee = saw\n");
		// The window's title joins the category and the subcategory with ", ".
		key(field(r), KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK);
		JFrame question = window("Verbs, past simple", null);
		List<JTextField> fields = all(question.getContentPane(), JTextField.class, null);
		List<JLabel> labels = all(question.getContentPane(), JLabel.class, null);
		// The third label shows the second term's word, padded with two spaces on each side.
		assertEquals("  see  ", labels.get(2).getText());
		onEdt(() -> {
			// " Went " shows that trimming and case do not count, so it turns green. "seen" is
			// wrong, so its word turns red.
			fields.get(0).setText(" Went ");
			fields.get(1).setText("seen");
		});
		click(find(question, JButton.class, "Check"));
		assertEquals("Some of the answers are not correct, try again.", ok());
		assertEquals(Color.green, fields.get(0).getBackground());
		assertEquals(Color.red, labels.get(2).getForeground());
		click(find(question, JButton.class, "Help"));
		// Help fills the wrong field with "saw". This is polled, since the click only queues on
		// the event thread.
		waitFor(() -> onEdt(() -> fields.get(1).getText().equals("saw")));
		assertFalse(find(question, JButton.class, "Check").isEnabled());
		click(find(question, JButton.class, "Next"));
		// Next opens a new window with the same title, and the old one is disposed.
		window("Verbs, past simple", question);
		assertFalse(question.isDisplayable());
	}

	@Test
	public void theCategoryFieldLimitsWhatIsAsked() throws Exception {
		Reminder r = startWith(VERBS);
		// "PARTIC" matches "past participle" by part of its name, ignoring case. Without the
		// filter, a random pick would very likely give "past simple" in one of the four asks.
		onEdt(() -> find(r.getJMenuBar(), TextFieldMenuItem.class, null).setText("PARTIC"));
		JFrame question = null;
		for(int i = 0; i < 4; i++) {
			key(field(r), KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK);
			question = window("Verbs, past participle", question);
			click(find(question, JButton.class, "Exit"));
		}
	}

	@Test
	public void aBadLineOrAFileWithoutSubcategoryShowsItsMessage() throws Exception {
		// "go went" has no "=", so reading fails at the file's third line.
		Reminder r = startWith("== Verbs\n:: past simple\ngo went\n");
		key(field(r), KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK);
		String message = ok();
		assertTrue(message, message.startsWith("Not a dictionary file 'extended/verbs.txt'") && message.endsWith("Line 3"));
		// after the message another extended question can be asked
		write("extended/verbs.txt", "== Verbs\n");
		int exitsBefore = exits;
		key(field(r), KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK);
		assertTrue(ok().startsWith("You chose option to ask only of extended, but there are no extended files"));
		waitFor(() -> exits > exitsBefore);
	}

	@Test
	public void subcategoriesKeepTheirOwnTermsAndAreFoundByPartOfTheirName() throws Exception {
		write("verbs.txt", VERBS);
		Category category = new Category();
		category.readFromFile("verbs.txt", "UTF-8");
		// "SIMPLE" finds "past simple" by part of its name, ignoring case. "future" matches
		// nothing and gives null.
		Subcategory simple = category.getSubcategory("SIMPLE");
		assertEquals("Verbs", simple.getParentName());
		assertEquals("past simple", simple.getName());
		assertEquals(2, simple.size());
		// Terms keep their file order, and toString evens out the spacing around "=".
		assertEquals("see = saw", simple.getTerm(1).toString());
		Subcategory participle = category.getSubcategory("partic");
		assertEquals(1, participle.size());
		assertEquals("go = gone", participle.getTerm(0).toString());
		assertNull(category.getSubcategory("future"));
	}

	@Test
	public void aFileStartingWithASubcategoryHasNoCategoryName() throws Exception {
		write("tenses.txt", ":: future\ngo = will go\n");
		Category category = new Category();
		category.readFromFile("tenses.txt", "UTF-8");
		// There is only one subcategory, so both random calls give the same one.
		assertNull(category.getRandomTense().getParentName());
		assertEquals("future", category.getRandomTense().getName());
	}

	static Reminder startWith(String extendedFile) throws Exception {
		// files also empties extended/. mkdir does nothing when the folder is already there.
		files("dom = house\n");
		new File("extended").mkdir();
		write("extended/verbs.txt", extendedFile);
		return start();
	}

	/** Waits for the showing extended question window of that title, other than the one given. */
	static JFrame window(String title, JFrame other) {
		// Polls up to 200 times, 50 ms apart. Leaving out other lets a test wait for the window
		// that replaces it.
		return waitFor(() -> {
			for(Frame f : Frame.getFrames()) {
				if(f != other && f.isShowing() && title.equals(f.getTitle())) {
					return (JFrame) f;
				}
			}
			return null;
		});
	}
}
