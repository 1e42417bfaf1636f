/*
 * Stand-in for TV-Browser: a colour setting.
 */
package util.settings;

import java.awt.Color;

public class ColorProperty {
	private final Color color;

	public ColorProperty(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}
