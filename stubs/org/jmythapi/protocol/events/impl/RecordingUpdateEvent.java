// Replacement for jMythAPI: event sent when a recording has changed.
package org.jmythapi.protocol.events.impl;

import org.jmythapi.protocol.events.IRecordingUpdateEvent;
import org.jmythapi.protocol.response.IProgramInfo;

public class RecordingUpdateEvent extends ARecordingEvent<IRecordingUpdateEvent> implements IRecordingUpdateEvent {
	private static final long serialVersionUID = 1L;

	private final IProgramInfo programInfo;

	public RecordingUpdateEvent(IProgramInfo programInfo) {
		super(programInfo.getChannelID(), programInfo.getRecordingStartTime());
		this.programInfo = programInfo;
	}

	public IProgramInfo getProgramInfo() {
		return programInfo;
	}
}
