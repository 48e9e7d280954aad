package rego.printlib.settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the printer models' settings, shipped as resources beside this class and read through the
 * class loader. A key is "MODEL.name"; a model that has "MODEL.base" in the configuration takes
 * the keys it lacks from that model.
 */
public class PrinterSettings {

	private static final Map<SettingType, Properties> loaded = new EnumMap<SettingType, Properties>(SettingType.class);

	public SettingType type = SettingType.PT_CONFIG;

	/** The value of key for model, or null when neither the model nor its bases have it. */
	public String getValue(String model, String key) {
		String value = load(type).getProperty(model + "." + key);
		String base = load(SettingType.PT_CONFIG).getProperty(model + ".base");
		return (value == null && base != null) ? getValue(base, key) : value;
	}

	/** The models the configuration names, sorted. */
	public static ArrayList models() {
		ArrayList models = new ArrayList();
		for (String key : load(SettingType.PT_CONFIG).stringPropertyNames()) {
			String model = key.substring(0, key.lastIndexOf('.'));
			if (!models.contains(model)) models.add(model);
		}
		Collections.sort(models);
		return models;
	}

	private static synchronized Properties load(SettingType type) {
		Properties properties = loaded.get(type);
		if (properties == null) {
			properties = new Properties();
			try (InputStream in = PrinterSettings.class.getResourceAsStream(type.resource + ".properties")) {
				properties.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("settings " + type.resource + " not readable", e);
			}
			loaded.put(type, properties);
		}
		return properties;
	}
}
