// Replacement for jMythAPI: the status of a job.
package org.jmythapi.database.impl;

import org.jmythapi.database.IJobStatus;
import org.jmythapi.impl.AEnumValue;
import org.jmythapi.protocol.ProtocolVersion;

public class JobStatus extends AEnumValue<IJobStatus.Status> implements IJobStatus {
	private static final long serialVersionUID = 1L;

	private JobStatus(Status status) {
		super(status);
	}

	/** The versions do not change the values in this replacement. */
	public static JobStatus valueOf(ProtocolVersion protoVersion, int dbVersion, Status status) {
		return new JobStatus(status);
	}

	public Status getEnum() {
		return value;
	}

	public boolean hasEnum(Status... status) {
		return isOneOf(status);
	}
}
