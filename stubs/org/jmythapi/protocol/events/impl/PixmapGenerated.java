// Replacement for jMythAPI: event sent when a preview image of a recording was generated.
package org.jmythapi.protocol.events.impl;

import java.util.Date;

import org.jmythapi.protocol.events.IPixmapGenerated;

public class PixmapGenerated extends ARecordingEvent<IPixmapGenerated> implements IPixmapGenerated {
	private static final long serialVersionUID = 1L;

	public PixmapGenerated(Integer channelId, Date recStartTime) {
		super(channelId, recStartTime);
	}
}
