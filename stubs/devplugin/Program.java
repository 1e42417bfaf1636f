/*
 * Stand-in for TV-Browser: one program of the listing, with the plug-ins that mark it.
 */
package devplugin;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public class Program {
	public static final int NO_MARK_PRIORITY = -1;
	public static final int MIN_MARK_PRIORITY = 0;
	public static final int LOWER_MARK_PRIORITY = 1;
	public static final int MEDIUM_MARK_PRIORITY = 2;
	public static final int HIGHER_MARK_PRIORITY = 3;
	public static final int MAX_MARK_PRIORITY = 4;

	private final Channel channel;
	private final Date date;
	private final int startTime;
	private final int length;
	private final String title;
	private final String shortInfo;
	private final List<Plugin> markers = new CopyOnWriteArrayList<Plugin>();

	/** startTime and length in minutes; startTime counts from midnight of date. */
	public Program(Channel channel, Date date, int startTime, int length, String title, String shortInfo) {
		this.channel = channel;
		this.date = date;
		this.startTime = startTime;
		this.length = length;
		this.title = title;
		this.shortInfo = shortInfo;
	}

	public Channel getChannel() {
		return channel;
	}

	public Date getDate() {
		return date;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getHours() {
		return startTime / 60;
	}

	public int getMinutes() {
		return startTime % 60;
	}

	public int getLength() {
		return length;
	}

	public String getTitle() {
		return title;
	}

	/** The subtitle ("" when there is none). */
	public String getShortInfo() {
		return shortInfo;
	}

	public void mark(Plugin plugin) {
		if (!markers.contains(plugin)) {
			markers.add(plugin);
		}
		validateMarking();
	}

	public void unmark(Plugin plugin) {
		markers.remove(plugin);
		validateMarking();
	}

	public boolean isMarked(Plugin plugin) {
		return markers.contains(plugin);
	}

	public Plugin[] getMarkerArr() {
		return markers.toArray(new Plugin[0]);
	}

	/** Repaints the windows that show programs. */
	public void validateMarking() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Window window : Window.getWindows()) {
					window.repaint();
				}
			}
		});
	}
}
