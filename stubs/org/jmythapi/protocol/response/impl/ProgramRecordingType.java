// Replacement for jMythAPI: the recording type of a schedule.
package org.jmythapi.protocol.response.impl;

import org.jmythapi.impl.AEnumValue;
import org.jmythapi.protocol.response.IProgramRecordingType;

public class ProgramRecordingType extends AEnumValue<IProgramRecordingType.Type> implements IProgramRecordingType {
	private static final long serialVersionUID = 1L;

	public ProgramRecordingType(Type type) {
		super(type);
	}

	public Type getType() {
		return value;
	}
}
