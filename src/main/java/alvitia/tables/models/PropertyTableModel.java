/*
 * Exposes an IPropertyAware object as a read-only two-column Swing table. The property list is
 * fetched once in the constructor, and each row index picks one enum constant from it. Column 1
 * reads that constant's value from the object again on every call. Column titles come from the
 * localizer, with English fallbacks.
 */
package alvitia.tables.models;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import alvitia.AlviTia;

import org.jmythapi.IPropertyAware;

import util.ui.Localizer;

/**
 * One row per property of an {@link IPropertyAware} object: column 0 the property (the enum
 * constant), column 1 its value.
 */
public class PropertyTableModel<T extends IPropertyAware<?>> extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private static final Localizer localizer = Localizer.getLocalizerFor(AlviTia.class);

    private final IPropertyAware<?> propertyAware;
    /**
     * Captured once from getProperties() and never re-read, so the row count and row order follow
     * this list as it was at construction.
     */
    private final List<? extends Enum<?>> properties;

    public PropertyTableModel(T propertyAware) {
        this.propertyAware = propertyAware;
        this.properties = propertyAware.getProperties();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getRowCount() {
        return properties.size();
    }

    @Override
    public String getColumnName(int column) {
        switch(column){
            case 0: return localizer.msg("table.properties.colname.name.title", "Property");
            case 1: return localizer.msg("table.properties.colname.value.title", "Value");
            default: return null;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Enum<?> property = properties.get(rowIndex);
        switch(columnIndex){
            case 0: return property;
            // Goes through the generic helper so the wildcard-typed object can be asked with its
            // own property enum type.
            case 1: return getValue(propertyAware, property);
            default: return null;
        }
    }

    /**
     * E captures the object's property enum; getPropertyClass().cast turns the raw Enum into E and
     * throws ClassCastException if the constant belongs to a different enum.
     */
    private static <E extends Enum<E>> Object getValue(IPropertyAware<E> propertyAware, Enum<?> property) {
        return propertyAware.getPropertyValueObject(propertyAware.getPropertyClass().cast(property));
    }
}
