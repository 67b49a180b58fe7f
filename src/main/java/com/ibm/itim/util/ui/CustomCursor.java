package com.ibm.itim.util.ui;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

/**
 * @ibm-api
 *
 * This class provides convenience methods for getting and comparing cursors.
 *
 *
 */
public class CustomCursor
{
	public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
	public static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

	/**
	 *
	 * @param codeBase		The code base used to load the image file from storage.
	 * @param imagePath		The image to use for this cursor.
	 * @param x				The x coordinate of the cursor's hot spot.
	 * @param y				The y coordinate of the cursor's hot spot.
	 * @return The new cursor or null if the image could not be loaded.
	 */
	public static Cursor createCustomCursor(URL codeBase, String imagePath, int x, int y)
	{
		Image image = UIUtil.getLoadedImage(codeBase, imagePath);
		// The empty name is passed to the toolkit; the hot spot is relative to the image's
		// top-left corner.
		return image == null ? null : Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(x, y), "");
	}

	/**
	 *
	 * @param c1
	 * @param c2
	 * @return true if both cursors have the same cursor type and name; false otherwise or if either cursor
	 * is null.
	 */
	public static boolean equals(Cursor c1, Cursor c2)
	{
		boolean equals = false;

		// If either cursor is null, return false.
		if (c1 == null || c2 == null)
		{
			equals = false;
		}

		// If both cursors are the same object reference return true.
		else if (c1 == c2)
		{
			equals = true;
		}

		// If the cursors have the same cursor type and name then return true; false otherwise.
		else if (c1.getType() == c2.getType() && c1.getName().equals(c2.getName()))
		{
			equals = true;
		}
		else
		{
			equals = false;
		}

		return equals;
	}
}
