/*
 * Stand-in for TV-Browser: texts from the resource bundle named like a class.
 */
package util.ui;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Localizer {
	private static final Map<String, String> COMMON = new HashMap<String, String>();
	static {
		COMMON.put("i18n_close", "Close");
		COMMON.put("i18n_ok", "OK");
		COMMON.put("i18n_cancel", "Cancel");
	}

	private final ResourceBundle bundle;

	private Localizer(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/** The bundle of the class name (alvitia.AlviTia: alvitia/AlviTia.properties); a missing one gives the defaults. */
	public static Localizer getLocalizerFor(Class<?> clazz) {
		try {
			return new Localizer(ResourceBundle.getBundle(clazz.getName(), java.util.Locale.getDefault(),
					clazz.getClassLoader()));
		} catch (MissingResourceException e) {
			return new Localizer(null);
		}
	}

	/** The bundle's text, else the default; with args, {0} style placeholders are filled in. */
	public String msg(String key, String defaultMsg, Object... args) {
		String text = defaultMsg;
		if (bundle != null && bundle.containsKey(key)) {
			text = bundle.getString(key);
		}
		return args.length == 0 ? text : MessageFormat.format(text, args);
	}

	/** Common texts such as "i18n_close". */
	public static String getLocalization(String key) {
		String text = COMMON.get(key);
		return text == null ? key : text;
	}
}
