// Replacement for jMythAPI: the recording status of a program.
package org.jmythapi.protocol.response.impl;

import org.jmythapi.impl.AEnumValue;
import org.jmythapi.protocol.response.IProgramRecordingStatus;

public class ProgramRecordingStatus extends AEnumValue<IProgramRecordingStatus.Status>
		implements IProgramRecordingStatus {
	private static final long serialVersionUID = 1L;

	public ProgramRecordingStatus(Status status) {
		super(status);
	}

	public Status getStatus() {
		return value;
	}

	public boolean hasStatus(Status... status) {
		return isOneOf(status);
	}
}
