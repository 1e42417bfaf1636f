/*
 * Renders running recordings with a progress bar behind the cell text. The dark on-air colour
 * fills the elapsed share of the cell width and the light colour fills the rest. The recording
 * stored while the cell is rendered is read again by paintComponent, and the tooltip reports
 * elapsed and total minutes, percent done and, if known, file size.
 */
package alvitia.tables.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;

import alvitia.AlviTia;
import alvitia.Utils;

import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.utils.EncodingUtils;

import tvbrowser.core.Settings;

/**
 * Cell renderer for running recordings
 */
public class RecordingsRunningCellRenderer extends ARecordingsCellRenderer {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an instance using the given parent plugin
   *
   * @param plugin Parent plugin
   */
  public RecordingsRunningCellRenderer(AlviTia plugin) {
    super(plugin);
  }

  @Override
  protected String createCellTooltip() {
    int recLength = recording.getRecordingDuration();
    int elapsedMinutes = recording.getRecordingElapsedMinutes();
    int donePercent = recording.getRecordingElapsedPercent();
    long fileSize = recording.getFileSize();
    // A file size of zero leaves out the size part; otherwise the formatted size follows " ,".
    String fileSizeText = fileSize == 0 ? "" : " ," + EncodingUtils.getFormattedFileSize(fileSize);

    // "%%" prints a literal percent sign before the size text. For example, 12 of 60 minutes at
    // 20% with size 0 gives "12 of 60 minutes recorded (20%)".
    return createCellTooltip(String.format("<div><img src='%s'/>&nbsp;%d of %d minutes recorded (%d%%%s)</div>", Utils.createImageURL("apps", "information", 16), elapsedMinutes, recLength, donePercent, fileSizeText), null, 400);
  }

  @Override
  public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean isSelected, boolean hasFocus, int row, int column) {
    if (aValue instanceof IProgramInfo) {
      recording = (IProgramInfo) aValue;
      aValue = createCellText();

      setToolTipText(createCellTooltip());
    } else {
      // For other values the value is shown as given, the tooltip is removed and no bar is
      // painted.
      recording = null;
      setToolTipText(null);
    }

    return super.getTableCellRendererComponent(aTable, aValue, isSelected, hasFocus, row, column);
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    int width = this.getWidth();
    int height = this.getHeight();

    if (recording != null) {
      int recLength = recording.getRecordingDuration();
      int elapsedMinutes = recording.getRecordingElapsedMinutes();

      // if we are in 0 hour we must adapt the elapsed minutes
      if (elapsedMinutes < 0) elapsedMinutes = (24 * 60) + elapsedMinutes;

      // Clamping keeps the bar inside the cell. For example, an elapsed value of -30 becomes 1410
      // and is then cut down to the duration.
      elapsedMinutes = Math.min(elapsedMinutes, recLength);

      int doneX = (elapsedMinutes * width) / recLength;
      int todoX = width - doneX;

      Color c = Settings.propProgramTableColorOnAirDark.getColor();
      g.setColor(c);
      // Both bars leave one pixel free at the top and bottom. The light bar starts where the dark
      // one ends and is one pixel narrower than the remaining width.
      if (doneX > 0) g.fillRect(0, 1, doneX, height - 2);

      c = Settings.propProgramTableColorOnAirLight.getColor();
      g.setColor(c);
      if (todoX > 0) g.fillRect(doneX, 1, todoX - 1, height - 2);
    }



  }
}
