/*
 * Saves a backend recording to a local file while showing its progress in a non-modal dialog. When
 * the window opens, a separate thread connects the given wrapper and appends chunks read at
 * increasing offsets to the file. After each chunk it posts the progress to the Swing thread.
 * Cancel and the close box only set a flag, which the loop checks between chunks. However the copy
 * ends, the wrapper is disconnected and the dialog is disposed on the Swing thread.
 */
package alvitia;

import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import alvitia.backend.BackendWrapper;

import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.utils.EncodingUtils;

import util.exc.ErrorHandler;
import util.ui.Localizer;

/**
 * Copies a recording's file from the backend into a local file, showing the progress. Not modal;
 * the copy starts when the dialog is shown and the dialog closes when it ends.
 */
public class DownloadStatusDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Localizer localizer = Localizer
			.getLocalizerFor(AlviTia.class);

	/**
	 * 64 * 1024 = 65536 bytes per read: a 262144-byte file takes four reads, plus one empty read
	 * that ends the loop.
	 */
	private static final int CHUNK_SIZE = 64 * 1024;

	/** An unconnected wrapper of its own; connected for the copy, disconnected after it */
	private BackendWrapper backend;
	private IProgramInfo recording;
	private File targetFile;

	private JProgressBar progressBar;
	private JButton cancelButton;

	/**
	 * Volatile, because it is set on the Swing thread and read by the copy thread.
	 */
	private volatile boolean cancelled = false;

	public DownloadStatusDialog(Window parent, BackendWrapper backend,
			IProgramInfo recording, File targetFile) {
		super(parent);
		setTitle(localizer.msg("downloadDialog.title", "Save Recording"));
		this.backend = backend;
		this.recording = recording;
		this.targetFile = targetFile;
		createGUI();
		pack();
	}

	private void createGUI() {
		// The close box only cancels; the window disappears when the copy thread disposes it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Starting on windowOpened means the copy never begins before the dialog is
				// visible, and the copy's own thread keeps the Swing thread free.
				new Thread("DownloadStatusDialog") {
					@Override
					public void run() {
						download();
					}
				}.start();
			}

			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});

		JPanel content = (JPanel) getContentPane();
		content.setLayout(new BorderLayout(0, 5));
		content.setBorder(Borders.DIALOG_BORDER);

		content.add(new JLabel(localizer.msg("downloadDialog.text", "Saving {0} to {1}",
				recording.getFullTitle(), targetFile.getName())), BorderLayout.NORTH);

		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		content.add(progressBar, BorderLayout.CENTER);

		JPanel buttonPn = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		cancelButton = new JButton(localizer.msg("downloadDialog.cancel", "Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancel();
			}
		});
		buttonPn.add(cancelButton);
		content.add(buttonPn, BorderLayout.SOUTH);
	}

	/**
	 * Stops the copy after the current chunk; the copy then removes the partial file and closes
	 * the dialog.
	 */
	private void cancel() {
		cancelled = true;
		cancelButton.setEnabled(false);
	}

	/**
	 * Copies the file in chunks (own thread). Only a complete copy is kept.
	 */
	private void download() {
		boolean done = false;
		try {
			backend.connect(false);
			// When the size is unknown, total is 0; the bar then keeps its value and shows only
			// the bytes copied.
			long total = recording.getFileSize() == null ? 0 : recording.getFileSize();
			OutputStream out = new FileOutputStream(targetFile);
			try {
				long offset = 0;
				while (!cancelled) {
					byte[] chunk = backend.readRecordingFile(recording, offset, CHUNK_SIZE);
					// Only an empty or null chunk ends the copy as complete; cancelling or an
					// exception leaves done false, and the file is then deleted.
					if (chunk == null || chunk.length == 0) {
						done = true;
						break;
					}
					out.write(chunk);
					offset += chunk.length;
					showProgress(offset, total);
				}
			} finally {
				out.close();
				if (!done) {
					targetFile.delete();
				}
			}
		} catch (Exception e) {
			// The error is reported, and the finally block below still disconnects and closes the
			// dialog.
			ErrorHandler.handle(localizer.msg("downloadDialog.error", "Unable to save the recording.")
					+ "\n" + ActionUtil.buildExceptionString(e), e);
		} finally {
			backend.disconnect();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dispose();
				}
			});
		}
	}

	private void showProgress(final long offset, final long total) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (total > 0) {
					// Multiplying before dividing keeps the percentage exact: 65536 of 262144
					// bytes gives 6553600 / 262144 = 25. Math.min caps the value at 100 if more
					// bytes arrive than the reported size.
					progressBar.setValue((int) Math.min(100, offset * 100 / total));
				}
				progressBar.setString(EncodingUtils.getFormattedFileSize(offset)
						+ " / " + EncodingUtils.getFormattedFileSize(total));
			}
		});
	}
}
