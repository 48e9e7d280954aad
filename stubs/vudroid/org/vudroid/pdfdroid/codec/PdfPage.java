/*
 * Stand-in for the pdfdroid codec, which no registry serves: one page, rendered by Apache PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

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
	 * width by height bitmap on white.
	 */
	public Bitmap renderBitmap(int width, int height, RectF slice) throws IOException {
		float scaleX = width / (getWidth() * (slice.right - slice.left));
		float scaleY = height / (getHeight() * (slice.bottom - slice.top));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, width, height);
		graphics.translate(-slice.left * getWidth() * scaleX, -slice.top * getHeight() * scaleY);
		new PDFRenderer(document).renderPageToGraphics(index, graphics, scaleX, scaleY);
		graphics.dispose();
		return Bitmap.createBitmap(image.getRGB(0, 0, width, height, null, 0, width), width, height, Bitmap.Config.ARGB_8888);
	}

	public void recycle() {
	}
}
