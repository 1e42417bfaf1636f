// Replacement for jMythAPI: the recording status of a program.
package org.jmythapi.protocol.response;

public interface IProgramRecordingStatus {
	enum Status {
		UNKNOWN, WILL_RECORD, RECORDING, RECORDED, CONFLICT, CANCELLED, ABORTED
	}

	Status getStatus();

	/** True when the status is any of the given ones. */
	boolean hasStatus(Status... status);
}
