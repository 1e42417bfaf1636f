// Replacement for jMythAPI: event sent when a recording was deleted.
package org.jmythapi.protocol.events;

public interface IRecordingListChangeDelete extends IRecordingEvent<IRecordingListChangeDelete> {
}
