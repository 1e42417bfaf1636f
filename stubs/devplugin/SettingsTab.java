/*
 * Stand-in for TV-Browser: a plug-in's page in the settings dialog.
 */
package devplugin;

import javax.swing.Icon;
import javax.swing.JPanel;

public interface SettingsTab {
	JPanel createSettingsPanel();

	/** Called when the user confirms the dialog. */
	void saveSettings();

	Icon getIcon();

	String getTitle();
}
