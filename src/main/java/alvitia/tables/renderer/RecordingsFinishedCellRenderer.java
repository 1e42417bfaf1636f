/*
 * Renders finished recordings, taking the cell text and tooltip from the base class and mapping
 * the recording's program flags to icon names. The recording field is set while a cell is rendered
 * and then read by the tooltip and icon methods, so those must run after
 * getTableCellRendererComponent for that row. When a preview image for the recording exists in the
 * "mythtv" folder under the TV-Browser user home, the tooltip shows it beside the base text.
 */
package alvitia.tables.renderer;

import devplugin.Plugin;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JTable;

import alvitia.AlviTia;

import org.jmythapi.protocol.response.IProgramFlags;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingStatus;

/**
 * Cell renderer for finished recordings
 */
public class RecordingsFinishedCellRenderer extends ARecordingsCellRenderer {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an instance using the given parent plugin
   *
   * @param plugin Parent plugin
   */
  public RecordingsFinishedCellRenderer(AlviTia plugin) {
    super(plugin);
  }

  @Override
  protected String createCellTooltip() {
    // If preview is found in local cache, use it
    File dir = new File(Plugin.getPluginManager().getTvBrowserSettings().getTvBrowserUserHome(), "mythtv");
    // If the cache folder or the preview file is missing, this falls back to the base tooltip with
    // no image.
    if (!dir.exists()) return super.createCellTooltip();

    String previewFileName = recording.getPreviewImageName();
    File localPreviewFile = new File(dir, previewFileName);

    if (!localPreviewFile.exists()) return super.createCellTooltip();
    StringBuilder htmlTxt = new StringBuilder();
    htmlTxt.append("<table><tr valign='top'>")
            .append("<td style='margin-top: 5px;'><img width='100' height='75' src='").append(localPreviewFile.toURI().toASCIIString()).append("'/></td>")
            .append("<td>");

    // The prefix opens a table, puts the 100x75 preview in the first cell and opens a second cell.
    // The suffix closes both, so the base tooltip text sits beside the image.
    return createCellTooltip(htmlTxt.toString(), "</td></tr></table>", 300);
  }

  @Override
  public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean isSelected, boolean hasFocus, int row, int column) {
    if (aValue instanceof IProgramInfo) {
      recording = (IProgramInfo) aValue;

      aValue = createCellText();

      setToolTipText(createCellTooltip());
    } else {
      // For any other value the cell shows fixed text with an empty tooltip, and clearing
      // recording makes getIconNames return an empty set.
      aValue = "Unknown Recording";
      setToolTipText("");
      recording = null;
    }

    return super.getTableCellRendererComponent(aTable, aValue, isSelected, hasFocus, row, column);
  }

  @Override
  public Collection<String> getIconNames() {
    // A LinkedHashSet keeps insertion order and drops repeats, so "record_red" or "bin" added
    // twice appears only once.
    Set<String> iconNames = new LinkedHashSet<String>();
    if (recording != null) {
      IProgramFlags flags = this.recording.getProgramFlags();
      if (flags != null) {
        for (IProgramFlags.Flags flag : flags.getActiveFlags()) {
          String iconName = null;
          switch (flag) {
            case FL_AUTOEXP:
              iconName = "time_delete2";
              break;
            case FL_BOOKMARK:
              iconName = "book_open_mark";
              break;
            case FL_CUTLIST:
              iconName = "cut";
              break;
            case FL_EDITING:
              iconName = "film_edit";
              break;
            case FL_WATCHED:
              iconName = "eye";
              break;
            case FL_INUSERECORDING:
              iconName = "record_red";
              break;
            case FL_INUSEPLAYING:
              iconName = "play_green";
              break;
            case FL_COMMFLAG:
              iconName = "flag_red";
              break;
            case FL_COMMPROCESSING:
              iconName = "flag_red_gear";
              break;
            case FL_DELETEPENDING:
              iconName = "bin";
              break;
            // Active flags without a mapping add no icon.
            default:
              break;
          }
          if (iconName != null) iconNames.add(iconName);
        }
      }
      // A RECORDING status adds the recording icon even when the in-use-recording flag is not set.
      if (this.recording.getRecordingStatus().hasStatus(IProgramRecordingStatus.Status.RECORDING))
        iconNames.add("record_red");
      // In the "Deleted" group the bin icon replaces the auto-expire icon. For example, flags
      // AUTOEXP and WATCHED give [time_delete2, eye], which becomes [eye, bin].
      if ("Deleted".equals(recording.getRecordingGroup())) {
        iconNames.add("bin");
        iconNames.remove("time_delete2");
      }
    }
    return iconNames;
  }
}
