/*
 * Stand-in for TV-Browser: dialog helpers.
 */
package util.ui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class UiUtilities {
	/** The component's window, else the host's main window (JOptionPane's root frame). */
	public static Window getBestDialogParent(Component component) {
		if (component instanceof Window) {
			return (Window) component;
		}
		Window window = component == null ? null : SwingUtilities.getWindowAncestor(component);
		return window != null ? window : JOptionPane.getRootFrame();
	}

	/** Escape calls close(). */
	public static void registerForClosing(final WindowClosingIf window) {
		window.getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				window.close();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
}
