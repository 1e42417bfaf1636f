// Replacement for jMythAPI: the flags of a recording.
package org.jmythapi.protocol.response;

import java.util.Set;

public interface IProgramFlags {
	enum Flags {
		FL_COMMFLAG, FL_CUTLIST, FL_AUTOEXP, FL_EDITING, FL_BOOKMARK, FL_INUSERECORDING, FL_INUSEPLAYING,
		FL_WATCHED, FL_COMMPROCESSING, FL_DELETEPENDING
	}

	boolean isSet(Flags flag);

	Set<Flags> getActiveFlags();
}
