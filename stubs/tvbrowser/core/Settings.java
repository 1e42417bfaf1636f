/*
 * Stand-in for TV-Browser: window layout and the colours plug-ins read from the host settings.
 */
package tvbrowser.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;

import util.settings.ColorProperty;

public class Settings {
	public static final ColorProperty propProgramTableColorOnAirDark = new ColorProperty(new Color(0, 0, 255, 60));
	public static final ColorProperty propProgramTableColorOnAirLight = new ColorProperty(new Color(0, 0, 255, 20));

	/** Nothing is stored: sets the given size (packs when null) and centres the window on its owner. */
	public static void layoutWindow(String key, Window window, Dimension size) {
		if (size == null) {
			window.pack();
		} else {
			window.setSize(size);
		}
		window.setLocationRelativeTo(window.getOwner());
	}
}
