/*
 * Stand-in for TV-Browser: a list of programs showing the plug-in marking, with the plug-in's context menu.
 */
package util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import devplugin.ActionMenu;
import devplugin.Plugin;
import devplugin.Program;
import util.settings.ProgramPanelSettings;

public class ProgramList extends JList<Program> {
	private static final long serialVersionUID = 1L;
	/** Background of marked programs, by mark priority (MIN to MAX). */
	private static final Color[] MARK_COLORS = { new Color(255, 255, 225), new Color(255, 250, 190),
			new Color(255, 235, 160), new Color(255, 215, 130), new Color(255, 190, 110) };

	private Plugin plugin;

	/**
	 * This stub ignores the settings and draws each program as one line of text, whereas
	 * TV-Browser's ProgramList uses them to set how each program panel is drawn, such as whether
	 * pictures are shown.
	 */
	public ProgramList(Program[] programs, ProgramPanelSettings settings) {
		super(programs);
		setCellRenderer(new Renderer());
	}

	/** Right-click opens the plug-in's context menu; the list shows the plug-in's table icons. */
	public void addMouseListeners(Plugin plugin) {
		this.plugin = plugin;
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showContextMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showContextMenu(e);
			}
		});
	}

	private void showContextMenu(MouseEvent e) {
		int index = locationToIndex(e.getPoint());
		if (!e.isPopupTrigger() || index < 0 || !getCellBounds(index, index).contains(e.getPoint())) {
			return;
		}
		setSelectedIndex(index);
		ActionMenu menu = plugin.getContextMenuActions(getModel().getElementAt(index));
		if (menu == null) {
			return;
		}
		JPopupMenu popup = new JPopupMenu();
		addMenuItems(popup, menu.hasSubItems() ? menu.getSubItems() : new ActionMenu[] { menu });
		popup.show(this, e.getX(), e.getY());
	}

	/** Adds the items to the popup (also a JMenu's); items with sub items become submenus, nulls are skipped. */
	public static void addMenuItems(JPopupMenu popup, ActionMenu[] items) {
		for (ActionMenu item : items) {
			if (item == null) {
				continue;
			}
			if (item.hasSubItems()) {
				JMenu menu = new JMenu(item.getAction());
				addMenuItems(menu.getPopupMenu(), item.getSubItems());
				popup.add(menu);
			} else {
				popup.add(new JMenuItem(item.getAction()));
			}
		}
	}

	private class Renderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;
		private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE yyyy-MM-dd");

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Program program = (Program) value;
			int end = program.getStartTime() + program.getLength();
			String text = String.format("%s  %02d:%02d-%02d:%02d   %s   %s", dayFormat.format(program.getDate()
					.getCalendar().getTime()), program.getHours(), program.getMinutes(), end / 60 % 24, end % 60,
					program.getChannel().getName(), program.getTitle());
			if (program.getShortInfo() != null && program.getShortInfo().length() > 0) {
				text += " - " + program.getShortInfo();
			}
			super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);

			List<Icon> icons = new ArrayList<Icon>();
			int priority = Program.NO_MARK_PRIORITY;
			for (Plugin marker : program.getMarkerArr()) {
				priority = Math.max(priority, marker.getMarkPriorityForProgram(program));
				addIcons(icons, marker.getMarkIconsForProgram(program));
			}
			if (plugin != null) {
				addIcons(icons, plugin.getProgramTableIcons(program));
			}
			setIcon(icons.isEmpty() ? null : new IconRow(icons));
			setHorizontalTextPosition(LEADING);
			if (!isSelected && priority >= Program.MIN_MARK_PRIORITY) {
				setBackground(MARK_COLORS[Math.min(priority, MARK_COLORS.length - 1)]);
			}
			return this;
		}

		private void addIcons(List<Icon> icons, Icon[] more) {
			if (more != null) {
				icons.addAll(Arrays.asList(more));
				icons.removeIf(icon -> icon == null);
			}
		}
	}

	/** Several icons side by side. */
	private static class IconRow implements Icon {
		private final List<Icon> icons;

		IconRow(List<Icon> icons) {
			this.icons = icons;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			for (Icon icon : icons) {
				icon.paintIcon(c, g, x, y + (getIconHeight() - icon.getIconHeight()) / 2);
				x += icon.getIconWidth() + 2;
			}
		}

		public int getIconWidth() {
			int width = 0;
			for (Icon icon : icons) {
				width += icon.getIconWidth() + 2;
			}
			return width;
		}

		public int getIconHeight() {
			int height = 0;
			for (Icon icon : icons) {
				height = Math.max(height, icon.getIconHeight());
			}
			return height;
		}
	}
}
