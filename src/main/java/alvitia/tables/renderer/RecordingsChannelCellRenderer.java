/*
 * Renders a channel cell, showing a program's channel name or a channel's sign, and sets an HTML
 * tooltip table with the channel's id, number and sign, plus the name for programs. When a logo
 * file is mapped to the lowercased channel sign, the logo is placed in a cell beside that table.
 * The tooltip is built first, and then the superclass renders the cell with the replaced value.
 */
package alvitia.tables.renderer;

import java.awt.Component;
import java.io.File;
import java.util.Map;

import javax.swing.JTable;

import alvitia.ActionUtil;
import alvitia.AlviTia;

import org.jmythapi.IBasicChannelInfo;
import org.jmythapi.protocol.response.IProgramInfo;

import util.ui.Localizer;

/**
 * {@link javax.swing.table.TableCellRenderer} for table cells containing the channel information
 */
public class RecordingsChannelCellRenderer extends ADefaultCellRenderer {

  private static final long serialVersionUID = 1L;
  private static final Localizer localizer = Localizer.getLocalizerFor(AlviTia.class);
  /**
   * Logo files keyed by channel sign. Lookups use the lowercased sign, so only lowercase keys can
   * ever match.
   */
  private final Map<String, File> channelIconMap;

  /**
   * Creates a new instance.
   */
  public RecordingsChannelCellRenderer(Map<String, File> channelLogoMap) {
    this.channelIconMap = channelLogoMap;
  }

  @Override
  public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean isSelected, boolean hasFocus, int row, int column) {

    // For any value that is neither type, buff stays null, so no tooltip is set and the value is
    // rendered unchanged.
    StringBuilder buff = null;
    String channelSign = null;
    if (aValue instanceof IProgramInfo) {
      IProgramInfo recording = (IProgramInfo) aValue;
      aValue = recording.getChannelName();
      channelSign = recording.getChannelSign();

      buff = new StringBuilder("<table style='font-size: 11pt;' cellpadding='2px' cellspacing='0px'>");
      appendRow(buff, "channel.id", "%d", recording.getChannelID());
      appendRow(buff, "channel.number", recording.getChannelNumber());
      appendRow(buff, "channel.name", recording.getChannelName());
      appendRow(buff, "channel.sign", recording.getChannelSign());
      buff.append("</table>");
    } else if (aValue instanceof IBasicChannelInfo) {
      IBasicChannelInfo channelInfo = (IBasicChannelInfo) aValue;
      // Plain channel info has no name in this table, so the cell shows the sign instead.
      aValue = channelInfo.getChannelSign();
      channelSign = channelInfo.getChannelSign();

      buff = new StringBuilder("<table style='font-size: 11pt;' cellpadding='2px' cellspacing='0px'>");
      appendRow(buff, "channel.id", "%d", channelInfo.getChannelID());
      appendRow(buff, "channel.number", channelInfo.getChannelNumber());
      appendRow(buff, "channel.sign", channelInfo.getChannelSign());
      buff.append("</table>");
    }

    if (buff != null) {
      // The same lowercased sign is used for the check and the lookup. A sign with no key keeps
      // the plain info table.
      if (channelSign != null && this.channelIconMap.containsKey(channelSign.toLowerCase())) {
        File channelIconFile = channelIconMap.get(channelSign.toLowerCase());

        StringBuilder logoBuffer = new StringBuilder();
        // Builds an outer two-cell row: the logo goes on the left, loaded from its file URI and
        // limited by CSS to 30px high and 70px wide, and the info table is nested on the right.
        logoBuffer.append("<table cellpadding='2px' cellspacing='0px'>")
                .append("<tr>")
                .append("<td>").append(String.format("<img src='%s' style='max-height: 30px; max-width: 70px;'/>", channelIconFile.toURI().toASCIIString())).append("</td>")
                .append("<td>").append(buff).append("</td>")
                .append("</tr>")
                .append("</table>");
        buff = logoBuffer;
      }
      // This runs after the optional logo wrapping, so it applies to whichever table ends up in
      // buff.
      ActionUtil.wrapTextIntoHtml(buff);
      setToolTipText(buff.toString());
    }

    return super.getTableCellRendererComponent(aTable, aValue, isSelected, hasFocus, row, column);
  }
}
