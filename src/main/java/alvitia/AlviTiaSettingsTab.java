/*
 * Builds the plug-in's settings panel and writes its values back into the shared BackendSettings.
 * createSettingsPanel fills the fields from the current settings and shows the subscribed channels
 * in a table next to a working copy of the channel mapping. The table's editor offers the
 * backend's channels, which are read over a short-lived connection. saveSettings must follow
 * createSettingsPanel, because it reads the fields and the copy that the panel created. It copies
 * the values back, replaces the stored mapping with the mapped entries only, and then announces
 * the change through two events.
 */
package alvitia;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import devplugin.Channel;
import devplugin.Plugin;
import devplugin.SettingsTab;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import alvitia.backend.BackendException;
import alvitia.backend.BackendSettings;
import alvitia.backend.BackendSettings.MythChannelInfo;
import alvitia.backend.BackendWrapper;
import alvitia.tables.models.ChannelTableModel;

import org.apache.log4j.Logger;

import util.ui.Localizer;

/**
 * Settings tab of the plug-in: backend connection and channel mapping.
 */
public class AlviTiaSettingsTab implements SettingsTab {

	/**
	 * The texts come from the same keys that AlviTia uses.
	 */
	private static final Localizer localizer = Localizer
		.getLocalizerFor(AlviTia.class);

	private Logger logger = Logger.getLogger(this.getClass());
	private AlviTia plugin;

	private JTextField backendHost;
	private JTextField backendMacAddress;
	private JTextField mythWebBaseUrl;
	private JCheckBox showStatusOnStartup;

	/**
	 * Working copy of the channel mapping, edited by the table.
	 */
	private Map<String, MythChannelInfo> channelMapping;

	public AlviTiaSettingsTab(AlviTia plugin) {
		this.plugin = plugin;
	}

	public JPanel createSettingsPanel() {
		BackendSettings settings = plugin.getBackendSettings();

		// Three columns: label, gap, growing field. Rows 1, 3, 5 and 7 hold host, MAC address, URL
		// and check box, row 9 holds the table label, and row 11 holds the table, which grows from
		// at least 60dlu.
		FormLayout layout = new FormLayout("pref, 3dlu, fill:100dlu:grow",
				"pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 5dlu, pref, 2dlu, fill:min(60dlu;default):grow");
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();

		backendHost = new JTextField(settings.getBackendHost());
		backendMacAddress = new JTextField(settings.getBackendMacAddress());
		URL url = settings.getMythWebBaseUrl();
		// A missing URL is shown as an empty field.
		mythWebBaseUrl = new JTextField(url == null ? "" : url.toExternalForm());
		showStatusOnStartup = new JCheckBox(localizer.msg(
				"settings.showStatusOnStartup", "Show the status window on start-up"),
				settings.getShowRecordingStatusOnStartup());

		builder.add(new JLabel(localizer.msg("settings.backendHost", "Backend host:")), cc.xy(1, 1));
		builder.add(backendHost, cc.xy(3, 1));
		builder.add(new JLabel(localizer.msg("settings.backendMacAddress", "MAC address:")), cc.xy(1, 3));
		builder.add(backendMacAddress, cc.xy(3, 3));
		builder.add(new JLabel(localizer.msg("settings.mythWebBaseUrl", "MythWeb URL:")), cc.xy(1, 5));
		builder.add(mythWebBaseUrl, cc.xy(3, 5));
		builder.add(showStatusOnStartup, cc.xyw(1, 7, 3));

		// channel mapping: subscribed channels against a copy of the mapping
		Map<String, Channel> channels = new LinkedHashMap<String, Channel>();
		for (Channel channel : Plugin.getPluginManager().getSubscribedChannels()) {
			channels.put(channel.getUniqueId(), channel);
		}
		// The table edits this copy only, so the stored mapping stays unchanged unless
		// saveSettings runs.
		channelMapping = new HashMap<String, MythChannelInfo>(settings.getChannelMapping());

		JTable table = new JTable(new ChannelTableModel(channels, channelMapping));
		// Column 1 is edited with a combo box of the backend's channels; its first, null entry
		// removes a mapping.
		table.getColumnModel().getColumn(1).setCellEditor(
				new DefaultCellEditor(new JComboBox<MythChannelInfo>(readMythChannels())));

		builder.add(new JLabel(localizer.msg("settings.channelMapping", "Channel mapping:")), cc.xyw(1, 9, 3));
		builder.add(new JScrollPane(table), cc.xyw(1, 11, 3));

		return builder.getPanel();
	}

	/**
	 * Reads the channels of the backend, after an empty entry; only the empty
	 * entry when the backend does not answer.
	 */
	private Vector<MythChannelInfo> readMythChannels() {
		Vector<MythChannelInfo> mythChannels = new Vector<MythChannelInfo>();
		mythChannels.add(null);

		BackendWrapper backend = plugin.createBackendWrapper();
		try {
			// The connection is opened only for this read, and the finally block closes it even
			// when connecting or reading fails.
			backend.connect(false);
			mythChannels.addAll(backend.getChannels());
		} catch (BackendException e) {
			// Logged at info level only; the panel still opens, and its combo box then holds just
			// the empty entry.
			logger.info("Unable to read the channels of the MythTV backend", e);
		} finally {
			backend.disconnect();
		}
		return mythChannels;
	}

	public void saveSettings() {
		BackendSettings settings = plugin.getBackendSettings();
		// Surrounding blanks are dropped from every text field.
		settings.setBackendHost(backendHost.getText().trim());
		settings.setBackendMacAddress(backendMacAddress.getText().trim());
		settings.setMythWebBaseUrl(mythWebBaseUrl.getText().trim());
		settings.setShowRecordingStatusOnStartup(showStatusOnStartup.isSelected());

		// unmapped channels (empty entry) are left out
		Map<String, MythChannelInfo> mapping = settings.getChannelMapping();
		// The stored mapping is cleared and refilled in place from the working copy, so rows reset
		// to the empty entry disappear from it.
		mapping.clear();
		for (Map.Entry<String, MythChannelInfo> entry : channelMapping.entrySet()) {
			if (entry.getValue() != null) {
				mapping.put(entry.getKey(), entry.getValue());
			}
		}

		// SETTINGS_CHANGED comes first and makes AlviTia recompute the menu actions;
		// ACTION_REFRESH is dispatched after all new values are in place.
		plugin.dispatchEvent(UpdateEventType.EVENT_SETTINGS_CHANGED);
		plugin.dispatchEvent(UpdateEventType.ACTION_REFRESH);
	}

	public Icon getIcon() {
		return plugin.createImageIcon("apps", ActionUtil.ICON_MYTHTV, 16);
	}

	public String getTitle() {
		return plugin.getInfo().getName();
	}
}
