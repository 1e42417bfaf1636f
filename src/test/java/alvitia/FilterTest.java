/*
 * Checks the program filters offered to the host and the marker icons they rest on. The filter
 * test marks programs from the test backend and compares each filter's accept results with a
 * string of expected bits. It then adds a marker without a status by hand. The icon test builds
 * markers from local recordings only, checking icon names, priority and that each named icon
 * loads.
 */
package alvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import devplugin.PluginsProgramFilter;
import devplugin.Program;

import java.util.Calendar;
import java.util.Date;

import org.jmythapi.protocol.ProtocolVersion;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingStatus.Status;
import org.jmythapi.protocol.response.impl.ProgramInfo;
import org.jmythapi.protocol.response.impl.ProgramRecordingStatus;
import org.junit.After;
import org.junit.Test;

/** The filters offered to the host; the marks they rest on. */
public class FilterTest {

	@After
	public void tearDown() {
		TestHost.stop();
	}

	@Test
	public void filtersSelectMarkedProgramsByStatus() throws Exception {
		// Built from the current hour, so the news program picked below lies in the slot the
		// comment calls recording now.
		String now = String.format("%02d:00", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		// scheduled, recording now, in conflict, not marked
		Program[] programs = { TestHost.program("one", 1, "18:00"), TestHost.program("news", 0, now),
				TestHost.program("three", 1, "20:15"), TestHost.program("two", 1, "19:00") };
		// One string per filter, in getAvailableFilter order, one bit per program above: the first
		// filter takes all three marked programs, and each of the others takes one status.
		String[] expected = { "1110", "1000", "0100", "0010" };
		PluginsProgramFilter[] filters = plugin.getAvailableFilter();
		assertEquals(expected.length, filters.length);
		for (int i = 0; i < filters.length; i++) {
			String accepted = "";
			for (Program program : programs) {
				accepted += filters[i].accept(program) ? "1" : "0";
			}
			assertEquals(filters[i].getName(), expected[i], accepted);
		}
		// a marked program whose recording reports no status passes only the filter of all marked programs
		ProgramInfo recording = new ProgramInfo(ProtocolVersion.PROTO_VERSION_63);
		// Channel id and start time give the marker a recording identity but no REC_STATUS.
		recording.setPropertyValueObject(IProgramInfo.Props.CHANNEL_ID, 1002);
		recording.setPropertyValueObject(IProgramInfo.Props.REC_START_TIME, new Date(0));
		ProgramMarker marker = new ProgramMarker();
		marker.setRecordingInfo(recording);
		plugin.getProgramMarkers().addMarker(programs[3], marker);
		for (int i = 0; i < filters.length; i++) {
			// Only filter 0 is expected to accept it.
			assertEquals(filters[i].getName(), i == 0, filters[i].accept(programs[3]));
		}
	}

	@Test
	public void markerIconsAndPriorityFollowStatus() {
		Status[] statuses = { Status.WILL_RECORD, Status.RECORDING, Status.CONFLICT, Status.CANCELLED, null };
		// Each entry is mark icon, table icon and priority; CONFLICT is expected to raise the
		// priority to 4, and statuses without icons print null.
		String[] expected = { "time_green null 1", "record_red record_red 1", "time_red cross 4", "null null 1",
				"null null 1" };
		AlviTia plugin = new AlviTia();
		for (int i = 0; i < statuses.length; i++) {
			ProgramInfo recording = new ProgramInfo(ProtocolVersion.PROTO_VERSION_63);
			if (statuses[i] != null) {
				recording.setPropertyValueObject(IProgramInfo.Props.REC_STATUS, new ProgramRecordingStatus(statuses[i]));
			}
			ProgramMarker marker = new ProgramMarker();
			marker.setRecordingInfo(recording);
			// The lower priority is set first, so any other value comes from the marker itself.
			marker.setMarkPriority(Program.LOWER_MARK_PRIORITY);
			assertEquals(expected[i], marker.getProgramMarkIcon() + " " + marker.getProgramTableIcon() + " "
					+ marker.getMarkPriority());
			for (String icon : new String[] { marker.getProgramMarkIcon(), marker.getProgramTableIcon() }) {
				if (icon != null) {
					// Each named icon must load from the apps icons at 16 pixels.
					assertNotNull(icon, plugin.createImageIcon("apps", icon, 16));
				}
			}
		}
	}
}
