// Replacement for jMythAPI: the flags of a recording.
package org.jmythapi.protocol.response.impl;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jmythapi.protocol.response.IProgramFlags;

public class ProgramFlags implements IProgramFlags, Serializable {
	private static final long serialVersionUID = 1L;

	private final EnumSet<Flags> flags = EnumSet.noneOf(Flags.class);

	public ProgramFlags(Flags... flags) {
		this.flags.addAll(Arrays.asList(flags));
	}

	public boolean isSet(Flags flag) {
		return flags.contains(flag);
	}

	public Set<Flags> getActiveFlags() {
		return flags;
	}

	@Override
	public String toString() {
		return flags.stream().map(Flags::name).collect(Collectors.joining(", "));
	}
}
