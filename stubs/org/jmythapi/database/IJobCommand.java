// Replacement for jMythAPI: a command sent to a job.
package org.jmythapi.database;

public interface IJobCommand {
	enum Commands {
		RUN, PAUSE, RESUME, STOP
	}

	Commands getEnum();

	boolean hasEnum(Commands... commands);
}
