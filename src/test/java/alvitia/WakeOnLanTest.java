/*
 * Three JUnit tests start a test backend and the plug-in through TestHost and wait for the dialogs
 * and states that follow. The first configures a MAC address before start-up and expects the
 * plug-in to offer a wake-up, succeed and load marked programs. The second starts without an
 * address, expects a connection failure, then sets the address and wakes the backend from the
 * "Wake on LAN" menu item. The third checks how the item's tooltip key and availability follow the
 * connection, MAC and host settings. tearDown stops the host after each test, so every test begins
 * from a fresh start.
 */
package alvitia;

import static org.junit.Assert.assertEquals;

import javax.swing.Action;

import org.junit.After;
import org.junit.Test;

import alvitia.backend.BackendSettings;

/** Wake-on-LAN at start-up and from the menu; without a MAC address a connection error. */
public class WakeOnLanTest {
	private static final String MAC = "00:11:22:33:44:55";

	@After
	public void tearDown() {
		TestHost.stop();
	}

	@Test
	public void wakesSleepingBackendAtStartup() throws Exception {
		TestHost.startBackend(MAC);
		final AlviTia plugin = TestHost.startPlugin(TestHost.settings(MAC));
		TestHost.waitForDialog("Wakeup backend?: <html>Unable to establish a connection to the MythTV backend localhost");
		TestHost.waitForDialog("Wakeup succeeded!");
		TestHost.waitFor("marked programs", () -> plugin.isBackendConnected() && plugin.getProgramMarkers().size() >= 5);
	}

	@Test
	public void reportsMissingMacThenMenuItemWakesBackend() throws Exception {
		TestHost.startBackend(MAC);
		final AlviTia plugin = TestHost.startPlugin(TestHost.settings(null));
		TestHost.waitForDialog("Connection failed!: Unable to connect to the MythTV backend localhost");
		// The address is set only after the failed start-up, so the menu item must read the
		// current settings when clicked, not the ones loaded at start.
		plugin.getBackendSettings().setBackendMacAddress(MAC);
		final Action wol = TestHost.item(plugin.getButtonAction(), "Wake on LAN");
		TestHost.click(wol, 0);
		TestHost.waitForDialog("Wakeup succeeded!");
		// Once the backend answers, the item is expected to turn itself off, the same state the
		// third test reaches as status.backendAlreadyRunning.
		TestHost.waitFor("connected, item off", () -> plugin.isBackendConnected() && !wol.isEnabled());
	}

	@Test
	public void itemTooltipOrderAndAvailability() throws Exception {
		TestHost.startBackend(null);
		final AlviTia plugin = TestHost.startConnected();
		BackendSettings settings = plugin.getBackendSettings();
		// One item is built directly and reused, so each assertion below checks that its tooltip
		// key and availability are worked out from the current state, not fixed at creation.
		ActionUtil.AMenuAction wol = new ActionUtil(null, plugin).createWakeOnLanItem();
		assertTip(wol, "status.backendAlreadyRunning", false);
		TestHost.backend.stop();
		TestHost.waitFor("disconnected", () -> !plugin.isBackendConnected());
		// With no connection and no MAC address the item reports noMacAddress and stays
		// unavailable.
		assertTip(wol, "menuEntry.wol.tiptext.noMacAddress", false);
		settings.setBackendMacAddress(MAC);
		assertTip(wol, "menuEntry.wol.tiptext", true);
		// This check comes after a MAC address has been set, so a blank host outranks a present
		// address and makes the item unavailable again.
		settings.setBackendHost(" ");
		assertTip(wol, "status.backendNotConfigured", false);
	}

	private static void assertTip(ActionUtil.AMenuAction item, String key, boolean available) {
		assertEquals(key, item.getTooltipKey());
		// The key is the failure message, so a failing availability check names the state it was
		// testing.
		assertEquals(key, available, item.isAvailable());
	}
}
