/*
 * Stand-in for TV-Browser: name and description of a plug-in.
 */
package devplugin;

public class PluginInfo {
	private final String name;

	public PluginInfo(Class<? extends Plugin> pluginClass, String name, String description, String author) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
