package norretro;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Parses "word = translation; other translation". The separators are Reminder's, matched as
	 * plain text, since the config file may set other ones.
	 * @throws IllegalArgumentException with the line number when the word or the translation is
	 * missing
	 */
	public static ITerm createTerm(String prefix, String line, int lineNr) {
		// Only the first term separator splits: "a = b = c" gives word "a" and translation "b =
		// c".
		int separator = line.indexOf(Reminder.termSeparator);
		String word = "";
		List<String> translations = new ArrayList<String>();
		if(separator >= 0) {
			word = line.substring(0, separator).trim();
			String rest = line.substring(separator + Reminder.termSeparator.length());
			// split takes a regular expression, so a separator such as "." or "|" would otherwise
			// match the wrong text.
			for(String translation : rest.split(Pattern.quote(Reminder.translationSeparator))) {
				// Empty pieces are dropped: "cat;;kitten;" gives two translations.
				if(!translation.trim().equals("")) {
					translations.add(translation.trim());
				}
			}
		}
		// A line with no separator keeps the empty word, so it is rejected here.
		if(word.equals("") || translations.isEmpty()) {
			throw new IllegalArgumentException(Reminder.lineNrString + lineNr);
		}
		return new PrefixTerm(prefix, word, translations.toArray(new String[0]));
	}
}
