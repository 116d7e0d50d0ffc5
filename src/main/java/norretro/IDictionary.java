package norretro;

/**
 * A list of terms kept in a file: the dictionary asked from, and the frequent and already-learnt
 * lists.
 */
public interface IDictionary {
	/**
	 * @return null when the dictionary is empty
	 */
	public ITerm getRandomTerm();

	/**
	 * Goes by the term's equals.
	 */
	public boolean contains(ITerm term);

	/**
	 * The same term may be added twice; contains tells whether it is held already.
	 */
	public void addToDictionary(ITerm term);

	/**
	 * Parses the entry as a dictionary line; a malformed one is reported and not added.
	 */
	public void addToDictionary(String entry);

	/**
	 * Removes one matching term only.
	 */
	public void removeFromDictionary(ITerm term);

	/**
	 * Empties the terms held; the file changes only on save.
	 */
	public void removeAll();

	public boolean isEmpty();

	/**
	 * Writes every term on its own line to the dictionary's file, in its encoding.
	 */
	public void save();
}
