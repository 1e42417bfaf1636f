// Replacement for jMythAPI: an event about one recording.
package org.jmythapi.protocol.events;

import java.util.Date;

public interface IRecordingEvent<E> extends IMythEvent<E> {
	Integer getChannelID();

	Date getRecordingStartTime();

	/** Channel id and recording start time as one key. */
	String getUniqueRecordingID();
}
