/*
 * Stand-in printer: a small TCP printer on 127.0.0.1 that stands in for a real one. It logs every
 * byte it receives, as hex and as text, and answers the queries the library sends: status, process
 * id, the MODE values, the three verification requests (with random bytes: it holds no key, so
 * verification refuses it), and the RG-DT1 and RG-DT2 transfer protocols. Everything else it only
 * logs. Run: java stubs/printer/standin/StandInPrinter.java PORT
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;

public class StandInPrinter implements Runnable {

	/** Its settings, read by the MODE queries 2, 3 and 4: a digit string, a 2- and a 4-byte value. */
	static final byte[] SETTINGS = "00000116003\0".getBytes();
	static final byte[] WORD = {0x01, 0x2C};
	static final byte[] DWORD = {0x00, 0x01, (byte) 0x86, (byte) 0xA0};
	/** 2000, an empty buffer, low byte first: RG-DT1's ready count and room for the next page. */
	static final int[] FREE = {0xD0, 0x07};
	static final int[] PACKET = {0x5A, 0xA5, 0x25, 0x25, 0x57, 0x50, 0x53, 0x1A};

	private final ServerSocket server;
	private final SecureRandom random = new SecureRandom();
	/** Every byte received, on any connection. */
	public final ByteArrayOutputStream received = new ByteArrayOutputStream();

	public StandInPrinter(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int port() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		StandInPrinter printer = new StandInPrinter(Integer.parseInt(args[0]));
		System.out.println("stand-in printer listening on 127.0.0.1:" + printer.port());
		printer.run();
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			}
		} catch (IOException e) {
			System.out.println("stand-in printer stopped: " + e.getMessage());
		}
	}

	private void serve(Socket socket) {
		int[] skip = {0, 0};	// payload bytes still to pass through, and the frame mode to answer after them
		byte[] pending = new byte[0];
		byte[] chunk = new byte[4096];
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			int n;
			while ((n = in.read(chunk)) > 0) {
				log(chunk, n);
				received.write(chunk, 0, n);
				pending = Arrays.copyOf(pending, pending.length + n);
				System.arraycopy(chunk, 0, pending, pending.length - n, n);
				int pos = 0;
				while (pos < pending.length) {
					if (skip[0] > 0) {
						int k = Math.min(skip[0], pending.length - pos);
						pos += k;
						if ((skip[0] -= k) == 0 && skip[1] == 32) out.write(frame(32, 3));	// payload done
						continue;
					}
					int used = answer(pending, pos, out, skip);
					if (used == 0) break;	// a query not complete yet
					pos += used;
				}
				pending = Arrays.copyOfRange(pending, pos, pending.length);
			}
		} catch (IOException e) {
			System.out.println("connection closed: " + e.getMessage());
		}
	}

	private static void log(byte[] bytes, int length) {
		for (int line = 0; line < length; line += 16) {
			StringBuilder hex = new StringBuilder("< ");
			StringBuilder text = new StringBuilder();
			for (int i = line; i < Math.min(line + 16, length); i++) {
				hex.append(String.format("%02X ", bytes[i]));
				text.append(bytes[i] >= 32 && bytes[i] < 127 ? (char) bytes[i] : '.');
			}
			System.out.println(String.format("%-51s", hex) + "| " + text);
		}
	}

	/** 1 when b holds prefix and total bytes at pos, -1 when it holds a part of them, else 0. */
	private static int has(byte[] b, int pos, int total, int... prefix) {
		for (int i = 0; i < prefix.length; i++) {
			if (pos + i >= b.length) return -1;
			if ((b[pos + i] & 0xFF) != prefix[i]) return 0;
		}
		return pos + total <= b.length ? 1 : -1;
	}

	/** Answers a query at pos; the bytes it used, 1 for a byte that starts none, 0 to wait for more. */
	private int answer(byte[] b, int pos, OutputStream out, int[] skip) throws IOException {
		int r;
		if ((r = has(b, pos, 3, 0x10, 0x04, 0x04)) != 0) return reply(r, 3, out, new byte[] {0x12});
		if ((r = has(b, pos, 11, 0x1D, 0x28, 0x48, 0x06, 0x00, 0x30, 0x30)) != 0) {	// process id
			return reply(r, 11, out, new byte[] {0x37, 0x22, b[pos + 7], b[pos + 8], b[pos + 9], b[pos + 10], 0x00});
		}
		if ((r = has(b, pos, 10, 0x1D, 0x1A, 0x1B, 0x1C, 0x1D, 'M', 'O', 'D', 'E')) != 0) {
			return reply(r, 10, out, r > 0 && b[pos + 9] == 0 ? Arrays.copyOfRange(b, pos, pos + 10) : new byte[0]);
		}
		if ((r = has(b, pos, 3, 0x1D, 0x84)) != 0) {
			if (r < 0) return 0;
			switch (b[pos + 2]) {
				case 2: return reply(r, 3, out, SETTINGS);
				case 3: return reply(r, 3, out, WORD);
				case 4: return reply(r, 3, out, DWORD);
				case 6: return reply(has(b, pos, 7), 7, out, new byte[0]);
				default: return 1;
			}
		}
		// verification v2, v4, v3: replies of the lengths read, from no key
		if ((r = has(b, pos, 13, 0x1F, 0x0C, 0x1D, 0x2F, 0x3E)) != 0) return reply(r, 13, out, randomBytes(8));
		if ((r = has(b, pos, 5, 0x1B, 0x40, 0x1D, 0x80, 0x01)) != 0) return reply(r, 5, out, randomBytes(17));
		if ((r = has(b, pos, 2, 0x1B, 0x76)) != 0) return reply(r, 2, out, randomBytes(48));
		// RG-DT1: start, status, change to page mode, end of a pending page, page header, end page
		if ((r = has(b, pos, 4, 0x1F, 0x00, 0x14, 0x00)) != 0) return reply(r, 4, out, dt1());
		if ((r = has(b, pos, 4, 0x1F, 0x00, 0x14, 0x01)) != 0) return reply(r, 4, out, dt1(FREE[0], FREE[1]));
		if ((r = has(b, pos, 4, 0x1F, 0x00, 0x14, 0x02)) != 0) return reply(r, 4, out, new byte[0]);
		if ((r = has(b, pos, 5, 0x1F, 0x00, 0x13)) != 0) return reply(r, 5, out, dt1());
		if ((r = has(b, pos, 4, 0x1F, 0x00, 0x15, 0x02)) != 0) return reply(r, 4, out, dt1(1, FREE[0], FREE[1]));
		if ((r = has(b, pos, 7, 0x1F, 0x00, 0x11)) != 0) {
			if (r > 0) skip[0] = (b[pos + 3] & 0xFF) + ((b[pos + 4] & 0xFF) << 8);
			skip[1] = 0;
			return reply(r, 7, out, new byte[0]);
		}
		// RG-DT2: PacketCodec frames
		if ((r = has(b, pos, 16, PACKET)) != 0) {
			if (r < 0) return 0;
			int mode = b[pos + 8] & 0xFF;
			int length = (b[pos + 9] & 0xFF) + ((b[pos + 10] & 0xFF) << 8) + ((b[pos + 11] & 0xFF) << 16);
			if (mode == 32) {	// the payload follows on its own
				skip[0] = length;
				skip[1] = 32;
				return 16;
			}
			return reply(has(b, pos, 16 + length), 16 + length, out, frame(mode, 0));	// ready
		}
		return 1;
	}

	private static int reply(int has, int used, OutputStream out, byte[] answer) throws IOException {
		if (has < 0) return 0;
		out.write(answer);
		out.flush();
		return used;
	}

	private byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	/** A 66-byte RG-DT1 reply: 15, 1, then the values. */
	private static byte[] dt1(int... values) {
		byte[] reply = new byte[66];
		reply[0] = 15;
		reply[1] = 1;
		for (int i = 0; i < values.length; i++) reply[2 + i] = (byte) values[i];
		return reply;
	}

	/** An RG-DT2 frame of mode with a one-byte payload: the header, length, flag, checksum. */
	private static byte[] frame(int mode, int payload) {
		byte[] frame = new byte[17];
		for (int i = 0; i < 8; i++) frame[i] = (byte) PACKET[i];
		frame[8] = (byte) mode;
		frame[9] = 1;
		frame[16] = (byte) payload;
		int sum = payload;
		for (int i = 0; i < 14; i++) sum += frame[i] & 0xFF;
		frame[14] = (byte) sum;
		frame[15] = (byte) (sum >> 8);
		return frame;
	}
}
