/*
 * Copies the given programs, sorts the copy with the comparator from ProgramUtilities and shows it
 * in a scrolling ProgramList with a single close button. The constructor sorts before it builds
 * the GUI, so the list panel gets the programs already in order. The close button and close() both
 * end the dialog by disposing it.
 */
package alvitia;

import com.jgoodies.forms.factories.Borders;

import devplugin.Program;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import util.program.ProgramUtilities;
import util.settings.PluginPictureSettings;
import util.settings.ProgramPanelSettings;
import util.ui.Localizer;
import util.ui.ProgramList;
import util.ui.UiUtilities;
import util.ui.WindowClosingIf;

/**
 * Dialog that displays all the scheduled recordings
 */
public class MythTvProgramListDialog extends JDialog implements WindowClosingIf {

	private static final long serialVersionUID = 1L;

	private AlviTia plugin;
	
	/** List with all the scheduled recordings */
	private List<Program> programs;

	/**
	 * Ctor
	 * 
	 * @param plugin
	 *            Reference to the plugin
	 * @param parent
	 *            Parent window
	 * @param programs
	 *            Programs to display in the list
	 */
	public MythTvProgramListDialog(AlviTia plugin, Window parent,
			Collection<Program> programs) {
		super(parent);
		setTitle("Scheduled Recordings");
		this.plugin = plugin;
		// Copying into a new list means sorting never reorders the caller's collection; an empty
		// collection gives an empty list panel.
		this.programs = new ArrayList<Program>(programs);
		// Sort the program in the list
		Comparator<Program> comp = ProgramUtilities.getProgramComparator();
		// Sorting has to come before createGUI, because the ProgramList is built from an array
		// copy of this list and would not see a later reorder.
		Collections.sort(this.programs, comp);
		createGUI();
	}

	/**
	 * Create the GUI
	 */
	private void createGUI() {
		// Hands the dialog to UiUtilities for closing, which is why the class implements
		// WindowClosingIf and provides close().
		UiUtilities.registerForClosing(this);
		JPanel content = (JPanel) getContentPane();
		content.setLayout(new BorderLayout());
		content.setBorder(Borders.DIALOG_BORDER);

		ProgramList mProgramList = new ProgramList(programs
				.toArray(new Program[programs.size()]),
				new ProgramPanelSettings(new PluginPictureSettings(0), false,
						0));
		// Mouse actions on list entries go to the plugin.
		mProgramList.addMouseListeners(plugin);

		JScrollPane scroll = new JScrollPane(mProgramList);
		content.add(scroll, BorderLayout.CENTER);

		JPanel buttonPn = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		content.add(buttonPn, BorderLayout.SOUTH);

		JButton closeButton = new JButton(Localizer
				.getLocalization("i18n_close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		buttonPn.add(closeButton);

		// Makes Enter close the dialog.
		getRootPane().setDefaultButton(closeButton);

		// Sizes the dialog to the list and button panel; it is not shown here, so the caller must
		// make it visible.
		pack();
	}

	public void close() {
		dispose();
	}
}
