/*
 * Stand-in for TV-Browser: a window the Escape key closes.
 */
package util.ui;

import javax.swing.JRootPane;

public interface WindowClosingIf {
	void close();

	JRootPane getRootPane();
}
