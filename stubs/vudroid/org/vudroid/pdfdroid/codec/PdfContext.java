/*
 * Stand-in for the pdfdroid codec, which no registry serves: it opens PDF files with Apache PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import java.io.IOException;

public class PdfContext {

	public PdfDocument openDocument(String path) throws IOException {
		return new PdfDocument(path);
	}

	public void recycle() {
	}
}
