// Replacement for jMythAPI: the type of a job.
package org.jmythapi.database;

public interface IJobType {
	enum Type {
		NONE, TRANSCODE, COMMFLAG
	}

	Type getEnum();

	boolean hasEnum(Type... types);
}
