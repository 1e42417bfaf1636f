/*
 * Renders enum cells by a localized title looked up under a key made of the class name given at
 * construction, the constant's name and ActionUtil.L10N_TITLE. When no translation exists, the
 * bare constant name is shown. Any non-enum value goes to the default renderer unchanged.
 */
package alvitia.tables.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import alvitia.ActionUtil;
import alvitia.AlviTia;

import util.ui.Localizer;

/**
 * Shows a property (enum constant) by its localized name, key "&lt;className&gt;.&lt;PROPERTY&gt;.title".
 */
public class PropertyNameCellRenderer<T> extends DefaultTableCellRenderer {

  private static final long serialVersionUID = 1L;
  private static final Localizer localizer = Localizer.getLocalizerFor(AlviTia.class);

  private final String className;

  public PropertyNameCellRenderer(String className) {
    this.className = className;
  }

  @Override
  public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean isSelected, boolean hasFocus, int row, int column) {
    if (aValue instanceof Enum) {
      String name = ((Enum<?>) aValue).name();
      aValue = localizer.msg(className + "." + name + "." + ActionUtil.L10N_TITLE, name);
    }
    return super.getTableCellRendererComponent(aTable, aValue, isSelected, hasFocus, row, column);
  }
}
