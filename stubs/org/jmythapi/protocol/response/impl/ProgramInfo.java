// Replacement for jMythAPI: a program or recording, its values kept in the property store.
package org.jmythapi.protocol.response.impl;

import java.util.Date;

import org.jmythapi.impl.PropertyStore;
import org.jmythapi.protocol.ProtocolVersion;
import org.jmythapi.protocol.response.IProgramFlags;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingStatus;
import org.jmythapi.protocol.response.IProgramRecordingType;
import org.jmythapi.utils.EncodingUtils;

public class ProgramInfo extends PropertyStore<IProgramInfo.Props> implements IProgramInfo {
	private static final long serialVersionUID = 1L;

	/** The protocol version does not change the format in this replacement. */
	public ProgramInfo(ProtocolVersion protoVersion) {
		super(Props.class);
	}

	public Integer getChannelID() {
		return value(Props.CHANNEL_ID);
	}

	public String getChannelNumber() {
		return value(Props.CHANNEL_NUMBER);
	}

	public String getChannelSign() {
		return value(Props.CHANNEL_SIGN);
	}

	public String getChannelName() {
		return value(Props.CHANNEL_NAME);
	}

	public String getTitle() {
		return value(Props.TITLE);
	}

	public String getSubtitle() {
		return value(Props.SUBTITLE);
	}

	public String getFullTitle() {
		String subtitle = getSubtitle();
		return subtitle == null || subtitle.length() == 0 ? getTitle() : getTitle() + " - " + subtitle;
	}

	public Date getStartDateTime() {
		return value(Props.START_DATE_TIME);
	}

	public Date getEndDateTime() {
		return value(Props.END_DATE_TIME);
	}

	public int getDuration() {
		return EncodingUtils.getMinutesDiff(getStartDateTime(), getEndDateTime());
	}

	public int getRecordingStartOffset() {
		return EncodingUtils.getMinutesDiff(getRecordingStartTime(), getStartDateTime());
	}

	public int getRecordingEndOffset() {
		return EncodingUtils.getMinutesDiff(getEndDateTime(), getRecordingEndTime());
	}

	public Date getRecordingStartTime() {
		return value(Props.REC_START_TIME);
	}

	public Date getRecordingEndTime() {
		return value(Props.REC_END_TIME);
	}

	public int getRecordingDuration() {
		return EncodingUtils.getMinutesDiff(getRecordingStartTime(), getRecordingEndTime());
	}

	public int getRecordingElapsedMinutes() {
		Date now = new Date();
		Date end = getRecordingEndTime().before(now) ? getRecordingEndTime() : now;
		return Math.max(0, EncodingUtils.getMinutesDiff(getRecordingStartTime(), end));
	}

	public int getRecordingElapsedPercent() {
		int duration = getRecordingDuration();
		return duration == 0 ? 0 : getRecordingElapsedMinutes() * 100 / duration;
	}

	public IProgramRecordingStatus getRecordingStatus() {
		return value(Props.REC_STATUS);
	}

	public IProgramRecordingType getRecordingType() {
		return value(Props.REC_TYPE);
	}

	public Integer getRecordingId() {
		return value(Props.REC_ID);
	}

	public String getRecordingGroup() {
		return value(Props.REC_GROUP);
	}

	public String getBaseName() {
		return value(Props.FILENAME);
	}

	public Long getFileSize() {
		return value(Props.FILESIZE);
	}

	public void setFileSize(Long fileSize) {
		setPropertyValueObject(Props.FILESIZE, fileSize);
	}

	public IProgramFlags getProgramFlags() {
		return value(Props.PROGRAM_FLAGS);
	}

	public String getUniqueRecordingId() {
		return EncodingUtils.generateId(getChannelID(), getRecordingStartTime());
	}

	public String getPreviewImageName() {
		return getBaseName() + ".png";
	}

	public Integer getCardID() {
		return value(Props.CARD_ID);
	}

	@Override
	public String toString() {
		return getFullTitle();
	}
}
