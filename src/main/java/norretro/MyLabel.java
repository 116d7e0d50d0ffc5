/*
 * A JLabel that shortens text wider than a pixel limit, cutting one more character each pass and
 * appending an ellipsis until the width fits.
 */
package norretro;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;

class MyLabel extends JLabel {
	private int _maxWidth;
	
	public MyLabel(String text, int maxWidth) {
		super(text);
		_maxWidth = maxWidth;
	}
	
	@Override
	synchronized public void setText(String text) {
		String cutText = text;
		Graphics g = this.getGraphics();
		// Before the label is displayable getGraphics returns null and the text is set uncut.
		if(g != null) {
			FontMetrics metrics = g.getFontMetrics(this.getFont());
			g.dispose();
			int cut = 5;
			double width = metrics.stringWidth(cutText);
		
			while(width > _maxWidth) {
				cutText = text.substring(0, text.length() - cut) + "...  ";
				width = metrics.stringWidth(cutText);
				++cut;
			}
		}
		super.setText(cutText);
	}
}
