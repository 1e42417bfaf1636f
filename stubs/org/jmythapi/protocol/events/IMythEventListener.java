// Replacement for jMythAPI: receives the events of a backend connection.
package org.jmythapi.protocol.events;

public interface IMythEventListener<E extends IMythEvent<?>> {
	void fireEvent(E event);
}
