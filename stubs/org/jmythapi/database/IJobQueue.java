// Replacement for jMythAPI: an entry of the backend's job queue.
package org.jmythapi.database;

import java.util.Date;

import org.jmythapi.IPropertyAware;

public interface IJobQueue extends IPropertyAware<IJobQueue.Props> {
	enum Props {
		ID, CHANNEL_ID, REC_START_TIME, INSERT_TIME, TYPE, COMMANDS, FLAGS, STATUS, STATUS_TIME, HOSTNAME,
		COMMENT, SCHEDULED_RUN_TIME
	}

	Integer getId();

	Integer getChannelID();

	Date getRecordingStartTime();

	IJobType getType();

	IJobStatus getStatus();

	IJobCommand getCommands();

	String getComment();

	/** True when the status is DONE, FINISHED, ABORTED, ERRORED or CANCELLED. */
	boolean hasFinished();
}
