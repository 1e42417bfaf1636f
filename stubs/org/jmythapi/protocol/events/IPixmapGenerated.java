// Replacement for jMythAPI: event sent when a preview image of a recording was generated.
package org.jmythapi.protocol.events;

public interface IPixmapGenerated extends IRecordingEvent<IPixmapGenerated> {
}
