// Replacement for jMythAPI: event sent when a recording was added.
package org.jmythapi.protocol.events.impl;

import java.util.Date;

import org.jmythapi.protocol.events.IRecordingListChangeAdd;

public class RecordingListChangeAdd extends ARecordingEvent<IRecordingListChangeAdd>
		implements IRecordingListChangeAdd {
	private static final long serialVersionUID = 1L;

	public RecordingListChangeAdd(Integer channelId, Date recStartTime) {
		super(channelId, recStartTime);
	}
}
