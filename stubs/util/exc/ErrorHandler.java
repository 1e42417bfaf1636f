/*
 * Stand-in for TV-Browser: logs an error and shows it to the user.
 */
package util.exc;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ErrorHandler {
	private static final Logger logger = Logger.getLogger(ErrorHandler.class);

	public static void handle(final String msg, Throwable throwable) {
		logger.error(msg, throwable);
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		Runnable show = new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			SwingUtilities.invokeLater(show);
		}
	}
}
