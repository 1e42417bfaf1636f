// Replacement for jMythAPI: event sent when the backend has worked out its schedules again.
package org.jmythapi.protocol.events.impl;

import org.jmythapi.protocol.events.IScheduleChange;

public class ScheduleChange implements IScheduleChange {
	private static final long serialVersionUID = 1L;
}
