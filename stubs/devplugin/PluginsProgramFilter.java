/*
 * Stand-in for TV-Browser: a program filter a plug-in offers to the host.
 */
package devplugin;

public abstract class PluginsProgramFilter {
	private final Plugin plugin;

	public PluginsProgramFilter(Plugin plugin) {
		this.plugin = plugin;
	}

	public String getName() {
		return plugin.getInfo().getName() + " - " + getSubName();
	}

	public abstract String getSubName();

	public abstract boolean accept(Program program);
}
