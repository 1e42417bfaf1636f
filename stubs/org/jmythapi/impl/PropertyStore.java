// Replacement for jMythAPI: the one generic property store behind all property aware types.
package org.jmythapi.impl;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

import org.jmythapi.IPropertyAware;

public class PropertyStore<E extends Enum<E>> implements IPropertyAware<E>, Serializable {
	private static final long serialVersionUID = 1L;

	private final Class<E> propertyClass;
	private final EnumMap<E, Object> values;

	public PropertyStore(Class<E> propertyClass) {
		this.propertyClass = propertyClass;
		this.values = new EnumMap<E, Object>(propertyClass);
	}

	public Class<E> getPropertyClass() {
		return propertyClass;
	}

	public List<E> getProperties() {
		return Arrays.asList(propertyClass.getEnumConstants());
	}

	public Object getPropertyValueObject(E property) {
		return values.get(property);
	}

	public void setPropertyValueObject(E property, Object value) {
		values.put(property, value);
	}

	/** Typed read for the getters of the subclasses. */
	@SuppressWarnings("unchecked")
	protected <T> T value(E property) {
		return (T) values.get(property);
	}
}
