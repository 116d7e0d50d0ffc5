package norretro;

import java.util.Arrays;

/**
 * A term read from a dictionary line or an extended file line; the prefix is the
 * "category, subcategory" it was read under, or null for a dictionary line.
 */
public class PrefixTerm implements ITerm {
	private String _prefix;
	private String _word;
	private String[] _translation;

	public PrefixTerm(String prefix, String word, String[] translation) {
		_prefix = prefix;
		_word = word;
		_translation = translation;
	}

	public String getWord() {
		return _word;
	}

	public String[] getTranslation() {
		return _translation;
	}

	public String getTranslationAsOneString() {
		// A space follows each separator: with ";" the translations house and home give "house;
		// home".
		return String.join(Reminder.translationSeparator + " ", _translation);
	}

	/**
	 * Any one of the translations is right; case and surrounding spaces do not count.
	 */
	public boolean checkTranslation(String answer) {
		for(String translation : _translation) {
			// Only the answer is trimmed here; createTerm has already trimmed the translations.
			if(translation.equalsIgnoreCase(answer.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The line as the dictionary stores it; the History menu and the tray show it too.
	 */
	@Override
	public String toString() {
		// With "=" this gives "dom = house; home", which createTerm reads back as an equal term.
		return _word + " " + Reminder.termSeparator + " " + getTranslationAsOneString();
	}

	/**
	 * Word and translations decide, so a term read back from another file is the same term.
	 */
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof PrefixTerm)) {
			return false;
		}
		PrefixTerm term = (PrefixTerm) o;
		return _word.equals(term._word) && Arrays.equals(_translation, term._translation);
	}

	/**
	 * Uses the same fields as equals, so equal terms hash alike; translation order counts, so
	 * "house; home" and "home; house" differ.
	 */
	@Override
	public int hashCode() {
		return 31 * _word.hashCode() + Arrays.hashCode(_translation);
	}
}
