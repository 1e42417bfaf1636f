// Replacement for jMythAPI: a recording schedule (rule).
package org.jmythapi.database;

import java.util.Date;

import org.jmythapi.IPropertyAware;
import org.jmythapi.protocol.response.IProgramRecordingSearchType;
import org.jmythapi.protocol.response.IProgramRecordingType;

public interface ISchedule extends IPropertyAware<ISchedule.Props> {
	enum Props {
		REC_ID, REC_TYPE, SEARCH_TYPE, CHANNEL_ID, START_DATE_TIME, END_DATE_TIME, TITLE, SUBTITLE
	}

	Integer getRecordingId();

	IProgramRecordingType getRecordingType();

	IProgramRecordingSearchType getSearch();

	Integer getChannelID();

	Date getStartDateTime();

	Date getEndDateTime();

	String getTitle();

	String getSubtitle();
}
