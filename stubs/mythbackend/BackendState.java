/*
 * Stand-in for the MythTV backend: the state in memory (guide from the sample listing, record
 * rules, pending and finished recordings, encoders, jobs) and the commands that read and change it.
 */
package mythbackend;

import static org.jmythapi.protocol.response.IProgramInfo.Props.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.jmythapi.IPropertyAware;
import org.jmythapi.IRecorderInfo;
import org.jmythapi.database.IJobCommand;
import org.jmythapi.database.IJobQueue;
import org.jmythapi.database.IJobStatus;
import org.jmythapi.database.IJobType;
import org.jmythapi.database.ISchedule;
import org.jmythapi.database.impl.JobCommands;
import org.jmythapi.database.impl.JobQueue;
import org.jmythapi.database.impl.JobStatus;
import org.jmythapi.database.impl.JobType;
import org.jmythapi.database.impl.Schedule;
import org.jmythapi.impl.ChannelInfo;
import org.jmythapi.impl.RecorderInfo;
import org.jmythapi.protocol.ProtocolVersion;
import org.jmythapi.protocol.events.IMythEvent;
import org.jmythapi.protocol.events.impl.PixmapGenerated;
import org.jmythapi.protocol.events.impl.RecordingListChangeAdd;
import org.jmythapi.protocol.events.impl.RecordingListChangeDelete;
import org.jmythapi.protocol.events.impl.RecordingUpdateEvent;
import org.jmythapi.protocol.events.impl.ScheduleChange;
import org.jmythapi.protocol.response.IProgramFlags.Flags;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingSearchType;
import org.jmythapi.protocol.response.IProgramRecordingStatus.Status;
import org.jmythapi.protocol.response.IProgramRecordingType;
import org.jmythapi.protocol.response.IRemoteEncoderState;
import org.jmythapi.protocol.response.impl.ProgramFlags;
import org.jmythapi.protocol.response.impl.ProgramInfo;
import org.jmythapi.protocol.response.impl.ProgramInfoList;
import org.jmythapi.protocol.response.impl.ProgramRecordingSearchType;
import org.jmythapi.protocol.response.impl.ProgramRecordingStatus;
import org.jmythapi.protocol.response.impl.ProgramRecordingType;
import org.jmythapi.protocol.response.impl.RemoteEncoderState;
import org.jmythapi.utils.EncodingUtils;

import sample.SampleListing;
import sample.SampleListing.SampleChannel;
import sample.SampleListing.SampleProgram;

class BackendState {
	/**
	 * These versions are fixed; a real MythTV backend reports the protocol and schema versions of
	 * its own release.
	 */
	static final ProtocolVersion PROTO = ProtocolVersion.PROTO_VERSION_63;
	static final int DB_VERSION = 1264;

	private final SampleListing listing = new SampleListing();
	private final File dir;
	private final List<ISchedule> rules = new ArrayList<ISchedule>();
	private List<IProgramInfo> pending = new ArrayList<IProgramInfo>();
	private final List<IProgramInfo> recorded = new ArrayList<IProgramInfo>();
	private final List<IRecorderInfo> encoders = new ArrayList<IRecorderInfo>();
	private final List<IJobQueue> jobs = new ArrayList<IJobQueue>();
	private final List<IMythEvent<?>> events = new ArrayList<IMythEvent<?>>();
	private int lastRecId;
	private int lastJobId;

	BackendState(File dir) throws IOException {
		this.dir = dir;
		encoders.add(new RecorderInfo(1, "localhost", MythBackend.PORT));
		encoders.add(new RecorderInfo(2, "localhost", MythBackend.PORT));

		IProgramInfo concert = finished(1001, SampleListing.day(-1, 20 * 60 + 15), 90, "Evening Concert",
				"Vienna Strings", "Default", Flags.FL_COMMFLAG);
		IProgramInfo wildlife = finished(1002, SampleListing.day(-1, 21 * 60), 45, "Wildlife Special", "Owls",
				"Default");
		IProgramInfo news = finished(1004, SampleListing.day(-1, 19 * 60), 60, "News Hour", "", "Deleted");
		job(concert, IJobStatus.Status.DONE, "Commercial flagging done");
		// Jobs here never advance on their own, so this one stays RUNNING at its comment until
		// JOB_CONTROL changes it; a MythTV job queue runs its jobs and updates their status.
		job(wildlife, IJobStatus.Status.RUNNING, "35% done");
		job(news, IJobStatus.Status.PAUSED, "Paused at 60%");

		// rules in the order they were added: the news hour running now, then tomorrow evening
		Date now = new Date();
		for (SampleProgram p : listing.programs) {
			if (p.channel.mythChannelId == 1004 && !p.start.after(now) && p.getEnd().after(now)) {
				rule(IProgramRecordingType.Type.SINGLE_RECORD, false, 1004, p.start, p.length, p.title);
			}
		}
		rule(IProgramRecordingType.Type.SINGLE_RECORD, false, 1001, SampleListing.day(1, 18 * 60), 45, "Garden Time");
		rule(IProgramRecordingType.Type.SINGLE_RECORD, false, 1001, SampleListing.day(1, 20 * 60 + 15), 90,
				"The Long Night");
		rule(IProgramRecordingType.Type.FIND_ONE_RECORD, false, 1002, SampleListing.day(1, 20 * 60 + 15), 105,
				"Mountain Rescue");
		rule(IProgramRecordingType.Type.SINGLE_RECORD, false, 1003, SampleListing.day(1, 20 * 60 + 15), 60,
				"Science Now");
		rule(IProgramRecordingType.Type.SINGLE_RECORD, true, 1004, SampleListing.day(1, 20 * 60), 60, "News Hour");
		reschedule();
		events.clear();
	}

	/** The events caused by the last commands; the server sends them to every event connection. */
	List<IMythEvent<?>> takeEvents() {
		List<IMythEvent<?>> taken = new ArrayList<IMythEvent<?>>(events);
		events.clear();
		return taken;
	}

	Object handle(String command, Object[] a) throws IOException {
		switch (command) {
		case "PROTOCOL_VERSION":
			return PROTO;
		case "DATABASE_VERSION":
			return DB_VERSION;
		case "CHANNELS":
			ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
			for (SampleChannel c : listing.channels) {
				channels.add(new ChannelInfo(c.mythChannelId, c.mythNumber, c.mythSign, c.name));
			}
			return channels;
		case "GUIDE_LOOKUP":
			SampleProgram guide = guide((Integer) a[0], (Date) a[1]);
			return guide == null ? null : program(guide.channel, guide.start, guide.getEnd(), guide.title, guide.subtitle);
		case "PENDING":
			return new ProgramInfoList(new ArrayList<IProgramInfo>(pending));
		case "RECORDED":
			return new ProgramInfoList(new ArrayList<IProgramInfo>(recorded));
		case "RECORDING_GET":
			IProgramInfo recording = find(recorded, a);
			return recording != null ? recording : find(pending, a);
		case "CONFLICTS":
			return conflicts(find(pending, a));
		case "IS_RECORDING":
			return is(find(recorded, a), Status.RECORDING);
		case "FILE_EXISTS":
			return new File(dir, (String) a[0]).isFile();
		case "FILE_READ":
			return read((String) a[0], (Long) a[1], (Integer) a[2]);
		case "STOP_RECORDING":
			return stop(find(recorded, a));
		case "DELETE_RECORDING":
			return delete(find(recorded, a));
		case "UNDELETE_RECORDING":
			recording = find(recorded, a);
			if (recording == null || !"Deleted".equals(recording.getRecordingGroup())) {
				return false;
			}
			set(recording, REC_GROUP, "Default");
			events.add(new RecordingUpdateEvent(recording));
			return true;
		case "ADD_SCHEDULE":
			ISchedule schedule = (ISchedule) a[0];
			schedule.setPropertyValueObject(ISchedule.Props.REC_ID, ++lastRecId);
			rules.add(schedule);
			return lastRecId;
		case "DELETE_SCHEDULE":
			return rules.removeIf(rule -> a[0].equals(rule.getRecordingId()));
		case "RESCHEDULE":
			reschedule();
			return true;
		case "ENCODERS":
			return new ArrayList<IRecorderInfo>(encoders);
		case "ENCODER_STATE":
			return new RemoteEncoderState(recordingOn((Integer) a[0]) == null ? IRemoteEncoderState.State.NONE
					: IRemoteEncoderState.State.RECORDING_ONLY);
		case "ENCODER_RECORDING":
			return recordingOn((Integer) a[0]);
		case "JOBS":
			return new ArrayList<IJobQueue>(jobs);
		case "JOB_GET":
			return job((Integer) a[0]);
		case "JOB_ADD":
			IJobQueue job = (IJobQueue) a[0];
			job.setPropertyValueObject(IJobQueue.Props.ID, ++lastJobId);
			job.setPropertyValueObject(IJobQueue.Props.STATUS, JobStatus.valueOf(PROTO, DB_VERSION, IJobStatus.Status.QUEUED));
			jobs.add(job);
			return lastJobId;
		case "JOB_DELETE":
			return jobs.remove(job((Integer) a[0]));
		case "JOB_CONTROL":
			return control(job((Integer) a[0]), (IJobCommand) a[1]);
		case "PREVIEW_IMAGE":
			recording = find(recorded, a);
			return recording == null ? null : previewImage(recording);
		default:
			throw new IllegalArgumentException("Unknown command " + command);
		}
	}

	/** Works the pending recordings out from the rules, in the order the rules were added. */
	private void reschedule() throws IOException {
		Date now = new Date();
		List<IProgramInfo> list = new ArrayList<IProgramInfo>();
		for (ISchedule rule : rules) {
			IProgramInfo p = entry(rule);
			if (p == null || find(list, p.getChannelID(), p.getRecordingStartTime()) != null) {
				continue;
			}
			IProgramInfo done = find(recorded, p.getChannelID(), p.getRecordingStartTime());
			if (done != null) {
				if (!is(done, Status.RECORDING)) {
					continue;
				}
				p = done;
			} else if (!p.getEndDateTime().after(now)) {
				continue;
			}
			set(p, REC_ID, rule.getRecordingId());
			set(p, REC_TYPE, rule.getRecordingType());
			Integer card = freeEncoder(list, p);
			set(p, CARD_ID, card);
			set(p, REC_STATUS, new ProgramRecordingStatus(card == null ? Status.CONFLICT
					: p.getStartDateTime().after(now) ? Status.WILL_RECORD : Status.RECORDING));
			if (done == null && is(p, Status.RECORDING)) {
				set(p, PROGRAM_FLAGS, new ProgramFlags(Flags.FL_INUSERECORDING));
				writeFile(p, "Default");
				recorded.add(p);
				events.add(new RecordingListChangeAdd(p.getChannelID(), p.getRecordingStartTime()));
			}
			list.add(p);
		}
		pending = list;
		events.add(new ScheduleChange());
	}

	/** The guide entry a rule matches (channel + start time), or a manual rule's own entry. */
	private IProgramInfo entry(ISchedule rule) {
		IProgramRecordingSearchType search = rule.getSearch();
		if (search != null && search.hasEnum(IProgramRecordingSearchType.Type.MANUAL_SEARCH)) {
			return program(channel(rule.getChannelID()), rule.getStartDateTime(), rule.getEndDateTime(),
					rule.getTitle(), rule.getSubtitle());
		}
		SampleProgram p = guide(rule.getChannelID(), rule.getStartDateTime());
		return p == null ? null : program(p.channel, p.start, p.getEnd(), p.title, p.subtitle);
	}

	private Integer freeEncoder(List<IProgramInfo> assigned, IProgramInfo p) {
		for (IRecorderInfo encoder : encoders) {
			boolean free = true;
			for (IProgramInfo other : assigned) {
				if (Integer.valueOf(encoder.getRecorderID()).equals(other.getCardID()) && overlaps(p, other)) {
					free = false;
				}
			}
			if (free) {
				return encoder.getRecorderID();
			}
		}
		return null;
	}

	private ArrayList<IProgramInfo> conflicts(IProgramInfo p) {
		ArrayList<IProgramInfo> list = new ArrayList<IProgramInfo>();
		for (IProgramInfo other : pending) {
			if (p != null && other != p && overlaps(p, other)
					&& (is(p, Status.CONFLICT) || is(other, Status.CONFLICT))) {
				list.add(other);
			}
		}
		return list;
	}

	private boolean stop(IProgramInfo p) {
		if (!is(p, Status.RECORDING)) {
			return false;
		}
		set(p, REC_STATUS, new ProgramRecordingStatus(Status.RECORDED));
		set(p, REC_END_TIME, new Date());
		set(p, PROGRAM_FLAGS, new ProgramFlags());
		pending.remove(p);
		events.add(new RecordingUpdateEvent(p));
		events.add(new PixmapGenerated(p.getChannelID(), p.getRecordingStartTime()));
		return true;
	}

	/** Moves a recording to the "Deleted" group; one already there is removed with its file. */
	private boolean delete(IProgramInfo p) {
		if (p == null) {
			return false;
		}
		stop(p);
		if ("Deleted".equals(p.getRecordingGroup())) {
			recorded.remove(p);
			new File(dir, p.getBaseName()).delete();
			events.add(new RecordingListChangeDelete(p.getChannelID(), p.getRecordingStartTime()));
		} else {
			set(p, REC_GROUP, "Deleted");
			events.add(new RecordingUpdateEvent(p));
		}
		return true;
	}

	private boolean control(IJobQueue job, IJobCommand command) {
		if (job == null) {
			return false;
		}
		IJobStatus.Status status = IJobStatus.Status.RUNNING;
		if (command.hasEnum(IJobCommand.Commands.STOP)) {
			status = IJobStatus.Status.ABORTED;
		} else if (command.hasEnum(IJobCommand.Commands.PAUSE)) {
			status = IJobStatus.Status.PAUSED;
		}
		job.setPropertyValueObject(IJobQueue.Props.COMMANDS, command);
		job.setPropertyValueObject(IJobQueue.Props.STATUS, JobStatus.valueOf(PROTO, DB_VERSION, status));
		job.setPropertyValueObject(IJobQueue.Props.STATUS_TIME, new Date());
		return true;
	}

	private byte[] read(String baseName, long offset, int length) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(new File(dir, baseName), "r")) {
			byte[] data = new byte[(int) Math.max(0, Math.min(length, file.length() - offset))];
			file.seek(offset);
			file.readFully(data);
			return data;
		}
	}

	/**
	 * The picture is a flat, channel-tinted 160x90 PNG with a grey bar. A MythTV backend grabs its
	 * preview from a frame of the recording.
	 */
	private byte[] previewImage(IProgramInfo p) throws IOException {
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(p.getChannelID() % 7 / 7f, 0.5f, 0.8f));
		g.fillRect(0, 0, 160, 90);
		g.setColor(Color.DARK_GRAY);
		g.fillRect(20, 60, 120, 12);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private IProgramInfo recordingOn(Integer encoderId) {
		for (IProgramInfo p : recorded) {
			if (is(p, Status.RECORDING) && encoderId.equals(p.getCardID())) {
				return p;
			}
		}
		return null;
	}

	private IJobQueue job(Integer id) {
		for (IJobQueue job : jobs) {
			if (job.getId().equals(id)) {
				return job;
			}
		}
		return null;
	}

	private static IProgramInfo find(List<IProgramInfo> list, Object[] a) {
		return find(list, (Integer) a[0], (Date) a[1]);
	}

	private static IProgramInfo find(List<IProgramInfo> list, Integer chanId, Date recStart) {
		for (IProgramInfo p : list) {
			if (p.getChannelID().equals(chanId) && p.getRecordingStartTime().equals(recStart)) {
				return p;
			}
		}
		return null;
	}

	private SampleProgram guide(Integer chanId, Date start) {
		for (SampleProgram p : listing.programs) {
			if (p.channel.mythChannelId == chanId && p.start.equals(start)) {
				return p;
			}
		}
		return null;
	}

	private SampleChannel channel(Integer chanId) {
		for (SampleChannel c : listing.channels) {
			if (c.mythChannelId == chanId) {
				return c;
			}
		}
		return null;
	}

	private static boolean is(IProgramInfo p, Status status) {
		return p != null && p.getRecordingStatus() != null && p.getRecordingStatus().hasStatus(status);
	}

	private static boolean overlaps(IProgramInfo a, IProgramInfo b) {
		return a.getRecordingStartTime().before(b.getRecordingEndTime())
				&& b.getRecordingStartTime().before(a.getRecordingEndTime());
	}

	private static <E extends Enum<E>> void set(IPropertyAware<E> object, E property, Object value) {
		object.setPropertyValueObject(property, value);
	}

	private IProgramInfo program(SampleChannel c, Date start, Date end, String title, String subtitle) {
		ProgramInfo p = new ProgramInfo(PROTO);
		set(p, TITLE, title);
		set(p, SUBTITLE, subtitle);
		set(p, CHANNEL_ID, c.mythChannelId);
		set(p, CHANNEL_NUMBER, c.mythNumber);
		set(p, CHANNEL_SIGN, c.mythSign);
		set(p, CHANNEL_NAME, c.name);
		set(p, START_DATE_TIME, start);
		set(p, END_DATE_TIME, end);
		set(p, REC_START_TIME, start);
		set(p, REC_END_TIME, end);
		set(p, REC_STATUS, new ProgramRecordingStatus(Status.UNKNOWN));
		set(p, REC_PRIORITY, 0);
		set(p, REC_GROUP, "Default");
		set(p, PROGRAM_FLAGS, new ProgramFlags());
		return p;
	}

	private IProgramInfo finished(int chanId, Date start, int minutes, String title, String subtitle, String group,
			Flags... flags) throws IOException {
		IProgramInfo p = program(channel(chanId), start, new Date(start.getTime() + minutes * 60000L), title, subtitle);
		set(p, REC_STATUS, new ProgramRecordingStatus(Status.RECORDED));
		set(p, REC_TYPE, new ProgramRecordingType(IProgramRecordingType.Type.SINGLE_RECORD));
		set(p, CARD_ID, 1);
		set(p, PROGRAM_FLAGS, new ProgramFlags(flags));
		writeFile(p, group);
		recorded.add(p);
		return p;
	}

	/** A small file of a few KB standing in for the recorded video. */
	private void writeFile(IProgramInfo p, String group) throws IOException {
		String name = EncodingUtils.generateId(p.getChannelID(), p.getRecordingStartTime()) + ".mpg";
		byte[] text = (p.getTitle() + " ").getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[3072 + 1024 * recorded.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = text[i % text.length];
		}
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		set(p, FILENAME, name);
		set(p, FILESIZE, file.length());
		set(p, REC_GROUP, group);
	}

	private void rule(IProgramRecordingType.Type type, boolean manual, int chanId, Date start, int minutes,
			String title) {
		Schedule s = new Schedule(PROTO);
		set(s, ISchedule.Props.REC_ID, ++lastRecId);
		set(s, ISchedule.Props.REC_TYPE, new ProgramRecordingType(type));
		set(s, ISchedule.Props.SEARCH_TYPE, new ProgramRecordingSearchType(manual
				? IProgramRecordingSearchType.Type.MANUAL_SEARCH : IProgramRecordingSearchType.Type.NO_SEARCH));
		set(s, ISchedule.Props.CHANNEL_ID, chanId);
		set(s, ISchedule.Props.START_DATE_TIME, start);
		set(s, ISchedule.Props.END_DATE_TIME, new Date(start.getTime() + minutes * 60000L));
		set(s, ISchedule.Props.TITLE, title);
		set(s, ISchedule.Props.SUBTITLE, "");
		rules.add(s);
	}

	private void job(IProgramInfo p, IJobStatus.Status status, String comment) {
		JobQueue job = new JobQueue(PROTO, DB_VERSION);
		set(job, IJobQueue.Props.ID, ++lastJobId);
		set(job, IJobQueue.Props.CHANNEL_ID, p.getChannelID());
		set(job, IJobQueue.Props.REC_START_TIME, p.getRecordingStartTime());
		set(job, IJobQueue.Props.INSERT_TIME, p.getRecordingEndTime());
		set(job, IJobQueue.Props.TYPE, JobType.valueOf(PROTO, DB_VERSION, IJobType.Type.COMMFLAG));
		set(job, IJobQueue.Props.COMMANDS, JobCommands.valueOf(PROTO, DB_VERSION, IJobCommand.Commands.RUN));
		set(job, IJobQueue.Props.FLAGS, 0);
		set(job, IJobQueue.Props.STATUS, JobStatus.valueOf(PROTO, DB_VERSION, status));
		set(job, IJobQueue.Props.STATUS_TIME, new Date());
		set(job, IJobQueue.Props.HOSTNAME, "localhost");
		set(job, IJobQueue.Props.COMMENT, comment);
		set(job, IJobQueue.Props.SCHEDULED_RUN_TIME, p.getRecordingEndTime());
		jobs.add(job);
	}
}
