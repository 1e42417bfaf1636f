/*
 * Wraps one jMythAPI BackendClient for the host in the shared BackendSettings and turns its
 * command calls into typed methods that throw BackendException. connect opens the client, reads
 * the protocol and database versions and, with events, registers the caller's listener plus an
 * internal one that releases scheduleChangeLatch on a schedule change; only then is the client
 * stored in the volatile field. Each command goes through call, which fails when no client is
 * stored. addSchedule chains a guide lookup, ADD_SCHEDULE, a reschedule wait and a search of the
 * pending list, while wakeOnLan and testConnection work without this wrapper's connection.
 */
package alvitia.backend;

import devplugin.Plugin;
import devplugin.Program;
import devplugin.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import alvitia.AlviTia;

import org.apache.log4j.Logger;
import org.jmythapi.IRecorderInfo;
import org.jmythapi.database.IJobCommand;
import org.jmythapi.database.IJobQueue;
import org.jmythapi.database.ISchedule;
import org.jmythapi.database.impl.Schedule;
import org.jmythapi.impl.ChannelInfo;
import org.jmythapi.protocol.BackendClient;
import org.jmythapi.protocol.ProtocolVersion;
import org.jmythapi.protocol.events.IMythEvent;
import org.jmythapi.protocol.events.IMythEventListener;
import org.jmythapi.protocol.events.IPixmapGenerated;
import org.jmythapi.protocol.events.IScheduleChange;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramInfoList;
import org.jmythapi.protocol.response.IProgramRecordingSearchType;
import org.jmythapi.protocol.response.IProgramRecordingType;
import org.jmythapi.protocol.response.IRemoteEncoderState;
import org.jmythapi.protocol.response.impl.ProgramRecordingSearchType;
import org.jmythapi.protocol.response.impl.ProgramRecordingType;
import org.jmythapi.upnp.UpnpUtil;
import org.jmythapi.utils.EncodingUtils;

import util.ui.Localizer;

/**
 * Connection to the MythTV backend configured in the settings.
 */
public class BackendWrapper implements Cloneable {
	private static final Localizer localizer = Localizer.getLocalizerFor(AlviTia.class);

	/**
	 * Wake-on-LAN: UDP port of the magic packet and how long to wait for the backend afterwards.
	 */
	private static final int WOL_PORT = 9;
	private static final long WOL_WAIT_MILLIS = 60000;

	private Logger logger = Logger.getLogger(this.getClass());
	private final BackendSettings settings;

	/**
	 * Each user copies the volatile field to a local once, so a concurrent disconnect that nulls
	 * it cannot strike between the null check and the use.
	 */
	private volatile BackendClient client;
	/**
	 * Both are set only by connect and keep their previous values (null and 0 at first) until
	 * then; addSchedule builds its Schedule with protoVersion.
	 */
	private ProtocolVersion protoVersion;
	private int databaseVersion;

	/**
	 * Counted down by the next schedule change event while rescheduleAllRecordingsAndWait waits.
	 */
	private volatile CountDownLatch scheduleChangeLatch;

	public BackendWrapper(BackendSettings settings) {
		this.settings = settings;
	}

	public void connect(boolean withEvents) throws BackendException {
		connect(withEvents, null, null);
	}

	/**
	 * Connects to the backend. With events, the listener (may be null) gets all backend events.
	 * 
	 * @throws BackendException when the backend is unreachable; its cause is the exception of the
	 *             failed connect (e.g. a ConnectException)
	 */
	public void connect(boolean withEvents, Long timeoutMillis, IMythEventListener<IMythEvent<?>> listener)
			throws BackendException {
		String host = settings.getBackendHost();
		if (!settings.isBackendHostConfigured()) {
			throw new BackendException(localizer.msg("backend.error.noHost", "No MythTV backend host configured."));
		}

		BackendClient newClient = new BackendClient(host, BackendClient.DEFAULT_PORT);
		try {
			// A null timeout is passed to the client as 0.
			newClient.connect((timeoutMillis == null) ? 0 : timeoutMillis.intValue());
			protoVersion = (ProtocolVersion) newClient.call("PROTOCOL_VERSION");
			databaseVersion = ((Integer) newClient.call("DATABASE_VERSION")).intValue();

			if (withEvents) {
				if (listener != null) {
					newClient.addEventListener(listener);
				}
				// The internal listener counts down only while a latch is set, that is while
				// rescheduleAllRecordingsAndWait waits; copying the field to a local makes the
				// null check and countDown see the same latch.
				newClient.addEventListener(new IMythEventListener<IMythEvent<?>>() {
					@Override
					public void fireEvent(IMythEvent<?> event) {
						CountDownLatch latch = scheduleChangeLatch;
						if (event instanceof IScheduleChange && latch != null) {
							latch.countDown();
						}
					}
				});
				// The event connection is opened after both listeners are registered, so events
				// arriving right after opening already reach them.
				newClient.openEventConnection();
			}
		} catch (IOException e) {
			// The half-open client is closed and the field keeps whatever it held before, so a
			// failed connect never stores a broken client.
			newClient.close();
			throw new BackendException(localizer.msg("backend.error.connect",
					"Unable to connect to the MythTV backend {0}.", host), e);
		}
		// The client is published only after every setup step succeeded.
		client = newClient;
		logger.info("Connected to MythTV backend " + host + " (" + protoVersion + ")");
	}

	public void disconnect() {
		BackendClient oldClient = client;
		// Clearing the field before closing stops other threads from picking up the client that is
		// about to close.
		client = null;
		if (oldClient != null) {
			oldClient.close();
		}
	}

	public boolean isConnected() {
		BackendClient currentClient = client;
		return currentClient != null && currentClient.isConnected();
	}

	/**
	 * @return true when the backend answers
	 */
	public boolean testConnection() {
		// A separate wrapper is used so the test neither replaces nor closes this wrapper's own
		// connection.
		BackendWrapper testBackend = new BackendWrapper(settings);
		try {
			testBackend.connect(false);
			return true;
		} catch (BackendException e) {
			logger.info(e.getMessage());
			return false;
		} finally {
			testBackend.disconnect();
		}
	}

	/**
	 * Sends the Wake-on-LAN magic packet and waits for the backend.
	 * 
	 * @return true when the backend answers in time
	 */
	public boolean wakeOnLan() {
		if (!settings.isWolPossible()) {
			return false;
		}
		String host = settings.getBackendHost();
		String macAddress = settings.getBackendMacAddress();

		try {
			// Accepts six hex parts separated by ':' or '-', e.g. "00:11:22:33:44:55"; any other
			// count throws and is caught below.
			String[] macParts = macAddress.trim().split("[:-]");
			if (macParts.length != 6) {
				throw new IllegalArgumentException("Invalid MAC address " + macAddress);
			}
			// The magic packet is 6 bytes of 0xFF followed by the MAC repeated 16 times, 6 + 96 =
			// 102 bytes; byte i of copy j sits at j*6+i, e.g. the second MAC byte of the first
			// copy at offset 7.
			byte[] packet = new byte[6 + 16 * 6];
			for (int i = 0; i < 6; i++) {
				packet[i] = (byte) 0xFF;
				for (int j = 1; j <= 16; j++) {
					// Integer.parseInt throws NumberFormatException, a subclass of
					// IllegalArgumentException, for a non-hex part, so it is caught by the same
					// handler.
					packet[j * 6 + i] = (byte) Integer.parseInt(macParts[i], 16);
				}
			}
			try (DatagramSocket socket = new DatagramSocket()) {
				socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), WOL_PORT));
			}
		} catch (IOException | IllegalArgumentException e) {
			logger.error("Unable to send the Wake-on-LAN packet to " + host, e);
			return false;
		}

		logger.info("Wake-on-LAN packet sent to " + host + ", waiting for the backend");
		// Blocks for up to WOL_WAIT_MILLIS, 60 seconds; a null result from waitForBackend counts
		// as failure.
		return UpnpUtil.waitForBackend(WOL_WAIT_MILLIS, host) != null;
	}

	public ProtocolVersion getProtoVersion() {
		return protoVersion;
	}

	public int getDatabaseVersion() {
		return databaseVersion;
	}

	/**
	 * @return an unconnected wrapper on the same settings
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Unlike Object.clone, the copy gets no client, versions or latch, so it must connect on
		// its own and never shares this wrapper's connection.
		return new BackendWrapper(settings);
	}

	private Object call(String command, Object... args) throws BackendException {
		BackendClient currentClient = client;
		if (currentClient == null) {
			throw new BackendException(localizer.msg("backend.error.notConnected",
					"Not connected to the MythTV backend."));
		}
		try {
			// An IOException is rethrown as BackendException naming the command, keeping it as the
			// cause.
			return currentClient.call(command, args);
		} catch (IOException e) {
			throw new BackendException(localizer.msg("backend.error.command",
					"The MythTV backend command {0} failed.", command), e);
		}
	}

	private boolean callBoolean(String command, Object... args) throws BackendException {
		// Any reply other than Boolean.TRUE, including null or a non-Boolean object, counts as
		// false.
		return Boolean.TRUE.equals(call(command, args));
	}

	public IProgramInfoList getPendingRecordings() throws BackendException {
		return (IProgramInfoList) call("PENDING");
	}

	/**
	 * @return the pending recording on that channel starting then, or null
	 */
	public IProgramInfo getPendingRecording(Integer channelId, Date recStartTime) throws BackendException {
		// Matches on the id EncodingUtils builds from channel and start time against each pending
		// recording's unique id; every call fetches the whole pending list again.
		String uniqueId = EncodingUtils.generateId(channelId, recStartTime);
		for (IProgramInfo recording : getPendingRecordings()) {
			if (uniqueId.equals(recording.getUniqueRecordingId())) {
				return recording;
			}
		}
		return null;
	}

	public IProgramInfoList getFinishedRecordings() throws BackendException {
		return (IProgramInfoList) call("RECORDED");
	}

	/**
	 * @return the backend's current copy of the recording, or null when it is gone
	 */
	public IProgramInfo getProgramInfo(IProgramInfo recording) throws BackendException {
		return (IProgramInfo) call("RECORDING_GET", recording.getChannelID(), recording.getRecordingStartTime());
	}

	@SuppressWarnings("unchecked")
	public List<IProgramInfo> getConflictingRecordings(IProgramInfo recording) throws BackendException {
		return (List<IProgramInfo>) call("CONFLICTS", recording.getChannelID(), recording.getRecordingStartTime());
	}

	public boolean isRecording(IProgramInfo recording) throws BackendException {
		return callBoolean("IS_RECORDING", recording.getChannelID(), recording.getRecordingStartTime());
	}

	public boolean fileExists(IProgramInfo recording) throws BackendException {
		return callBoolean("FILE_EXISTS", recording.getBaseName());
	}

	/**
	 * @return the bytes read, an empty array at the end of the file
	 */
	public byte[] readRecordingFile(IProgramInfo recording, long offset, int length) throws BackendException {
		return (byte[]) call("FILE_READ", recording.getBaseName(), Long.valueOf(offset), Integer.valueOf(length));
	}

	public boolean stopRecording(IProgramInfo recording) throws BackendException {
		return callBoolean("STOP_RECORDING", recording.getChannelID(), recording.getRecordingStartTime());
	}

	public boolean deleteRecording(IProgramInfo recording) throws BackendException {
		return callBoolean("DELETE_RECORDING", recording.getChannelID(), recording.getRecordingStartTime());
	}

	public boolean undeleteRecording(IProgramInfo recording) throws BackendException {
		return callBoolean("UNDELETE_RECORDING", recording.getChannelID(), recording.getRecordingStartTime());
	}

	/**
	 * Adds a single-record schedule for the program: for its guide entry on the mapped MythTV channel,
	 * or a manual one for its time slot when forced or when the guide has no such entry.
	 * 
	 * @return the new pending recording (IProgramInfo) and the schedule (ISchedule)
	 */
	public Object[] addSchedule(boolean forceManual, Program program, ProgressMonitor monitor)
			throws BackendException {
		if (monitor != null) {
			monitor.setMessage(localizer.msg("backend.addSchedule.progress.guideLookup", "Looking up the program ..."));
		}

		// An unmapped channel is rejected before any backend call is made.
		Integer channelId = settings.getChannelId(program.getChannel());
		if (channelId == null) {
			throw new BackendException(localizer.msg("backend.addSchedule.error.noChannelMapping",
					"The channel {0} is not mapped to a MythTV channel.", program.getChannel().getName()));
		}

		// Start is midnight of the program's date plus its start time in minutes, e.g. 1215
		// minutes gives 20:15; values of 1440 or more roll into the next day through Calendar.add.
		Calendar calendar = program.getDate().getCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.MINUTE, program.getStartTime());
		Date start = calendar.getTime();

		// A null guide entry means the backend has no program for that channel and time, which
		// forces the manual branch below.
		IProgramInfo guideEntry = (IProgramInfo) call("GUIDE_LOOKUP", channelId, start);

		Schedule schedule = new Schedule(protoVersion);
		schedule.setPropertyValueObject(ISchedule.Props.REC_TYPE,
				new ProgramRecordingType(IProgramRecordingType.Type.SINGLE_RECORD));
		// With a guide entry the channel, times and titles come from the backend's own guide
		// rather than from TV-Browser's data.
		if (!forceManual && guideEntry != null) {
			schedule.setPropertyValueObject(ISchedule.Props.SEARCH_TYPE,
					new ProgramRecordingSearchType(IProgramRecordingSearchType.Type.NO_SEARCH));
			schedule.setPropertyValueObject(ISchedule.Props.CHANNEL_ID, guideEntry.getChannelID());
			schedule.setPropertyValueObject(ISchedule.Props.START_DATE_TIME, guideEntry.getStartDateTime());
			schedule.setPropertyValueObject(ISchedule.Props.END_DATE_TIME, guideEntry.getEndDateTime());
			schedule.setPropertyValueObject(ISchedule.Props.TITLE, guideEntry.getTitle());
			schedule.setPropertyValueObject(ISchedule.Props.SUBTITLE, guideEntry.getSubtitle());
		} else {
			String title = program.getTitle();
			String subtitle = program.getShortInfo();
			if (subtitle != null && subtitle.length() > 0) {
				// Title "News" with short info "Weather" gives the manual title "News - Weather".
				title += " - " + subtitle;
			}
			schedule.setPropertyValueObject(ISchedule.Props.SEARCH_TYPE,
					new ProgramRecordingSearchType(IProgramRecordingSearchType.Type.MANUAL_SEARCH));
			schedule.setPropertyValueObject(ISchedule.Props.CHANNEL_ID, channelId);
			schedule.setPropertyValueObject(ISchedule.Props.START_DATE_TIME, start);
			// The length in minutes becomes milliseconds in long arithmetic: 90 minutes ends
			// 5,400,000 ms after start.
			schedule.setPropertyValueObject(ISchedule.Props.END_DATE_TIME,
					new Date(start.getTime() + program.getLength() * 60000L));
			schedule.setPropertyValueObject(ISchedule.Props.TITLE, title);
		}

		if (monitor != null) {
			monitor.setMessage(localizer.msg("backend.addSchedule.progress.addSchedule", "Creating recording schedule ..."));
		}
		Integer recordingId = (Integer) call("ADD_SCHEDULE", schedule);
		// A null id means the backend did not store the schedule, so nothing further is tried.
		if (recordingId == null) {
			throw new BackendException(localizer.msg("backend.addSchedule.error.addFailed",
					"Unable to store the recording schedule."));
		}
		// The returned schedule carries the backend's new id, which deleteSchedule can be given
		// later.
		schedule.setPropertyValueObject(ISchedule.Props.REC_ID, recordingId);

		if (monitor != null) {
			monitor.setMessage(localizer.msg("backend.addSchedule.progress.reschedule", "Reschedule recordings ..."));
		}
		// A missing event only logs a warning and the pending list is still searched; without an
		// event connection nothing counts the latch down, so this always waits the full 5 seconds.
		if (!Boolean.TRUE.equals(rescheduleAllRecordingsAndWait(5L, TimeUnit.SECONDS))) {
			logger.warn("No schedule change event after adding schedule " + recordingId);
		}

		if (monitor != null) {
			monitor.setMessage(localizer.msg("backend.addSchedule.progress.findRecording", "Looking up the new recording ..."));
		}
		// A match on the recording id wins and ends the loop; until then the first pending
		// recording on the same channel and start time is kept as a fallback.
		IProgramInfo recording = null;
		for (IProgramInfo pending : getPendingRecordings()) {
			if (recordingId.equals(pending.getRecordingId())) {
				recording = pending;
				break;
			}
			if (recording == null && schedule.getChannelID().equals(pending.getChannelID())
					&& schedule.getStartDateTime().equals(pending.getStartDateTime())) {
				recording = pending;
			}
		}
		if (recording == null) {
			throw new BackendException(localizer.msg("backend.addSchedule.error.noRecording",
					"The backend has no pending recording for the new schedule."));
		}

		return new Object[] { recording, schedule };
	}

	public boolean deleteSchedule(Integer recordingId) throws BackendException {
		return callBoolean("DELETE_SCHEDULE", recordingId);
	}

	/**
	 * Asks the backend to reschedule and waits for its schedule change event (needs a connection
	 * with events).
	 * 
	 * @return TRUE when the event came in time, FALSE otherwise
	 */
	public Boolean rescheduleAllRecordingsAndWait(long timeout, TimeUnit unit) throws BackendException {
		// The latch is installed before RESCHEDULE is sent, so an event that arrives before the
		// await still counts it down.
		CountDownLatch latch = new CountDownLatch(1);
		scheduleChangeLatch = latch;
		try {
			if (!callBoolean("RESCHEDULE")) {
				// A refused reschedule returns FALSE at once, without waiting.
				return Boolean.FALSE;
			}
			return Boolean.valueOf(latch.await(timeout, unit));
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers further up can still see the interruption.
			Thread.currentThread().interrupt();
			return Boolean.FALSE;
		} finally {
			// Clearing the field stops later schedule change events from counting down a latch
			// nobody waits on.
			scheduleChangeLatch = null;
		}
	}

	@SuppressWarnings("unchecked")
	public List<MythTvEncoderStatus> getEncoderStatus() throws BackendException {
		List<MythTvEncoderStatus> result = new ArrayList<MythTvEncoderStatus>();
		for (IRecorderInfo recorder : (List<IRecorderInfo>) call("ENCODERS")) {
			// Each encoder costs two further commands, ENCODER_STATE and ENCODER_RECORDING.
			result.add(getEncoderStatus(recorder));
		}
		return result;
	}

	public MythTvEncoderStatus getEncoderStatus(IRecorderInfo recorder) throws BackendException {
		Integer recorderId = Integer.valueOf(recorder.getRecorderID());
		return new MythTvEncoderStatus(recorder, (IRemoteEncoderState) call("ENCODER_STATE", recorderId),
				(IProgramInfo) call("ENCODER_RECORDING", recorderId));
	}

	@SuppressWarnings("unchecked")
	public List<IJobQueue> getJobs() throws BackendException {
		return (List<IJobQueue>) call("JOBS");
	}

	public IJobQueue getJob(Integer jobId) throws BackendException {
		return (IJobQueue) call("JOB_GET", jobId);
	}

	/**
	 * @return the new job id (also set on the job), or null when the job was not stored
	 */
	public Integer addJob(IJobQueue job) throws BackendException {
		Integer jobId = (Integer) call("JOB_ADD", job);
		if (jobId != null) {
			// The id is written into the passed job only when the backend returned one; on null
			// the job is left unchanged.
			job.setPropertyValueObject(IJobQueue.Props.ID, jobId);
		}
		return jobId;
	}

	public boolean deleteJob(Integer jobId) throws BackendException {
		return callBoolean("JOB_DELETE", jobId);
	}

	public boolean controlJob(Integer jobId, IJobCommand command) throws BackendException {
		return callBoolean("JOB_CONTROL", jobId, command);
	}

	/**
	 * Writes the recording's preview image to "mythtv" in the TV-Browser user home.
	 */
	public void writePreviewImage(IPixmapGenerated event) throws BackendException {
		IProgramInfo recording = (IProgramInfo) call("RECORDING_GET", event.getChannelID(),
				event.getRecordingStartTime());
		byte[] image = (byte[]) call("PREVIEW_IMAGE", event.getChannelID(), event.getRecordingStartTime());
		// Both commands run before the check, and a missing recording or image ends in the same
		// exception.
		if (recording == null || image == null) {
			throw new BackendException(localizer.msg("backend.error.noPreviewImage",
					"No preview image for recording {0}.", event.getUniqueRecordingID()));
		}

		// The folder "mythtv" under the TV-Browser user home is created on demand; the file name
		// is the backend's preview image name for the recording.
		File dir = new File(Plugin.getPluginManager().getTvBrowserSettings().getTvBrowserUserHome(), "mythtv");
		File file = new File(dir, recording.getPreviewImageName());
		try {
			// The result of mkdirs is not checked; if the folder cannot be created, the write
			// fails and is reported as BackendException.
			dir.mkdirs();
			Files.write(file.toPath(), image);
		} catch (IOException e) {
			throw new BackendException(localizer.msg("backend.error.writePreviewImage",
					"Unable to write the preview image {0}.", file), e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<BackendSettings.MythChannelInfo> getChannels() throws BackendException {
		List<BackendSettings.MythChannelInfo> result = new ArrayList<BackendSettings.MythChannelInfo>();
		for (ChannelInfo channel : (List<ChannelInfo>) call("CHANNELS")) {
			// Copying into MythChannelInfo gives the channels id-based equality and the "number
			// sign (name)" text of that class.
			result.add(new BackendSettings.MythChannelInfo(channel.getChannelID(), channel.getChannelNumber(),
					channel.getChannelSign(), channel.getChannelName()));
		}
		return result;
	}

	/**
	 * An encoder with its state and current recording (null when it records nothing).
	 */
	public static class MythTvEncoderStatus {
		private final IRecorderInfo recorderInfo;
		private final IRemoteEncoderState encoderState;
		private final IProgramInfo programInfo;

		public MythTvEncoderStatus(IRecorderInfo recorderInfo, IRemoteEncoderState encoderState,
				IProgramInfo programInfo) {
			this.recorderInfo = recorderInfo;
			this.encoderState = encoderState;
			this.programInfo = programInfo;
		}

		public IRecorderInfo getRecorderInfo() {
			return recorderInfo;
		}

		public IRemoteEncoderState getEncoderState() {
			return encoderState;
		}

		public IProgramInfo getProgramInfo() {
			return programInfo;
		}
	}
}
