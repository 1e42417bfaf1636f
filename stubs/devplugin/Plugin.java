/*
 * Stand-in for TV-Browser: base class of a plug-in, with the hooks the host calls and their plain defaults.
 */
package devplugin;

import java.awt.Frame;
import java.net.URL;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public abstract class Plugin {
	private static PluginManager pluginManager;

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Called by the host only. */
	public static void setPluginManager(PluginManager manager) {
		pluginManager = manager;
	}

	public PluginInfo getInfo() {
		return new PluginInfo(getClass(), getClass().getSimpleName(), "", "");
	}

	/** The plug-in's main menu, or null. */
	public ActionMenu getButtonAction() {
		return null;
	}

	public ActionMenu getContextMenuActions(Program program) {
		return null;
	}

	public SettingsTab getSettingsTab() {
		return null;
	}

	public void loadSettings(Properties settings) {
	}

	public Properties storeSettings() {
		return null;
	}

	public void onActivation() {
	}

	public void onDeactivation() {
	}

	public void handleTvBrowserStartFinished() {
	}

	public void handleTvDataUpdateFinished() {
	}

	public Icon[] getMarkIconsForProgram(Program program) {
		return null;
	}

	public Icon[] getProgramTableIcons(Program program) {
		return null;
	}

	public int getMarkPriorityForProgram(Program program) {
		return Program.MIN_MARK_PRIORITY;
	}

	public PluginsProgramFilter[] getAvailableFilter() {
		return null;
	}

	/**
	 * Loads icons/&lt;size&gt;x&lt;size&gt;/&lt;category&gt;/&lt;name&gt;.png next to the plug-in class; null when absent.
	 */
	public ImageIcon createImageIcon(String category, String name, int size) {
		URL url = getClass().getResource("icons/" + size + "x" + size + "/" + category + "/" + name + ".png");
		return url == null ? null : new ImageIcon(url);
	}

	/** The host's main window (the host makes it JOptionPane's root frame). */
	public Frame getParentFrame() {
		return JOptionPane.getRootFrame();
	}
}
