package rego.printlib.command;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import rego.printlib.settings.PrinterSettings;
import rego.printlib.settings.SettingType;

/**
 * Turns a model's template for a command name into bytes. A template is literal text (control
 * bytes included) with slots: [n] parameter n as one byte, [*] every parameter as one byte each,
 * {n} parameter n as text, {$} the data as text; text goes out in the given charset.
 */
public class CommandBuilder {

	private final PrinterSettings settings = new PrinterSettings();

	public CommandBuilder() {
		settings.type = SettingType.PT_COMMAND;
	}

	/** Null when the model has no template for name, or the template asks for a parameter not given. */
	public byte[] build(String model, String name, Integer[] params, String data, String charset) {
		return fill(settings.getValue(model, name), params, data, charset);
	}

	/** The list items are the parameters, and the last item is also the data. */
	public byte[] buildFromList(String model, String name, ArrayList list, String charset) {
		Object[] items = list.toArray();
		return fill(settings.getValue(model, name), items, items.length == 0 ? null : (String) items[items.length - 1], charset);
	}

	private static byte[] fill(String template, Object[] params, String data, String charset) {
		if (template == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < template.length(); i++) {
				char c = template.charAt(i);
				int end = template.indexOf(c == '[' ? ']' : '}', i);
				if ((c != '[' && c != '{') || end < 0) {
					out.write(c);
					continue;
				}
				String slot = template.substring(i + 1, end);
				i = end;
				if (slot.equals("*")) {
					for (Object param : params) out.write(toInt(param));
					continue;
				}
				Object value = slot.equals("$") ? data : params[Integer.parseInt(slot)];
				if (value == null) return null;
				if (c == '[') {
					out.write(toInt(value));
				} else {
					out.write(charset == null ? value.toString().getBytes() : value.toString().getBytes(charset));
				}
			}
		} catch (Exception e) {	// no parameters, too few, or one that is not a number
			return null;
		}
		return out.toByteArray();
	}

	private static int toInt(Object param) {
		return (param instanceof Integer) ? (Integer) param : Integer.parseInt(param.toString().trim());
	}
}
