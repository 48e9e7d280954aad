package rego.printlib.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9 to 13 and 18: barcodes, ESC/POS page mode, CPCL, EPL and TSPL labels, raw output. */
@RunWith(RobolectricTestRunner.class)
public class LabelTest {

	private static ArrayList<String> list(String... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	@Test
	public void printsReceiptBarcodes() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-E80");
		lib.CON_PageStart(id, false, 576, 0);
		assertEquals(1, lib.ASCII_Print1DBarcode(id, 73, 2, 3, 80, "ABC"));
		assertEquals(1, lib.ASCII_Print1DBarcode(id, 67, 2, 3, 80, 0, "123456789012"));
		assertEquals(1, lib.ASCII_Print2DBarcode(id, BarcodeType.BT_QRcode.getValue(), "hello", 4, 1, 0));
		assertEquals(1, lib.ASCII_Print2DBarcode(id, BarcodeType.BT_PDF417.getValue(), list("0", "2", "3", "2", "0", "hi"), "gb2312"));
		lib.CON_PageEnd(id, 0);
		assertEquals("\u001BS\u001DhP\u001Dw\u0002\u001DkI\u0005{BABC"
				+ "\u001Dh\u0002\u001Dw\u0000\u001DkP\u0043123456789012"
				+ "\u001DZ\u0002\u001BZ\u0000\u0001\u0004\u0005\u0000hello"
				+ "\u001DZ\u0000\u001BZ\u0003\u0002\u0000\u0002\u0000hi", fixture.received());
		lib.CON_CloseDevices(id);
	}

	@Test
	public void printsAnEscPosPageModeLabel() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-E80");
		lib.CON_PageStart(id, false, 576, 0);
		assertEquals(1, lib.ASCII2_PageStart(id, 400, 300, 8, 0));
		assertEquals(1, lib.ASCII2_AbsolutePosition(id, 300, 20));
		assertEquals(1, lib.ASCII2_RelativePosition(id, 10, 0));
		assertEquals(1, lib.ASCII_FloatPosition(id, 40, 1));
		assertEquals(1, lib.ASCII_PrintString(id, list("Label"), "gb2312"));
		assertEquals(1, lib.ASCII_Print1DBarcode(id, list("80", "3", "2", "73", "4", "{B12"), "gb2312"));
		assertEquals(1, lib.ASCII2_PrintLine(id, 1, 2, 3, 4, 1));
		assertEquals(1, lib.ASCII_PrintLine(id, list("1", "40", "0", "41", "0")));
		assertEquals(1, lib.ASCII_PrintRectangle(id, list("1", "2", "30", "40", "1")));
		assertEquals(1, lib.ASCII2_CtrlLabelPage(id));
		lib.CON_PageEnd(id, 0);
		assertEquals("\u001BS\u001BL\u001BW\u0008\u0000\u0000\u0000\u0090\u0001\u002C\u0001"
				+ "\u001B$\u002C\u0001\u001D$\u0014\u0000\u001B\\\n\u0000\u001D\\\u0000\u0000\u001B$\u0040\u0001\u001D$\u0008\u0000"
				+ "Label\u001DhP\u001Dw\u0002\u001DkI\u0004{B12"
				+ "\u001DQ\u0001\u0002\u0003\u0004\u0001\u001DQ\u0001\u0040\u0001\u0000\u0000\u0048\u0001\u0000\u0000"
				+ "\u001DR\u0001\u0002\u001E\u0028\u0001\u000C", fixture.received());
		lib.CON_CloseDevices(id);
	}

	@Test
	public void printsCpclLabels() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-MLP80A");
		assertEquals(1, lib.CPCL_PageStart(id, 0, 0, 576, 400));
		assertEquals(1, lib.CPCL_PreFeed(id, 2));
		assertEquals(1, lib.CPCL_PostFeed(id, 3));
		assertEquals(1, lib.CPCL_UnderLine(id, 1));
		assertEquals(1, lib.CPCL_SetBold(id, true));
		assertEquals(1, lib.CPCL_InverseText(id, false));
		assertEquals(1, lib.CPCL_FontSpace(id, 2));
		assertEquals(1, lib.CPCL_AlignType(id, 1));
		assertEquals(1, lib.CPCL_PrintString(id, 10, 20, 1, 1, 0, 0, "Hi", "gb2312"));
		assertEquals(1, lib.CPCL_Print1DBarcode(id, 73, 10, 60, 1, 2, 50, "123", "gb2312"));
		assertEquals(1, lib.CPCL_Print2DBarcode(id, BarcodeType.BT_QRcode.getValue(), 0, 10, 120, 2, 6, "qr", "gb2312"));
		assertEquals(1, lib.CPCL_PrintLine(id, 0, 0, 100, 0, 2));
		assertEquals(1, lib.CPCL_PrintRectangle(id, 0, 0, 100, 50, 1));
		lib.CON_PageEnd(id, 0);
		assertEquals("! 0 200 200 400 1\r\nPAGE-WIDTH 576\r\nPREFEED 2\r\nPOSTFEED 3\r\nUNDERLINE 1\r\nSETBOLD 1\r\n"
				+ "INVERSE 0\r\nSETSP 2\r\nCENTER\r\nTEXT 4 0 10 20 Hi\r\nBARCODE 128 1 2 50 10 60 123\r\n"
				+ "BARCODE QR 10 120 M 2 U 6\r\nMA,qr\r\nENDQR\r\nLINE 0 0 100 0 2\r\nBOX 0 0 100 50 1\r\nFORM\r\nPRINT\r\n",
				fixture.received());

		assertEquals(1, lib.LCON_PageStart(id, false, 0, 0, 576, 200));
		assertEquals(1, lib.LASCII_PreFeed(id, 1));
		assertEquals(1, lib.LASCII_PostFeed(id, 1));
		assertEquals(1, lib.LASCII_UnderLine(id, 0));
		assertEquals(1, lib.LASCII_SetBold(id, 1));
		assertEquals(1, lib.LASCII_InverseText(id, 1));
		assertEquals(1, lib.LASCII_RowSpace(id, 3));
		assertEquals(1, lib.LASCII_CtrlAlignType(id, 2));
		lib.CON_PageEnd(id, 0);
		assertEquals("! 0 200 200 200 1\r\nPAGE-WIDTH 576\r\nPREFEED 1\r\nPOSTFEED 1\r\nUNDERLINE 0\r\nSETBOLD 1\r\n"
				+ "INVERSE 1\r\nSETSP 3\r\nRIGHT\r\nFORM\r\nPRINT\r\n", fixture.received());
		lib.CON_CloseDevices(id);
	}

	@Test
	public void printsEplAndTsplLabels() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int epl = fixture.connect("EPL");
		lib.CON_PageStart(epl, false, 800, 400);
		assertEquals(1, lib.EPL_PrintString(epl, 10, 20, 1, 2, 3, false, 0, "Hi", "gb2312"));
		assertEquals(1, lib.EPL_Print1DBarcode(epl, 73, 10, 60, 2, 1, 0, 50, true, "123", "gb2312"));
		assertEquals(1, lib.EPL_Print2DBarcode(epl, BarcodeType.BT_QRcode.getValue(), 10, 100, 3, 0, 2, "qr", "gb2312"));
		assertEquals(1, lib.EPL_PrintLine(epl, 0, 0, 300, 2));
		lib.CON_PageEnd(epl, 0);
		assertEquals("N\r\nq800\r\nQ400,24\r\nA10,20,0,3,1,2,N,\"Hi\"\r\nB10,60,0,1,1,2,50,B,\"123\"\r\n"
				+ "b10,100,Q,s2,\"qr\"\r\nLO0,0,300,2\r\nP1\r\n", fixture.received());

		int tspl = fixture.connect("TSPL");
		lib.CON_PageStart(tspl, false, 100, 60);
		assertEquals(1, lib.CON_SetSpeed(tspl, 4));
		assertEquals(1, lib.CON_SetDensity(tspl, 8));
		assertEquals(1, lib.CON_SetPrintDirection(tspl, 1));
		assertEquals(1, lib.TSPL_PrintString(tspl, 10, 20, 1, 1, 0, false, 9, "Hi", "gb2312"));
		assertEquals(1, lib.TSPL_Print1DBarcode(tspl, 69, 10, 60, 1, 2, 50, 4, 0, "123", "gb2312"));
		assertEquals(1, lib.TSPL_Print2DBarcode(tspl, BarcodeType.BT_DATAMATIC.getValue(), 10, 100, 0, "dm", "gb2312"));
		assertEquals(1, lib.TSPL_PrintLine(tspl, 0, 0, 300, 2));
		assertEquals(1, lib.TSPL_PrintRectangle(tspl, 0, 0, 300, 200, 2));
		lib.CON_PageEnd(tspl, 0);
		assertEquals("SIZE 100 mm,60 mm\r\nCLS\r\nSPEED 4\r\nDENSITY 8\r\nDIRECTION 1\r\nTEXT 10,20,\"TST24.BF2\",0,1,1,\"Hi\"\r\n"
				+ "BARCODE 10,60,\"39\",50,1,0,2,4,\"123\"\r\nDMATRIX 10,100,400,400,\"dm\"\r\nBAR 0,0,300,2\r\n"
				+ "BOX 0,0,300,200,2\r\nPRINT 1\r\n", fixture.received());

		// a call in a language the model lacks sends nothing
		assertEquals(0, lib.CPCL_PrintLine(tspl, 0, 0, 1, 1, 1));
		assertEquals(0, lib.ASCII_CtrlCashDraw(tspl));
		lib.CON_CloseDevices(epl);
		lib.CON_CloseDevices(tspl);
	}

	@Test
	public void sendsRawBytesAndTheBuzzer() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-E80");
		assertEquals(3, lib.ASCII_PrintBuffer(id, "abc".getBytes(), 3));
		assertEquals(3, lib.CON_SetBuzzer(id, true));
		assertEquals("abc\u001B)\u0001", fixture.received());
		lib.CON_CloseDevices(id);
	}
}
