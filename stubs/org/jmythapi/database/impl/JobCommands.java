// Replacement for jMythAPI: a command sent to a job.
package org.jmythapi.database.impl;

import org.jmythapi.database.IJobCommand;
import org.jmythapi.impl.AEnumValue;
import org.jmythapi.protocol.ProtocolVersion;

public class JobCommands extends AEnumValue<IJobCommand.Commands> implements IJobCommand {
	private static final long serialVersionUID = 1L;

	private JobCommands(Commands command) {
		super(command);
	}

	/** The versions do not change the values in this replacement. */
	public static JobCommands valueOf(ProtocolVersion protoVersion, int dbVersion, Commands command) {
		return new JobCommands(command);
	}

	public Commands getEnum() {
		return value;
	}

	public boolean hasEnum(Commands... commands) {
		return isOneOf(commands);
	}
}
