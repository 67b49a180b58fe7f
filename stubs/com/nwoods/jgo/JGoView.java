// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// the component that draws a document and its selection and passes mouse and key events on:
// pressing on a node selects it and dragging moves it, dragging from an output port to an
// input port draws a link, a click goes to the object under it, and a drag out of a view whose
// document cannot be changed drops copies of its selection on another view.
package com.nwoods.jgo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JScrollBar;

public class JGoView extends JComponent implements DropTargetListener, DragGestureListener {

	private static JGoView dragSourceView;

	private final JGoDocument document;
	private final JGoSelection selection = new JGoSelection(this);
	private final List viewListeners = new ArrayList();
	private MouseEvent currentMouseEvent;
	private JGoPort linkFrom;
	private Point linkTo;
	private Point moveFrom;

	public JGoView() {
		document = createDefaultModel();
		document.views.add(this);
		setLayout(null);
		setFocusable(true);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocus();
				currentMouseEvent = e;
				doMouseDown(e.getModifiers(), e.getPoint(), e.getPoint());
			}

			public void mouseReleased(MouseEvent e) {
				currentMouseEvent = e;
				doMouseUp(e.getModifiers(), e.getPoint(), e.getPoint());
			}

			public void mouseClicked(MouseEvent e) {
				currentMouseEvent = e;
				if (e.getClickCount() == 2) {
					doMouseDblClick(e.getModifiers(), e.getPoint(), e.getPoint());
				} else {
					JGoObject obj = pickDocObject(e.getPoint(), false);
					if (obj != null)
						obj.getTopLevelObject().doMouseClick(e.getModifiers(), e.getPoint(), e.getPoint(), JGoView.this);
				}
			}

			public void mouseDragged(MouseEvent e) {
				currentMouseEvent = e;
				if (linkFrom != null) {
					linkTo = e.getPoint();
					repaint();
				} else if (moveFrom != null) {
					moveSelection(selection, 0, e.getX() - moveFrom.x, e.getY() - moveFrom.y, 1);
					moveFrom = e.getPoint();
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				onKeyEvent(e);
			}
		});
	}

	/** The document the view shows, made when the view is. */
	public JGoDocument createDefaultModel() {
		return new JGoDocument();
	}

	public JGoDocument getDocument() {
		return document;
	}

	public JGoSelection getSelection() {
		return selection;
	}

	public void selectObject(JGoObject obj) {
		selection.selectObject(obj);
	}

	public MouseEvent getCurrentMouseEvent() {
		return currentMouseEvent;
	}

	/** The scroll bars: the stand-in's views do not scroll. */
	public JScrollBar getVerticalScrollBar() {
		return null;
	}

	/** The top-level object at p that can be selected (selectableOnly), or the innermost one. */
	public JGoObject pickDocObject(Point p, boolean selectableOnly) {
		List objects = document.objects;
		for (int i = objects.size() - 1; i >= 0; i--) {
			JGoObject obj = (JGoObject)objects.get(i);
			if (obj.isPointInObj(p)) {
				if (selectableOnly)
					return obj.isSelectable() || obj instanceof JGoArea && ((JGoArea)obj).grabChildSelection ? obj : null;
				return obj instanceof JGoArea ? ((JGoArea)obj).pickChild(p) : obj;
			}
		}
		return null;
	}

	public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos) {
		return pos.next();
	}

	public void addViewListener(JGoViewListener listener) {
		viewListeners.add(listener);
	}

	/** Tells the view's listeners of a change; hint 5: an object was selected. */
	public void fireUpdate(int hint, int flags, Object object) {
		JGoViewEvent evt = new JGoViewEvent(this, hint, object);
		for (int i = 0; i < viewListeners.size(); i++)
			((JGoViewListener)viewListeners.get(i)).viewChanged(evt);
	}

	public void documentChanged(JGoDocumentEvent evt) {
		if (evt.getHint() == 4)
			selection.clearSelection(evt.getJGoObject());
		repaint();
	}

	public void updateView() {
		repaint();
	}

	protected void onKeyEvent(KeyEvent evt) {
	}

	/** A press on a valid source port starts a link; on an object selects it to be moved. */
	public boolean doMouseDown(int modifiers, Point docCoords, Point viewCoords) {
		JGoObject obj = pickDocObject(docCoords, false);
		if (obj instanceof JGoPort && ((JGoPort)obj).isValidSource() && document.isModifiable()) {
			linkFrom = (JGoPort)obj;
			linkTo = docCoords;
			return true;
		}
		JGoObject top = pickDocObject(docCoords, true);
		if (top == null) {
			selection.clearSelection();
			return false;
		}
		if (!selection.isSelected(top))
			selection.selectObject(top);
		if (top.isDraggable() && document.isModifiable())
			moveFrom = docCoords;
		return true;
	}

	/** Ends a link on a port the link may reach, or ends a move. */
	public boolean doMouseUp(int modifiers, Point docCoords, Point viewCoords) {
		if (linkFrom != null) {
			JGoObject obj = pickDocObject(docCoords, false);
			if (obj instanceof JGoPort && validLink(linkFrom, (JGoPort)obj))
				newLink(linkFrom, (JGoPort)obj);
			linkFrom = null;
			repaint();
			return true;
		}
		if (moveFrom != null) {
			moveFrom = null;
			for (JGoListPosition pos = selection.getFirstObjectPos(); pos != null; pos = pos.next())
				snapObject(selection.getObjectAtPos(pos));
		}
		return false;
	}

	public boolean doMouseDblClick(int modifiers, Point docCoords, Point viewCoords) {
		return false;
	}

	public boolean validLink(JGoPort from, JGoPort to) {
		return from.validLink(to);
	}

	public void newLink(JGoPort from, JGoPort to) {
		document.addObjectAtTail(new JGoLink(from, to));
	}

	/** Moves the selected top-level objects that can be dragged by (dx, dy). */
	public void moveSelection(JGoSelection sel, int modifiers, int dx, int dy, int event) {
		for (JGoListPosition pos = sel.getFirstObjectPos(); pos != null; pos = pos.next()) {
			JGoObject obj = sel.getObjectAtPos(pos);
			if (obj.isTopLevel() && obj.isDraggable() && !(obj instanceof JGoLink))
				obj.setTopLeft(obj.getLeft() + dx, obj.getTop() + dy);
		}
	}

	/** Keeps an object where it is; grid views snap it to their grid. */
	public void snapObject(JGoObject obj) {
	}

	public void removeObject(JGoObject obj) {
		document.removeObject(obj);
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(document.getPaperColor());
		g2.fillRect(0, 0, getWidth(), getHeight());
		paintBackgroundDecoration(g2);
		paintDocumentObjects(g2, g.getClipBounds());
		g2.setColor(Color.blue);
		for (JGoListPosition pos = selection.getFirstObjectPos(); pos != null; pos = pos.next()) {
			Rectangle r = selection.getObjectAtPos(pos).getBoundingRect();
			g2.drawRect(r.x - 2, r.y - 2, r.width + 3, r.height + 3);
		}
		if (linkFrom != null)
			g2.drawLine(linkFrom.getSpotLocation(0).x, linkFrom.getSpotLocation(0).y, linkTo.x, linkTo.y);
	}

	void paintBackgroundDecoration(Graphics2D g) {
	}

	protected void paintDocumentObjects(Graphics2D g2, Rectangle clipRect) {
		List objects = new ArrayList(document.objects);
		for (int i = 0; i < objects.size(); i++) {
			JGoObject obj = (JGoObject)objects.get(i);
			if (obj.isVisible())
				obj.paint(g2, this);
		}
	}

	/** Lets the view be dragged from (when its document cannot be changed) and dropped on. */
	public void initializeDragDropHandling() {
		new DropTarget(this, DnDConstants.ACTION_COPY, this);
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, this);
	}

	public void dragGestureRecognized(DragGestureEvent e) {
		if (document.isModifiable() || selection.isEmpty())
			return;
		dragSourceView = this;
		e.startDrag(DragSource.DefaultCopyDrop, new StringSelection("JGoSelection"));
	}

	/** Adds copies of the dragged selection at the drop point; false when there is none. */
	public boolean doDrop(DropTargetDropEvent e, JGoCopyEnvironment env) {
		JGoView source = dragSourceView;
		dragSourceView = null;
		if (source == null || source == this)
			return false;
		e.acceptDrop(DnDConstants.ACTION_COPY);
		Point at = e.getLocation();
		for (JGoListPosition pos = source.selection.getFirstObjectPos(); pos != null; pos = pos.next()) {
			JGoObject copy = source.selection.getObjectAtPos(pos).copyObject(env);
			copy.setTopLeft(at);
			document.addObjectAtTail(copy);
			selection.selectObject(copy);
		}
		e.dropComplete(true);
		return true;
	}

	public void drop(DropTargetDropEvent e) {
		if (!document.isModifiable() || !doDrop(e, document.createDefaultCopyEnvironment()))
			e.rejectDrop();
	}

	public void dragEnter(DropTargetDragEvent e) {
	}

	public void dragOver(DropTargetDragEvent e) {
	}

	public void dropActionChanged(DropTargetDragEvent e) {
	}

	public void dragExit(DropTargetEvent e) {
	}
}
