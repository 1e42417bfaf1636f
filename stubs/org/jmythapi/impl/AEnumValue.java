// Replacement for jMythAPI: base of the value objects that wrap one enum constant.
package org.jmythapi.impl;

import java.io.Serializable;

public abstract class AEnumValue<T extends Enum<T>> implements Serializable {
	private static final long serialVersionUID = 1L;

	protected final T value;

	protected AEnumValue(T value) {
		this.value = value;
	}

	/** True when the value is any of the given constants. */
	@SafeVarargs
	protected final boolean isOneOf(T... constants) {
		for (T constant : constants) {
			if (constant == value) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
