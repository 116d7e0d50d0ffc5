/*
 * Tests term parsing by Utils.createTerm, answer checking by ITerm.checkTranslation and the size
 * cap of HistoryCollection, with no window started. The separators and the line-number prefix are
 * static fields on Reminder and are shared by every test, so the test that changes the separators
 * puts "=" and ";" back in a finally block.
 */
package norretro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The rules the jobs rest on: how a line becomes a term, how an answer is checked, and the
 * history's limit.
 */
public class RulesTest {
	@Test
	public void termLinesAreSplitOnTheSeparatorsAsPlainText() {
		ITerm term = Utils.createTerm(null, "  dom = house ;home; ", 1);
		assertEquals("dom", term.getWord());
		assertArrayEquals(new String[] {"house", "home"}, term.getTranslation());
		// toString rejoins the trimmed parts with " = " and "; ", so the stray spaces and the
		// empty last item of the input are gone.
		assertEquals("dom = house; home", term.toString());
		Reminder.termSeparator = "->";
		Reminder.translationSeparator = "|";
		try {
			// With "->" as the term separator, "=" is plain text in the word. A "|" read as a
			// regex would split between every character, so getting "c" and "d" here shows both
			// separators are matched literally.
			term = Utils.createTerm(null, "a=b -> c|d", 1);
			assertEquals("a=b", term.getWord());
			assertEquals("c| d", term.getTranslationAsOneString());
		} finally {
			Reminder.termSeparator = "=";
			Reminder.translationSeparator = ";";
		}
	}

	@Test
	public void linesWithoutWordOrTranslationAreRejectedWithTheirNumber() {
		Reminder.lineNrString = "Line ";
		// The three lines fail for different reasons: the first has no separator, the second an
		// empty word, and the third only blank translations.
		for(String line : new String[] {"dom house", " = house", "dom = ; "}) {
			try {
				Utils.createTerm(null, line, 7);
				fail(line);
			} catch (IllegalArgumentException e) {
				assertEquals("Line 7", e.getMessage());
			}
		}
	}

	@Test
	public void anyTranslationIsRightWhateverItsCaseAndSpaces() {
		ITerm term = Utils.createTerm(null, "dom = house; home", 1);
		assertTrue(term.checkTranslation(" HOME "));
		assertTrue(term.checkTranslation("house"));
		assertFalse(term.checkTranslation("hous"));
		// Each translation is matched on its own, so the whole joined string is not an accepted
		// answer.
		assertFalse(term.checkTranslation("house; home"));
	}

	@Test
	public void historyKeepsTheNewestUpToItsLimit() {
		HistoryCollection<String> history = new HistoryCollection<String>(2);
		history.addToHistory("a");
		history.addToHistory("b");
		history.addToHistory("c");
		assertEquals(2, history.size());
		// With a limit of 2, adding "c" drops "a", the oldest; index 0 holds the newest entry.
		assertEquals("c", history.get(0));
		assertEquals("b", history.get(1));
	}
}
