/*
 * Stand-in for TV-Browser: picture settings of a program list (held only).
 */
package util.settings;

public class PluginPictureSettings {
	private final int type;

	public PluginPictureSettings(int type) {
		this.type = type;
	}
}
