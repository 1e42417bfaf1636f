// Replacement for jMythAPI: an entry of the backend's job queue, its values kept in the property store.
package org.jmythapi.database.impl;

import java.util.Date;

import org.jmythapi.database.IJobCommand;
import org.jmythapi.database.IJobQueue;
import org.jmythapi.database.IJobStatus;
import org.jmythapi.database.IJobType;
import org.jmythapi.impl.PropertyStore;
import org.jmythapi.protocol.ProtocolVersion;

public class JobQueue extends PropertyStore<IJobQueue.Props> implements IJobQueue {
	private static final long serialVersionUID = 1L;

	/** The versions do not change the format in this replacement. */
	public JobQueue(ProtocolVersion protoVersion, int dbVersion) {
		super(Props.class);
	}

	public Integer getId() {
		return value(Props.ID);
	}

	public Integer getChannelID() {
		return value(Props.CHANNEL_ID);
	}

	public Date getRecordingStartTime() {
		return value(Props.REC_START_TIME);
	}

	public IJobType getType() {
		return value(Props.TYPE);
	}

	public IJobStatus getStatus() {
		return value(Props.STATUS);
	}

	public IJobCommand getCommands() {
		return value(Props.COMMANDS);
	}

	public String getComment() {
		return value(Props.COMMENT);
	}

	public boolean hasFinished() {
		return getStatus().hasEnum(IJobStatus.Status.DONE, IJobStatus.Status.FINISHED, IJobStatus.Status.ABORTED,
				IJobStatus.Status.ERRORED, IJobStatus.Status.CANCELLED);
	}
}
