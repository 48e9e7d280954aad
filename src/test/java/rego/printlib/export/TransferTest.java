package rego.printlib.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rego.printlib.protocol.PacketCodec;

/** Jobs 7, 16 and 17: verification on connect, the RG-DT1 and RG-DT2 transfers, values and raw queries. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	@Test
	public void refusesAPrinterThatFailsVerification() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter.verify = false;
		assertEquals(0, fixture.connect("MPT-II"));
		assertTrue(fixture.received().startsWith("\u001F\u000C\u001D\u002F\u003E"));
		assertEquals(0, fixture.lib.CON_ConnectDevices("MPT-III", fixture.address() + ";00112233", 0));
		assertEquals("\u001B\u0040\u001D\u0080\u0001", fixture.received());
		assertEquals(0, fixture.lib.CON_ConnectDevices("RG-POS88V", fixture.address() + ";00112233", 0));
		assertEquals("\u001B\u0076", fixture.received());
		assertEquals(0, fixture.connect("RG-POS88V"));
		assertEquals(0, fixture.connect("MPT-III"));
		assertEquals("", fixture.received());
		assertEquals(false, regoPrinter.verify);
	}

	@Test
	public void sendsPagesInBothTransferModesAndAgain() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-E80");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 50; i++) text.append("line ").append(i).append('\n');

		lib.CON_PageStart(id, false, 576, 0);
		lib.ASCII_PrintString(id, 0, 0, 0, 0, 0, text.toString(), "gb2312");
		assertEquals(1, lib.CON_PageEnd(id, 1));
		String pages = fixture.received();
		// start, then two pages of 300 and 92 bytes, each with its header and the end page command
		assertTrue(pages.startsWith("\u001F\u0000\u0014\u0000\u001F\u0000\u0011\u002C\u0001\u0001\u0000\u001BS"));
		assertTrue(pages.contains("\u001F\u0000\u0015\u0002\u001F\u0000\u0011\\\u0000\u0002\u0000"));
		assertTrue(pages.endsWith(text.substring(text.length() - 20) + "\u001F\u0000\u0015\u0002"));
		assertEquals(1, lib.CON_PageSend(id));
		assertEquals(pages, fixture.received());

		lib.CON_PageStart(id, false, 576, 0);
		lib.ASCII_PrintString(id, 0, 0, 0, 0, 0, "RG-DT2", "gb2312");
		assertEquals(1, lib.CON_PageEnd(id, 2));
		String packets = fixture.received();
		assertTrue(packets.startsWith("\u005A\u00A5\u0025\u0025\u0057\u0050\u0053\u001A\u0001\u000B"));
		assertTrue(packets.endsWith("\u005A\u00A5\u0025\u0025\u0057\u0050\u0053\u001A\u0020\u0008\u0000\u0000\u0001\u0000\u0084\u0004\u001BSRG-DT2"));
		assertEquals(1, lib.CON_PageSend(id));
		lib.CON_CloseDevices(id);
	}

	@Test
	public void readsValuesAndRawReplies() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-E80");
		assertEquals(3, lib.CON_QueryStatus2(id, 2));
		assertEquals(300, lib.CON_QueryStatus2(id, 3));
		assertEquals(100000, lib.CON_QueryStatus2(id, 4));
		assertTrue(fixture.received().contains("\u001D\u0084\u0006\u0000\u0001\u0086\u00A0"));
		assertEquals(4, lib.CON_QueryStatus2(id + 100, 2));

		byte[] reply = new byte[1];
		assertEquals(1, lib.CON_QueryStatusTest(id, new byte[] {0x10, 0x04, 0x04}, reply, 1000));
		assertEquals(0x12, reply[0]);
		// two replies for one byte of room: the second waits for the next read
		assertEquals(1, lib.CON_QueryStatusTest(id, new byte[] {0x10, 0x04, 0x04, 0x10, 0x04, 0x04}, reply, 1000));
		assertEquals(0x12, reply[0]);
		lib.CON_CloseDevices(id);
	}

	@Test
	public void readsRgDt2FramesOfAnyLength() {
		byte[] payload = new byte[300];
		Arrays.fill(payload, (byte) 7);
		byte[] frame = Arrays.copyOf(PacketCodec.buildPacket((byte) 1, 300, 0, payload), 400);
		assertArrayEquals(payload, PacketCodec.parsePacket(frame, 316));
		assertNull(PacketCodec.parsePacket(frame, 200));	// the rest hasn't arrived
	}
}
