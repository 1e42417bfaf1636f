/*
 * Stand-in for TV-Browser: a TV channel of the listing.
 */
package devplugin;

import javax.swing.Icon;

public class Channel {
	private final String id;
	private final String name;
	private final Icon icon;

	public Channel(String id, String name, Icon icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	/** The stand-in has one data source, so the listing id is unique. */
	public String getUniqueId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Icon getIcon() {
		return icon;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Channel && ((Channel) obj).getUniqueId().equals(getUniqueId());
	}

	@Override
	public int hashCode() {
		return getUniqueId().hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
