/*
 * Opens the plug-in's status window and checks its four tables, their context menus, job control
 * and property dialogs. The tables are taken in component order as encoders, scheduled, finished
 * recordings and jobs. row locates a row by the recording in its last column, cell renders that
 * cell to read its tooltip and icon names, and menu fires a right-button press and reads the popup
 * that opens. cell and menu work on the event thread; items that open a dialog are clicked on a
 * separate thread, and the dialog is found by polling. window and all are also used by other
 * tests.
 */
package alvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import alvitia.backend.BackendWrapper;
import alvitia.tables.renderer.ARecordingsCellRenderer;

import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingStatus.Status;
import org.junit.After;
import org.junit.Test;

/** The status window, its context menus, the job items and the property dialogs. */
public class StatusWindowTest {
	/**
	 * A finished recording that is still being recorded.
	 */
	private static final Predicate<IProgramInfo> RUNNING = p -> p.getRecordingStatus().hasStatus(Status.RECORDING);
	private static final Predicate<IProgramInfo> DELETED = p -> "Deleted".equals(p.getRecordingGroup());
	/**
	 * Title of the item that every non-empty menu in these tests ends with.
	 */
	private static final String SELECTED = "Properties of the selected rows";

	/** Encoders, scheduled, finished recordings, jobs. */
	private JTable[] tables;

	@After
	public void tearDown() {
		TestHost.stop();
	}

	@Test
	public void statusWindowShowsBackendAndFollowsItsEvents() throws Exception {
		open();
		// The backend starts with two encoders, six scheduled recordings and four finished
		// recordings.
		assertEquals(2, tables[0].getRowCount());
		assertEquals(6, tables[1].getRowCount());
		assertEquals(4, tables[2].getRowCount());
		assertTrue(cell(0, 0).contains("minutes recorded"));
		assertTrue(cell(1, row(1, "Garden Time")).contains("using encoder 1"));
		String conflict = cell(1, row(1, "Science Now"));
		// cell joins the tooltip and the icon names with "|", so endsWith checks the icons the
		// renderer chose.
		assertTrue(conflict.contains("\u00dcberschneidung") && conflict.endsWith("|[bullet_cross]"));
		assertTrue(cell(2, row(2, "Evening Concert")).endsWith("|[flag_red]"));
		assertTrue(cell(2, row(2, DELETED)).endsWith("|[bin]"));
		assertTrue(cell(2, row(2, RUNNING)).endsWith("|[record_red]"));
		assertTrue(cell(3, row(3, "Evening Concert")).endsWith("|[bullet_tick]"));
		assertTrue(cell(3, row(3, "News Hour")).endsWith("|[bullet_pause]"));

		String save = "Save recording to disk ...", props = "Recording properties", web = "Open recording in MythWeb",
				url = "Copy stream URL to clipboard";
		// The menus depend on the table and the row's state: only the encoder row has "Stop
		// recording", and only the deleted recording has "Undelete recording" and commercial
		// flagging.
		assertEquals(Arrays.asList("Delete recording schedule", save, props, web, url, SELECTED),
				items(1, row(1, "Garden Time")));
		assertEquals(Arrays.asList("Stop recording", "Delete recording", save, props, web, url, SELECTED),
				items(0, 0));
		assertEquals(Arrays.asList("Delete recording", save, props, web, url, SELECTED),
				items(2, row(2, "Evening Concert")));
		assertEquals(Arrays.asList("Delete recording", "Undelete recording", save, props, web, url,
				"Start commercial flagging", SELECTED), items(2, row(2, DELETED)));

		// the backend stops the running recording, reschedules and removes the deleted one
		BackendWrapper backend = TestHost.plugin.createBackendWrapper();
		// A second connection changes the backend behind the window, whose tables must then follow
		// the backend's events.
		backend.connect(false);
		// Taken before the changes below, which may move the rows.
		IProgramInfo deleted = (IProgramInfo) tables[2].getValueAt(row(2, DELETED), 4);
		// Column 3 of the encoder table holds the encoder's current recording; it turns null once
		// the encoder is idle, and the idle row then opens no menu.
		backend.stopRecording((IProgramInfo) tables[0].getValueAt(0, 3));
		TestHost.waitFor("idle encoder", () -> tables[0].getValueAt(0, 3) == null);
		assertEquals(Arrays.asList(), items(0, 0));
		TestHost.waitFor("recording finished", () -> row(2, RUNNING) == -1);
		// Once rescheduling is done, the schedule table drops from six rows to five.
		backend.rescheduleAllRecordingsAndWait(5, TimeUnit.SECONDS);
		TestHost.waitFor("schedule without it", () -> tables[1].getRowCount() == 5);
		backend.deleteRecording(deleted);
		// Deleting the recording removes its finished row, leaving three.
		TestHost.waitFor("deleted row gone", () -> tables[2].getRowCount() == 3 && row(2, DELETED) == -1);
		backend.disconnect();
	}

	@Test
	public void jobsAreStartedAndControlledFromTheJobsTable() throws Exception {
		open();
		// Starting commercial flagging on a finished recording adds a fourth, queued job, both in
		// the table and in the backend.
		TestHost.click(menu(2, row(2, "Wildlife Special")).get("Start commercial flagging"), 0);
		assertEquals(4, tables[3].getRowCount());
		assertEquals("QUEUED", tables[3].getValueAt(3, 1));
		assertEquals("Wildlife Special", ((IProgramInfo) tables[3].getValueAt(3, 2)).getTitle());
		assertEquals(4, backendJobs());

		// the new job is controlled through its row
		assertEquals(Arrays.asList("Stop job", "Pause job", "Job Properties", SELECTED), items(3, 3));
		// Each click changes the row's status before it returns, and the menu offers the matching
		// next step: pause turns into resume, and a stopped job can only be deleted.
		TestHost.click(menu(3, 3).get("Pause job"), 0);
		assertEquals("PAUSED", tables[3].getValueAt(3, 1));
		assertEquals(Arrays.asList("Stop job", "Resume job", "Job Properties", SELECTED), items(3, 3));
		TestHost.click(menu(3, 3).get("Resume job"), 0);
		assertEquals("RUNNING", tables[3].getValueAt(3, 1));
		TestHost.click(menu(3, 3).get("Stop job"), 0);
		assertEquals("ABORTED", tables[3].getValueAt(3, 1));
		assertEquals(Arrays.asList("Delete job", "Job Properties", SELECTED), items(3, 3));
		// Deleting the job removes both its row and the backend's job.
		TestHost.click(menu(3, 3).get("Delete job"), 0);
		assertEquals(3, tables[3].getRowCount());
		assertEquals(3, backendJobs());
	}

	@Test
	public void propertiesOfRecordingJobAndSelectedRows() throws Exception {
		open();
		// Each property dialog shows one table per recording or job, read as "NAME=value;" pairs.
		List<String> shown = properties(menu(2, row(2, "Evening Concert")).get("Recording properties"));
		assertEquals(1, shown.size());
		assertTrue(shown.get(0).contains("TITLE=Evening Concert;") && shown.get(0).contains("REC_GROUP=Default;"));
		shown = properties(menu(3, row(3, "Wildlife Special")).get("Job Properties"));
		assertEquals(1, shown.size());
		assertTrue(shown.get(0).contains("COMMENT=35% done;"));
		assertTrue(properties(menu(0, 0).get(SELECTED)).get(0).contains("TITLE=News Hour;"));
		// With the first two finished rows selected, the selected-rows item shows one table per
		// row, in row order.
		SwingUtilities.invokeAndWait(() -> tables[2].setRowSelectionInterval(0, 1));
		shown = properties(menu(2, 0).get(SELECTED));
		assertEquals(2, shown.size());
		assertTrue(shown.get(0).contains("TITLE=Evening Concert;") && shown.get(1).contains("TITLE=Wildlife Special;"));

		// the closed dialogs leave Escape to the rest of the application
		List<KeyEvent> pressed = new ArrayList<KeyEvent>();
		// Once the dialogs are closed, Escape sent through the focus manager must reach this
		// dispatcher exactly once; the dispatcher returns true, so it consumes the event.
		KeyEventDispatcher application = e -> pressed.add(e);
		KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		focusManager.addKeyEventDispatcher(application);
		SwingUtilities.invokeAndWait(() -> focusManager.dispatchEvent(new KeyEvent(new JLabel(), KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		// Removed again so that it stays out of later tests.
		focusManager.removeKeyEventDispatcher(application);
		assertEquals(1, pressed.size());
	}

	/** Opens the status window from the plug-in's menu and waits until its tables are loaded. */
	private void open() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		TestHost.click(TestHost.item(plugin.getButtonAction(), "Status window"), 0);
		// The index of each table in this array is what every test uses to address it.
		tables = all(window(MythTvStatusDialog.class), JTable.class).toArray(new JTable[0]);
		// Waits for the jobs table's three starting rows before any test reads the tables.
		TestHost.waitFor("loaded tables", () -> tables[3].getRowCount() == 3);
	}

	private int backendJobs() throws Exception {
		// Uses its own connection, closed after counting, so the count comes from the backend and
		// not from the window.
		BackendWrapper backend = TestHost.plugin.createBackendWrapper();
		backend.connect(false);
		int jobs = backend.getJobs().size();
		backend.disconnect();
		return jobs;
	}

	private int row(int table, String title) {
		return row(table, p -> p.getTitle().equals(title));
	}

	/** The first row whose recording (last column) matches. */
	private int row(int table, Predicate<IProgramInfo> match) {
		JTable t = tables[table];
		for (int r = 0; r < t.getRowCount(); r++) {
			// Non-recording values such as null never match; -1 means that no row did.
			Object value = t.getValueAt(r, t.getColumnCount() - 1);
			if (value instanceof IProgramInfo && match.test((IProgramInfo) value)) {
				return r;
			}
		}
		return -1;
	}

	/** Tooltip and icon names of the recording cell as its renderer shows it. */
	private String cell(int table, int row) throws Exception {
		JTable t = tables[table];
		// A one-element array carries the result out of the lambda, which runs on the event
		// thread.
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			int column = t.getColumnCount() - 1;
			Component c = t.prepareRenderer(t.getCellRenderer(row, column), row, column);
			// Assumes the prepared renderer is an ARecordingsCellRenderer; any other renderer
			// fails the cast.
			text[0] = ((JComponent) c).getToolTipText() + "|" + ((ARecordingsCellRenderer) c).getIconNames();
		});
		return text[0];
	}

	private List<String> items(int table, int row) throws Exception {
		// Titles come out in menu order, because menu keeps insertion order.
		return new ArrayList<String>(menu(table, row).keySet());
	}

	/** The context menu a right click on the row opens, its items by title. */
	private Map<String, Action> menu(int table, int row) throws Exception {
		JTable t = tables[table];
		Map<String, Action> items = new LinkedHashMap<String, Action>();
		// The table's tab is selected first so that the table is showing; then a popup-trigger
		// right-button press lands 2 pixels inside the row's first cell.
		SwingUtilities.invokeAndWait(() -> {
			((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, t)).setSelectedIndex(table);
			Rectangle cell = t.getCellRect(row, 0, true);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, cell.x + 2,
					cell.y + 2, 1, true, MouseEvent.BUTTON3));
			MenuSelectionManager manager = MenuSelectionManager.defaultManager();
			MenuElement[] shown = manager.getSelectedPath();
			// The open popup is the first element of the selected menu path; an empty path means
			// no menu opened, which yields an empty map.
			for (Component item : shown.length == 0 ? new Component[0] : ((JPopupMenu) shown[0]).getComponents()) {
				items.put(((JMenuItem) item).getText(), ((JMenuItem) item).getAction());
			}
			// Closes the popup so that the next menu call starts clean.
			manager.clearSelectedPath();
		});
		return items;
	}

	/** Runs the item, returns "PROPERTY=value;..." of each table of the property dialog, closes it. */
	private List<String> properties(Action item) throws Exception {
		// Clicked off this thread because running the item may block until the dialog closes,
		// while this thread must read the dialog and close it.
		new Thread(() -> TestHost.click(item, 0)).start();
		PropertyInfoDialog dialog = window(PropertyInfoDialog.class);
		List<String> shown = new ArrayList<String>();
		for (JTable t : all(dialog, JTable.class)) {
			StringBuilder text = new StringBuilder();
			for (int r = 0; r < t.getRowCount(); r++) {
				text.append(t.getValueAt(r, 0)).append('=').append(t.getValueAt(r, 1)).append(';');
			}
			shown.add(text.toString());
		}
		SwingUtilities.invokeAndWait(dialog::close);
		return shown;
	}

	/**
	 * Polls within TestHost's wait limit for a showing window of the type. add returns true and
	 * ends the poll in the round that finds the window, so found holds exactly one window.
	 */
	static <T extends Window> T window(Class<T> type) throws InterruptedException {
		List<T> found = new ArrayList<T>();
		TestHost.waitFor(type.getSimpleName(), () -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return found.add(type.cast(w));
				}
			}
			return false;
		});
		return found.get(0);
	}

	/**
	 * Depth-first list that includes the component itself and also descends into matching
	 * containers.
	 */
	static <T> List<T> all(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}
}
