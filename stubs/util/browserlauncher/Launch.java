/*
 * Stand-in for TV-Browser: opens a URL in the desktop browser.
 */
package util.browserlauncher;

import java.awt.Desktop;
import java.net.URI;

import org.apache.log4j.Logger;

public class Launch {
	private static final Logger logger = Logger.getLogger(Launch.class);

	/** Logs the URL and hands it to the desktop browser where there is one. */
	public static void openURL(String url) {
		logger.info("Open URL: " + url);
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			}
		} catch (Exception e) {
			logger.warn("Could not open " + url, e);
		}
	}
}
