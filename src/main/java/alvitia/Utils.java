package alvitia;

import java.awt.FontMetrics;
import java.net.URL;

import javax.swing.JTable;

/**
 * Small helpers for tables and icon resources.
 */
public class Utils {

	/**
	 * Makes the column wide enough for the widest sample text plus the margin (pixels).
	 */
	public static void setTableColumnWidth(JTable table, int column, int margin, String[] samples) {
		FontMetrics metrics = table.getFontMetrics(table.getFont());
		int width = 0;
		for (String sample : samples) {
			// Width of the widest sample in the table's current font. An empty samples array
			// leaves only the margin.
			width = Math.max(width, metrics.stringWidth(sample));
		}
		table.getColumnModel().getColumn(column).setPreferredWidth(width + margin);
	}

	/**
	 * @return the URL of the icon resource alvitia/icons/&lt;size&gt;x&lt;size&gt;/&lt;category&gt;/&lt;name&gt;.png, or null
	 */
	public static URL createImageURL(String category, String name, int size) {
		// %1$d is used twice, so size 16 gives "icons/16x16/<category>/<name>.png". The path is
		// relative to this class's package.
		return Utils.class.getResource(String.format("icons/%1$dx%1$d/%2$s/%3$s.png", size, category, name));
	}
}
