// Replacement for jMythAPI: the search type of a schedule.
package org.jmythapi.protocol.response.impl;

import org.jmythapi.impl.AEnumValue;
import org.jmythapi.protocol.response.IProgramRecordingSearchType;

public class ProgramRecordingSearchType extends AEnumValue<IProgramRecordingSearchType.Type>
		implements IProgramRecordingSearchType {
	private static final long serialVersionUID = 1L;

	public ProgramRecordingSearchType(Type type) {
		super(type);
	}

	public Type getEnum() {
		return value;
	}

	public boolean hasEnum(Type... types) {
		return isOneOf(types);
	}
}
