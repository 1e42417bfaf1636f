// Replacement for jMythAPI: the type of a job.
package org.jmythapi.database.impl;

import org.jmythapi.database.IJobType;
import org.jmythapi.impl.AEnumValue;
import org.jmythapi.protocol.ProtocolVersion;

public class JobType extends AEnumValue<IJobType.Type> implements IJobType {
	private static final long serialVersionUID = 1L;

	private JobType(Type type) {
		super(type);
	}

	/** The versions do not change the values in this replacement. */
	public static JobType valueOf(ProtocolVersion protoVersion, int dbVersion, Type type) {
		return new JobType(type);
	}

	public Type getEnum() {
		return value;
	}

	public boolean hasEnum(Type... types) {
		return isOneOf(types);
	}
}
