/*
 * Stand-in for TV-Browser: the host settings plug-ins read.
 */
package devplugin;

import java.io.File;

public class TvBrowserSettings {
	/** System property tvbrowser.home, else &lt;user.home&gt;/.tvbrowser-standin. */
	public String getTvBrowserUserHome() {
		return System.getProperty("tvbrowser.home",
				new File(System.getProperty("user.home"), ".tvbrowser-standin").getPath());
	}
}
