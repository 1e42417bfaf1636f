/*
 * Pairs an update type with an optional backend event; the one-argument constructor leaves the
 * event null, and the updater thread reads it only for EVENT_BACKEND_EVENT.
 */
package alvitia;

import org.jmythapi.protocol.events.IMythEvent;

public class UpdateEvent {

	private UpdateEventType updateEventType;
	private IMythEvent<?> mythEvent;

	public UpdateEvent(UpdateEventType updateEventType) {
		this(updateEventType, null);
	}

	public UpdateEvent(UpdateEventType updateEventType, IMythEvent<?> mythEvent) {
		this.updateEventType = updateEventType;
		this.mythEvent = mythEvent;
	}

	public UpdateEventType getEventMode() {
		return updateEventType;
	}

	public IMythEvent<?> getMythEvent() {
		return mythEvent;
	}

}
