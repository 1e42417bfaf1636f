package alvitia.components;

import org.jmythapi.IPropertyAware;

/**
 * A component whose current contents can be shown in a property dialog.
 */
public interface IPropertyAwareComponent {

	/**
	 * One entry per object whose properties the dialog lists.
	 */
	IPropertyAware<?>[] getProperyAwareObjects();
}
