// Replacement for jMythAPI: the state of an encoder.
package org.jmythapi.protocol.response.impl;

import org.jmythapi.impl.AEnumValue;
import org.jmythapi.protocol.response.IRemoteEncoderState;

public class RemoteEncoderState extends AEnumValue<IRemoteEncoderState.State> implements IRemoteEncoderState {
	private static final long serialVersionUID = 1L;

	public RemoteEncoderState(State state) {
		super(state);
	}

	public State getState() {
		return value;
	}

	public boolean hasState(State... states) {
		return isOneOf(states);
	}
}
