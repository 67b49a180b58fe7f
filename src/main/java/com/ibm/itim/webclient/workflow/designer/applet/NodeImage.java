/*
 * Draws a JGo image scaled into its bounding rectangle, loading it on first paint from the stored
 * URL or, if there is none, from the filename. When the applet has a code base, loadImage fetches
 * a URL a second time through ImageIcon, and the result of that second load replaces the first.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.nwoods.jgo.JGoImage;
import com.nwoods.jgo.JGoView;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.ImageIcon;

public class NodeImage extends JGoImage {

    public NodeImage() {

        super();
    }



    public NodeImage(Rectangle rect) {

        super(rect);
    }



    public NodeImage(Point location, Dimension size) {

        super(location, size);
    }



    @Override
    public void paint(Graphics2D g, JGoView view) {

        // Loads are requested without waiting, so a paint that runs while the image is still
        // arriving may draw nothing.
        if (getImage() == null) {
            if (getURL() != null) {
                loadImage(getURL(), false);
            } else if (getFilename() != null) {
                loadImage(getFilename(), false);
            }
        }

        if (getImage() != null) {
            Rectangle rect = getBoundingRect();
            if (getTransparentColor() == null) {
                g.drawImage(getImage(), rect.x, rect.y, rect.width, rect.height, this);
            } else {
                // The transparent colour is passed as drawImage's background, so it fills behind
                // the image's transparent pixels.
                g.drawImage(getImage(), rect.x, rect.y, rect.width, rect.height, getTransparentColor(), this);
            }
        }
    }



    @Override
    public void setBoundingRect(int x, int y, int width, int height) {

        super.setBoundingRect(x, y, width, height);
    }



    @Override
    public boolean loadImage(URL url, boolean wait) {

        boolean retVal = super.loadImage(url, wait);

        // When running with a code base, reload the image through an ImageIcon
        if (AppletUtil.getCodeBase() != null) {
            // ImageIcon waits until the image has loaded before returning, so the second load
            // hands over a complete image.
            ImageIcon imageIcon = new ImageIcon(url);
            if (imageIcon == null) {
                retVal = false;
            } else {
                retVal = super.loadImage(imageIcon.getImage(), false);
            }
        }

        return retVal;
    }
}
