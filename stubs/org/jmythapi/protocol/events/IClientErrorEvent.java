// Replacement for jMythAPI: event given to the listeners when the event connection fails.
package org.jmythapi.protocol.events;

public interface IClientErrorEvent extends IMythEvent<IClientErrorEvent> {
	Throwable getError();
}
