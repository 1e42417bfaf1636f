/*
 * Dates are formatted with the same %1$tF %1$tR pattern as the scheduled table's date column, in
 * the default locale and time zone, then rendered as text; every other value reaches
 * DefaultTableCellRenderer as given.
 */
package alvitia.tables.renderer;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a property value as text; dates as "yyyy-MM-dd HH:mm".
 */
public class PropertyValueCellRenderer<T> extends DefaultTableCellRenderer {

  private static final long serialVersionUID = 1L;

  @Override
  public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean isSelected, boolean hasFocus, int row, int column) {
    if (aValue instanceof Date) {
      aValue = String.format("%1$tF %1$tR", aValue);
    }
    return super.getTableCellRendererComponent(aTable, aValue, isSelected, hasFocus, row, column);
  }
}
