// Replacement for jMythAPI: a list of programs or recordings.
package org.jmythapi.protocol.response;

import java.util.List;
import java.util.Map;

public interface IProgramInfoList extends Iterable<IProgramInfo> {
	enum MapKey {
		UNIQUE_RECORDING_ID
	}

	/** The list itself (modifiable). */
	List<IProgramInfo> asList();

	/** A new modifiable map from key to list index. */
	Map<String, Integer> getIndexMap(MapKey key);

	int size();
}
