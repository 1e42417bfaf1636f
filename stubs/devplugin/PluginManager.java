/*
 * Stand-in for TV-Browser: the host's services for plug-ins. The host creates it and shows the settings.
 */
package devplugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PluginManager {
	private final Channel[] channels;
	private final List<Program> programs;
	private final TvBrowserSettings settings = new TvBrowserSettings();

	public PluginManager(Channel[] channels, List<Program> programs) {
		this.channels = channels;
		this.programs = programs;
	}

	public Channel[] getSubscribedChannels() {
		return channels.clone();
	}

	/** The programs of the channel on that day, by start time. */
	public Iterator<Program> getChannelDayProgram(Date date, Channel channel) {
		List<Program> day = new ArrayList<Program>();
		for (Program program : programs) {
			if (program.getChannel().equals(channel) && program.getDate().equals(date)) {
				day.add(program);
			}
		}
		day.sort((a, b) -> Integer.compare(a.getStartTime(), b.getStartTime()));
		return day.iterator();
	}

	/** Opens the plug-in's settings in a modal dialog. */
	public abstract void showSettings(Plugin plugin);

	public TvBrowserSettings getTvBrowserSettings() {
		return settings;
	}
}
