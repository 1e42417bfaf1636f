package alvitia;

import static alvitia.RecordingActionsTest.running;
import static org.junit.Assert.assertFalse;

import alvitia.backend.BackendWrapper;

import devplugin.Program;

import java.io.File;
import java.lang.reflect.Field;

import org.jmythapi.protocol.events.impl.RecordingListChangeAdd;
import org.jmythapi.protocol.events.impl.RecordingListChangeDelete;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingStatus.Status;
import org.junit.After;
import org.junit.Test;

/** Backend events re-mark programs and store preview images. */
public class BackendEventsTest {

	@After
	public void tearDown() {
		TestHost.stop();
	}

	@Test
	public void eventsReMarkProgramsAndStorePreviews() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		// A second connection changes the backend, so the plug-in learns of each change only
		// through backend events.
		BackendWrapper other = plugin.createBackendWrapper();
		other.connect(true);

		// updated: an undeleted and a stopped recording are finished, so neither is marked again;
		// the stopped one's preview is written
		Program news = running(plugin);
		IProgramInfo recording = plugin.getProgramMarkers().getMarker(news).getRecordingInfo();
		other.undeleteRecording(RecordingActionsTest.find(other.getFinishedRecordings(), "News Hour", Status.RECORDED));
		other.stopRecording(recording);
		// The preview is stored below tvbrowser.home in "mythtv/", named by the recording's
		// preview image name.
		File preview = new File(System.getProperty("tvbrowser.home"), "mythtv/" + recording.getPreviewImageName());
		// Waiting for the preview also gives the earlier events time to be handled before the
		// marks are checked.
		TestHost.waitFor("preview image", () -> preview.length() > 0);
		assertFalse(news.isMarked(plugin));
		assertFalse(TestHost.program("news", -1, "19:00").isMarked(plugin));

		// schedule change: a schedule added elsewhere is marked
		Program quiz = TestHost.program("two", 1, "19:00");
		other.addSchedule(false, quiz, null);
		TestHost.waitFor("marked program", () -> quiz.isMarked(plugin));

		// deleted and added: the backend sends these only around a schedule change, so they are handed in alone
		Program garden = TestHost.program("one", 1, "18:00");
		IProgramInfo gardenRecording = plugin.getProgramMarkers().getMarker(garden).getRecordingInfo();
		// The events are injected through the private field updaterThread, so renaming that field
		// breaks this test.
		Field updater = AlviTia.class.getDeclaredField("updaterThread");
		updater.setAccessible(true);
		MythTvUpdaterThread thread = (MythTvUpdaterThread) updater.get(plugin);
		// These events carry only the channel ID and recording start time that identify the
		// recording.
		thread.fireEvent(new RecordingListChangeDelete(gardenRecording.getChannelID(), gardenRecording.getRecordingStartTime()));
		TestHost.waitFor("unmarked program", () -> !garden.isMarked(plugin));
		thread.fireEvent(new RecordingListChangeAdd(gardenRecording.getChannelID(), gardenRecording.getRecordingStartTime()));
		TestHost.waitFor("marked program", () -> garden.isMarked(plugin));
	}
}
