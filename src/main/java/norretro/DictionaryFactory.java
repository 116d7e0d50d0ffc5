package norretro;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads dictionary files, one term a line; blank lines are skipped.
 */
public class DictionaryFactory {
	/**
	 * A missing or unreadable file, or a malformed line, is reported to the user and gives null.
	 */
	public static IDictionary getDictionary(Reminder reminder, String fileName, String encoding) {
		// Made before reading, so lines are added one by one; on any error the partly filled
		// dictionary is dropped.
		IDictionary dictionary = createEmptyDictionary(reminder, fileName, encoding);
		String fileError = reminder.dictionaryFileErorString1 + fileName + reminder.dictionaryFileErorString2;
		BufferedReader in = null;
		String line = null;
		// Blank lines are counted too, so the reported number is the line's place in the file.
		int lineNr = 0;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
			while((line = in.readLine()) != null) {
				++lineNr;
				if(!line.trim().equals("")) {
					dictionary.addToDictionary(Utils.createTerm(null, line, lineNr));
				}
			}
		} catch (IOException e) {
			reminder.showMessage(fileError, false);
			return null;
		} catch (IllegalArgumentException e) {
			// line still holds the failing line, since createTerm threw before the next read; e's
			// message already carries its number.
			reminder.showMessage(fileError + e.getMessage() + "\n" + reminder.badFormatString1 + line
					+ reminder.badFormatString2, false);
			return null;
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
		return dictionary;
	}

	public static IDictionary createEmptyDictionary(Reminder reminder, String fileName, String encoding) {
		return new Dictionary(reminder, fileName, encoding);
	}
}
