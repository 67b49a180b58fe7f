// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// a line of text, which the user may edit in place.
package com.nwoods.jgo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import javax.swing.JTextField;

public class JGoText extends JGoObject {

	static final Font FONT = new Font("Dialog", Font.PLAIN, 11);

	private String text = "";
	private boolean editable;

	public JGoText() {
		setText("");
	}

	public JGoText(String text) {
		setText(text);
	}

	public String getText() {
		return text;
	}

	/** Sets the text; the object is sized to it. */
	public void setText(String s) {
		text = s == null ? "" : s;
		Rectangle2D r = FONT.getStringBounds(text, new FontRenderContext(null, true, true));
		setSize((int)Math.ceil(r.getWidth()) + 2, (int)Math.ceil(r.getHeight()) + 2);
		JGoDocument doc = getDocument();
		if (doc != null)
			doc.fireUpdate(3, 501, this);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean b) {
		editable = b;
	}

	/** Whether a single click starts editing: not for a plain text; subclasses may say so. */
	public boolean isEditOnSingleClick() {
		return false;
	}

	/** Edits the text in a field over it; Enter or leaving the field sets the text. */
	public void doStartEdit(final JGoView view, Point vc) {
		final JTextField field = new JTextField(text);
		field.setFont(FONT);
		field.setBounds(getLeft() - 2, getTop() - 2, Math.max(getWidth(), 60) + 4, getHeight() + 4);
		final Runnable finish = new Runnable() {
			public void run() {
				if (field.getParent() != null) {
					view.remove(field);
					view.repaint();
					setText(field.getText());
				}
			}
		};
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finish.run();
			}
		});
		field.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				finish.run();
			}
		});
		view.add(field);
		field.requestFocus();
	}

	public void paint(Graphics2D g, JGoView view) {
		g.setFont(FONT);
		g.setColor(Color.black);
		g.drawString(text, getLeft() + 1, getTop() + 1 + g.getFontMetrics().getAscent());
	}
}
