package norretro;

import java.util.LinkedList;

/**
 * The last items added, newest first; past maxSize the oldest is dropped.
 */
public class HistoryCollection<T> {
	private LinkedList<T> _items = new LinkedList<T>();
	private int _maxSize;

	public HistoryCollection(int maxSize) {
		_maxSize = maxSize;
	}

	public void addToHistory(T item) {
		_items.addFirst(item);
		// With maxSize 3, a fourth item drops the first one added; a maxSize of 0 or less keeps
		// nothing.
		if(_items.size() > _maxSize) {
			_items.removeLast();
		}
	}

	public int size() {
		return _items.size();
	}

	public T get(int i) {
		// Index 0 is the newest item.
		return _items.get(i);
	}
}
