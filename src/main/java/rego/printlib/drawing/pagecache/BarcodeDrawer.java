package rego.printlib.drawing.pagecache;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.Collections;

import rego.printlib.export.BarcodeType;
import rego.printlib.export.CellAlign;
import rego.printlib.export.CellBorder;
import rego.printlib.pagecache.BitmapPrinter;

/**
 * Draws 1D and 2D barcodes, encoded by ZXing, and tables on a drawn page.
 */
public final class BarcodeDrawer {

	/** ZXing's format for each BarcodeType, in the order of its constants. */
	private static final BarcodeFormat[] FORMATS = {
			BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
			BarcodeFormat.CODE_39, BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.CODE_93,
			BarcodeFormat.CODE_128, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX
	};

	// the table that drawTable laid out, and the next row that drawTableRow draws
	private static int tableX, tableY, tableLineWidth, nextRow, nextRowY;
	private static int[] laneWidths, rowHeights;

	/**
	 * Draws code as a barcode of type, width Xe and height Ye, its top left corner at (Xs, Ys),
	 * turned by Angle degrees about that corner. False when code can't be encoded as that type.
	 */
	public static boolean printBarcode(BitmapPrinter printer, BarcodeType type, String code, int Xs, int Ys, int Xe, int Ye, int Angle) {
		int width = printer.toBitmapX(Xe);
		int height = printer.toBitmapY(Ye);
		BitMatrix matrix;
		try {
			matrix = new MultiFormatWriter().encode(code, FORMATS[type.ordinal()], width, height,
					Collections.singletonMap(EncodeHintType.MARGIN, 0));
		} catch (Exception e) {
			return false;
		}
		int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap barcode = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		printer.canvas.save();
		printer.canvas.rotate(Angle, printer.toBitmapX(Xs), printer.toBitmapY(Ys));
		printer.canvas.drawBitmap(barcode, null, new Rect(printer.toBitmapX(Xs), printer.toBitmapY(Ys),
				printer.toBitmapX(Xs) + width, printer.toBitmapY(Ys) + height), null);
		printer.canvas.restore();
		return true;
	}

	/**
	 * Keeps the layout of a table: its corner, the width of each column and the height of each
	 * row. The rows are drawn by drawTableRow, one a call. False when the sizes don't fit the counts.
	 */
	public static boolean drawTable(int Xs, int Ys, int column, int row, int[] laneWidth, int[] rowHeight, int Xe, int Ye, int lineWidth) {
		if (laneWidth.length < column || rowHeight.length < row) return false;
		tableX = Xs;
		tableY = Ys;
		laneWidths = Arrays.copyOf(laneWidth, column);
		rowHeights = Arrays.copyOf(rowHeight, row);
		tableLineWidth = lineWidth;
		nextRow = 0;
		nextRowY = Ys;
		return true;
	}

	/**
	 * Draws the next row of the table: each cell black with white text or white with black text,
	 * its text in its size and alignment, centred in height, and its border. False when there is
	 * no row left.
	 */
	public static boolean drawTableRow(BitmapPrinter printer, boolean[] isBlack, String[] strContent, int[] sizeContent, CellAlign[] alignContent, CellBorder[] lineStyle) {
		if (rowHeights == null || nextRow >= rowHeights.length) return false;
		int height = rowHeights[nextRow];
		Paint paint = new Paint();
		int x = tableX;
		for (int i = 0; i < laneWidths.length; i++) {
			Rect cell = new Rect(printer.toBitmapX(x), printer.toBitmapY(nextRowY), printer.toBitmapX(x + laneWidths[i]), printer.toBitmapY(nextRowY + height));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(isBlack[i] ? Color.BLACK : Color.WHITE);
			printer.canvas.drawRect(cell, paint);
			if (lineStyle[i] == CellBorder.CB_SOLID) {
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(tableLineWidth);
				printer.canvas.drawRect(cell, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(isBlack[i] ? Color.WHITE : Color.BLACK);
			paint.setTextSize(sizeContent[i]);
			paint.setTextAlign(alignContent[i] == CellAlign.CA_CENTER ? Paint.Align.CENTER
					: alignContent[i] == CellAlign.CA_RIGHT ? Paint.Align.RIGHT : Paint.Align.LEFT);
			float textX = alignContent[i] == CellAlign.CA_CENTER ? cell.exactCenterX()
					: alignContent[i] == CellAlign.CA_RIGHT ? cell.right - tableLineWidth : cell.left + tableLineWidth;
			printer.canvas.drawText(strContent[i], textX, cell.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
			x += laneWidths[i];
		}
		nextRowY += height;
		nextRow++;
		return true;
	}
}
