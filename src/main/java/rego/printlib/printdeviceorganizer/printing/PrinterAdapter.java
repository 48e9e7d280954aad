package rego.printlib.printdeviceorganizer.printing;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import rego.printlib.pagecache.BitmapPrinter;
import rego.printlib.settings.PrinterSettings;

/**
 * Keeps the connected printers: connect gives each a positive id that the later calls pass.
 */
public class PrinterAdapter {

	/** The app's Context, set by regoPrinter; the USB transport asks it for the USB manager. */
	public static Context AppContext;

	public static ArrayList supportedPrinters = PrinterSettings.models();

	private final HashMap<Integer, PrinterController> controllers = new HashMap<Integer, PrinterController>();
	private int lastId = 0;

	/** A positive id, or 0 for a model the configuration lacks or a failed connection. */
	public int connect(String model, String address) {
		if (!supportedPrinters.contains(model)) return 0;
		PrinterController controller = new PrinterController(model);
		if (controller.connect(address) != 1) return 0;
		controllers.put(++lastId, controller);
		return lastId;
	}

	/** The controller's disconnect result, 0 for an unknown id. */
	public int disconnect(int id) {
		PrinterController controller = controllers.remove(id);
		return controller == null ? 0 : controller.disconnect();
	}

	public PrinterController getController(int id) {
		return controllers.get(id);
	}

	/** The page of the controller's current drawn label, or null. */
	public BitmapPrinter getPrinter(int id) {
		PrinterController controller = controllers.get(id);
		return controller == null ? null : controller.page;
	}
}
