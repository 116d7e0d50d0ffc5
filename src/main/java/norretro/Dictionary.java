/*
 * Keeps a dictionary's terms in a list in memory, hands out random terms, and adds, removes and
 * clears terms. It writes them back to its own file in its own encoding, one term a line. Each
 * failure is passed to the Reminder as a message and not thrown.
 */
package norretro;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Terms held in memory and saved to the file they belong to.
 */
class Dictionary implements IDictionary {
	private Reminder _reminder;
	private String _fileName;
	private String _encoding;
	/**
	 * A plain list, so duplicates are kept; contains and remove go by the terms' equals, and
	 * remove drops only the first match.
	 */
	private List<ITerm> _terms = new ArrayList<ITerm>();
	private Random _random = new Random();

	public Dictionary(Reminder reminder, String fileName, String encoding) {
		_reminder = reminder;
		_fileName = fileName;
		_encoding = encoding;
	}

	public ITerm getRandomTerm() {
		// Random.nextInt(0) would throw, so an empty list returns null instead.
		if(_terms.isEmpty()) {
			return null;
		}
		return _terms.get(_random.nextInt(_terms.size()));
	}

	public boolean contains(ITerm term) {
		return _terms.contains(term);
	}

	public void addToDictionary(ITerm term) {
		_terms.add(term);
	}

	public void addToDictionary(String entry) {
		try {
			// The number passed is the place the term would take; with two terms held that is 3.
			// The message below shows only the entry text, and nothing is added.
			addToDictionary(Utils.createTerm(null, entry, _terms.size() + 1));
		} catch (IllegalArgumentException e) {
			_reminder.showMessage(_reminder.badFormatString1 + entry + _reminder.badFormatString2, false);
		}
	}

	public void removeFromDictionary(ITerm term) {
		_terms.remove(term);
	}

	public void removeAll() {
		_terms.clear();
	}

	public boolean isEmpty() {
		return _terms.isEmpty();
	}

	public void save() {
		PrintWriter out = null;
		try {
			// FileOutputStream empties the file first. An unknown encoding throws
			// UnsupportedEncodingException, an IOException, so it is reported through the same
			// catch.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(_fileName), _encoding));
			for(ITerm term : _terms) {
				// println writes the term's toString; for a PrefixTerm that is "word = a; b".
				out.println(term);
			}
		} catch (IOException e) {
			_reminder.showMessage(e.getMessage(), false);
		} finally {
			if(out != null) {
				// PrintWriter does not throw on a failed write, so only a failure to open reaches
				// the catch.
				out.close();
			}
		}
	}
}
