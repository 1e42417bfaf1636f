/*
 * Exercises the settings path. Values edited in the settings tab and saved must both change the
 * marking and come out of storeSettings. A startup flag must open the status window.
 * BackendSettings must round-trip a property set while dropping channel keys it no longer maps.
 */
package alvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import devplugin.Program;
import devplugin.SettingsTab;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import alvitia.backend.BackendSettings;

/** The settings tab stores and applies the settings; the status window at start-up. */
public class SettingsTest {

	@After
	public void tearDown() {
		TestHost.stop();
	}

	@Test
	public void settingsTabStoresAndAppliesSettings() throws Exception {
		TestHost.startBackend(null);
		final AlviTia plugin = TestHost.startConnected();
		SettingsTab tab = plugin.getSettingsTab();
		JPanel panel = tab.createSettingsPanel();
		// Fields are found in depth-first component order; index 1 is the MAC field and index 2
		// the MythWeb URL field, as the stored values below show.
		List<JTextField> fields = all(panel, JTextField.class, new ArrayList<JTextField>());
		// The surrounding spaces must be trimmed on save, as the "backend.mac" check below
		// expects.
		fields.get(1).setText(" 00:11:22:33:44:55 ");
		fields.get(2).setText("http://localhost/mythweb2");
		all(panel, JCheckBox.class, new ArrayList<JCheckBox>()).get(0).setSelected(true);
		JTable table = all(panel, JTable.class, new ArrayList<JTable>()).get(0);
		assertEquals(5, ((JComboBox<?>) ((DefaultCellEditor) table.getColumnModel().getColumn(1).getCellEditor())
				.getComponent()).getItemCount());
		// Clearing row 0's channel mapping removes channel.one, so that channel's programs lose
		// their marks.
		table.setValueAt(null, 0, 1);
		tab.saveSettings();

		final Program garden = TestHost.program("one", 1, "18:00");
		final Program rescue = TestHost.program("two", 1, "20:15");
		// The connection and the new marks are polled together, because applying the saved
		// settings may take a while.
		TestHost.waitFor("new mapping applied",
				() -> plugin.isBackendConnected() && !garden.isMarked(plugin) && rescue.isMarked(plugin));
		Properties stored = plugin.storeSettings();
		assertEquals("00:11:22:33:44:55", stored.getProperty("backend.mac"));
		assertEquals("http://localhost/mythweb2", stored.getProperty("mythweb.url"));
		assertEquals("true", stored.getProperty("statusWindow.onStartup"));
		assertNull(stored.getProperty("channel.one"));
		assertEquals("1002|2|TWO|Channel Two", stored.getProperty("channel.two"));
	}

	@Test
	public void statusWindowOpensAtStartupWhenSet() throws Exception {
		TestHost.startBackend(null);
		// No MAC is set; the flag is added before the plug-in loads the settings.
		Properties settings = TestHost.settings(null);
		settings.setProperty("statusWindow.onStartup", "true");
		TestHost.startPlugin(settings);
		TestHost.waitFor("status window", () -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof MythTvStatusDialog && window.isShowing()) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void backendSettingsRoundTripDropsStaleKeys() {
		Properties in = TestHost.settings("00:11:22:33:44:55");
		// A channel name that contains the "|" separator must survive loading and storing
		// unchanged.
		in.setProperty("channel.two", "1002|2|TWO|Two | Plus");
		in.setProperty("saveFile.targetDir", "/tmp/rec");
		BackendSettings settings = new BackendSettings();
		settings.loadSettings(in);
		// The lookup goes from the backend channel id to the TV-Browser channel id; an unmapped id
		// gives null.
		assertEquals("two", settings.getTvBrowserChannelId(1002));
		assertNull(settings.getTvBrowserChannelId(1999));

		settings.getChannelMapping().remove("three");
		Properties out = new Properties();
		// out starts with one key for a channel just unmapped and one for an unknown channel.
		// Storing must remove both, carry over saveFile.targetDir and write a false startup flag,
		// so out equals the input minus channel.three.
		out.setProperty("channel.three", "1003|3|THREE|Channel Three");
		out.setProperty("channel.gone", "1009|9|GONE|Gone");
		settings.storeSettings(out);
		in.remove("channel.three");
		in.setProperty("statusWindow.onStartup", "false");
		assertEquals(in, out);

		// A null MAC removes its key, and an unparsable URL reads back as null.
		settings.setBackendMacAddress(null);
		settings.setMythWebBaseUrl("no url");
		settings.storeSettings(out);
		assertNull(out.getProperty("backend.mac"));
		assertNull(settings.getMythWebBaseUrl());
	}

	/**
	 * Collects matches depth-first into found; unlike StatusWindowTest.all, a matching container
	 * is not searched any further.
	 */
	private static <T> List<T> all(Container container, Class<T> type, List<T> found) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			} else if (child instanceof Container) {
				all((Container) child, type, found);
			}
		}
		return found;
	}
}
