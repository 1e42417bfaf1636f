// Replacement for jMythAPI: a recording schedule (rule), its values kept in the property store.
package org.jmythapi.database.impl;

import java.util.Date;

import org.jmythapi.database.ISchedule;
import org.jmythapi.impl.PropertyStore;
import org.jmythapi.protocol.ProtocolVersion;
import org.jmythapi.protocol.response.IProgramRecordingSearchType;
import org.jmythapi.protocol.response.IProgramRecordingType;

public class Schedule extends PropertyStore<ISchedule.Props> implements ISchedule {
	private static final long serialVersionUID = 1L;

	/** The protocol version does not change the format in this replacement. */
	public Schedule(ProtocolVersion protoVersion) {
		super(Props.class);
	}

	public Integer getRecordingId() {
		return value(Props.REC_ID);
	}

	public IProgramRecordingType getRecordingType() {
		return value(Props.REC_TYPE);
	}

	public IProgramRecordingSearchType getSearch() {
		return value(Props.SEARCH_TYPE);
	}

	public Integer getChannelID() {
		return value(Props.CHANNEL_ID);
	}

	public Date getStartDateTime() {
		return value(Props.START_DATE_TIME);
	}

	public Date getEndDateTime() {
		return value(Props.END_DATE_TIME);
	}

	public String getTitle() {
		return value(Props.TITLE);
	}

	public String getSubtitle() {
		return value(Props.SUBTITLE);
	}
}
