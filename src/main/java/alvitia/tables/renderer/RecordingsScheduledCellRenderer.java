/*
 * Renders scheduled recordings and colours conflicting ones red. Tooltip lines and icons come from
 * the recording status and from whether the plugin finds a TV-Browser program for the recording.
 * The status field is stored while a program value is rendered and then read by createCellTooltip
 * and getIconNames, so both need that render to have happened first.
 */
package alvitia.tables.renderer;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.UIManager;

import alvitia.AlviTia;
import alvitia.Utils;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingStatus;
import org.jmythapi.utils.EncodingUtils;

/**
 * Cell renderer for scheduled recordings
 */
public class RecordingsScheduledCellRenderer extends ARecordingsCellRenderer {

  private static final long serialVersionUID = 1L;

  /**
   * Status of the recording last rendered; set to null after a non-program value.
   */
  IProgramRecordingStatus status = null;

  /**
   * Creates an instance using the given parent plugin
   *
   * @param plugin Parent plugin
   */
  public RecordingsScheduledCellRenderer(AlviTia plugin) {
    super(plugin);
  }


  @Override
  protected String createCellTooltip() {

    // Minutes from now until the start, turned into milliseconds for the pattern. For example, 135
    // minutes gives 8100000 ms, shown as "2 Std. 15 Min.".
    int mins = EncodingUtils.getMinutesDiff(new Date(), this.recording.getRecordingStartTime());
    String startInfo = DurationFormatUtils.formatDuration(mins * 60L * 1000, "H 'Std.' m 'Min.'");

    boolean hasConflict = this.status.hasStatus(IProgramRecordingStatus.Status.CONFLICT);
    boolean hasNoProgram = plugin.getTvProgramByRecording(recording) == null;
    String prefixText = "";
    // A conflict message takes the place of the start notice, and the missing-program notice is
    // added in either case.
    if (hasConflict) {
      URL imageUrl = Utils.createImageURL("apps", "bullet_cross", 16);
      prefixText += String.format("<div style='color:#ff5457; font-weight: bold;'><img src='%s'/>&nbsp;Überschneidung</div>", imageUrl.toExternalForm());
    } else {
      prefixText += String.format("<div><img src='%s'/>&nbsp;Recording will start in %s using encoder %d.</div>", Utils.createImageURL("apps", "information", 16), startInfo, recording.getCardID());
    }

    if (hasNoProgram) {
      URL imageUrl = Utils.createImageURL("apps", "bullet_error", 16);
      prefixText += String.format("<div><img src='%s'/>&nbsp;No TV-Browser program found for recording.</div>", imageUrl.toExternalForm());
    }

    return createCellTooltip(prefixText, null, 400);
  }

  @Override
  public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean isSelected, boolean hasFocus, int row, int column) {
    if (aValue instanceof IProgramInfo) {
      recording = (IProgramInfo) aValue;

      aValue = createCellText();

      status = recording.getRecordingStatus();
      // The red matches the #ff5457 used in the tooltip. Other rows are reset to the table
      // foreground, since the same renderer component paints every cell.
      if (status.hasStatus(IProgramRecordingStatus.Status.CONFLICT))
        this.setForeground(new Color(255, 84, 87));
      else
        this.setForeground(UIManager.getColor("Table.foreground"));

      setToolTipText(createCellTooltip());
    } else {
      // For other values the foreground and tooltip are left as they were.
      recording = null;
      status = null;
    }

    return super.getTableCellRendererComponent(aTable, aValue, isSelected, hasFocus, row, column);
  }

  @Override
  public Collection<String> getIconNames() {
    List<String> icons = new ArrayList<String>();
    // Icons are listed in a fixed order: the conflict icon first, then the missing-program icon.
    boolean hasConflict = this.status.hasStatus(IProgramRecordingStatus.Status.CONFLICT);
    if (hasConflict)
      icons.add("bullet_cross");
    boolean hasNoProgram = plugin.getTvProgramByRecording(recording) == null;
    if (hasNoProgram)
      icons.add("bullet_error");
    return icons;
  }
}
