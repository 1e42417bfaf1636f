// Replacement for jMythAPI: a program of the guide, a pending or a finished recording.
package org.jmythapi.protocol.response;

import java.util.Date;

import org.jmythapi.IBasicChannelInfo;
import org.jmythapi.IPropertyAware;

public interface IProgramInfo extends IBasicChannelInfo, IPropertyAware<IProgramInfo.Props> {
	enum Props {
		TITLE, SUBTITLE, DESCRIPTION, CATEGORY, CHANNEL_ID, CHANNEL_NUMBER, CHANNEL_SIGN, CHANNEL_NAME,
		FILENAME, FILESIZE, START_DATE_TIME, END_DATE_TIME, CARD_ID, REC_STATUS, REC_PRIORITY, REC_ID,
		REC_TYPE, REC_START_TIME, REC_END_TIME, REC_GROUP, PROGRAM_FLAGS
	}

	String getTitle();

	String getSubtitle();

	/** "title - subtitle", or the title alone. */
	String getFullTitle();

	String getChannelName();

	Date getStartDateTime();

	Date getEndDateTime();

	/** Minutes from program start to program end. */
	int getDuration();

	/** Minutes the recording starts before the program. */
	int getRecordingStartOffset();

	/** Minutes the recording ends after the program. */
	int getRecordingEndOffset();

	Date getRecordingStartTime();

	Date getRecordingEndTime();

	int getRecordingDuration();

	/** Minutes recorded until now (0 before the start, the whole duration after the end). */
	int getRecordingElapsedMinutes();

	int getRecordingElapsedPercent();

	IProgramRecordingStatus getRecordingStatus();

	IProgramRecordingType getRecordingType();

	Integer getRecordingId();

	String getRecordingGroup();

	String getBaseName();

	Long getFileSize();

	void setFileSize(Long fileSize);

	IProgramFlags getProgramFlags();

	/** Channel id and recording start time as one key. */
	String getUniqueRecordingId();

	String getPreviewImageName();

	Integer getCardID();
}
