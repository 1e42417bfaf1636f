// Replacement for jMythAPI: the status of a job.
package org.jmythapi.database;

public interface IJobStatus {
	enum Status {
		UNKNOWN, QUEUED, PENDING, STARTING, RUNNING, STOPPING, PAUSED, RETRY, ERRORING, ABORTING, DONE,
		FINISHED, ABORTED, ERRORED, CANCELLED
	}

	Status getEnum();

	boolean hasEnum(Status... status);
}
