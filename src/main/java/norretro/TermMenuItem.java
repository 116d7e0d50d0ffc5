package norretro;

import javax.swing.JMenuItem;

/**
 * A History menu item that remembers the term it shows.
 */
class TermMenuItem extends JMenuItem {
	private ITerm _term;

	public TermMenuItem(String text) {
		super(text);
	}

	/**
	 * Null till setTerm is called.
	 */
	public ITerm getTerm() {
		return _term;
	}

	public void setTerm(ITerm term) {
		_term = term;
	}
}
