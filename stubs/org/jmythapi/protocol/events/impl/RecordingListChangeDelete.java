// Replacement for jMythAPI: event sent when a recording was deleted.
package org.jmythapi.protocol.events.impl;

import java.util.Date;

import org.jmythapi.protocol.events.IRecordingListChangeDelete;

public class RecordingListChangeDelete extends ARecordingEvent<IRecordingListChangeDelete>
		implements IRecordingListChangeDelete {
	private static final long serialVersionUID = 1L;

	public RecordingListChangeDelete(Integer channelId, Date recStartTime) {
		super(channelId, recStartTime);
	}
}
