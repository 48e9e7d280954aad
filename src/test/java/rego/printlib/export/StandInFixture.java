package rego.printlib.export;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import standin.StandInPrinter;

/** The stand-in printer, started once, and the library connected to it as an app connects. */
class StandInFixture {

	static StandInPrinter printer;

	final regoPrinter lib = new regoPrinter(RuntimeEnvironment.getApplication());

	StandInFixture() throws IOException {
		if (printer == null) {
			printer = new StandInPrinter(0);
			Thread thread = new Thread(printer);
			thread.setDaemon(true);
			thread.start();
		}
		printer.received.reset();
	}

	String address() {
		return "127.0.0.1:" + printer.port();
	}

	int connect(String model) {
		return lib.CON_ConnectDevices(model, address(), 0);
	}

	/** What the printer received since the last call, once nothing more arrives for 300 ms. */
	String received() throws InterruptedException {
		int size;
		do {
			size = printer.received.size();
			Thread.sleep(300);
		} while (size != printer.received.size());
		String text = new String(printer.received.toByteArray(), StandardCharsets.ISO_8859_1);
		printer.received.reset();
		return text;
	}
}
