package rego.printlib.drawing.pagecache;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import rego.printlib.pagecache.BitmapPrinter;

/**
 * Draws text in black on a drawn page with the font that setFont set for every page.
 */
public final class FontDrawer {

	private static boolean bold = false;
	private static float scaleX = 1;
	private static boolean italic = false;
	private static Typeface typeface = Typeface.DEFAULT;
	private static int size = 24;

	/**
	 * Bold is always taken; a scale or size of 0 and a null typeface keep what is set, and the
	 * italic flag is taken with a typeface.
	 */
	public static void setFont(boolean isBold, float fontScaleX, boolean isItalic, Typeface face, int fontSize) {
		bold = isBold;
		if (fontScaleX != 0) scaleX = fontScaleX;
		if (face != null) {
			typeface = face;
			italic = isItalic;
		}
		if (fontSize != 0) size = fontSize;
	}

	/**
	 * Draws each line of text with its top at y, the next line font size plus escapement lower.
	 */
	public static void printText(BitmapPrinter printer, int x, int y, String text, int escapement) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTypeface(Typeface.create(typeface, (bold ? Typeface.BOLD : Typeface.NORMAL) | (italic ? Typeface.ITALIC : Typeface.NORMAL)));
		paint.setFakeBoldText(bold);
		paint.setTextScaleX(scaleX);
		paint.setTextSize(size);
		float top = y;
		for (String line : text.split("\n")) {
			printer.canvas.drawText(line, printer.toBitmapX(x), printer.toBitmapY(top) - paint.ascent(), paint);
			top += size + escapement;
		}
	}
}
