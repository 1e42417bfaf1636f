// Replacement for jMythAPI: base of the events about one recording.
package org.jmythapi.protocol.events.impl;

import java.util.Date;

import org.jmythapi.protocol.events.IRecordingEvent;
import org.jmythapi.utils.EncodingUtils;

public abstract class ARecordingEvent<E> implements IRecordingEvent<E> {
	private static final long serialVersionUID = 1L;

	private final Integer channelId;
	private final Date recStartTime;

	protected ARecordingEvent(Integer channelId, Date recStartTime) {
		this.channelId = channelId;
		this.recStartTime = recStartTime;
	}

	public Integer getChannelID() {
		return channelId;
	}

	public Date getRecordingStartTime() {
		return recStartTime;
	}

	public String getUniqueRecordingID() {
		return EncodingUtils.generateId(channelId, recStartTime);
	}
}
