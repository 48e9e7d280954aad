package rego.printlib.settings;

/**
 * The kind of setting PrinterSettings reads: a model's configuration or its command templates.
 * Each kind is one resource, rego/printlib/settings/NAME.properties.
 */
public enum SettingType {
	PT_CONFIG("config"), PT_COMMAND("command");

	final String resource;

	SettingType(String resource) {
		this.resource = resource;
	}
}
