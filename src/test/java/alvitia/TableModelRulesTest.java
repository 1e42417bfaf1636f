package alvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Date;

import alvitia.backend.BackendWrapper;
import alvitia.tables.models.EncoderTabelModel;
import alvitia.tables.models.FinishedRecordingsTabelModel;
import alvitia.tables.models.JobsTableModel;

import org.jmythapi.database.IJobQueue;
import org.jmythapi.database.impl.JobQueue;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingStatus.Status;
import org.junit.After;
import org.junit.Test;

/** The rules the status window's tables rest on. */
public class TableModelRulesTest {
	private BackendWrapper backend;

	@After
	public void tearDown() {
		// backend stays null if connect failed before assigning it.
		if (backend != null) {
			backend.disconnect();
		}
		TestHost.stop();
	}

	private void connect() throws Exception {
		TestHost.startBackend(null);
		backend = TestHost.startConnected().createBackendWrapper();
		backend.connect(false);
	}

	/**
	 * A recording added before the first load is the only row; a removed row shifts the lookup of the
	 * rows after it; adding a listed recording replaces its row.
	 */
	@Test
	public void recordingsModelKeepsRowsAndLookupInStep() throws Exception {
		connect();
		FinishedRecordingsTabelModel model = new FinishedRecordingsTabelModel();
		// Added before the first load, it becomes the only row.
		model.recordingAdded(backend.getFinishedRecordings().asList().get(0), backend);
		assertEquals(1, model.getRowCount());
		model.updateAll(backend);
		IProgramInfo first = model.getProgramInfo(0);
		// With the first of the four loaded rows removed, the lookup must shift for the rows after
		// it.
		model.recordingDeleted(first.getChannelID(), first.getRecordingStartTime(), backend);
		assertEquals(3, model.getRowCount());
		for (int row = 0; row < 3; row++) {
			IProgramInfo p = model.getProgramInfo(row);
			assertSame(p, model.getProgramInfo(p.getChannelID(), p.getRecordingStartTime()));
		}
		// A fresh object for the same recording replaces row 1 instead of adding a row.
		IProgramInfo again = backend.getProgramInfo(model.getProgramInfo(1));
		model.recordingAdded(again, backend);
		assertEquals(3, model.getRowCount());
		assertSame(again, model.getProgramInfo(1));
		// Re-adding the removed recording must make it findable again by channel and start.
		model.recordingAdded(first, backend);
		assertSame(first, model.getProgramInfo(first.getChannelID(), first.getRecordingStartTime()));
	}

	/** A recording added on a known card re-reads that encoder only; on an unknown card every encoder. */
	@Test
	public void encoderModelReloadsAllForUnknownCard() throws Exception {
		connect();
		EncoderTabelModel model = new EncoderTabelModel();
		model.updateAll(backend);
		IProgramInfo running = model.getProgramInfo(0);
		// The encoder is now idle, but the model still holds the recording until it re-reads that
		// encoder.
		backend.stopRecording(running);
		// Card 2 is a different known encoder, so row 0 is not re-read and keeps the stopped
		// recording.
		running.setPropertyValueObject(IProgramInfo.Props.CARD_ID, 2);
		model.recordingAdded(running, backend);
		assertNotNull(model.getProgramInfo(0));
		// An unknown card re-reads every encoder, and row 0 turns idle.
		running.setPropertyValueObject(IProgramInfo.Props.CARD_ID, 9);
		model.recordingAdded(running, backend);
		assertNull(model.getProgramInfo(0));
	}

	/** A job belongs to the finished recording with its channel and recording start. */
	@Test
	public void jobsModelMatchesJobToItsRecording() throws Exception {
		connect();
		JobsTableModel model = new JobsTableModel();
		model.updateAll(backend);
		IProgramInfo now = null, wildlife = null;
		for (IProgramInfo p : backend.getFinishedRecordings()) {
			if (p.getRecordingStatus().hasStatus(Status.RECORDING)) {
				now = p;
			} else if (p.getTitle().equals("Wildlife Special")) {
				wildlife = p;
			}
		}
		// the deleted news hour comes first on the same channel
		Date start = now.getRecordingStartTime();
		assertEquals(start, model.getProgramInfo(job(1004, start)).getRecordingStartTime());
		// The wildlife start on channel 1001 matches no finished recording.
		assertNull(model.getProgramInfo(job(1001, wildlife.getRecordingStartTime())));
	}

	/**
	 * Only channel and recording start are set, as the match rests on these two.
	 */
	private IJobQueue job(int channelId, Date recStart) {
		JobQueue job = new JobQueue(backend.getProtoVersion(), backend.getDatabaseVersion());
		job.setPropertyValueObject(IJobQueue.Props.CHANNEL_ID, channelId);
		job.setPropertyValueObject(IJobQueue.Props.REC_START_TIME, recStart);
		return job;
	}
}
