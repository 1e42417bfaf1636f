/*
 * Stand-in for TV-Browser: the host's icons (blank images here).
 */
package util.ui;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class TVBrowserIcons {
	public static ImageIcon preferences(int size) {
		return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
	}
}
