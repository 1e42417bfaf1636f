// Replacement for jMythAPI: the state of an encoder.
package org.jmythapi.protocol.response;

public interface IRemoteEncoderState {
	enum State {
		NONE, WATCHING_LIVETV, WATCHING_PRERECORDED, RECORDING_ONLY, CHANGING_STATE, ERROR
	}

	State getState();

	boolean hasState(State... states);
}
