// Replacement for jMythAPI: an event sent by the backend; E is the event's own interface.
package org.jmythapi.protocol.events;

import java.io.Serializable;

public interface IMythEvent<E> extends Serializable {
}
