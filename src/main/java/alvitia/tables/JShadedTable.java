package alvitia.tables;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * a JTable with alternating lines shaded.
 */
public class JShadedTable extends JTable {
    private static final long serialVersionUID = 1L;
    
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIdx, int colIdx) {
        Component comp = super.prepareRenderer(renderer, rowIdx, colIdx);
        // Every branch sets a background: one renderer component may paint many cells, so an unset
        // color would carry over from the last cell.
        if (this.isCellSelected(rowIdx, colIdx)) {
            // Set a background color for the selected cell
            comp.setBackground(UIManager.getColor("Table.selectionBackground"));
        } else {
            // An alternating background color other non-selected cells
            if (rowIdx % 2 == 1) {
                // Odd rows get a light grey with alpha 150 of 255, so it is partly transparent.
                comp.setBackground(new Color(220, 220, 220, 150));
            } else {
                comp.setBackground(Color.white);
            }
        }
        return comp;
    }
}
