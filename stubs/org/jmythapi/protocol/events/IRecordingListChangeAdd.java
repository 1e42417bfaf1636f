// Replacement for jMythAPI: event sent when a recording was added.
package org.jmythapi.protocol.events;

public interface IRecordingListChangeAdd extends IRecordingEvent<IRecordingListChangeAdd> {
}
