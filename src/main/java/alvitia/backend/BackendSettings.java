/*
 * Holds the plug-in's backend host, MAC address, MythWeb URL, startup and save-folder options,
 * plus the mapping from TV-Browser channels to MythTV channels, and converts all of them to and
 * from a Properties object. loadSettings overwrites every field from the properties and rebuilds
 * the mapping from the keys with the channel prefix. storeSettings writes the fields back,
 * removing keys whose value is null, and rewrites every channel key from the map. The map instance
 * is final and handed out directly by getChannelMapping, so edits made through it are what the
 * next storeSettings persists. The lookup methods translate between the two channel id spaces
 * through that map.
 */
package alvitia.backend;

import devplugin.Channel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.jmythapi.impl.ChannelInfo;

/**
 * The plug-in's backend settings, read from and written to the plug-in's properties.
 */
public class BackendSettings {
	private static final String KEY_BACKEND_HOST = "backend.host";
	private static final String KEY_BACKEND_MAC = "backend.mac";
	private static final String KEY_MYTHWEB_URL = "mythweb.url";
	private static final String KEY_STATUS_ON_STARTUP = "statusWindow.onStartup";
	private static final String KEY_SAVE_FILE_TARGET_DIR = "saveFile.targetDir";
	/**
	 * One key per mapped channel: "channel.<TV-Browser channel unique id>" = "id|number|sign|name".
	 */
	private static final String KEY_CHANNEL_PREFIX = "channel.";

	private String backendHost;
	private String backendMacAddress;
	private String mythWebBaseUrl;
	private boolean showRecordingStatusOnStartup;
	private File saveFileTargetDir;

	/**
	 * TV-Browser channel unique id -> MythTV channel. The map object never changes, so the channel
	 * table can edit it in place.
	 */
	private final Map<String, MythChannelInfo> channelMapping = new HashMap<String, MythChannelInfo>();

	public void loadSettings(Properties properties) {
		backendHost = properties.getProperty(KEY_BACKEND_HOST);
		backendMacAddress = properties.getProperty(KEY_BACKEND_MAC);
		mythWebBaseUrl = properties.getProperty(KEY_MYTHWEB_URL);
		// Boolean.parseBoolean gives false for a missing key or any text other than "true"
		// (ignoring case), so an absent setting means no status window on startup.
		showRecordingStatusOnStartup = Boolean.parseBoolean(properties.getProperty(KEY_STATUS_ON_STARTUP));
		String targetDir = properties.getProperty(KEY_SAVE_FILE_TARGET_DIR);
		saveFileTargetDir = (targetDir == null) ? null : new File(targetDir);

		// Clearing first makes channels that are no longer in the properties drop out, instead of
		// surviving from an earlier load.
		channelMapping.clear();
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(KEY_CHANNEL_PREFIX)) {
				// The limit 4 keeps any further '|' inside the last part, the name:
				// "1001|5|ABC|A|B" splits into id 1001, number "5", sign "ABC" and name "A|B". A
				// value with fewer than four parts throws ArrayIndexOutOfBoundsException, and a
				// non-numeric id throws NumberFormatException.
				String[] parts = properties.getProperty(key).split("\\|", 4);
				// The map key is the property key without "channel.", i.e. the TV-Browser
				// channel's unique id.
				channelMapping.put(key.substring(KEY_CHANNEL_PREFIX.length()),
						new MythChannelInfo(Integer.valueOf(parts[0]), parts[1], parts[2], parts[3]));
			}
		}
	}

	public void storeSettings(Properties properties) {
		setProperty(properties, KEY_BACKEND_HOST, backendHost);
		setProperty(properties, KEY_BACKEND_MAC, backendMacAddress);
		setProperty(properties, KEY_MYTHWEB_URL, mythWebBaseUrl);
		setProperty(properties, KEY_STATUS_ON_STARTUP, Boolean.toString(showRecordingStatusOnStartup));
		setProperty(properties, KEY_SAVE_FILE_TARGET_DIR,
				(saveFileTargetDir == null) ? null : saveFileTargetDir.getAbsolutePath());

		// Every old channel key is removed before writing, so channels unmapped since the last
		// store do not linger; stringPropertyNames returns a separate set, so removing keys while
		// iterating it does not disturb the loop.
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(KEY_CHANNEL_PREFIX)) {
				properties.remove(key);
			}
		}
		for (Map.Entry<String, MythChannelInfo> entry : channelMapping.entrySet()) {
			MythChannelInfo channel = entry.getValue();
			// Entries mapped to null are skipped, so clearing a mapping in place leaves no key for
			// that channel.
			if (channel != null) {
				// Writes the same "id|number|sign|name" layout that loadSettings splits.
				properties.setProperty(KEY_CHANNEL_PREFIX + entry.getKey(), channel.getChannelID() + "|"
						+ channel.getChannelNumber() + "|" + channel.getChannelSign() + "|" + channel.getChannelName());
			}
		}
	}

	/**
	 * Removing rather than storing is required for null, because Properties, being a Hashtable,
	 * throws NullPointerException on a null value.
	 */
	private static void setProperty(Properties properties, String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}

	public String getBackendHost() {
		return backendHost;
	}

	public void setBackendHost(String backendHost) {
		this.backendHost = backendHost;
	}

	/**
	 * isNotBlank treats null, empty and whitespace-only text all as "not configured".
	 */
	public boolean isBackendHostConfigured() {
		return StringUtils.isNotBlank(backendHost);
	}

	public String getBackendMacAddress() {
		return backendMacAddress;
	}

	public void setBackendMacAddress(String backendMacAddress) {
		this.backendMacAddress = backendMacAddress;
	}

	/**
	 * Wake-on-LAN needs both a host to send the packet to and a non-blank MAC address.
	 */
	public boolean isWolPossible() {
		return isBackendHostConfigured() && StringUtils.isNotBlank(backendMacAddress);
	}

	/**
	 * @return the MythWeb URL, or null when none or a malformed one is set
	 */
	public URL getMythWebBaseUrl() {
		if (StringUtils.isBlank(mythWebBaseUrl)) {
			return null;
		}
		// A malformed URL is reported as null just like a blank one, so callers cannot tell the
		// two cases apart.
		try {
			return new URL(mythWebBaseUrl);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public void setMythWebBaseUrl(String mythWebBaseUrl) {
		this.mythWebBaseUrl = mythWebBaseUrl;
	}

	public boolean getShowRecordingStatusOnStartup() {
		return showRecordingStatusOnStartup;
	}

	public void setShowRecordingStatusOnStartup(boolean showRecordingStatusOnStartup) {
		this.showRecordingStatusOnStartup = showRecordingStatusOnStartup;
	}

	public File getSaveFileTargetDir() {
		return saveFileTargetDir;
	}

	public void setSaveFileTargetDir(File saveFileTargetDir) {
		this.saveFileTargetDir = saveFileTargetDir;
	}

	public Map<String, MythChannelInfo> getChannelMapping() {
		return channelMapping;
	}

	/**
	 * A key that is present but mapped to null counts as unmapped, the same as a missing key.
	 */
	public boolean hasChannelMapping(Channel channel) {
		return channelMapping.get(channel.getUniqueId()) != null;
	}

	/**
	 * @return the MythTV channel id of the TV-Browser channel, or null when it is not mapped
	 */
	public Integer getChannelId(Channel channel) {
		MythChannelInfo mythChannel = channelMapping.get(channel.getUniqueId());
		return (mythChannel == null) ? null : mythChannel.getChannelID();
	}

	/**
	 * @return the unique id of the TV-Browser channel mapped to the MythTV channel, or null
	 */
	public String getTvBrowserChannelId(Integer mythChannelId) {
		// Linear scan of the mapping; if several TV-Browser channels map to the same MythTV id,
		// whichever entry the HashMap yields first is returned.
		for (Map.Entry<String, MythChannelInfo> entry : channelMapping.entrySet()) {
			if (entry.getValue() != null && entry.getValue().getChannelID().equals(mythChannelId)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * A MythTV channel as shown in the channel mapping.
	 */
	public static class MythChannelInfo extends ChannelInfo {
		private static final long serialVersionUID = 1L;

		public MythChannelInfo(Integer channelId, String number, String sign, String name) {
			super(channelId, number, sign, name);
		}

		@Override
		public String toString() {
			// Number 5, sign ABC and name Example give "5 ABC (Example)".
			return getChannelNumber() + " " + getChannelSign() + " (" + getChannelName() + ")";
		}

		@Override
		public boolean equals(Object obj) {
			// Equality and hash use only the channel id, so a channel read from the properties
			// equals one built from the backend's list with the same id even if number, sign or
			// name differ.
			return (obj instanceof MythChannelInfo) && getChannelID().equals(((MythChannelInfo) obj).getChannelID());
		}

		@Override
		public int hashCode() {
			return getChannelID().hashCode();
		}
	}
}
