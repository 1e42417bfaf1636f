/*
 * Stand-in for TV-Browser: work that a ProgressWindow runs.
 */
package util.ui.progress;

public interface Progress {
	void run();
}
