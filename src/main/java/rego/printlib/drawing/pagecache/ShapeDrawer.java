package rego.printlib.drawing.pagecache;

import android.graphics.Color;
import android.graphics.Paint;

import rego.printlib.pagecache.BitmapPrinter;

/**
 * Draws lines and shapes in black on a drawn page, with one line width, line style and fill mode
 * for every page; page coordinates go through toBitmapX and toBitmapY.
 */
public final class ShapeDrawer {

	private static int lineWidth = 1;
	private static Paint.Style lineStyle = Paint.Style.STROKE;
	private static boolean fill = false;

	public static void setLineWidth(int width) {
		lineWidth = width;
	}

	public static void setLineStyle(Paint.Style style) {
		lineStyle = style;
	}

	public static void setFillMode(boolean fillShapes) {
		fill = fillShapes;
	}

	/** A line is drawn in the line style; a closed shape is filled in fill mode. */
	private static Paint paint(boolean shape) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(lineWidth);
		paint.setStyle(shape && fill ? Paint.Style.FILL : lineStyle);
		return paint;
	}

	public static void drawLine(BitmapPrinter printer, int x0, int y0, int x1, int y1) {
		printer.canvas.drawLine(printer.toBitmapX(x0), printer.toBitmapY(y0), printer.toBitmapX(x1), printer.toBitmapY(y1), paint(false));
	}

	public static void drawCircle(BitmapPrinter printer, int cenX, int cenY, int radius) {
		printer.canvas.drawCircle(printer.toBitmapX(cenX), printer.toBitmapY(cenY), printer.toBitmapX(radius), paint(true));
	}

	public static void drawRectangle(BitmapPrinter printer, int xs, int ys, int xe, int ye) {
		printer.canvas.drawRect(printer.toBitmapX(xs), printer.toBitmapY(ys), printer.toBitmapX(xe), printer.toBitmapY(ye), paint(true));
	}

	public static void drawOval(BitmapPrinter printer, int xs, int ys, int xe, int ye) {
		printer.canvas.drawOval(printer.toBitmapX(xs), printer.toBitmapY(ys), printer.toBitmapX(xe), printer.toBitmapY(ye), paint(true));
	}
}
