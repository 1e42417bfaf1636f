/*
 * Stand-in for TV-Browser: display settings of a program list (held only).
 */
package util.settings;

public class ProgramPanelSettings {
	private final PluginPictureSettings pictureSettings;
	private final boolean showOnlyDateAndTitle;
	private final int type;

	public ProgramPanelSettings(PluginPictureSettings pictureSettings, boolean showOnlyDateAndTitle, int type) {
		this.pictureSettings = pictureSettings;
		this.showOnlyDateAndTitle = showOnlyDateAndTitle;
		this.type = type;
	}
}
