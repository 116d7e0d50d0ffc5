/*
 * Loads one category text file into a list of subcategories of terms and hands out random ones.
 * readFromFile reads an optional category header and the first subcategory header, then passes the
 * reader to readTense, which turns term lines into terms and recurses at each further subcategory
 * header. The getters then pick from the filled list, and _lineNr counts lines read so each term
 * is created with its line number.
 */
package norretro;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Category {
	/**
	 * Filled only by readTense, and a subcategory is appended only once its call reaches end of
	 * file, so later headers in the file end up earlier in the list.
	 */
	private List<Subcategory> _subcategories = new ArrayList<Subcategory>();
	private int _lineNr;

	public ITerm getRandomTerm() {
		Random r = new Random();
		// With no subcategories nextInt(0) throws IllegalArgumentException, so at least one
		// subcategory must have been read first.
		Subcategory subcategory = _subcategories.get(r.nextInt(_subcategories.size()));
		return subcategory.getRandomTerm();
	}
	
	/**
	 * Returns null if nothing was read.
	 */
	public Subcategory getRandomTense() {
		if(_subcategories.isEmpty()) {
			return null;
		}
		Random r = new Random();
		return _subcategories.get(r.nextInt(_subcategories.size()));
	}

	/**
	 * A file that cannot be read, or a line that cannot be read as a header or a term, ends the
	 * reading with its exception; for a bad term line that is Utils.createTerm's, with the number.
	 */
	public void readFromFile(String filename, String encoding) throws IOException {
		BufferedReader in = null;
		_lineNr = 0;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), encoding));
			String line = in.readLine();
			++_lineNr;
			String categoryName = null;
			// A first line holding the first separator names the category, taken as the trimmed
			// text after that separator.
			if(line != null && !line.equals("") && line.contains(Reminder.extendedSeparatorFirst)) {
				categoryName = line.split(Reminder.extendedSeparatorFirst)[1].trim();
			} else {
				if(line != null && !line.equals("") && line.contains(Reminder.extendedSeparatorSecond)) {
					String subcategoryName = line.split(Reminder.extendedSeparatorSecond)[1].trim();
					readTense(subcategoryName, in);
					// A file opening directly with a subcategory header has no category, so
					// reading ends after readTense; the finally block still closes the reader.
					return;
				}
			}
			line = in.readLine(); ++_lineNr;
			// Blank lines after the category header are skipped; if the next line is not a
			// subcategory header, nothing more is read.
			while(line != null && line.trim().equals("")) {
				line = in.readLine(); ++_lineNr;
			}
			if(line != null && !line.equals("") && line.contains(Reminder.extendedSeparatorSecond)) {
				String subcategoryName = line.split(Reminder.extendedSeparatorSecond)[1].trim();
				readTense(categoryName, subcategoryName, in);
			}
		} finally {
			if(in != null) {
				try { 
					in.close(); 
				} catch (IOException e) {}
			}
		}
	}
	
	private void readTense(String tenseName, BufferedReader in) throws IOException {
		readTense(null, tenseName, in);
	}
	
	private void readTense(String categoryName, String subcategoryName, BufferedReader in) throws IOException {
		Subcategory subcategory = new Subcategory(categoryName, subcategoryName);
		String line = in.readLine(); ++_lineNr;
		String prefix = "";
		if(categoryName != null) {
			// For category "Verbs" and subcategory "Past" every term gets the prefix "Verbs,
			// Past".
			prefix = categoryName + ", " + subcategoryName;
		} else {
			prefix = subcategoryName;
		}
		while(line != null) {
			if(line.contains(Reminder.extendedSeparatorSecond)) {
				subcategoryName = line.split(Reminder.extendedSeparatorSecond)[1].trim();
				// The nested call reads the rest of the stream, so the next readLine here returns
				// null, ending this loop; the nested subcategory is added before this one.
				readTense(categoryName, subcategoryName, in); //recursive	
			} else if(!(line.trim().equals(""))) {
				ITerm term = Utils.createTerm(prefix, line, _lineNr);
				subcategory.add(term);
			}
			line = in.readLine(); ++_lineNr;
		}
		_subcategories.add(subcategory);
	}
	
	public Subcategory getSubcategory(String name) {
		for(Subcategory sub : _subcategories) { 
			// Case-insensitive substring match, first hit in list order wins.
			if(sub.getName().toLowerCase().contains(name.toLowerCase())) {
				return sub;
			}
		}
		return null;
	}
}
