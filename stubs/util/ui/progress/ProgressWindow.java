/*
 * Stand-in for TV-Browser: a small modal window showing the messages of work running on a worker thread.
 */
package util.ui.progress;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import devplugin.ProgressMonitor;
import util.ui.UiUtilities;

public class ProgressWindow implements ProgressMonitor {
	private final JDialog dialog;
	private final JLabel label = new JLabel("Please wait ...");
	private final JProgressBar bar = new JProgressBar();

	public ProgressWindow(Component parent) {
		dialog = new JDialog(UiUtilities.getBestDialogParent(parent), Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setUndecorated(true);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		bar.setIndeterminate(true);
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		panel.add(label, BorderLayout.CENTER);
		panel.add(bar, BorderLayout.SOUTH);
		dialog.setContentPane(panel);
		dialog.setSize(350, 70);
		dialog.setLocationRelativeTo(dialog.getOwner());
	}

	/** Shows the window and returns when progress.run(), started once the window is open, has finished. */
	public void run(final Progress progress) {
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				new Thread("Progress") {
					@Override
					public void run() {
						try {
							progress.run();
						} finally {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									dialog.dispose();
								}
							});
						}
					}
				}.start();
			}
		});
		dialog.setVisible(true);
	}

	public void setMessage(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				label.setText(msg);
			}
		});
	}

	public void setMaximum(final int max) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				bar.setIndeterminate(false);
				bar.setMaximum(max);
			}
		});
	}

	public void setValue(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				bar.setValue(value);
			}
		});
	}
}
