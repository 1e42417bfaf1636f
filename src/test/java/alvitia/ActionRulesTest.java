/*
 * Checks the rules the recording actions rest on: formatting of recording details and tooltip
 * rows, which ActionUtil items are offered for a status, group and settings, and the checks an
 * item runs when clicked. Recordings are either built locally by recording() and schedule(), or
 * fetched from the TestHost backend and altered so that the action's own check must reject them.
 * tearDown stops whatever TestHost started after each test.
 */
package alvitia;

import static alvitia.RecordingActionsTest.connect;
import static alvitia.RecordingActionsTest.find;
import static org.jmythapi.protocol.response.IProgramInfo.Props.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alvitia.backend.BackendWrapper;

import devplugin.Channel;

import java.util.Date;

import org.jmythapi.database.ISchedule;
import org.jmythapi.database.impl.Schedule;
import org.jmythapi.protocol.ProtocolVersion;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingSearchType;
import org.jmythapi.protocol.response.IProgramRecordingStatus.Status;
import org.jmythapi.protocol.response.IProgramRecordingType;
import org.jmythapi.protocol.response.impl.ProgramFlags;
import org.jmythapi.protocol.response.impl.ProgramInfo;
import org.jmythapi.protocol.response.impl.ProgramRecordingSearchType;
import org.jmythapi.protocol.response.impl.ProgramRecordingStatus;
import org.jmythapi.protocol.response.impl.ProgramRecordingType;
import org.junit.After;
import org.junit.Test;

/** Rules the actions rest on: formatting, when items apply, checks. */
public class ActionRulesTest {

	@After
	public void tearDown() {
		TestHost.stop();
	}

	/**
	 * Fixed times keep the derived numbers stable: recording starts 2 minutes before the program,
	 * the program lasts 45 minutes, and recording ends 50 minutes after the program starts, which
	 * is 5 minutes after it ends; formatRecording is expected to show this as "2 + 45 + 5".
	 */
	private static ProgramInfo recording(String title, String subtitle) {
		ProgramInfo r = new ProgramInfo(ProtocolVersion.PROTO_VERSION_63);
		long start = 1800000000000L;
		r.setPropertyValueObject(TITLE, title);
		r.setPropertyValueObject(SUBTITLE, subtitle);
		r.setPropertyValueObject(START_DATE_TIME, new Date(start));
		r.setPropertyValueObject(END_DATE_TIME, new Date(start + 45 * 60000));
		r.setPropertyValueObject(REC_START_TIME, new Date(start - 2 * 60000));
		r.setPropertyValueObject(REC_END_TIME, new Date(start + 50 * 60000));
		return r;
	}

	/**
	 * Only the search type is set: manual gives MANUAL_SEARCH, otherwise NO_SEARCH.
	 */
	private static Schedule schedule(boolean manual) {
		Schedule schedule = new Schedule(ProtocolVersion.PROTO_VERSION_63);
		schedule.setPropertyValueObject(ISchedule.Props.SEARCH_TYPE, new ProgramRecordingSearchType(
				manual ? IProgramRecordingSearchType.Type.MANUAL_SEARCH : IProgramRecordingSearchType.Type.NO_SEARCH));
		return schedule;
	}

	@Test
	public void formatsRecordingsAndRows() {
		String manual = ActionUtil.formatRecording(recording("A-B-C", "X"), schedule(true));
		// For a manual search, "A-B-C" is expected to split at the first hyphen into the cells A
		// and B-C, with the subtitle X hidden.
		assertTrue(manual, manual.contains("<td>A</td>") && manual.contains("<td>B-C</td>") && !manual.contains(">X<")
				&& manual.contains("<td>2 + 45 + 5</td>") && manual.contains("MANUAL_SEARCH"));
		String guide = ActionUtil.formatRecording(recording("A-B", "X"), schedule(false));
		// For a guide schedule, the title stays whole and the subtitle gets its own cell.
		assertTrue(guide, guide.contains("<td>A-B</td>") && guide.contains("<td>X</td>"));
		String plain = ActionUtil.formatRecording(recording("A-B", ""));
		// Without a schedule and with an empty subtitle, neither a subtitle row nor a search row
		// appears.
		assertTrue(plain, plain.contains("<td>A-B</td>") && !plain.contains("Subtitle") && !plain.contains("Search"));

		StringBuilder rows = new StringBuilder();
		// Without args the value is taken literally and HTML-escaped, so a lone percent sign
		// survives; a null value gives an empty cell; with args the format is applied first, so %%
		// becomes %.
		ActionUtil.appendRow(rows, "k", "T", "100% <Fun>");
		ActionUtil.appendRow(rows, "k", "T", null);
		ActionUtil.appendRow(rows, "k", "T", "%d%%", 5);
		assertEquals("<tr><td><b>T:</b></td><td>100% &lt;Fun&gt;</td></tr><tr><td><b>T:</b></td><td></td></tr>"
				+ "<tr><td><b>T:</b></td><td>5%</td></tr>", rows.toString());
	}

	/** Letters of the items offered: Delete schedule, Stop, delete Recording, Undelete, Conflicts. */
	private static String offered(ActionUtil actions, IProgramInfo recording, Status status, String group) {
		// Status and group are overwritten on the shared recording at every call, so each
		// assertion sees only its own pair; a null status clears REC_STATUS.
		recording.setPropertyValueObject(REC_STATUS, status == null ? null : new ProgramRecordingStatus(status));
		recording.setPropertyValueObject(REC_GROUP, group);
		// A letter appears when the create method returns an item rather than null; the order of
		// the letters is fixed as D, S, R, U, C.
		return (actions.createDeleteSchedule(recording, null) == null ? "" : "D")
				+ (actions.createStopRecordingItem(recording, null) == null ? "" : "S")
				+ (actions.createDeleteRecordingItem(recording, null) == null ? "" : "R")
				+ (actions.createUndeleteRecordingItem(recording, null) == null ? "" : "U")
				+ (actions.createShowConflictingRecordingsWindowItem(recording, null) == null ? "" : "C");
	}

	@Test
	public void itemsApplyByStatusGroupAndSettings() throws Exception {
		AlviTia plugin = new AlviTia();
		// Settings come from TestHost without overrides and no backend is started, so only the
		// offer rules are exercised.
		plugin.loadSettings(TestHost.settings(null));
		ActionUtil actions = new ActionUtil(null, plugin);
		IProgramInfo r = recording("T", "");
		// WILL_RECORD offers only delete schedule, CONFLICT adds conflicts, RECORDING offers stop
		// and delete, RECORDED offers delete plus undelete when in the Deleted group, and a null
		// status offers all five.
		assertEquals("D", offered(actions, r, Status.WILL_RECORD, "Default"));
		assertEquals("DC", offered(actions, r, Status.CONFLICT, "Default"));
		assertEquals("SR", offered(actions, r, Status.RECORDING, "Default"));
		assertEquals("R", offered(actions, r, Status.RECORDED, "Default"));
		assertEquals("RU", offered(actions, r, Status.RECORDED, "Deleted"));
		assertEquals("D", offered(actions, r, Status.WILL_RECORD, "Deleted"));
		assertEquals("DSRUC", offered(actions, r, null, "Deleted"));
		// A file size and program flags are set before asking for the commflagging item.
		r.setPropertyValueObject(FILESIZE, 1000L);
		r.setPropertyValueObject(PROGRAM_FLAGS, new ProgramFlags());
		assertNotNull(actions.createStartCommflaggingJobItem(r, null));

		assertNotNull(actions.createOpenRecordingMythwebItem(r));
		assertNull(actions.createOpenMythwebProgramListItem(new Channel("five", "Five", null)));
		plugin.getBackendSettings().setMythWebBaseUrl(null);
		// ActionUtil is rebuilt after the base URL is cleared, and then both URL-based items are
		// expected to be null.
		actions = new ActionUtil(null, plugin);
		assertNull(actions.createOpenRecordingMythwebItem(r));
		assertNull(actions.createCopyRecordingStreamUrlItem(r));
	}

	@Test
	public void actionsCheckTypeRunningAndFile() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		BackendWrapper backend = connect(plugin);
		ActionUtil actions = new ActionUtil(null, plugin);

		IProgramInfo garden = find(backend.getPendingRecordings(), "Garden Time", null);
		// ALL_RECORD is forced on the local copy only, so the delete-schedule action must refuse
		// it with a dialog.
		garden.setPropertyValueObject(REC_TYPE, new ProgramRecordingType(IProgramRecordingType.Type.ALL_RECORD));
		TestHost.click(actions.createDeleteSchedule(garden, null), 0);
		TestHost.waitForDialog("ALL_RECORD is currently not supported");
		// An unaltered schedule is deleted and disappears from the pending list.
		TestHost.click(actions.createDeleteSchedule(find(backend.getPendingRecordings(), "Mountain Rescue", null), null), 0);
		assertNull(find(backend.getPendingRecordings(), "Mountain Rescue", null));

		// shown as scheduled, but the backend records it already
		IProgramInfo news = find(backend.getPendingRecordings(), "News Hour", Status.RECORDING);
		// Only the local copy claims WILL_RECORD; the action must see on the backend that it is
		// recording and refuse, leaving Garden Time and the running News Hour pending.
		news.setPropertyValueObject(REC_STATUS, new ProgramRecordingStatus(Status.WILL_RECORD));
		TestHost.click(actions.createDeleteSchedule(news, null), 0);
		TestHost.waitForDialog("A recording is already in progress.");
		assertNotNull(find(backend.getPendingRecordings(), "Garden Time", null));
		assertNotNull(find(backend.getPendingRecordings(), "News Hour", Status.RECORDING));

		IProgramInfo wildlife = find(backend.getFinishedRecordings(), "Wildlife Special", null);
		// With no status on the local copy, stop must learn from the backend that the recording is
		// not running.
		wildlife.setPropertyValueObject(REC_STATUS, null);
		TestHost.click(actions.createStopRecordingItem(wildlife, null), 0);
		TestHost.waitForDialog("Recording is not running!");

		// With the file gone from the test backend, delete refuses, so the recording group stays
		// Default.
		TestHost.backend.getRecordingFile(wildlife.getBaseName()).delete();
		TestHost.click(actions.createDeleteRecordingItem(wildlife, null), 0);
		TestHost.waitForDialog("No recording file available.");
		assertEquals("Default", backend.getProgramInfo(wildlife).getRecordingGroup());
	}
}
