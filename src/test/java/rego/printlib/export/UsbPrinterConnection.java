/*
 * Plays a USB printer under Robolectric. Each outgoing bulk transfer is appended to the static
 * sent buffer and its size recorded in largestTransfer. A transfer ending in the status query 10
 * 04 04 queues the reply 0x12 for the next incoming transfer.
 */
package rego.printlib.export;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** A USB device connection that plays the printer: it keeps what is sent and answers the status query. */
@Implements(UsbDeviceConnection.class)
public class UsbPrinterConnection extends ShadowUsbDeviceConnection {

	static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	static int largestTransfer;
	private static byte[] reply = new byte[0];

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			sent.write(buffer, 0, length);
			largestTransfer = Math.max(largestTransfer, length);
			// Only this transfer's last three bytes are checked, so a query split across two
			// transfers gets no reply.
			if (length >= 3 && Arrays.equals(Arrays.copyOfRange(buffer, length - 3, length), new byte[] {0x10, 0x04, 0x04})) {
				reply = new byte[] {0x12};
			}
			return length;
		}
		// An empty queue reads as -1, a failed transfer.
		if (reply.length == 0) return -1;
		int count = Math.min(length, reply.length);
		System.arraycopy(reply, 0, buffer, 0, count);
		// Bytes that don't fit stay queued: two queued bytes read with length 1 return one and
		// keep one.
		reply = Arrays.copyOfRange(reply, count, reply.length);
		return count;
	}
}
