package alvitia.tables.renderer;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import alvitia.ActionUtil;
import alvitia.AlviTia;

import org.jmythapi.protocol.response.IProgramInfo;

/**
 * Base of the renderers of recording cells: text, tooltip and status icons at the right of the
 * cell. Subclasses set {@link #recording} for each cell, or null for other values.
 */
public abstract class ARecordingsCellRenderer extends ADefaultCellRenderer {

  private static final long serialVersionUID = 1L;

  private static final int ICON_SIZE = 16;

  protected AlviTia plugin;

  /**
   * The recording of the cell being rendered.
   */
  protected IProgramInfo recording;

  /**
   * Icons are cached per name, including null results. Because of the containsKey check, an icon
   * that cannot be loaded is looked up only once.
   */
  private final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

  public ARecordingsCellRenderer(AlviTia plugin) {
    this.plugin = plugin;
  }

  /**
   * @return title and subtitle of the recording
   */
  protected String createCellText() {
    // Callers must set recording first, because a null recording throws here.
    return recording.getFullTitle();
  }

  /**
   * @return the recording's details as HTML
   */
  protected String createCellTooltip() {
    return createCellTooltip(null, null, 300);
  }

  /**
   * The details of the recording between prefix and suffix (both HTML, may be null), in a block
   * of the given width in pixels.
   */
  protected String createCellTooltip(String prefix, String suffix, int width) {
    StringBuilder buff = new StringBuilder();
    buff.append(String.format("<div style='width: %dpx;'>", width));
    if (prefix != null) buff.append(prefix);
    buff.append(ActionUtil.formatRecording(recording));
    if (suffix != null) buff.append(suffix);
    buff.append("</div>");
    ActionUtil.wrapTextIntoHtml(buff);
    return buff.toString();
  }

  /**
   * @return names of the "apps" icons shown at the right of the cell; none by default
   */
  public Collection<String> getIconNames() {
    return Collections.emptyList();
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    // Without a recording only the text painted by the superclass remains.
    if (recording == null) return;

    List<ImageIcon> cellIcons = new ArrayList<ImageIcon>();
    for (String iconName : getIconNames()) {
      if (!icons.containsKey(iconName)) icons.put(iconName, plugin.createImageIcon("apps", iconName, ICON_SIZE));
      if (icons.get(iconName) != null) cellIcons.add(icons.get(iconName));
    }

    // right-aligned, last icon at the right edge
    int x = getWidth() - cellIcons.size() * (ICON_SIZE + 2);
    // The icons are centred vertically: a 20 px high cell gives y = 2.
    int y = (getHeight() - ICON_SIZE) / 2;
    // Three icons in a 200 px cell start at x = 200 - 3 * 18 = 146. The last one ends at 196,
    // leaving the 2 px gap at the edge.
    for (ImageIcon icon : cellIcons) {
      icon.paintIcon(this, g, x, y);
      x += ICON_SIZE + 2;
    }
  }
}
