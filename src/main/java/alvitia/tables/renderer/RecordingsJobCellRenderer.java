/*
 * Renders recording cells in a job table and picks a status icon from the job queue entry for the
 * row. Before the value is checked, the job for the row is read from the table's model when that
 * model is a JobsTableModel; getIconNames then uses only that job. The cell text and tooltip come
 * from the recording in the same way as for finished recordings, with a locally cached preview
 * image shown when one is found.
 */
package alvitia.tables.renderer;

import devplugin.Plugin;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import alvitia.AlviTia;
import alvitia.tables.models.JobsTableModel;

import org.jmythapi.database.IJobQueue;
import org.jmythapi.database.IJobStatus;
import org.jmythapi.protocol.response.IProgramInfo;

public class RecordingsJobCellRenderer extends ARecordingsCellRenderer {

  private static final long serialVersionUID = 1L;

  /**
   * JobQueue entry
   */
  private IJobQueue job = null;


  /**
   * Creates an instance of this cell renderer.
   *
   * @param aPlugin     Reference to the plugin
   */
  public RecordingsJobCellRenderer(AlviTia aPlugin) {
    super(aPlugin);
  }

  @Override
  protected String createCellTooltip() {
    // If preview is found in local cache, use it
    File dir = new File(Plugin.getPluginManager().getTvBrowserSettings().getTvBrowserUserHome(), "mythtv");
    if (!dir.exists()) return super.createCellTooltip();

    // This needs recording to be set, which happens only for program values in
    // getTableCellRendererComponent.
    String previewFileName = recording.getPreviewImageName();
    File localPreviewFile = new File(dir, previewFileName);

    if (!localPreviewFile.exists()) return super.createCellTooltip();
    StringBuilder htmlTxt = new StringBuilder();
    htmlTxt.append("<table><tr valign='top'>")
            .append("<td style='margin-top: 5px;'><img width='100' height='75' src='").append(localPreviewFile.toURI().toASCIIString()).append("'/></td>")
            .append("<td>");
    return createCellTooltip(htmlTxt.toString(), "</td></tr></table>", 300);
  }

  @Override
  public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean isSelected, boolean hasFocus, int row, int column) {
    TableModel model = aTable.getModel();
    // The job is taken from the model only when it is a JobsTableModel; with any other model the
    // field is left as it was.
    if(model instanceof JobsTableModel) {
      this.job = ((JobsTableModel)model).getJob(row);
    }
    if (aValue instanceof IProgramInfo) {
      recording = (IProgramInfo) aValue;

      aValue = createCellText();

      setToolTipText(createCellTooltip());
    } else {
      aValue = "Unknown Recording";
      setToolTipText("");
      recording = null;
    }

    return super.getTableCellRendererComponent(aTable, aValue, isSelected, hasFocus, row, column);
  }

  @Override
  public Collection<String> getIconNames() {
    Set<String> iconNames = new LinkedHashSet<String>();
    // Without a job no icons are returned; the recording plays no part in the choice.
    if (job != null) {
      IJobStatus jobStatus = this.job.getStatus();


      // Each status adds at most one icon. ABORTED, ABORTING, CANCELLED and STOPPING show a stop
      // icon; DONE and FINISHED a tick; ERRORED and ERRORING an error icon; PENDING and QUEUED a
      // plus. Any status not listed adds nothing.
      switch (jobStatus.getEnum()) {
        case ABORTED:
        case ABORTING:
          iconNames.add("bullet_stop_alt");
          break;
        case CANCELLED:
          iconNames.add("bullet_stop_alt");
          break;
        case DONE:
          iconNames.add("bullet_tick");
          break;
        case ERRORED:
        case ERRORING:
          iconNames.add("bullet_error");
          break;
        case FINISHED:
          iconNames.add("bullet_tick");
          break;
        case PAUSED:
          iconNames.add("bullet_pause");
          break;
        case PENDING:
        case QUEUED:
          iconNames.add("bullet_plus");
          break;
        case RUNNING:
        case STARTING:
          iconNames.add("bullet_right");
          break;
        case STOPPING:
          iconNames.add("bullet_stop_alt");
          break;
        default:
          break;
      }
    }
    return iconNames;
  }
}
