// Replacement for jMythAPI: the recording type of a schedule.
package org.jmythapi.protocol.response;

public interface IProgramRecordingType {
	enum Type {
		NOT_RECORDING, SINGLE_RECORD, FIND_ONE_RECORD, ALL_RECORD
	}

	Type getType();
}
