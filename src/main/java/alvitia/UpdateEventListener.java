/*
 * Receives update events; the updater thread implements it by queueing them.
 */
package alvitia;

public interface UpdateEventListener {
	
	public void fireMythEvent(UpdateEvent event);
}
