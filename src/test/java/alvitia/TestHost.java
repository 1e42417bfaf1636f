package alvitia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import devplugin.ActionMenu;
import devplugin.Channel;
import devplugin.Plugin;
import devplugin.Program;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mythbackend.MythBackend;
import tvbrowser.TVBrowser;

/**
 * Test helper: starts the MythTV backend stand-in on loopback and the plug-in the way the
 * TV-Browser stand-in joins it, and answers the dialogs the plug-in opens.
 */
public class TestHost {
	public static MythBackend backend;
	public static AlviTia plugin;

	/** Texts of the option panes answered so far. */
	public static final List<String> dialogs = new ArrayList<String>();
	/**
	 * Written by the tests and read by the answerer thread, hence volatile.
	 */
	private static volatile Object answer = Integer.valueOf(JOptionPane.YES_OPTION);
	private static volatile File saveFile;
	/**
	 * Started once per JVM and never stopped by stop.
	 */
	private static Thread answerer;

	public static MythBackend startBackend(String mac) throws Exception {
		backend = new MythBackend(mac);
		backend.start();
		return backend;
	}

	/** Settings as a user enters them: host localhost, MythWeb URL, every channel mapped. */
	public static Properties settings(String mac) {
		Properties p = new Properties();
		p.setProperty("backend.host", "localhost");
		if (mac != null) {
			p.setProperty("backend.mac", mac);
		}
		p.setProperty("mythweb.url", "http://localhost/mythweb");
		p.setProperty("channel.one", "1001|1|ONE|Channel One");
		p.setProperty("channel.two", "1002|2|TWO|Channel Two");
		p.setProperty("channel.three", "1003|3|THREE|Channel Three");
		p.setProperty("channel.news", "1004|4|NEWS|News 24");
		return p;
	}

	/** Loads the listing, creates, configures and starts the plug-in as the host does. */
	public static AlviTia startPlugin(Properties settings) throws Exception {
		// A new home directory on each start, so no state carries over between tests.
		System.setProperty("tvbrowser.home", Files.createTempDirectory("tvbrowser").toString());
		startAnswerer();
		dialogs.clear();
		// Reset so that a "No" set by an earlier test does not answer this one.
		answer(JOptionPane.YES_OPTION);
		TVBrowser.loadListing();
		plugin = new AlviTia();
		plugin.loadSettings(settings);
		// Activation before the start-finished call, the order the host uses.
		plugin.onActivation();
		plugin.handleTvBrowserStartFinished();
		return plugin;
	}

	/** Starts the plug-in and waits until it has connected and marked the pending recordings. */
	public static AlviTia startConnected() throws Exception {
		startPlugin(settings(null));
		// At least five markers; tests that need all six wait again.
		waitFor("marked programs", () -> plugin.isBackendConnected() && plugin.getProgramMarkers().size() >= 5);
		return plugin;
	}

	public static void stop() {
		// The plug-in is deactivated before the backend it talks to is stopped.
		if (plugin != null) {
			plugin.onDeactivation();
			plugin = null;
		}
		if (backend != null) {
			backend.stop();
			backend = null;
		}
		try {
			// one call on the event thread, not one cross-thread call per window ever made
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					if (window.isDisplayable()) {
						window.dispose();
					}
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polled every 50 ms for up to 20 seconds; fail throws, ending the loop.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The option the next option panes are answered with. */
	public static void answer(int option) {
		answer = Integer.valueOf(option);
	}

	/** The file the next file chooser approves. */
	public static void saveAs(File file) {
		saveFile = file;
	}

	/** Waits for an answered option pane whose text contains the given text. */
	public static void waitForDialog(final String text) throws InterruptedException {
		waitFor("a dialog saying " + text, () -> {
			synchronized (dialogs) {
				for (String dialog : dialogs) {
					if (dialog.contains(text)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	public static Program program(String channelId, int dayOffset, String time) {
		// "HH:MM" as minutes of the day, e.g. "20:15" is 20 * 60 + 15 = 1215.
		java.util.Date start = sample.SampleListing.day(dayOffset,
				Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3)));
		for (Channel channel : Plugin.getPluginManager().getSubscribedChannels()) {
			if (!channel.getUniqueId().equals(channelId)) {
				continue;
			}
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTime(start);
			// Calendar months start at 0, devplugin.Date months at 1.
			Iterator<Program> it = Plugin.getPluginManager().getChannelDayProgram(new devplugin.Date(
					cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH) + 1,
					cal.get(java.util.Calendar.DAY_OF_MONTH)), channel);
			while (it.hasNext()) {
				Program program = it.next();
				// A program's start time is in minutes of the day as well.
				if (program.getStartTime() == cal.get(java.util.Calendar.HOUR_OF_DAY) * 60
						+ cal.get(java.util.Calendar.MINUTE)) {
					return program;
				}
			}
		}
		// An unknown channel or time fails loudly rather than returning null.
		throw new IllegalArgumentException("No program " + channelId + " " + dayOffset + " " + time);
	}

	/** The item with the given title in a menu of the plug-in, or null. */
	public static Action item(ActionMenu menu, String title) {
		// A plug-in may return no menu; null is passed on.
		if (menu == null) {
			return null;
		}
		if (menu.getAction() != null && title.equals(menu.getAction().getValue(Action.NAME))) {
			return menu.getAction();
		}
		if (menu.hasSubItems()) {
			for (ActionMenu sub : menu.getSubItems()) {
				Action found = item(sub, title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs a menu item as a click does, with the given modifiers. */
	public static void click(Action action, int modifiers) {
		// A disabled item fails the test instead of running an action a user could not click.
		assertTrue("menu item enabled", action.isEnabled());
		action.actionPerformed(new ActionEvent(new JLabel(), ActionEvent.ACTION_PERFORMED, "", modifiers));
	}

	private static synchronized void startAnswerer() {
		// A second start must not add a second thread answering the same dialogs.
		if (answerer != null) {
			return;
		}
		answerer = new Thread("Dialog answerer") {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(50);
						// Panes are read and answered on the event thread.
						SwingUtilities.invokeAndWait(TestHost::answerDialogs);
					} catch (Exception e) {
						// Interruption or any failure ends the thread for good.
						return;
					}
				}
			}
		};
		// Daemon, so the endless loop does not keep the JVM alive.
		answerer.setDaemon(true);
		answerer.start();
	}

	private static void answerDialogs() {
		for (Window window : Window.getWindows()) {
			if (!(window instanceof JDialog) || !window.isShowing()) {
				continue;
			}
			JOptionPane pane = find(window, JOptionPane.class);
			// Only panes not yet answered are handled.
			if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
				// answer one round later: the pane resets its value once its "shown" event comes
				if (pane.getClientProperty(TestHost.class) == null) {
					pane.putClientProperty(TestHost.class, Boolean.TRUE);
					continue;
				}
				synchronized (dialogs) {
					// Recorded as "title: message", the form the tests search.
					dialogs.add(((JDialog) window).getTitle() + ": " + pane.getMessage());
				}
				pane.setValue(answer);
			}
			JFileChooser chooser = find(window, JFileChooser.class);
			if (chooser != null && saveFile != null) {
				chooser.setSelectedFile(saveFile);
				// Cleared before approving, so one saveAs approves one chooser only.
				saveFile = null;
				chooser.approveSelection();
			}
		}
	}

	/**
	 * The first match in depth-first order, or null.
	 */
	private static <T> T find(Component component, Class<T> type) {
		if (type.isInstance(component)) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
