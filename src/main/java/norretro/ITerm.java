package norretro;

/**
 * A word with one or more translations, as the program asks it.
 */
public interface ITerm {
	public String getWord();

	/**
	 * Holds at least one entry for a term made by Utils.createTerm.
	 */
	public String[] getTranslation();

	/**
	 * The translations joined with the translation separator, as help shows them.
	 */
	public String getTranslationAsOneString();

	/**
	 * The answer must not be null.
	 */
	public boolean checkTranslation(String answer);
}
