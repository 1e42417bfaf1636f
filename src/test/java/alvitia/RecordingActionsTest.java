/*
 * Runs the recording actions against the test backend and checks the results through a second
 * connection, the program marks and files on disk. The static helpers connect, find and running
 * are shared with other tests. Saving is checked both fresh and over an existing file; the file
 * name and the overwrite answer are queued with TestHost before each click.
 */
package alvitia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import alvitia.backend.BackendWrapper;

import devplugin.Program;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingStatus.Status;
import org.junit.After;
import org.junit.Test;

/** Stop a running recording, delete and undelete one, save one to disk. */
public class RecordingActionsTest {

	@After
	public void tearDown() {
		TestHost.stop();
	}

	static BackendWrapper connect(AlviTia plugin) throws Exception {
		BackendWrapper backend = plugin.createBackendWrapper();
		backend.connect(false);
		return backend;
	}

	/** The first recording with the title (and status, if given). */
	static IProgramInfo find(Iterable<IProgramInfo> recordings, String title, Status status) {
		for (IProgramInfo recording : recordings) {
			if (recording.getTitle().equals(title)
					&& (status == null || recording.getRecordingStatus().hasStatus(status))) {
				return recording;
			}
		}
		return null;
	}

	/** The program marked for the recording running now. */
	static Program running(AlviTia plugin) {
		for (Program program : plugin.getProgramMarkers().getPrograms()) {
			// Scans the plug-in's markers and returns null when no marked recording is running.
			if (plugin.getProgramMarkers().getMarker(program).getRecordingInfo().getRecordingStatus()
					.hasStatus(Status.RECORDING)) {
				return program;
			}
		}
		return null;
	}

	@Test
	public void stopsRunningRecording() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		Program news = running(plugin);
		IProgramInfo recording = plugin.getProgramMarkers().getMarker(news).getRecordingInfo();

		TestHost.click(TestHost.item(plugin.getContextMenuActions(news), "Stop recording"), 0);
		TestHost.waitForDialog("Stop Recording?");
		BackendWrapper backend = connect(plugin);
		// A fresh wrapper asks the backend directly, so the check does not rest on the plug-in's
		// markers.
		assertFalse(backend.isRecording(recording));
		assertEquals(Status.RECORDED, backend.getProgramInfo(recording).getRecordingStatus().getStatus());
		// The mark is dropped later, so the test polls instead of asserting at once.
		TestHost.waitFor("no recording mark", () -> plugin.getMarkIconsForProgram(news) == null);
	}

	@Test
	public void deletesAndUndeletesRecording() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		BackendWrapper backend = connect(plugin);
		IProgramInfo wildlife = find(backend.getFinishedRecordings(), "Wildlife Special", null);
		ActionUtil actions = new ActionUtil(null, plugin);
		// The table records its calls, so the test can see that the deleted recording was reported
		// to it.
		ScheduleActionsTest.Table table = new ScheduleActionsTest.Table();

		TestHost.click(actions.createDeleteRecordingItem(wildlife, table), 0);
		TestHost.waitForDialog("Delete Recording?");
		IProgramInfo deleted = backend.getProgramInfo(wildlife);
		assertEquals("Deleted", deleted.getRecordingGroup());
		assertEquals("[deleted Wildlife Special]", table.calls.toString());

		TestHost.click(actions.createUndeleteRecordingItem(deleted, null), 0);
		assertEquals("Default", backend.getProgramInfo(wildlife).getRecordingGroup());
	}

	@Test
	public void savesRecordingToDisk() throws Exception {
		TestHost.startBackend(null);
		AlviTia plugin = TestHost.startConnected();
		IProgramInfo concert = find(connect(plugin).getFinishedRecordings(), "Evening Concert", null);
		// The expected bytes are read from the backend's file before saving.
		byte[] expected = Files.readAllBytes(TestHost.backend.getRecordingFile(concert.getBaseName()).toPath());
		File dir = Files.createTempDirectory("saved").toFile();
		File file = new File(dir, "concert.mpg");
		Action save = new ActionUtil(null, plugin).createSaveRecordingItem(concert, null);

		// The target file is queued before the click opens the save dialog.
		TestHost.saveAs(file);
		TestHost.click(save, 0);
		// Done once the bytes match and no download dialog is left open.
		TestHost.waitFor("saved file", () -> Arrays.equals(expected, read(file)) && !downloading());
		// A save remembers the chosen directory in the backend settings.
		assertEquals(dir, plugin.getBackendSettings().getSaveFileTargetDir());

		// an existing file: Cancel keeps it, Yes overwrites it
		Files.write(file.toPath(), new byte[] { 1 });
		TestHost.answer(JOptionPane.CANCEL_OPTION);
		TestHost.saveAs(file);
		TestHost.click(save, 0);
		TestHost.waitForDialog("Overwrite File?");
		// Cancel must not start a download, so the file keeps its single byte.
		assertFalse(downloading());
		assertArrayEquals(new byte[] { 1 }, read(file));
		TestHost.answer(JOptionPane.YES_OPTION);
		TestHost.saveAs(file);
		TestHost.click(save, 0);
		TestHost.waitFor("overwritten file", () -> Arrays.equals(expected, read(file)));
	}

	/**
	 * A download dialog that is still displayable means the download has not ended.
	 */
	private static boolean downloading() {
		for (Window window : Window.getWindows()) {
			if (window instanceof DownloadStatusDialog && window.isDisplayable()) {
				return true;
			}
		}
		return false;
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			// A missing or unreadable file reads as null, which never equals the expected bytes,
			// so waitFor keeps polling.
			return null;
		}
	}
}
