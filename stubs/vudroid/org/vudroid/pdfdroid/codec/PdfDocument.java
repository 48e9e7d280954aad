/*
 * Stand-in for the pdfdroid codec, which no registry serves: a PDF file opened by Apache PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {

	private final PDDocument document;

	PdfDocument(String path) throws IOException {
		document = Loader.loadPDF(new File(path));
	}

	public PdfPage getPage(int index) {
		return new PdfPage(document, index);
	}

	public void recycle() {
		try {
			document.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
