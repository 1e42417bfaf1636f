/*
 * Checks the list window that the "Show recordings" item opens. From the plug-in's button menu it
 * lists every marked program; from a program's context menu it lists only the marked programs of
 * that program's channel, in start order. The programs helper clicks an item, waits for the list
 * dialog, reads its first list and closes it on the event thread.
 */
package alvitia;

import static org.junit.Assert.assertEquals;

import devplugin.Program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The recordings window lists all marked programs, or those of one channel. */
public class RecordingsWindowTest {

	@After
	public void tearDown() {
		TestHost.stop();
	}

	@Test
	public void listsMarkedProgramsOfAllOrOneChannel() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		// startConnected only waits for at least five markers, so the sixth is awaited here before
		// the full list is compared.
		TestHost.waitFor("six marked programs", () -> plugin.getProgramMarkers().size() == 6);
		List<Program> all = programs(TestHost.item(plugin.getButtonAction(), "Show recordings"));
		assertEquals(new HashSet<Program>(plugin.getProgramMarkers().getPrograms()), new HashSet<Program>(all));
		// The set comparison ignores order and duplicates, so the size check catches a program
		// listed twice.
		assertEquals(6, all.size());

		Program garden = TestHost.program("one", 1, "18:00");
		assertEquals(Arrays.asList(garden, TestHost.program("one", 1, "20:15")),
				programs(TestHost.item(plugin.getContextMenuActions(garden), "Show recordings")));
	}

	/** Runs the item, returns the programs its window lists and closes it. */
	private List<Program> programs(Action item) throws Exception {
		// The item runs on its own thread, so this thread stays free to find and close the window
		// even if showing it blocks the caller.
		new Thread(() -> TestHost.click(item, 0)).start();
		MythTvProgramListDialog dialog = StatusWindowTest.window(MythTvProgramListDialog.class);
		JList<?> list = StatusWindowTest.all(dialog, JList.class).get(0);
		List<Program> programs = new ArrayList<Program>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			programs.add((Program) list.getModel().getElementAt(i));
		}
		SwingUtilities.invokeAndWait(dialog::close);
		return programs;
	}
}
