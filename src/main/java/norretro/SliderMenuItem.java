package norretro;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * A slider that can sit inside a menu as a menu element; its title takes the foreground colour.
 */
class SliderMenuItem extends JSlider implements MenuElement {
	private TitledBorder titledBorder;

	public SliderMenuItem(int min, int max, int value, String title) {
		super(min, max, value);
		titledBorder = new TitledBorder(title + "  ");
		// Taken once here; later colour changes reach the title through setForeground.
		titledBorder.setTitleColor(getForeground());
		setBorder(new CompoundBorder(titledBorder, new EmptyBorder(5, 5, 5, 5)));
	}

	public void setTitle(String title) {
		titledBorder.setTitle(title);
		// A border does not repaint itself, so the new title would show only at the next repaint.
		repaint();
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		// The look and feel sets a colour before the constructor has made the border.
		if(titledBorder != null) {
			titledBorder.setTitleColor(color);
		}
	}

	@Override
	public void processMouseEvent(MouseEvent e, MenuElement[] path,
			MenuSelectionManager manager) {
		// Mouse motion is passed on too, so the knob can be dragged while the menu is open.
		super.processMouseMotionEvent(e);
		// The menu passes its events here instead of to the slider's listeners, so they are handed
		// on to the slider's own handling.
		super.processMouseEvent(e);
	}

	@Override
	public void processKeyEvent(KeyEvent e, MenuElement[] path,
			MenuSelectionManager manager) {
		// Arrow keys then move the knob while the menu is open.
		super.processKeyEvent(e);
	}

	/**
	 * The slider has no selected look, so nothing changes.
	 */
	@Override
	public void menuSelectionChanged(boolean isIncluded) {
	}

	/**
	 * A leaf: nothing lies below it in the menu path.
	 */
	@Override
	public MenuElement[] getSubElements() {
		return new MenuElement[0];
	}

	/**
	 * The slider itself is what the menu shows.
	 */
	@Override
	public Component getComponent() {
		return this;
	}
}
