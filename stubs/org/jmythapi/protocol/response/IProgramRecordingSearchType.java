// Replacement for jMythAPI: the search type of a schedule.
package org.jmythapi.protocol.response;

public interface IProgramRecordingSearchType {
	enum Type {
		NO_SEARCH, TITLE_SEARCH, KEYWORD_SEARCH, MANUAL_SEARCH
	}

	Type getEnum();

	boolean hasEnum(Type... types);
}
