// Replacement for jMythAPI: an object whose values are kept per constant of a property enum.
package org.jmythapi;

import java.util.List;

public interface IPropertyAware<E extends Enum<E>> {
	Class<E> getPropertyClass();

	/** All property constants in declaration order. */
	List<E> getProperties();

	Object getPropertyValueObject(E property);

	void setPropertyValueObject(E property, Object value);
}
