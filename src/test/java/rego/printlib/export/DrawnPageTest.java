package rego.printlib.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rego.printlib.pagecache.BitmapPrinter;

/** Jobs 14, 15 and 19: drawn pages in each graphic version, PDF pages and direct CPCL. */
@RunWith(RobolectricTestRunner.class)
public class DrawnPageTest {

	/** The dots of a graphic v1 stream (ESC * 33 bands, ESC J 24 for a blank band), as [row][column]. */
	private static boolean[][] decodeV1(String stream, int width, int height) {
		boolean[][] dots = new boolean[height + 23][width];
		int band = 0;
		for (int i = stream.indexOf("\u001B3\u0000") + 3; stream.charAt(i) != '\u001B' || stream.charAt(i + 1) != '2'; band++) {
			if (stream.startsWith("\u001BJ\u0018", i)) {
				i += 3;
				continue;
			}
			int columns = stream.charAt(i + 3) + 256 * stream.charAt(i + 4);
			for (int column = 0; column < columns; column++) {
				for (int row = 0; row < 24; row++) {
					dots[band * 24 + row][column] = (stream.charAt(i + 5 + column * 3 + row / 8) & (0x80 >> (row % 8))) != 0;
				}
			}
			i += 5 + columns * 3 + 1;
		}
		return dots;
	}

	/** A page of 48 by 48 dots, black in the 8 by 24 block at (8, 0), encoded in model's graphic version. */
	private static String blockPage(StandInFixture fixture, String model, int rotation) throws Exception {
		int id = fixture.connect(model);
		assertEquals(1, fixture.lib.CON_PageStart(id, true, 48, 48));
		fixture.lib.DRAW_SetRotate(id, rotation);
		fixture.lib.DRAW_SetFillMode(true);
		fixture.lib.DRAW_PrintRectangle(id, 8, 0, 16, 24);
		fixture.lib.DRAW_SetFillMode(false);
		assertEquals(1, fixture.lib.CON_PageEnd(id, 0));
		fixture.lib.CON_CloseDevices(id);
		return fixture.received();
	}

	@Test
	public void drawsEveryKindOfShapeIntoThePrintedPage() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-E80");
		Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF000000);
		File png = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertEquals(1, lib.CON_PageStart(id, true, 384, 480));
		assertEquals(1, lib.DRAW_SetLineWidth(3));
		assertEquals(1, lib.DRAW_SetLineStyle(Paint.Style.STROKE));
		assertEquals(1, lib.DRAW_PrintLine(id, 10, 10, 370, 10));
		assertEquals(1, lib.DRAW_PrintCircle(id, 50, 60, 30));
		assertEquals(1, lib.DRAW_PrintRectangle(id, 100, 30, 160, 90));
		assertEquals(1, lib.DRAW_SetFillMode(true));
		assertEquals(1, lib.DRAW_PrintOval(id, 180, 30, 260, 90));
		assertEquals(1, lib.DRAW_SetFillMode(false));
		assertEquals(1, lib.DRAW_SetFont(false, 1, false, Typeface.MONOSPACE, 24));
		assertEquals(1, lib.DRAW_PrintText(id, 10, 100, "Font one", 0));
		assertEquals(1, lib.DRAW_SetFont(true, 1, true, Typeface.SERIF, 32));
		assertEquals(1, lib.DRAW_PrintText(id, 200, 100, "Two", 0));
		assertEquals(1, lib.DRAW_PrintPicture(id, png.getPath(), 10, 150, 0, 0));
		try (FileInputStream in = new FileInputStream(png)) {
			assertEquals(1, lib.DRAW_PrintPicture(id, in, 40, 150, 40, 20));
		}
		assertEquals(1, lib.DRAW_PrintPicture(id, picture, 90, 150, 0, 0));
		assertEquals(1, lib.DRAW_Print1D2DBarcode(id, BarcodeType.BT_CODE128.getValue(), 10, 190, 200, 50, "12345"));
		assertEquals(1, lib.DRAW_Print1D2DBarcode(id, BarcodeType.BT_QRcode.getValue(), 250, 190, 100, 100, "hello", 90));
		assertEquals(0, lib.DRAW_Print1D2DBarcode(id, BarcodeType.BT_EAN13.getValue(), 10, 250, 100, 50, "not digits"));
		assertEquals(1, lib.DRAW_Table(id, 10, 300, 310, 360, 2, 2, new int[] {150, 150}, new int[] {30, 30}, 2));
		int[] size = {20, 20}, align = {0, 2}, border = {1, 1};
		assertEquals(1, lib.DRAW_TableRow(id, new boolean[] {true, false}, new String[] {"A", "B"}, size, align, border));
		assertEquals(1, lib.DRAW_TableRow(id, new boolean[] {false, false}, new String[] {"C", "D"}, size, align, border));
		assertEquals(0, lib.DRAW_TableRow(id, new boolean[] {false, false}, new String[] {"E", "F"}, size, align, border));
		assertEquals(1, lib.DRAW_CreateRotalBlock(id, 10, 380, 60, 40, 90));
		assertEquals(1, lib.CON_PageEnd(id, 0));

		boolean[][] dots = decodeV1(fixture.received(), 384, 480);
		assertTrue(dots[10][200] && dots[60][20] && dots[30][130] && dots[60][220]);	// line, circle, rectangle, oval
		assertFalse(dots[60][50] || dots[60][130]);	// the insides of the circle and the rectangle
		assertTrue(dots[160][20] && dots[160][50] && dots[160][100]);	// the three pictures
		assertTrue(dots[315][20] && !dots[315][200] && dots[300][200]);	// black cell, white cell, border
		for (int row = 400; row < 480; row++) {
			for (int column = 100; column < 384; column++) assertFalse(dots[row][column]);	// nothing drawn there
		}
		lib.CON_CloseDevices(id);
	}

	@Test
	public void encodesThePageInEachGraphicVersion() throws Exception {
		StandInFixture fixture = new StandInFixture();
		String blank = "\u0000\u0000\u0000".repeat(8), black = "\u00FF\u00FF\u00FF".repeat(8);
		// v1: 24-row bands, trailing blank columns trimmed, ESC J 24 for a blank band
		assertEquals("\u001BS\u001B3\u0000\u001B*\u0021\u0010\u0000" + blank + black + "\n\u001BJ\u0018\u001B2\u001Bd\u0002",
				blockPage(fixture, "RG-E80", 0));
		// turned by 90 degrees the block lies across the right half of rows 8 to 15
		assertEquals("\u001BS\u001B3\u0000\u001B*\u0021\u0030\u0000" + "\u0000\u0000\u0000".repeat(24)
				+ "\u0000\u00FF\u0000".repeat(24) + "\n\u001BJ\u0018\u001B2\u001Bd\u0002", blockPage(fixture, "RG-E80", 90));
		// rows of 6 bytes, black as 0 bits, for EPL's GW and TSPL's BITMAP
		String rows = ("\u00FF\u0000" + "\u00FF".repeat(4)).repeat(24) + "\u00FF".repeat(6 * 24);
		assertEquals("N\r\nGW0,0,6,48," + rows + "\r\nP1\r\n", blockPage(fixture, "EPL", 0));
		assertEquals("CLS\r\nBITMAP 0,0,6,48,1," + rows + "\r\nPRINT 1\r\n", blockPage(fixture, "TSPL", 0));
		assertEquals("EG 6 48 0 0 " + "00FF00000000".repeat(24) + "000000000000".repeat(24) + " \r\nFORM\r\nPRINT\r\n",
				blockPage(fixture, "RG-MLP80A", 0));

		// v2 (ESC * 1) and v6 (ESC K): 8-row bands, drawn on the page itself
		BitmapPrinter page = BitmapPrinter.obtain(48, 48, 1, 1);
		page.canvas.drawRect(8, 0, 16, 24, new Paint());
		String band8 = "\u0000".repeat(8) + "\u00FF".repeat(8) + "\n";
		assertEquals("\u001B3\u0000" + ("\u001B*\u0001\u0010\u0000" + band8).repeat(3) + "\u001BJ\u0008".repeat(3) + "\u001B2",
				new String(page.encodeThreshold(2), StandardCharsets.ISO_8859_1));
		assertEquals("\u001B1\u0000" + ("\u001BK\u0010\u0000" + band8).repeat(3) + "\u001BJ\u0008".repeat(3) + "\u001B1\u0006",
				new String(page.encodeThreshold(6), StandardCharsets.ISO_8859_1));
		// v5: every band of 24 rows, each row 6 bytes, a position between bands, then the eject and the trailer
		String star = new String(page.encodeThreshold(5), StandardCharsets.ISO_8859_1), band = "\u001B.\u0000\n\n\u0018\u0030\u0000";
		assertEquals(star.substring(0, 53) + band + ("\u0000\u00FF" + "\u0000".repeat(4)).repeat(24) + "\u001B(V\u0002\u0000\u0003\u0000\u001B$\u00D0\u0002"
				+ band + "\u0000".repeat(144) + "\u000C\u001B@\u001B\u001D\u001E\u0006\u0001\u0000\u001B\u001D\u001F", star);

		// a page scaled to a width that is no multiple of 8, and a turned page that is scaled
		page = BitmapPrinter.obtain(120, 24, 0.5f, 1);
		page.canvas.drawRect(0, 0, 8, 24, new Paint());
		assertEquals("BITMAP 0,0,8,24,1," + ("\u000F" + "\u00FF".repeat(7)).repeat(24) + "\r\n",
				new String(page.encodeThreshold(4), StandardCharsets.ISO_8859_1));
		page = BitmapPrinter.obtain(48, 24, 0.5f, 1);
		page.setRotation(PageRotation.PR_90);
		assertEquals("\u001B3\u0000\u001BJ\u0018\u001BJ\u0018\u001B2", new String(page.encodeThreshold(1), StandardCharsets.ISO_8859_1));
	}

	@Test
	public void dithersThePageAfterAPhotoThreshold() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-E80");
		Bitmap grey = Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888);
		grey.eraseColor(0xFF808080);
		int[] black = new int[2];
		for (int page = 0; page < 2; page++) {
			lib.CON_PageStart(id, true, 48, 24);
			if (page == 0) lib.DRAW_SetPhotoThreshold(id, 128);
			lib.DRAW_PrintPicture(id, grey, 0, 0, 0, 0);
			lib.CON_PageEnd(id, 0);
			boolean[][] dots = decodeV1(fixture.received(), 48, 24);
			for (int row = 0; row < 24; row++) {
				for (int column = 0; column < 48; column++) black[page] += dots[row][column] ? 1 : 0;
			}
		}
		assertTrue(black[0] > 48 * 24 / 3 && black[0] < 48 * 24 * 2 / 3);	// dithered: about half
		assertEquals(48 * 24, black[1]);	// the fixed cut prints mid grey black
		lib.CON_CloseDevices(id);
	}

	@Test
	public void printsPdfPagesWholeAndInSlices() throws Exception {
		File pdf = File.createTempFile("page", ".pdf");
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();	// 612 by 792 points
			document.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				content.addRect(100, 300, 400, 200);
				content.addRect(100, 0, 400, 5);
				content.fill();
			}
			document.save(pdf);
		}
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-E80");
		lib.CON_PageStart(id, true, 384, 496);
		assertEquals(1, lib.DRAW_PrintPDF(id, pdf.getPath(), new RectF(0, 0, 1, 1), 0, 384, 0));
		assertEquals(1, lib.CON_PageEnd(id, 0));
		boolean[][] dots = decodeV1(fixture.received(), 384, 496);
		assertTrue(dots[250][200]);
		assertFalse(dots[100][200] || dots[400][200] || dots[250][30] || dots[250][350]);
		lib.CON_CloseDevices(id);

		int wide = fixture.connect("EPT-561");
		lib.CON_PageStart(wide, true, 832, 24);
		assertEquals(1, lib.DRAW_PrintPDF(wide, pdf.getPath(), new RectF(0, 0, 1, 1), 0, 832, -1));
		assertEquals(1, lib.CON_PageEnd(wide, 0));
		String bands = fixture.received();
		// the first band's header: 396 blank rows above it in the first four slices, 136 blank dots
		// trimmed on the left, 544 dots wide; then with the short header 11 more bands of the
		// rectangle and, 1065 rows down, the band of the stripe that ends the page
		assertTrue(bands.startsWith("\u001B@\u001B(G\u0001\u0000\u0001"));
		assertEquals("\u008C\u0001\u001B$\u0088\u0000\u0000\u0000\u001B.\u0000\n\n\u0018\u0020\u0002", bands.substring(45, 61));
		assertEquals(13, bands.split("\u001B\\(V\u0002\u0000", -1).length - 1);
		assertTrue(bands.startsWith("\u0029\u0004", bands.lastIndexOf("\u001B(V\u0002\u0000") + 5));
		assertTrue(bands.endsWith("\u000C\u001BS\u001Bd\u0002"));
		lib.CON_PageStart(wide, true, 48, 24);
		assertEquals(1, lib.CON_PageEnd(wide, 0));	// a page that is not sliced
		lib.CON_CloseDevices(wide);
	}

	@Test
	public void printsADirectCpclPage() throws Exception {
		StandInFixture fixture = new StandInFixture();
		regoPrinter lib = fixture.lib;
		int id = fixture.connect("RG-MLP80A");
		assertEquals(1, lib.Driect_CPCLData(id, "! 0 200 200 1200 1\r\nPAGE-WIDTH 576\r\nLINE 10 10 300 10 2\r\n"
				+ "BOX 10 20 200 100 2\r\nB 128 1 1 50 20 120 12345\r\nB QR 300 150 M 2 U 6\r\nMA,hello\r\nENDQR\r\n"
				+ "SETBOLD 1\r\nTEXT 4 0 30 300 Hello\r\nFORM\r\nPRINT\r\n"));
		String page = fixture.received();
		assertTrue(page.startsWith("EG 72 1200 0 0 "));
		assertTrue(page.endsWith(" \r\nFORM\r\nPRINT\r\n"));
		String row10 = page.substring(15 + 10 * 144, 15 + 11 * 144);
		assertTrue(row10.startsWith("00") && row10.contains("FF"));	// the line from x 10 to 300
		assertEquals("0".repeat(144 * 14), page.substring(15 + 104 * 144, 15 + 118 * 144));	// nothing between the box and the barcode
		assertEquals("0".repeat(144 * 840), page.substring(15 + 360 * 144, 15 + 1200 * 144));	// nothing below
		lib.CON_CloseDevices(id);
	}
}
