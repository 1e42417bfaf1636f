/*
 * Drives the schedule items of a program's context menu against the running backend. It adds a
 * schedule and checks the success dialog and the mark, deletes a schedule only once the
 * confirmation is answered yes, and lists the recordings that conflict with a program. Dialog
 * texts come from TestHost, which records each option pane it answers as "title: message".
 */
package alvitia;

import static alvitia.RecordingActionsTest.connect;
import static alvitia.RecordingActionsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alvitia.backend.BackendWrapper;

import devplugin.Program;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import org.jmythapi.protocol.response.IProgramInfo;
import org.junit.After;
import org.junit.Test;

import util.ui.ProgramList;

/** Add a schedule, delete a schedule, list conflicting recordings. */
public class ScheduleActionsTest {

	/** A table told about the changes an action made. */
	static class Table implements IProgramEventListener {
		/**
		 * Each notification is appended as "deleted <title>" or "stopped <title>" in arrival
		 * order, so one string comparison checks both which calls came and that no others did.
		 */
		final List<String> calls = new ArrayList<String>();

		public void recordingDeleted(IProgramInfo recording, BackendWrapper backend) {
			calls.add("deleted " + recording.getTitle());
		}

		public void recordingStopped(IProgramInfo recording, BackendWrapper backend) {
			calls.add("stopped " + recording.getTitle());
		}
	}

	@After
	public void tearDown() {
		TestHost.stop();
	}

	private static String lastDialog() {
		// Locked on the list because the dialog answerer thread appends to it under the same lock;
		// fails with an index error if no dialog has been answered yet.
		synchronized (TestHost.dialogs) {
			return TestHost.dialogs.get(TestHost.dialogs.size() - 1);
		}
	}

	@Test
	public void addsScheduleFromContextMenu() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		Program quiz = TestHost.program("two", 1, "19:00");
		TestHost.click(TestHost.item(plugin.getContextMenuActions(quiz), "Add recording schedule"), 0);
		// The recorded text starts with the dialog title, so "Success: " checks the title, and
		// NO_SEARCH checks the schedule type named in the message.
		assertTrue(lastDialog(), lastDialog().startsWith("Success: ") && lastDialog().contains("NO_SEARCH"));
		TestHost.waitFor("marked program", () -> quiz.isMarked(plugin));

		// Ctrl: a manual schedule, its title holding the subtitle
		Program city = TestHost.program("two", 2, "20:15");
		TestHost.click(TestHost.item(plugin.getContextMenuActions(city), "Add recording schedule"),
				ActionEvent.CTRL_MASK);
		assertTrue(lastDialog(), lastDialog().contains("MANUAL_SEARCH")
				&& lastDialog().contains("<td>City Stories</td>") && lastDialog().contains("<td>Night Shift</td>"));
		// The pending recording's title joins title and subtitle with " - ".
		assertNotNull(find(connect(plugin).getPendingRecordings(), "City Stories - Night Shift", null));
	}

	@Test
	public void deletesScheduleAfterConfirmation() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		BackendWrapper backend = connect(plugin);
		Program garden = TestHost.program("one", 1, "18:00");

		// Declining first: waiting for the question proves it was asked, after which the program
		// must still be marked and scheduled.
		TestHost.answer(JOptionPane.NO_OPTION);
		TestHost.click(TestHost.item(plugin.getContextMenuActions(garden), "Delete recording schedule"), 0);
		TestHost.waitForDialog("Cancel schedule?");
		assertTrue(garden.isMarked(plugin));
		assertNotNull(find(backend.getPendingRecordings(), "Garden Time", null));

		TestHost.answer(JOptionPane.YES_OPTION);
		Table table = new Table();
		IProgramInfo recording = plugin.getProgramMarkers().getMarker(garden).getRecordingInfo();
		// The delete action is built directly so that the Table listener can be passed in; the YES
		// answer set above confirms it.
		TestHost.click(new ActionUtil(null, plugin).createDeleteSchedule(recording, table), 0);
		assertNull(find(backend.getPendingRecordings(), "Garden Time", null));
		assertEquals("[deleted Garden Time]", table.calls.toString());
		TestHost.waitFor("unmarked program", () -> !garden.isMarked(plugin));
	}

	@Test
	public void listsConflictingRecordings() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		TestHost.waitFor("all marked", () -> plugin.getProgramMarkers().size() == 6);
		Program science = TestHost.program("three", 1, "20:15");
		Action show = TestHost.item(plugin.getContextMenuActions(science), "Show conflicting recordings");
		// Clicked on its own thread so this thread can poll for the window while the item runs.
		new Thread(() -> TestHost.click(show, 0)).start();

		List<Program> shown = new ArrayList<Program>();
		// Reads the ProgramList inside the dialog's scroll pane; the list is filled only in the
		// round that finds the window, so shown holds a single copy.
		TestHost.waitFor("conflict list", () -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof MythTvProgramListDialog && window.isShowing()) {
					ListModel<Program> list = ((ProgramList) ((JScrollPane) ((JDialog) window).getContentPane()
							.getComponent(0)).getViewport().getView()).getModel();
					for (int i = 0; i < list.getSize(); i++) {
						shown.add(list.getElementAt(i));
					}
					return true;
				}
			}
			return false;
		});
		// The conflict list holds the program itself and three others of the same evening; the
		// size check rules out duplicates that the set hides.
		assertEquals(new HashSet<Program>(Arrays.asList(science, TestHost.program("one", 1, "20:15"),
				TestHost.program("two", 1, "20:15"), TestHost.program("news", 1, "20:00"))), new HashSet<Program>(shown));
		assertEquals(4, shown.size());
	}
}
