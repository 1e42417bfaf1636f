/*
 * Stand-in for TV-Browser: the host start. Reads the sample listing, loads alvitia.AlviTia and shows the
 * programs with the plug-in's marking, context menu, main menu, filters and settings dialog.
 */
package tvbrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

import devplugin.ActionMenu;
import devplugin.Channel;
import devplugin.Date;
import devplugin.Plugin;
import devplugin.PluginManager;
import devplugin.PluginsProgramFilter;
import devplugin.Program;
import devplugin.SettingsTab;
import sample.SampleListing;
import tvbrowser.core.Settings;
import util.exc.ErrorHandler;
import util.program.ProgramUtilities;
import util.settings.PluginPictureSettings;
import util.settings.ProgramPanelSettings;
import util.ui.Localizer;
import util.ui.ProgramList;
import util.ui.UiUtilities;

public class TVBrowser {
	private static final Color[] CHANNEL_COLORS = { Color.RED, Color.GREEN.darker(), Color.BLUE, Color.ORANGE };

	private static Plugin plugin;
	private static Program[] programs;
	private static ProgramList list;

	public static void main(String[] args) throws Exception {
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			BasicConfigurator.configure();
		}
		loadListing();
		EventQueue.invokeAndWait(() -> {
			try {
				start();
			} catch (Exception e) {
				throw new IllegalStateException("Start failed", e);
			}
		});
	}

	/** Reads the sample listing and sets up the plug-in manager with its channels and programs. */
	public static void loadListing() throws IOException {
		SampleListing listing = new SampleListing();
		final List<Channel> channels = new ArrayList<Channel>();
		for (SampleListing.SampleChannel c : listing.channels) {
			channels.add(new Channel(c.id, c.name, square(CHANNEL_COLORS[channels.size() % CHANNEL_COLORS.length])));
		}
		List<Program> all = new ArrayList<Program>();
		for (SampleListing.SampleProgram p : listing.programs) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(p.start);
			all.add(new Program(channels.get(listing.channels.indexOf(p.channel)), new Date(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)), cal.get(Calendar.HOUR_OF_DAY) * 60
					+ cal.get(Calendar.MINUTE), p.length, p.title, p.subtitle));
		}
		all.sort(Comparator.comparingInt((Program p) -> channels.indexOf(p.getChannel()))
				.thenComparing(ProgramUtilities.getProgramComparator()));
		programs = all.toArray(new Program[0]);

		Plugin.setPluginManager(new PluginManager(channels.toArray(new Channel[0]), all) {
			@Override
			public void showSettings(Plugin p) {
				TVBrowser.showSettings(p);
			}
		});
	}

	private static void start() throws Exception {
		final JFrame frame = new JFrame("TV-Browser (stand-in)");
		JOptionPane.setRootFrame(frame);

		plugin = (Plugin) Class.forName("alvitia.AlviTia").getDeclaredConstructor().newInstance();
		Properties settings = new Properties();
		File file = settingsFile(plugin);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			}
		}
		plugin.loadSettings(settings);
		plugin.onActivation();

		list = new ProgramList(programs, new ProgramPanelSettings(new PluginPictureSettings(0), false, 0));
		list.addMouseListeners(plugin);
		frame.add(new JScrollPane(list));
		frame.setJMenuBar(createMenuBar());
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		Settings.layoutWindow(TVBrowser.class.getName(), frame, new Dimension(900, 600));
		frame.setVisible(true);
		plugin.handleTvBrowserStartFinished();
	}

	private static JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(e -> exit());
		file.add(exit);
		bar.add(file);

		ActionMenu main = plugin.getButtonAction();
		if (main != null) {
			JMenu menu = new JMenu(main.getTitle());
			menu.setIcon((Icon) main.getAction().getValue(Action.SMALL_ICON));
			ProgramList.addMenuItems(menu.getPopupMenu(), main.hasSubItems() ? main.getSubItems()
					: new ActionMenu[] { main });
			bar.add(menu);
		}

		JMenu filterMenu = new JMenu("Filter");
		ButtonGroup group = new ButtonGroup();
		addFilterItem(filterMenu, group, "All programs", null).setSelected(true);
		PluginsProgramFilter[] filters = plugin.getAvailableFilter();
		if (filters != null) {
			for (PluginsProgramFilter filter : filters) {
				addFilterItem(filterMenu, group, filter.getName(), filter);
			}
		}
		bar.add(filterMenu);
		return bar;
	}

	/** A radio item that shows the programs the filter accepts (all for null). */
	private static JMenuItem addFilterItem(JMenu menu, ButtonGroup group, String name,
			final PluginsProgramFilter filter) {
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(name);
		item.addActionListener(e -> {
			List<Program> shown = new ArrayList<Program>();
			for (Program program : programs) {
				if (filter == null || filter.accept(program)) {
					shown.add(program);
				}
			}
			list.setListData(shown.toArray(new Program[0]));
		});
		group.add(item);
		menu.add(item);
		return item;
	}

	/** Modal dialog with the settings tab; OK saves and stores the plug-in's settings. */
	private static void showSettings(final Plugin p) {
		final SettingsTab tab = p.getSettingsTab();
		if (tab == null) {
			return;
		}
		final JDialog dialog = new JDialog(UiUtilities.getBestDialogParent(KeyboardFocusManager
				.getCurrentKeyboardFocusManager().getActiveWindow()), "Settings: " + tab.getTitle());
		dialog.setModal(true);
		JButton ok = new JButton(Localizer.getLocalization("i18n_ok"));
		ok.addActionListener(e -> {
			tab.saveSettings();
			storeSettings(p);
			dialog.dispose();
		});
		JButton cancel = new JButton(Localizer.getLocalization("i18n_cancel"));
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(ok);
		buttons.add(cancel);
		dialog.add(tab.createSettingsPanel(), BorderLayout.CENTER);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		Settings.layoutWindow(SettingsTab.class.getName(), dialog, null);
		dialog.setVisible(true);
	}

	private static File settingsFile(Plugin p) {
		return new File(Plugin.getPluginManager().getTvBrowserSettings().getTvBrowserUserHome(), p.getClass()
				.getName() + ".properties");
	}

	private static void storeSettings(Plugin p) {
		Properties settings = p.storeSettings();
		if (settings == null) {
			return;
		}
		File file = settingsFile(p);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			settings.store(out, null);
		} catch (IOException e) {
			ErrorHandler.handle("Could not store the settings in " + file, e);
		}
	}

	private static void exit() {
		storeSettings(plugin);
		plugin.onDeactivation();
		System.exit(0);
	}

	/** A small channel icon. */
	private static ImageIcon square(Color color) {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 16, 16);
		g.dispose();
		return new ImageIcon(image);
	}
}
