package rego.printlib.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Jobs 2, 4, 5 and 6: paired devices, Bluetooth, USB and serial; each carries a receipt and a status reply. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	private static final String RECEIPT = "0123456789abcdef".repeat(150);

	private final Application app = RuntimeEnvironment.getApplication();
	private final regoPrinter lib = new regoPrinter(app);

	/**
	 * Plays the printer on a stream pair: keeps what arrives, answers the status query with status
	 * and the value query 1D 84 03 with 300 in two parts, 1.5 s apart.
	 */
	private static ByteArrayOutputStream playPrinter(InputStream in, OutputStream out, int status) {
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		Thread thread = new Thread(() -> {
			try {
				for (int b; (b = in.available() == 0 ? -2 : in.read()) != -1; ) {	// looks every 10 ms
					if (b == -2) {
						Thread.sleep(10);
						continue;
					}
					received.write(b);
					if (received.toString(StandardCharsets.ISO_8859_1).endsWith("\u0010\u0004\u0004")) {
						out.write(status);
						out.flush();
					}
					if (received.toString(StandardCharsets.ISO_8859_1).endsWith("\u001D\u0084\u0003")) {
						out.write(1);
						out.flush();
						Thread.sleep(1500);
						out.write(0x2C);
						out.flush();
					}
				}
			} catch (Exception e) {
				// the connection closed
			}
		});
		thread.setDaemon(true);
		thread.start();
		return received;
	}

	/** Prints the receipt on id, checks that it arrived in full and that the status reply comes back. */
	private void printReceipt(int id, ByteArrayOutputStream received) throws Exception {
		assertTrue(id > 0);
		lib.CON_PageStart(id, false, 576, 0);
		lib.ASCII_PrintString(id, 0, 0, 0, 0, 0, RECEIPT, "gb2312");
		assertEquals(1, lib.CON_PageEnd(id, 0));
		for (int i = 0; i < 50 && received.size() < RECEIPT.length() + 2; i++) Thread.sleep(100);
		assertEquals("\u001BS" + RECEIPT, received.toString(StandardCharsets.ISO_8859_1));
		assertEquals(0, lib.CON_QueryStatus(id));
		assertEquals(1, lib.CON_CloseDevices(id));
	}

	@Test
	public void listsPairedDevicesAndPrintsOverBluetooth() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(device).setName("Printer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		assertEquals(Collections.singletonList("Printer,00:11:22:AA:BB:CC;"), lib.CON_GetWirelessDevices(0));

		int id = lib.CON_ConnectDevices("RG-E80", "00:11:22:AA:BB:CC", 0);
		android.bluetooth.BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		printReceipt(id, playPrinter(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), 0x12));

		ShadowBluetoothDevice.reset();
		id = lib.CON_ConnectDevices("RG-E80", "Printer", 0);
		assertTrue(id > 0);
		socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		playPrinter(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), 'r');
		assertEquals(3, lib.CON_QueryStatus(id));	// paper out
		assertEquals(300, lib.CON_QueryStatus2(id, 3));	// a reply that comes in parts is read whole
		byte[] reply = new byte[2];
		assertEquals(2, lib.CON_QueryStatusTest(id, new byte[] {0x1D, (byte) 0x84, 0x03}, reply, 1000));
		assertEquals(300, (reply[0] << 8) + (reply[1] & 0xFF));
		lib.CON_CloseDevices(id);
		assertEquals(0, lib.CON_ConnectDevices("RG-E80", "Nobody", 0));
	}

	private static UsbDevice usbDevice(int vendorId, int productId) {
		UsbInterface iface = new UsbInterface(0, 0, "printer", 7, 1, 2);
		iface.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
		UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
		configuration.setInterfaces(new UsbInterface[] {iface});
		return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "rego", "printer", "1.0",
				new UsbConfiguration[] {configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
	}

	@Test
	public void printsOverUsbInSmallTransfers() throws Exception {
		UsbManager manager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(usbDevice(0x1234, 0x5678), true);
		assertEquals(0, lib.CON_ConnectDevices("RG-E80", "usb", 0));
		UsbDevice printer = usbDevice(0x0483, 0x5720);
		shadowOf(manager).addOrUpdateUsbDevice(printer, false);
		assertEquals(0, lib.CON_ConnectDevices("RG-E80", "usb", 0));

		shadowOf(manager).addOrUpdateUsbDevice(printer, true);
		UsbPrinterConnection.sent.reset();
		printReceipt(lib.CON_ConnectDevices("RG-E80", "usb", 0), UsbPrinterConnection.sent);
		assertEquals(50, UsbPrinterConnection.largestTransfer);
	}

	@Test
	public void printsOverASerialLine() throws Exception {
		Process socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0", "pty,raw,echo=0").redirectErrorStream(true).start();
		try {
			BufferedReader log = new BufferedReader(new InputStreamReader(socat.getInputStream()));
			String[] ptys = new String[2];
			for (int found = 0; found < 2; ) {
				String line = log.readLine();
				if (line.contains("PTY is ")) ptys[found++] = line.substring(line.indexOf("PTY is ") + 7);
			}
			ByteArrayOutputStream received = playPrinter(new FileInputStream(ptys[1]), new FileOutputStream(ptys[1]), 0x12);
			printReceipt(lib.CON_ConnectDevices("RG-E80", ptys[0] + ":9600", 0), received);
			assertEquals(0, lib.CON_ConnectDevices("RG-E80", ptys[0] + ":12345", 0));
		} finally {
			socat.destroy();
		}
	}
}
