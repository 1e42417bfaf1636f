package alvitia;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import alvitia.tables.JShadedTable;
import alvitia.tables.models.PropertyTableModel;
import alvitia.tables.renderer.PropertyNameCellRenderer;
import alvitia.tables.renderer.PropertyValueCellRenderer;

import org.jmythapi.IPropertyAware;

import util.ui.Localizer;
import util.ui.WindowClosingIf;

public class PropertyInfoDialog extends JDialog implements WindowClosingIf {

	private static final long serialVersionUID = 1L;

	private static final Localizer localizer = Localizer
			.getLocalizerFor(AlviTia.class);

	private IPropertyAware<?>[] propertyAwareObjects;

	private KeyEventDispatcher escapeDispatcher;

	public PropertyInfoDialog(Window parent,
			IPropertyAware<?>... propertyAwareObjects) {

		super(parent);
		setTitle("MythTv Property Info");
		this.propertyAwareObjects = propertyAwareObjects;
		add(createGUI());

		// Enable keyboard close on escape KeyListener, removed again when the dialog is disposed
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		escapeDispatcher = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
				boolean keyHandled = false;
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                	int keyCode = e.getKeyCode();
                	if (keyCode == KeyEvent.VK_ESCAPE) {
                		keyHandled = true;
						close();
                	}
    	        }
                return keyHandled;
            }
        };
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(escapeDispatcher);
	}

	private JPanel createGUI() {
		// With more than one object, each gets a gap and a header row before its gap and growing
		// body. For 2 objects that is 8 rows, plus a gap and the button row, 10 in all. A single
		// object needs 4 rows.
		int tableCount = propertyAwareObjects.length;

		// Add panel layout
		StringBuilder rowspec = new StringBuilder();

		/**
		 * Add a table header and body for every property aware object if there
		 * is more than one table. Otherwise a single body is sufficient.
		 */
		for (int i = 0; i < propertyAwareObjects.length; i++) {
			if (tableCount > 1) {
				rowspec.append("2dlu, pref, ");
			}
			rowspec.append("2dlu, fill:min(20dlu;default):grow, ");
		}

		// Add separator for the button panel
		rowspec.append("2dlu,pref");

		FormLayout layout = new FormLayout("fill:100dlu:grow", rowspec
				.toString());

		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();

		// Build the GUI panel
		int y = 0; // row counter
		for (int i = 0; i < propertyAwareObjects.length; i++) {
			IPropertyAware<?> propertyAwareObject = propertyAwareObjects[i];

			// Add headline for every table if there are more than one
			if (tableCount > 1) {
				// y moves in steps of 2 to skip each gap row, so it must match the row spec above.
				// For 2 objects: headers at 2 and 6, bodies at 4 and 8, buttons at 10.
				y += 2;
				String title = getTranslatedTitle(propertyAwareObject);
				builder.add(new JLabel(title + ":"), cc.xy(1, y));
			}

			// Add body for every table
			y += 2;

			JScrollPane table = createTable(propertyAwareObjects[i]);
			builder.add(table, cc.xy(1, y));
		}

		// Create Close button in the lower section
		y += 2;
		builder.add(createButtonPanel(), cc.xy(1, y));

		return builder.getPanel();
	}

	/**
	 * Gets the translated table title for the property aware object 
	 * 
	 * @param propertyAware Property aware object
	 * @return Table title
	 */
	public String getTranslatedTitle(IPropertyAware<?> propertyAware) {
		if (propertyAware == null) {
			return "";
		}
		String translatedName = null;

		String className = propertyAware.getClass().getSimpleName();
		String translated = localizer.msg(className + ".title", className);
		// A result beginning with "[AlviTia" is not shown; the plain class name is used
		// instead.
		if (translated.startsWith("[AlviTia")) {
			translatedName = className;
		} else {
			translatedName = translated;
		}
		return translatedName;
	}

	private JScrollPane createTable(IPropertyAware<?> propertyAwareObject) {
		JTable table = new JShadedTable();
		table.setModel(new PropertyTableModel<IPropertyAware<?>>(
				propertyAwareObject));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setGridColor(Color.lightGray);
		// The table fills the viewport even when it has few rows.
		table.setFillsViewportHeight(true);

		// Define table column widths
		TableColumnModel columnModel = table.getColumnModel();
		Utils.setTableColumnWidth(table, 0, 20, new String[] { "Recording priority 2" });
		
		// The name renderer gets the same simple class name used for the title lookup.
		columnModel.getColumn(0).setCellRenderer(
				new PropertyNameCellRenderer<IPropertyAware<?>>(
						propertyAwareObject.getClass()
								.getSimpleName()));
		columnModel.getColumn(1).setCellRenderer(new PropertyValueCellRenderer<IPropertyAware<?>>());		
		

		JScrollPane sc = new JScrollPane(table);
		sc.setViewportView(table);
		return sc;
	}

	private JPanel createButtonPanel() {
		CellConstraints cc = new CellConstraints();

		// create the close button panel
		FormLayout btnLayout = new FormLayout(
				"0dlu:grow,pref,0dlu:grow", "pref");
		// Grouping columns 1 and 3 gives them equal width, which centers the button.
		btnLayout.setColumnGroups(new int[][] { { 1, 3 } });
		JPanel buttonPanel = new JPanel(btnLayout);

		JButton closeBtn = new JButton(Localizer
				.getLocalization("i18n_close"));
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// Column 2 is the middle pref column between the two growing ones.
		buttonPanel.add(closeBtn, cc.xy(2, 1));

		return buttonPanel;
	}

	@Override
	public void close() {
		dispose();
	}

	@Override
	public void dispose() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(escapeDispatcher);
		super.dispose();
	}
}
