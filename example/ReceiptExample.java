/*
 * The example: it plays the app's part, with Robolectric as its host. It creates regoPrinter with
 * the application Context, connects to the printer at -Dprinter=IP:PORT (the stand-in printer),
 * prints a short receipt and a drawn page, queries the status, closes, and prints each call's
 * return value. It is not part of the test run; the README gives the command.
 */
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rego.printlib.export.BarcodeType;
import rego.printlib.export.regoPrinter;

@RunWith(RobolectricTestRunner.class)
public class ReceiptExample {

	private static void show(String call, Object result) {
		System.out.println(call + " = " + result);
	}

	@Test
	public void printReceipt() {
		String address = System.getProperty("printer", "127.0.0.1:9100");
		regoPrinter printer = new regoPrinter(RuntimeEnvironment.getApplication());
		show("CON_GetSupportPrinters()", printer.CON_GetSupportPrinters());

		int id = printer.CON_ConnectDevices("RG-E80", address, 0);
		show("CON_ConnectDevices(RG-E80, " + address + ")", id);

		show("CON_PageStart(receipt)", printer.CON_PageStart(id, false, 576, 0));
		show("ASCII_CtrlAlignType(center)", printer.ASCII_CtrlAlignType(id, 1));
		show("ASCII_PrintString(Thank you)", printer.ASCII_PrintString(id, 0, 0, 0, 0, 0, "Thank you\r\n", "gb2312"));
		show("ASCII_Print1DBarcode(CODE128)", printer.ASCII_Print1DBarcode(id, BarcodeType.BT_CODE128.getValue(), 2, 2, 60, "12345"));
		show("ASCII_CtrlCutPaper", printer.ASCII_CtrlCutPaper(id, 66, 0));
		show("CON_PageEnd", printer.CON_PageEnd(id, 0));

		show("CON_PageStart(drawn page)", printer.CON_PageStart(id, true, 384, 96));
		show("DRAW_PrintRectangle", printer.DRAW_PrintRectangle(id, 4, 4, 380, 92));
		show("DRAW_PrintText", printer.DRAW_PrintText(id, 20, 30, "Drawn page", 0));
		show("CON_PageEnd", printer.CON_PageEnd(id, 0));

		show("CON_QueryStatus", printer.CON_QueryStatus(id));
		show("CON_CloseDevices", printer.CON_CloseDevices(id));
	}
}
