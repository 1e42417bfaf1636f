// Replacement for jMythAPI: event sent when a recording has changed.
package org.jmythapi.protocol.events;

import org.jmythapi.protocol.response.IProgramInfo;

public interface IRecordingUpdateEvent extends IRecordingEvent<IRecordingUpdateEvent> {
	IProgramInfo getProgramInfo();
}
