/*
 * Stand-in for the pdfdroid codec, which no registry serves: one page, rendered by Apache PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfPage {

	private final PDDocument document;
	private final int index;
	private final PDRectangle box;

	PdfPage(PDDocument document, int index) {
		this.document = document;
		this.index = index;
		this.box = document.getPage(index).getCropBox();
	}

	/** Width in points. */
	public float getWidth() {
		return box.getWidth();
	}

	/** Height in points. */
	public float getHeight() {
		return box.getHeight();
	}

	/**
	 * Renders the part of the page that slice gives, as fractions of its width and height, into a
	 * width by height bitmap, at the scale that fits the slice's width; what the page lacks is white.
	 */
	public Bitmap renderBitmap(int width, int height, RectF slice) throws IOException {
		BufferedImage page = new PDFRenderer(document).renderImage(index, width / (getWidth() * (slice.right - slice.left)));
		int x = (int) (slice.left * page.getWidth());
		int y = (int) (slice.top * page.getHeight());
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, 0xFFFFFFFF);
		page.getRGB(x, y, Math.min(width, page.getWidth() - x), Math.min(height, page.getHeight() - y), pixels, 0, width);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	public void recycle() {
	}
}
