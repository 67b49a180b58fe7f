// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// a picture loaded from a URL, a file or an Image.
package com.nwoods.jgo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.net.URL;
import javax.swing.ImageIcon;

public class JGoImage extends JGoDrawable implements ImageObserver {

	private Image image;
	private URL url;
	private String filename;

	public JGoImage() {
	}

	public JGoImage(Rectangle rect) {
		bounds = new Rectangle(rect);
	}

	public JGoImage(Point location, Dimension size) {
		bounds = new Rectangle(location, size);
	}

	public Image getImage() {
		return image;
	}

	public URL getURL() {
		return url;
	}

	public String getFilename() {
		return filename;
	}

	/** No color is drawn transparent here. */
	public Color getTransparentColor() {
		return null;
	}

	public boolean loadImage(URL url, boolean wait) {
		this.url = url;
		return loadImage(new ImageIcon(url).getImage(), wait);
	}

	public boolean loadImage(String filename, boolean wait) {
		this.filename = filename;
		return loadImage(new ImageIcon(filename).getImage(), wait);
	}

	public boolean loadImage(Image image, boolean wait) {
		this.image = image;
		update();
		return image != null;
	}

	public void paint(Graphics2D g, JGoView view) {
		if (image != null)
			g.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, this);
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		update();
		return (infoflags & (ALLBITS | ABORT)) == 0;
	}
}
