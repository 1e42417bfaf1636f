// Replacement for jMythAPI: event given to the listeners when the event connection fails.
package org.jmythapi.protocol.events.impl;

import org.jmythapi.protocol.events.IClientErrorEvent;

public class ClientErrorEvent implements IClientErrorEvent {
	private static final long serialVersionUID = 1L;

	private final Throwable error;

	public ClientErrorEvent(Throwable error) {
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}
}
