package norretro;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The terms under one subcategory header of an extended file; the parent name is the category,
 * or null when the file has none.
 */
public class Subcategory {
	private String _parentName;
	private String _name;
	private List<ITerm> _terms = new ArrayList<ITerm>();

	public Subcategory(String parentName, String name) {
		_parentName = parentName;
		_name = name;
	}

	public void add(ITerm term) {
		_terms.add(term);
	}

	public int size() {
		return _terms.size();
	}

	public ITerm getTerm(int i) {
		// Terms are kept in the order added, from 0.
		return _terms.get(i);
	}

	public ITerm getRandomTerm() {
		// nextInt throws when no term is held, so this must be called only when size() is above 0.
		return _terms.get(new Random().nextInt(_terms.size()));
	}

	public String getName() {
		return _name;
	}

	public String getParentName() {
		return _parentName;
	}
}
