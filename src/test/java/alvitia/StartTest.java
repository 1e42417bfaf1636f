/*
 * Starts the backend and the plug-in and checks the marks after the first sync. A scheduled
 * program is marked with icons at medium priority, and a conflicting one gets the highest priority
 * and table icons. The 19:00 program on channel two, which the schedule test adds later, stays
 * unmarked.
 */
package alvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import devplugin.Program;

import org.junit.After;
import org.junit.Test;

/** The host loads the plug-in; it connects and marks the programs of pending recordings. */
public class StartTest {

	@After
	public void tearDown() {
		TestHost.stop();
	}

	@Test
	public void marksPendingRecordingsAtStart() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();

		Program scheduled = TestHost.program("one", 1, "18:00");
		assertTrue(scheduled.isMarked(plugin));
		assertNotNull(plugin.getMarkIconsForProgram(scheduled));
		assertEquals(Program.MEDIUM_MARK_PRIORITY, plugin.getMarkPriorityForProgram(scheduled));

		Program conflict = TestHost.program("three", 1, "20:15");
		assertEquals(Program.MAX_MARK_PRIORITY, plugin.getMarkPriorityForProgram(conflict));
		assertNotNull(plugin.getProgramTableIcons(conflict));

		assertFalse(TestHost.program("two", 1, "19:00").isMarked(plugin));
	}
}
