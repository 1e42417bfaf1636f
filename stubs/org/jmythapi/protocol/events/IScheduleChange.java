// Replacement for jMythAPI: event sent when the backend has worked out its schedules again.
package org.jmythapi.protocol.events;

public interface IScheduleChange extends IMythEvent<IScheduleChange> {
}
