package alvitia.tables.renderer;

import javax.swing.table.DefaultTableCellRenderer;

import alvitia.ActionUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Base of the table cell renderers, with a helper for the HTML rows of their tooltips.
 */
public abstract class ADefaultCellRenderer extends DefaultTableCellRenderer {

  private static final long serialVersionUID = 1L;

  /**
   * Appends one row with the localized title of key, the last part of the key being the default
   * title ("channel.id" gives "Id"). Without args the value format is taken literally.
   */
  protected void appendRow(StringBuilder buff, String key, String valueFormat, Object... args) {
    // A key without a dot gives lastIndexOf -1, so the whole key is capitalized: "id" gives "Id".
    String defaultTitle = StringUtils.capitalize(key.substring(key.lastIndexOf('.') + 1));
    ActionUtil.appendRow(buff, key, defaultTitle, valueFormat, args);
  }
}
