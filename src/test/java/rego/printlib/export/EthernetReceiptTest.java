package rego.printlib.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 3, 8 and 17's status calls, over Ethernet to the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class EthernetReceiptTest {

	@Test
	public void catalogueListsTheConfiguredModels() throws Exception {
		regoPrinter lib = new StandInFixture().lib;
		assertTrue(lib.CON_GetSupportPrinters().containsAll(Arrays.asList("RG-E80", "RG-MLP80A", "EPL", "TSPL")));
	}

	@Test
	public void connectsByAddressOrByIpAndPortAndRefusesAnUnknownModel() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int first = fixture.connect("RG-E80");
		int second = lib.CON_ConnectDevices2("RG-E80", "127.0.0.1", "" + StandInFixture.printer.port(), 0);
		assertTrue(first > 0 && second > first);
		assertEquals(0, fixture.connect("NO-SUCH-MODEL"));
		assertEquals(0, lib.CON_ConnectDevices("RG-E80", "127.0.0.1:1", 0));
		assertEquals(1, lib.CON_CloseDevices(first));
		assertEquals(1, lib.CON_CloseDevices(second));
		assertEquals(0, lib.CON_CloseDevices(first));
		assertEquals(0, lib.CON_PageStart(first, false, 576, 0));
	}

	@Test
	public void failsQuietlyOnABadPortAndStopsReadingWhenThePrinterCloses() throws Exception {
		regoPrinter lib = new StandInFixture().lib;
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] uncaught = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
		assertEquals(0, lib.CON_ConnectDevices2("RG-E80", "127.0.0.1", "port", 0));
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertEquals(null, uncaught[0]);

		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		try (ServerSocket server = new ServerSocket(0)) {
			int id = lib.CON_ConnectDevices("RG-E80", "127.0.0.1:" + server.getLocalPort(), 0);
			server.accept().close();
			Thread.sleep(500);
			for (Thread thread : Thread.getAllStackTraces().keySet()) {	// its reader has ended
				assertTrue(before.contains(thread) || !thread.getClass().getSimpleName().equals("SocketIoThread"));
			}
			lib.CON_CloseDevices(id);
		}
	}

	@Test
	public void printsAReceipt() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-E80");
		assertEquals(1, lib.CON_PageStart(id, false, 576, 0));
		assertEquals(1, lib.ASCII_CtrlReset(id));
		assertEquals(1, lib.ASCII_CtrlAlignType(id, 1));
		assertEquals(1, lib.ASCII_CtrlSetFont(id, 0, 1, 1));
		assertEquals(1, lib.ASCII_SetBold(id, true));
		assertEquals(1, lib.ASCII_PrintString(id, 0, 0, 0, 0, 0, "Total", "gb2312"));
		assertEquals(1, lib.ASCII_CtrlPrintCRLF(id, 1));
		assertEquals(1, lib.ASCII_PrintTabString(id, new byte[] {8, 20}, new ArrayList<>(Arrays.asList("A", "B", "C")), "gb2312"));
		assertEquals(1, lib.ASCII_CtrlCutPaper(id, 66, 3));
		assertEquals(1, lib.ASCII_CtrlCashDraw(id));
		assertEquals(1, lib.ASCII_CtrlSetLineSpace(id, 30));
		assertEquals(1, lib.ASCII_CtrlFeedLines(id, 2));
		assertEquals(1, lib.ASCII_CtrlPrintPosition(id, 300, 0));
		assertEquals(1, lib.ASCII_CtrlOppositeColor(id, true));
		assertEquals(1, lib.ASCII_CtrlBlackMark(id));
		assertEquals(1, lib.ASCII_PrintFlashPic(id, 1));
		assertEquals(1, lib.CON_SetSpeed(id, 3));
		assertEquals(1, lib.CON_PageEnd(id, 0));
		assertEquals("\u001BS\u001B@\u001Ba\u0001\u001BM\u0000\u001D!\u0011\u001BG\u0001Total\r\n"
				+ "\u001BD\u0008\u0014\u0000A\tB\tC\u001DVB\u0003\u001Bp\u0000FF\u001B3\u001E\u001Bd\u0002\u001DL\u002C\u0001"
				+ "\u001DW\u0000\u0000\u001DB\u0001\u001D\u000C\u001Cp\u0001\u0000\u001D(K\u0002\u00002\u0003", fixture.received());
	}

	@Test
	public void queriesStatusAndProcessId() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-E80");
		assertEquals(0, lib.CON_QueryStatus(id));
		assertEquals(2, lib.CON_QueryPrintStatus(id, 3000, false));
		assertEquals(4, lib.CON_QueryStatus(id + 100));
		lib.CON_CloseDevices(id);
	}
}
