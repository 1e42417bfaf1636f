/*
 * Drives the plug-in's connection handling through its button menu. Started without a backend,
 * Refresh is disabled and gives a reason. Once the backend appears, the plug-in connects and marks
 * programs; once the backend is stopped, it disconnects and disables Refresh again. A second test
 * removes the host setting and expects each backend item to say none is configured.
 */
package alvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import devplugin.ActionMenu;

import java.util.Properties;

import javax.swing.Action;

import org.junit.After;
import org.junit.Test;

/** A backend up later is connected; Refresh re-marks; a lost one is disconnected; menu follows. */
public class ConnectionTest {

	@After
	public void tearDown() {
		TestHost.stop();
	}

	@Test
	public void connectsLateBackendRefreshesAndDropsLostOne() throws Exception {
		final AlviTia plugin = TestHost.startPlugin(TestHost.settings(null));
		final Action refresh = TestHost.item(plugin.getButtonAction(), "Refresh");
		assertFalse(refresh.isEnabled());
		assertEquals("The MythTV backend is not reachable.", refresh.getValue(Action.SHORT_DESCRIPTION));
		TestHost.waitForDialog("Connection failed!");
		Thread.sleep(1000); // the first connect has failed: the plug-in waits for the backend
		TestHost.startBackend(null);
		// At least five markers means the pending recordings were marked after the late connect.
		TestHost.waitFor("late backend", () -> refresh.isEnabled() && plugin.getProgramMarkers().size() >= 5);
		// Markers are cleared first, so that only the Refresh click can bring them back.
		plugin.unmarkPrograms();
		TestHost.click(refresh, 0);
		TestHost.waitFor("re-marked", () -> plugin.getProgramMarkers().size() >= 5);
		TestHost.backend.stop();
		TestHost.waitFor("disconnected", () -> !plugin.isBackendConnected() && !refresh.isEnabled());
	}

	@Test
	public void itemsSayNotConfiguredBeforeNotReachable() throws Exception {
		Properties settings = TestHost.settings(null);
		settings.remove("backend.host");
		ActionMenu menu = TestHost.startPlugin(settings).getButtonAction();
		for (String title : new String[] { "Status window", "Show recordings", "Refresh", "Open MythWeb" }) {
			Action item = TestHost.item(menu, title);
			assertFalse(title, item.isEnabled());
			assertEquals(title, "No MythTV backend is configured.", item.getValue(Action.SHORT_DESCRIPTION));
		}
	}
}
