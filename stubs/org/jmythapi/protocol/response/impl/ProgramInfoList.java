// Replacement for jMythAPI: a list of programs or recordings.
package org.jmythapi.protocol.response.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramInfoList;

public class ProgramInfoList implements IProgramInfoList, Serializable {
	private static final long serialVersionUID = 1L;

	private final List<IProgramInfo> programs;

	public ProgramInfoList(List<IProgramInfo> programs) {
		this.programs = programs;
	}

	public List<IProgramInfo> asList() {
		return programs;
	}

	/**
	 * Unlike jMythAPI, which keys the map by the given MapKey, this stub ignores the key and
	 * always keys by unique recording id, so a repeated id keeps its last index.
	 */
	public Map<String, Integer> getIndexMap(MapKey key) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < programs.size(); i++) {
			map.put(programs.get(i).getUniqueRecordingId(), i);
		}
		return map;
	}

	public int size() {
		return programs.size();
	}

	public Iterator<IProgramInfo> iterator() {
		return programs.iterator();
	}
}
