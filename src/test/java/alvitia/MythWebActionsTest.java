/*
 * Checks the MythWeb items by what they hand to the browser launcher. A log4j appender on Launch's
 * logger collects each logged message in order, and the test reads opened URLs from that list and
 * the stream URL from the system clipboard. The appender is added before and removed after each
 * test, so it holds only this test's messages.
 */
package alvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import devplugin.Program;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.jmythapi.protocol.response.IProgramInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import util.browserlauncher.Launch;

/** MythWeb pages of a recording and a channel, the stream URL, the main page. */
public class MythWebActionsTest {
	private final List<String> opened = new CopyOnWriteArrayList<String>();
	private final AppenderSkeleton appender = new AppenderSkeleton() {
		@Override
		protected void append(LoggingEvent event) {
			opened.add(String.valueOf(event.getMessage()));
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	};

	@Before
	public void setUp() {
		Logger.getLogger(Launch.class).addAppender(appender);
	}

	@After
	public void tearDown() {
		Logger.getLogger(Launch.class).removeAppender(appender);
		TestHost.stop();
	}

	@Test
	public void opensPagesAndCopiesStreamUrl() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		Program garden = TestHost.program("one", 1, "18:00");
		IProgramInfo recording = plugin.getProgramMarkers().getMarker(garden).getRecordingInfo();
		String base = "http://localhost/mythweb/";

		TestHost.click(TestHost.item(plugin.getContextMenuActions(garden), "Open recording in MythWeb"), 0);
		// The detail URL uses channel 1001 and the program start in seconds, while the stream URL
		// below uses the recording start, so the two can differ.
		assertEquals("Open URL: " + base + "tv/detail/1001/" + recording.getStartDateTime().getTime() / 1000,
				opened.get(0));

		TestHost.click(TestHost.item(plugin.getContextMenuActions(garden), "Copy stream URL to clipboard"), 0);
		assertEquals(base + "pl/stream/1001/" + recording.getRecordingStartTime().getTime() / 1000, Toolkit
				.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		// The channel page takes the current time, so only a range between the seconds before and
		// after the click is checked.
		long before = System.currentTimeMillis() / 1000;
		TestHost.click(TestHost.item(plugin.getContextMenuActions(garden), "Open channel in MythWeb"), 0);
		String prefix = "Open URL: " + base + "tv/channel/1001/";
		assertTrue(opened.get(1), opened.get(1).startsWith(prefix));
		long time = Long.parseLong(opened.get(1).substring(prefix.length()));
		assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);

		TestHost.click(TestHost.item(plugin.getButtonAction(), "Open MythWeb"), 0);
		// The main page URL has no trailing slash, unlike the base used above.
		assertEquals("Open URL: http://localhost/mythweb", opened.get(2));
	}
}
