/*
 * A bold monospaced text field with a titled, padded border that can sit in a Swing menu as a
 * MenuElement. The menu selection manager forwards mouse and key events to it, and it passes them
 * to the ordinary JTextField handlers; it has no sub-elements and ignores selection changes.
 */
package norretro;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class TextFieldMenuItem extends JTextField implements MenuElement {
	private TitledBorder titledBorder;

	public TextFieldMenuItem(String title, String defaultText, Color background) {
		super();
		titledBorder = new TitledBorder(title + "  ");
		setBorder(new CompoundBorder(titledBorder, new EmptyBorder(5, 5, 5, 5)));
		setBackground(background);
		setText(defaultText);
		setFont(new Font("Courier New", Font.BOLD, 14));
	}
	
	public void setTitle(String title) {
		titledBorder.setTitle(title);
	}

	@Override
	public void processMouseEvent(MouseEvent e, MenuElement[] path,
			MenuSelectionManager manager) {
		// The manager sends both motion and button events through this one method, so both
		// handlers are run.
		super.processMouseMotionEvent(e);
		super.processMouseEvent(e);
	}

	@Override
	public void processKeyEvent(KeyEvent e, MenuElement[] path,
			MenuSelectionManager manager) {
		super.processKeyEvent(e);
	}

	@Override
	public void menuSelectionChanged(boolean isIncluded) {
	}

	@Override
	public MenuElement[] getSubElements() {
		// An empty array marks it as a leaf with no submenu.
		return new MenuElement[0];
	}

	@Override
	public Component getComponent() {
		return this;
	}
	
	public void setBorderTitle(String title) {
		// Replaces the border and the titledBorder field, so later setTitle calls change this new
		// border.
		titledBorder = new TitledBorder(title + "  ");
		setBorder(new CompoundBorder(titledBorder, new EmptyBorder(5, 5, 5, 5)));
	}
}
