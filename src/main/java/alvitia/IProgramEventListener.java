package alvitia;

import alvitia.backend.BackendException;
import alvitia.backend.BackendWrapper;

import org.jmythapi.protocol.response.IProgramInfo;

/**
 * Told by the menu actions when they changed a recording on the backend.
 */
public interface IProgramEventListener {

	/**
	 * Each call gets the backend the action used. A BackendException thrown here passes on to the
	 * calling action.
	 */
	void recordingDeleted(IProgramInfo recording, BackendWrapper backend) throws BackendException;

	void recordingStopped(IProgramInfo recording, BackendWrapper backend) throws BackendException;
}
