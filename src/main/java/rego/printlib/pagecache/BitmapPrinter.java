/*
 * Renders a PDF page, or a series of horizontal slices of it, into a bitmap through the pdfdroid
 * codec. It turns that bitmap into a one-bit-per-pixel grid, either by a plain threshold or by
 * error diffusion, and encodes the grid as one of several printer byte streams chosen by an
 * integer code. One shared instance comes from obtain, which rounds the size up to a multiple of
 * 24 and whitens the canvas; rotation, threshold and page loading are then set before an encode
 * method runs. encodeDithered and encodeThreshold first build transformedBitmap through
 * applyTransform, while encodeEscPosStrips reads bitmap directly, re-renders the page slice by
 * slice from the state loadPdfPage stored, and sends each 24-row band to a Connection as soon as
 * it is complete.
 */
package rego.printlib.pagecache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.util.codec.HexCodec;

import java.util.ArrayList;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

import rego.printlib.export.PageRotation;
import rego.printlib.printdeviceorganizer.interacion.Connection;
import rego.printlib.protocol.SimpleSendJob;

public final class BitmapPrinter {
	
	/**
	 * The one shared printer; obtain replaces it only when the rounded width or height differs
	 * from the current one, or its bitmap was released.
	 */
	private static BitmapPrinter instance;
	
	/**
	 * Drawing surface, later replaced by the page image that loadPdfPage or renderPage renders;
	 * encodeEscPosStrips recycles it and sets it to null when it finishes.
	 */
	public Bitmap bitmap;
	public Bitmap cacheBitmap;
	public Bitmap spareBitmap;
	
	/**
	 * Bound to the bitmap made by the constructor, not to a bitmap that loadPdfPage or renderPage
	 * assigns later.
	 */
	public Canvas canvas;
	public Path path;
	
	/**
	 * Null after every obtain; setRotation fills it and applyTransform passes it to createBitmap,
	 * so setRotation has to follow obtain to have any effect.
	 */
	private Matrix rotationMatrix;
	/**
	 * Width and height already rounded up to multiples of 24; obtain compares against these to
	 * decide whether to reuse the instance.
	 */
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	/**
	 * Divisors in toBitmapX and toBitmapY and multipliers in applyTransform; they are set only in
	 * the constructor.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	/**
	 * Gray level at or below which a pixel prints black in encodeEscPosStrips and encodeDithered;
	 * encodeThreshold uses its own fixed cut of 195 instead.
	 */
	private int threshold = 128;
	
	private String pdfPath;
	/**
	 * Crop window as fractions of the page, 0 to 1 on both axes; loadPdfPage replaces it with the
	 * caller's RectF, so the slice stepping in encodeEscPosStrips changes the caller's rectangle
	 * as well.
	 */
	private RectF cropRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
	private int pageIndex;
	private int targetWidth;
	/**
	 * Bottom edge the caller first asked for; slicing continues while the moving top edge stays
	 * below it.
	 */
	private float bottomLimit;
	/**
	 * Set by loadPdfPage only on its slicing path; while it is false the band loop in
	 * encodeEscPosStrips does not run at all.
	 */
	private boolean hasSlices = false;
	
	/**
	 * Rotated and scaled copy built by applyTransform; the dithering pass writes the diffused
	 * error straight into its pixels.
	 */
	private Bitmap transformedBitmap;
	
	public static BitmapPrinter obtain(int width, int height, float scaleX,
			float scaleY) {

		// Rounds up to a multiple of 24 so that 24-row bands divide the page evenly: 100 becomes
		// (123 / 24) * 24 = 120, while 96 stays 96.
		width = (width + 23) / 24 * 24;
		height = (height + 23) / 24 * 24;

		// When the instance is reused, the scale factors passed here are ignored and the ones
		// given at construction stay in force.
		if (instance == null || instance.bitmap == null || instance.bitmapWidth != width
				|| instance.bitmapHeight != height) {
			instance = new BitmapPrinter(width, height, scaleX, scaleY);
		}

		// Every obtain whitens the reused bitmap, so drawing left from the previous job does not
		// carry over.
		instance.canvas.drawRGB(255, 255, 255);

		instance.clearPage(instance.bitmapWidth, instance.bitmapHeight);
		// Clears any rotation from the previous job, so setRotation must be called again for each
		// job.
		instance.rotationMatrix = null;

		return instance;
	}

	private BitmapPrinter(int width, int height, float scaleX, float scaleY) {

		this.bitmapWidth = width;
		this.bitmapHeight = height;
		this.scaleX = scaleX;
		this.scaleY = scaleY;

		// The canvas draws into this bitmap, which starts at the rounded size.
		this.bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight,
				Bitmap.Config.ARGB_4444);
		this.canvas = new Canvas(this.bitmap);
		this.path = new Path();

	}

	/**
	 * Maps a coordinate to bitmap pixels by dividing by the scale and truncating toward zero; with
	 * scaleX 2, an x of 101 gives 50.
	 */
	public final int toBitmapX(final float x) {
		return (int) (x / scaleX);
	}

	public final int toBitmapY(final float y) {
		return (int) (y / scaleY);
	}
	
	/**
	 * Replaces any earlier matrix with a new one, so rotations do not add up; it always returns
	 * true.
	 */
	public final boolean setRotation(PageRotation rotation) {
		rotationMatrix = new Matrix();
		rotationMatrix.postRotate(rotation.getDegrees());
		
		return true;
	}
	
	/**
	 * No range check: 255 or more makes every pixel black in both comparisons, and a negative
	 * value makes every pixel white.
	 */
	public final boolean setThreshold(int thrshld) {
		threshold = thrshld;
		return true;
	}
	
	/**
	 * Makes a rotated copy of bitmap, then a scaled copy of it when either factor differs from 1.
	 */
	private void applyTransform() {
		

		transformedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
		
		int resizedWidth = transformedBitmap.getWidth();
		int resizedHeight = transformedBitmap.getHeight();
		
		if ((scaleX != 1.0f) || (scaleY != 1.0f)) {
			
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			
			transformedBitmap = Bitmap.createBitmap(transformedBitmap, 0, 0, resizedWidth, resizedHeight, matrix, true);	
		}
	}

	/**
	 * Adds s/16 of each channel error to a pixel, clamps each channel to 0..255 and forces full
	 * alpha; a channel of 200 with error -55 and s = 7 gets -385 / 16 = -24 and becomes 176.
	 */
	private static int diffuseColor(final int in, final int b, final int c, final int d, final int s) {
		final int red = (in >> 16) & 0xFF;
		final int green = (in >> 8) & 0xFF;
		final int blue = in & 0xFF;
		
		int red2 = red + b * s / 16;
		int green2 = green + c * s / 16;
		int blue2 = blue + d * s / 16;
		
		red2 = red2 > 0xFF ? 0xFF : red2 < 0 ? 0x00 : red2;
		green2 = green2 > 0xFF ? 0xFF : green2 < 0 ? 0x00 : green2;
		blue2 = blue2 > 0xFF ? 0xFF : blue2 < 0 ? 0x00 : blue2;
		
		return 0xFF000000 | red2 << 16 | green2 << 8 | blue2;
	}
	
	// drops the empty columns at the start of a 24-row band; null if the band is empty
	private static byte[] trimTop(final byte[] src, final int width, final int height, final int start) {
		// Looks for the first column holding any set byte in the 24 rows stored after the start
		// header bytes; empty turns true once at least one leading column is blank.
		int offset = 0;
		boolean empty = false;
		nextcol:
		for ( ; offset < width; ++offset) {
			for (int tr = 0; tr < 24; ++tr) {
				if (src[start + tr * width + offset] != 0) {
					break nextcol;
				}
			}
			empty = true;
		}
		
		// Every column was blank, so the band has nothing to print.
		if ((width - offset) == 0) {
			return null;
		}
		// Nothing to trim: the same array comes back, and the caller uses its unchanged length to
		// detect this.
		if (!empty) {
			return src;
		}
		
		// The first start bytes of the copy are left zero because the caller writes the header
		// there afterwards; with width 4 and one blank column, the copy holds start + 3 * 24
		// bytes.
		final byte[] res = new byte[start + (width - offset) * 24];
		int dst = start;
		for (int row = 0; row < 24; ++row) {
			for (int col = offset; col < width; ++col) {
				res[dst++] = src[start + row * width + col];
			}
		}
		
		return res;
	}
	
	// drops the empty columns at the end of a 24-row band; null if the band is empty
	private static byte[] trimBottom(final byte[] src, final int width, final int height, final int start) {
		// Scans from the rightmost column toward the left until a column has a set byte in any of
		// the 24 rows.
		int offset = width - 1;
		boolean empty = false;

		nextcol:

		for ( ; offset >= 0; --offset) {
			for (int tr = 0; tr < 24; ++tr) {
					if (src[start + tr * width + offset] != 0) {
						break nextcol;
					}
			}
			empty = true;
		}
		
		if (offset < 0) {
			return null;
		}
		if (!empty) {
			return src;
		}
		
		// Keeps columns 0 through offset of each row; the header area is left zero for the caller
		// to fill.
		final byte[] res = new byte[start + (offset + 1) * 24];
		int dst = start;
		for (int row = 0; row < 24; ++row) {
			for (int col = 0; col <= offset; ++col) {
				res[dst++] = src[start + row * width + col];
			}
		}
		
		return res;
	}
	
	/**
	 * Fills the given rectangle with white through the shared path; resetting the path afterwards
	 * keeps the rectangle out of the next use.
	 */
	private void clearPage(final int width, final int height) {
		final Paint paint = new Paint();
		paint.setStrokeWidth(1.0f);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
						
		RectF rectF = new RectF();
		rectF.left = 0;
		rectF.top= 0;
		rectF.right = width;
		rectF.bottom = height;
		
		path.addRect(rectF, Path.Direction.CCW);
		
		canvas.drawPath(path, paint);
		path.reset();
	}
	
	/**
	 * Reopens the document and renders the current cropRect slice of pageIndex so that its width
	 * comes out at targetWidth; with a page 600 wide, a full-width slice, targetWidth 1200 and a
	 * 0.1 slice of an 800-high page, zoom is 2 and the bitmap is 1200 by 160.
	 */
	private int renderPage(RectF slice) {
		PdfContext	ctx = null;
		PdfDocument lib = null;
		PdfPage		page = null;

		// Stays 1 on success and also when no path is stored; an Exception or an Error turns it
		// into -1.
		int result = 1;
		
		try {
			if (pdfPath != null) {
				ctx = new PdfContext();
				lib = (PdfDocument) ctx.openDocument(pdfPath);
				
				page = (PdfPage) lib.getPage(pageIndex);
					
				float pageSliceHeight = page.getHeight() * (slice.bottom - slice.top);
				float pageSliceWidth = page.getWidth() * (slice.right - slice.left);
				
				float zoom = targetWidth / pageSliceWidth;
				
				float zWidth = pageSliceWidth * zoom;
				float zHeight = pageSliceHeight * zoom;
				
				bitmap = page.renderBitmap((int)zWidth, (int)zHeight, slice);
				
				// Codec objects are recycled only when rendering produced a bitmap.
				if (bitmap != null) {
					page.recycle();
					lib.recycle();
					ctx.recycle();
				}
			}
			
		} catch (Throwable t) {
			result = -1;
		}
		

		return result;
	}
	
	/**
	 * Packs bitmap rows into a one-bit buffer, eight pixels per byte, until 24 rows make a band,
	 * then trims the band, writes its header and sends it to the printer at once. After each pass
	 * over the bitmap the crop window moves down a tenth of the page and the page is rendered
	 * again, for as long as hasSlices stays true. It always returns null, because all output goes
	 * through SimpleSendJob.
	 */
	public final byte[] encodeEscPosStrips(Connection printer, int packetsize) {
		
		// Header used for the first band only; bytes 45-46 and 49-50 receive two 16-bit values,
		// low byte first, for each band.
		final byte[] initdevice = new byte[] {
				0x1B, 0x40,
				0x1B, 0x28, 0x47, 0x01, 0x00, 0x01,
				0x1B, 0x28, 0x55, 0x01, 0x00, 0x0A,
				0x1B, 0x72, 0x00,
				0x1B, 0x19, 0x30,
				0x1B, 0x28, 0x43, 0x02, 0x00, 0x66, 0x10,
				0x1B, 0x28, 0x63, 0x04, 0x00, 0x00, 0x00, 0x66, 0x10, 0x0D,
				0x1B, 0x72, 0x00,
				0x1B, 0x28, 0x56, 0x02, 0x00, 0x00, 0x00,
				0x1B, 0x24, 0x00, 0x00,
				0x00, 0x00
		};
		
		// Shorter header used for every later band; bytes 5-6 and 9-10 hold the same two values as
		// in the first-band header.
		final byte[] history = new byte[] {
				0x1B, 0x28, 0x56, 0x02, 0x00, 0x00, 0x00,
				0x1B, 0x24,
				0x00, 0x00
		};
		
		
		ArrayList<byte[]> pdumbuffer = null;
		
		int currcol = 0;
		int pageemptycols = 0;
		byte[] source = null;
		
		if (bitmap != null) {
			int w = bitmap.getWidth();
			
			// Bytes per packed row, rounded up: w = 1000 gives 125, and the width field below
			// becomes 125 * 8 = 1000, stored as 232 then 3.
			int bytecolwidth = (w + 7) / 8;
			
			final byte[] columnheader = new byte[] {
					0x1B, 0x2E, 0x00, 0x0A, 0x0A, 0x18,
					(byte)((bytecolwidth << 3) % 256), (byte)((bytecolwidth << 3) / 256)
			};
			
			int skiplines = 0;
			
			boolean endpage = true;		
			
			// The first-band header takes 54 + 8 = 62 bytes and later headers 11 + 8 = 19, which
			// is how the headerlen == 19 test below tells the two kinds of band apart.
			int headerlen = initdevice.length + columnheader.length;
			
			// A new zeroed buffer per band lets each row be built with OR alone.
			byte[] buff = new byte[headerlen + bytecolwidth * 24];
			
			while (hasSlices) {
				int h = bitmap.getHeight();
				for (int i = 0; i < h; i++) {
					
					for (int j = 0; j < w; j++) {
						int pixel = bitmap.getPixel(j, i);
						// Weighted luminance of the pixel, using weights 0.3, 0.59 and 0.11.
						int gray = (int) ((((pixel >> 16) & 0xFF) * 0.3) + (((pixel >> 8) & 0xFF) * 0.59) + ((pixel & 0xFF) * 0.11)); 
						int bw = (gray <= threshold) ? 1 : 0;
						// Pixel j goes into byte j / 8 at bit 7 - j % 8; j = 10 sets bit 5 of byte
						// 1. A skipped blank row leaves zeros behind, so the next row can OR into
						// the same slot.
						buff[headerlen + currcol * bytecolwidth + j / 8] |= bw << (7 - j % 8);
					}
					
					// leading empty rows are skipped and only counted
					if (endpage) {
						// Tests whether every byte of the row just packed is zero; only the first
						// non-blank row starts the band and advances currcol.
						int row;
						
						emptyrowloop: for (row = 0; row < bytecolwidth; ++row) {
							if (buff[headerlen + currcol * bytecolwidth + row] != 0) {
								break emptyrowloop;
							}
						}

						if (row == bytecolwidth) {
							++skiplines;
						} else {
							endpage = false;
							++currcol;
						}
					} else {
						++currcol;
					}
						
					// A band is complete when 24 rows are stored; rows stored at the end of one
					// slice stay in buff and continue the band in the next slice, because currcol
					// is not reset there. The last row of the last slice sends the rows stored.
					if (currcol != 0 && (currcol % 24 == 0 || (i == h - 1 && cropRect.bottom >= bottomLimit))) {
						pdumbuffer = new ArrayList<byte[]>();
						
						source = buff;
						// Never null here, because a band begins with a non-blank row.
						source = trimTop(source, bytecolwidth, 24, headerlen);
						
						// Dots trimmed off the start: three blank byte columns remove 72 bytes,
						// and 72 * 8 / 24 = 24. An untrimmed band gives 0.
						int topskip = (24 * bytecolwidth + headerlen - source.length) * 8 / 24;
						
						// The width passed here is recomputed from the trimmed length, since
						// trimTop may already have shortened each row.
						source = trimBottom(source, (source.length - headerlen) / 24, 24, headerlen);
						
						// Remaining band width in dots: 100 byte columns leave 2400 data bytes,
						// and 2400 * 8 / 24 = 800, written as 32 then 3.
						columnheader[6] = (byte)((source.length - headerlen) * 8 / 24 % 256);
						columnheader[7] = (byte)((source.length - headerlen) * 8 / 24 / 256);
						
						// Running row position on the page: blank rows skipped before this band,
						// plus 24 for every band already sent, across all slices.
						pageemptycols += skiplines;
						
						
						Log.d("pdf", "ver1:" + pageemptycols);
						
						if (headerlen == 19) {
							history[5] = (byte)((pageemptycols) % 256);
							history[6] = (byte)((pageemptycols) / 256);
							history[9] = (byte)((topskip) % 256);
							history[10] = (byte)((topskip) / 256);
							
							for (int tx = 0; tx < history.length; ++tx) {
								source[tx] = history[tx];
							}
							
							for (int tx = 0; tx < columnheader.length; ++tx) {
								source[history.length + tx] = columnheader[tx];
							}
							
						} else {
							initdevice[45] = (byte)((pageemptycols) % 256);
							initdevice[46] = (byte)((pageemptycols) / 256);
							initdevice[49] = (byte)((topskip) % 256);
							initdevice[50] = (byte)((topskip) / 256);
							
							for (int tx = 0; tx < initdevice.length; ++tx) {
								source[tx] = initdevice[tx];
							}
							
							for (int tx = 0; tx < columnheader.length; ++tx) {
								source[initdevice.length + tx] = columnheader[tx];
							}
						}
	
						// Each band travels as its own one-element list, sent with the given
						// packet size.
						pdumbuffer.add(source);
						
						SimpleSendJob  sendjob = new SimpleSendJob(printer, pdumbuffer);
						sendjob.run(packetsize);
						
						// Resets for the next band; from here on the shorter 19-byte header is
						// used.
						pageemptycols += 24;
						headerlen = history.length + columnheader.length;
						buff = new byte[headerlen + bytecolwidth * 24];
						currcol = 0;
						endpage = true;
						skiplines = 0;				
					}
					
					
				}
				
				// slice and cropRect are the same object, so the bottom edge set below also moves
				// cropRect. Starting from top 0.0 and bottomLimit 1.0, the next render covers 0.1
				// to 0.2.
				RectF slice = cropRect;
				cropRect.top += 0.1f;
				if (cropRect.top > 1.0f) {
					cropRect.top = 1.0f;
				}
				
				if (bottomLimit > cropRect.top) {
					hasSlices = true;
					slice.bottom = cropRect.top + 0.1f;
					if (slice.bottom > 1.0f) {
						slice.bottom = 1.0f;
					}
					cropRect.top = slice.top;
				} else {
					hasSlices = false;
				}
				
				// Replaces bitmap with the next slice; the row loop above reads its height again
				// on the next pass.
				renderPage(cropRect);
				
			}
			
			// A single 0x0C byte is sent in a list of its own.
			pdumbuffer = new ArrayList<byte[]>();
			pdumbuffer.add(new byte[] {0x0C});
			SimpleSendJob sendjob = new SimpleSendJob(printer, pdumbuffer);
			sendjob.run(packetsize);
			
			// The rendered page is released, so a new load is needed before encoding again.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
		}
		
		return null;
	}
	
	/**
	 * Dithers transformedBitmap in serpentine order, spreading the error to the neighbouring
	 * pixels in sixteenths (7, 5, 3 and 1), then passes the 0/1 grid to the encoder for
	 * devencoding: 1, 6 and 5 pick their own encoders and every other value gives the EG text
	 * form.
	 */
	public final byte[] encodeDithered(final int devencoding) {
		applyTransform();
		
		int w = 0;
		int h = 0;
		int[][] grayImage = null;
		
		if (transformedBitmap != null) {
			h = transformedBitmap.getHeight();
			w = transformedBitmap.getWidth();
			
			// Rows are padded to a multiple of 24 and columns to a multiple of 8; the extra cells
			// stay 0, meaning white, so encoders that read whole bands and bytes stay inside the grid.
			grayImage = new int[((h + 23) / 24) * 24][(w + 7) / 8 * 8];

			int r = 0;
			int g = 0;
			int b = 0;

			// error diffusion in serpentine order
			for (int i = 0; i < h; i++) {
				if (i % 2 == 0) {
					for (int j = 0; j < w; j++) {
						int pixel = transformedBitmap.getPixel(j, i);

						r = (pixel >> 16) & 0xFF;
						g = (pixel >> 8) & 0xFF;
						b = pixel & 0xFF;
						// Integer luminance, rounded: r = g = b = 200 gives (20000 + 50) / 100 =
						// 200.
						int gcolor = (r * 30 + g * 59 + b * 11 + 50) / 100;

						// A white result leaves a negative error (channel - 255); a black one
						// marks the grid and passes the whole channel value on as error.
						if (gcolor > threshold) {
							r -= 255;
							g -= 255;
							b -= 255;
						} else {
							grayImage[i][j] = 1;
						}

						if ((i + 1 < h) && ((j - 1) >= 0)) {
							transformedBitmap.setPixel(j - 1, i + 1,
									diffuseColor(transformedBitmap.getPixel(j - 1, i + 1), r, g, b, 3));
						}

						if ((j + 1) < w) {
							transformedBitmap.setPixel(j + 1, i,
									diffuseColor(transformedBitmap.getPixel(j + 1, i), r, g, b, 7));
						}

						if ((i + 1) < h) {
							transformedBitmap.setPixel(j, i + 1,
									diffuseColor(transformedBitmap.getPixel(j, i + 1), r, g, b, 5));
						}

						if (((i + 1) < h) && ((j + 1) < w)) {
							transformedBitmap.setPixel(j + 1, i + 1,
									diffuseColor(transformedBitmap.getPixel(j + 1, i + 1), r, g, b, 1));
						}
					}
				} else {
					// Odd rows run right to left, so the weights for the two lower diagonals swap:
					// 1 goes to the lower left and 3 to the lower right.
					for (int j = w - 1; j >= 0; j--) {
						int pixel = transformedBitmap.getPixel(j, i);

						r = (pixel >> 16) & 0xFF;
						g = (pixel >> 8) & 0xFF;
						b = pixel & 0xFF;
						int gcolor = (r * 30 + g * 59 + b * 11 + 50) / 100;

						if (gcolor > threshold) {
							r -= 255;
							g -= 255;
							b -= 255;
						} else {
							grayImage[i][j] = 1;
						}

						if ((i + 1) < h && ((j - 1) >= 0)) {
							transformedBitmap.setPixel(j - 1, i + 1,
									diffuseColor(transformedBitmap.getPixel(j - 1, i + 1), r, g, b, 1));
						}

						if ((j - 1) >= 0) {
							transformedBitmap.setPixel(j - 1, i,
									diffuseColor(transformedBitmap.getPixel(j - 1, i), r, g, b, 7));
						}

						if ((i + 1) < h) {
							transformedBitmap.setPixel(j, i + 1,
									diffuseColor(transformedBitmap.getPixel(j, i + 1), r, g, b, 5));
						}

						if (((i + 1) < h) && ((j + 1) < w)) {
							transformedBitmap.setPixel(j + 1, i + 1,
									diffuseColor(transformedBitmap.getPixel(j + 1, i + 1), r, g, b, 3));
						}
					}
				}
			}

		}

		// With no transformed bitmap, a null grid and zero sizes go to the encoder.
		if (devencoding == 1) {
			return encodeStrip24(grayImage, w, h);
		}
		if (devencoding == 6) {
			return encodeEscK(grayImage, w, h);
		}
		if (devencoding == 5) {
			return encodeStarMode(grayImage, w, h);
		}
		
		return encodeEgText(grayImage, w, h);
	}
	
	/**
	 * Thresholds transformedBitmap with channel weights 0.06, 0.77 and 0.18 and a fixed cut of
	 * 195, ignoring the threshold field, then encodes the grid according to devencoding 1 to 6,
	 * with any other value giving the EG text form.
	 */
	public final byte[] encodeThreshold(int devencoding) {

		double r = 0.06;
		double g = 0.77;
		double b = 0.18;
		
		int w = 0;
		int h = 0;
		int[][] grayImage = null;
		
		applyTransform();

		if (transformedBitmap != null) {
			h = transformedBitmap.getHeight();
			w = transformedBitmap.getWidth();
			
			grayImage = new int[((h + 23) / 24) * 24][(w + 7) / 8 * 8];
			
			Log.d("REGOLIB", "Pic width: " + w + " Pic height: " + h + " 2darray x:" + ((h + 23) / 24) * 24 + "2darray y: " + w);
			

			int rgb;
			int gcolor;
			int bw;

			// Walks column by column while the grid is indexed by row first; pure white scores
			// 1.01 * 255 = 257 and stays white, while pure red scores 15 and prints black.
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					rgb = transformedBitmap.getPixel(i, j);
					gcolor = (int) (((rgb >> 16) & 0xFF) * r
							+ ((rgb >> 8) & 0xFF) * g + (rgb & 0xFF) * b);

					if (gcolor <= 195) {
						bw = 1;
					} else {
						bw = 0;
					}

					grayImage[j][i] = bw;
				}
			}
		
			if (devencoding == 1) {
				return encodeStrip24(grayImage, w, h);
			}
			else if (devencoding == 2) {
				return encodeStrip8(grayImage, w, h);
			}
			else if (devencoding == 3) {
				return encodeGwBitmap(grayImage, w, h);
			}
			else if (devencoding == 4) {
				return encodeBitmapCommand(grayImage, w, h);
			} else if (devencoding == 6) {
				return encodeEscK(grayImage, w, h);
			} else if (devencoding == 5) {
				return encodeStarMode(grayImage, w, h);
			}
			
			
			return encodeEgText(grayImage, w, h);
		}
		
		// Reached only when applyTransform left no bitmap.
		return null;
	}
	
	/**
	 * Only an argument equal to exactly 1 sets its bit, with b7 as the top bit; (1,0,0,0,0,0,0,1)
	 * gives 0x81, which is -127 as a Java byte.
	 */
	private static byte packBits(final int b7, final int b6, final int b5, final int b4, final int b3, final int b2, final int b1, final int b0) {
		return (byte) (((b7 == 1) ? 128 : 0) | ((b6 == 1) ? 64 : 0)
				| ((b5 == 1) ? 32 : 0) | ((b4 == 1) ? 16 : 0) | ((b3 == 1) ? 8 : 0)
				| ((b2 == 1) ? 4 : 0) | ((b1 == 1) ? 2 : 0) | ((b0 == 1) ? 1 : 0));
	}
	
	// counts the empty columns at the right end of the line
	private static int countEmptyColumns(final byte[][] outbuff, final int outlines, final int lastcol) {	
		// Walks left from lastcol - 1 and stops at the first column that has a set byte in any
		// line; a fully blank set of lines returns lastcol.
		int count = 0;
		emptycolumnloop: for (int i = lastcol - 1; i >= 0; --i) {
			for (int j = 0; j < outlines; ++j) {
				if (outbuff[j][i] != 0) {
					break emptycolumnloop;
				}
			}
			++count;
		}
		
		return count;
	}
	
	
	//interleave the line bytes column by column
	private static byte[] flattenColumns(final byte[][] outbuff, final int outlines, final int usedcolumns) {
		final byte[] flatcolumns = new byte[outlines * usedcolumns]; 
		for (int i = 0; i < usedcolumns; ++i) {
			for (int j = 0; j < outlines; ++j) {
				flatcolumns[i * outlines + j] = outbuff[j][i];
			}
		}
		
		return flatcolumns;
	}
	
	//copy the rows one after another into a flat array
	private static byte[] flattenRows(final byte[][] outbuff, final int outlines, final int usedcolumns) {
		// Row-major output: every line's first usedcolumns bytes, one line after another.
		final byte[] flatrows = new byte[outlines * usedcolumns];
		for (int i = 0; i < outlines; ++i) {
			for (int j = 0; j < usedcolumns; ++j) {
				flatrows[i * usedcolumns + j] = outbuff[i][j];
			}
		}
		return flatrows;
	}

	/**
	 * Sends the grid in 24-row bands of three bytes per column, the top row in the top bit of the
	 * first byte. Trailing blank columns are dropped but leading ones are kept. A fully blank band
	 * is replaced by a fixed three-byte command, and len tracks the total so the pieces can be
	 * joined into one array.
	 */
	private byte[] encodeStrip24(final int[][] srcBits, final int w, final int h) {
	
		int paddedHeight = h + 23;
		// Band count rounded up: h = 50 gives 73 / 24 = 3 bands, reading rows up to 71, which
		// exist only because the grid height is padded to a multiple of 24.
		int lines = paddedHeight / 24;
		
		byte[] rasterescstart = { 0x1B, 0x33, 0x00 };
		byte[] rasterescend = { 0x1B, 0x32 };
		byte[] newline = { 0x0A};
		
		byte[][] lineCache = new byte[3][w];
		ArrayList<byte[]> pdumBuffer = new ArrayList<byte[]>();
		
		byte[] outData = null;
		byte[] extraline;
		int usedcols;
		int len = 0;

		pdumBuffer.add(rasterescstart);
		len += rasterescstart.length;
		
		for (int i = 0; i < lines; ++i) {
			for (int j = 0; j < w; ++j) {
				
				lineCache[0][j] = packBits(
						srcBits[i * 24 + 0][j], srcBits[i * 24 + 1][j],
						srcBits[i * 24 + 2][j], srcBits[i * 24 + 3][j],
						srcBits[i * 24 + 4][j], srcBits[i * 24 + 5][j],
						srcBits[i * 24 + 6][j], srcBits[i * 24 + 7][j]);
				lineCache[1][j] = packBits(
						srcBits[i * 24 + 8][j], srcBits[i * 24 + 9][j],
						srcBits[i * 24 + 10][j], srcBits[i * 24 + 11][j],
						srcBits[i * 24 + 12][j], srcBits[i * 24 + 13][j],
						srcBits[i * 24 + 14][j], srcBits[i * 24 + 15][j]);
				lineCache[2][j] = packBits(
						srcBits[i * 24 + 16][j], srcBits[i * 24 + 17][j],
						srcBits[i * 24 + 18][j], srcBits[i * 24 + 19][j],
						srcBits[i * 24 + 20][j], srcBits[i * 24 + 21][j],
						srcBits[i * 24 + 22][j], srcBits[i * 24 + 23][j]);
			}
			
			usedcols = w - countEmptyColumns(lineCache, 3, w);
			
			if (usedcols == 0) {
				extraline = new byte[]{0x1B, 0x4A, 0x18};
				pdumBuffer.add(extraline);
				len += extraline.length;
				continue;

			}
						
			extraline = new byte[]{0x1B,0x2A, 0x21, 0x00, 0x00 };
				
		
			// Column count, low byte then high: 300 columns give 44 then 1.
			extraline[3] = (byte) (usedcols % 256);
			extraline[4] = (byte) (usedcols / 256);

			outData = flattenColumns(lineCache, 3, usedcols);
						
			if (outData == null) {
				continue;
			}
			
			pdumBuffer.add(extraline);
			pdumBuffer.add(outData);
			pdumBuffer.add(newline);
			len += extraline.length;
			len += outData.length;
			len += newline.length;
		}
		
		pdumBuffer.add(rasterescend);
		len += rasterescend.length;

		// Joins the queued pieces into one array of exactly len bytes.
		byte[] outBuff = new byte[len];
		int offsetIndex = 0;
		
		for (byte[] piece : pdumBuffer) {
			for (byte value : piece) {
				outBuff[offsetIndex++] = value;

			}
		}
		
		return outBuff;
	}
	
	/**
	 * Same layout as encodeStrip24, but with 8-row bands of one byte per column; h = 30 gives 4
	 * bands reading rows up to 31, which the 48-row padded grid covers.
	 */
	private byte[] encodeStrip8(final int[][] srcBits, final int w, final int h) {
		
		int paddedHeight = h + 7;
		int lines = paddedHeight / 8;
		
		byte[] rasterescstart = { 0x1B, 0x33, 0x00 };
		byte[] rasterescend = { 0x1B, 0x32 };
		byte[] newline = { 0x0A};
		
		byte[][] lineCache = new byte[1][w];
		ArrayList<byte[]> pdumBuffer = new ArrayList<byte[]>();
		
		byte[] outData = null;
		byte[] extraline;
		int usedcols;
		int len = 0;
		
		pdumBuffer.add(rasterescstart);
		len += rasterescstart.length;
		
		for (int i = 0; i < lines; ++i) {
			for (int j = 0; j < w; ++j) {
				
				lineCache[0][j] = packBits(srcBits[i << 3][j],
						srcBits[(i << 3) + 1][j], srcBits[(i << 3) + 2][j],
						srcBits[(i << 3) + 3][j], srcBits[(i << 3) + 4][j],
						srcBits[(i << 3) + 5][j], srcBits[(i << 3) + 6][j],
						srcBits[(i << 3) + 7][j]);
			}
			
			usedcols = w - countEmptyColumns(lineCache, 1, w);
			
			if (usedcols == 0) {

				extraline = new byte[]{0x1B, 0x4A, 0x08};
				pdumBuffer.add(extraline);
				len += extraline.length;
				continue;
			}
						
			extraline = new byte[]{0x1B,0x2A, 0x01, 0x00, 0x00 };
				
		
			extraline[3] = (byte) (usedcols % 256);
			extraline[4] = (byte) (usedcols / 256);

			outData = flattenColumns(lineCache, 1, usedcols);
						
			if (outData == null) {
				continue;
			}
			
			pdumBuffer.add(extraline);
			pdumBuffer.add(outData);
			pdumBuffer.add(newline);
			len += extraline.length;
			len += outData.length;
			len += newline.length;
		}
		
		pdumBuffer.add(rasterescend);
		len += rasterescend.length;
		
		byte[] outBuff = new byte[len];
		int offsetIndex = 0;
		
		for (byte[] piece : pdumBuffer) {
			for (byte value : piece) {
				outBuff[offsetIndex++] = value;

			}
		}
		
		return outBuff;
	}
	
	/**
	 * Packs each grid row horizontally, eight pixels per byte with the leftmost pixel in the top
	 * bit, and complements every byte, so black pixels become 0 bits: w = 384 gives rowwidth 48,
	 * and row a starts at index a * 48.
	 */
	private byte[] encodeBitmapCommand(final int[][] srcBits, final int w, final int h) {
		
		int len = 0;
		int rowwidth = (w + 7) / 8;
		ArrayList<byte[]> pdumBuffer = new ArrayList<byte[]>();
		byte[][] temp2bittobyte = new byte[h][rowwidth];
		
		byte[] inverted = new byte[h * rowwidth];
		
		for (int a = 0; a < h; a++) {
			for (int b = 0; b < rowwidth; b++) {
				temp2bittobyte[a][b] = packBits(srcBits[a][b << 3], srcBits[a][(b << 3) + 1],
						srcBits[a][(b << 3) + 2], srcBits[a][(b << 3) + 3],
						srcBits[a][(b << 3) + 4], srcBits[a][(b << 3) + 5],
						srcBits[a][(b << 3) + 6], srcBits[a][(b << 3) + 7]);
				inverted[a * rowwidth + b] = (byte) ~temp2bittobyte[a][b];
			}
		}
		
		
		// Text header carrying the row width in bytes and the height, followed by the raw bytes
		// and CR LF.
		byte[]  headerCMD = ("BITMAP 0,0," + (rowwidth) + "," + h + ",1," ).getBytes();
		byte[] newline = {0x0D, 0x0A};
		
		pdumBuffer.add(headerCMD);
		pdumBuffer.add(inverted);
		pdumBuffer.add(newline);
		
		
		// Sized as header, data and line end.
		byte[] outData = new byte[h * rowwidth + headerCMD.length + newline.length];
		
		for (byte[] piece : pdumBuffer) {
			for (byte value : piece) {
				outData[len++] = value;
			}
		}
		
		return outData;
		
	}

	/**
	 * Builds one stream that starts with a fixed 53-byte header. Each band adds a band command,
	 * the rows of the band laid one after another, and a position command whose value starts at 3
	 * and grows by 24 per band. The final position command is removed and replaced by a 0x0C byte
	 * and a fixed trailer.
	 */
	private byte[] encodeStarMode(int[][] grayImage, int w, int h) {
		int rowwidth = (w + 7) / 8;

		// Band count rounded up: h = 100 gives 123 / 24 = 5 bands, over the padded grid.
		int lines = (h + 23) / 24;
		int len = 0;

		ArrayList<byte[]> pdumBuffer = new ArrayList<byte[]>();
		
		byte[][] linebits = new byte[24][w];
		byte[] escHeader = new byte[53];
		
		escHeader[0] = 0x1B;
		escHeader[1] = 0x40;
		escHeader[2] = 0x1B;
		escHeader[3] = 0x28;
		escHeader[4] = 0x47;
		escHeader[5] = 0x01;
		escHeader[6] = 0x00;
		escHeader[7] = 0x01;
		escHeader[8] = 0x1B;
		escHeader[9] = 0x28;
		escHeader[10] = 0x55;
		escHeader[11] = 0x01;
		escHeader[12] = 0x00;
		escHeader[13] = 0x0A;
		escHeader[14] = 0x1B;
		escHeader[15] = 0x72;
		escHeader[16] = 0x00;
		escHeader[17] = 0x1B;
		escHeader[18] = 0x19;
		escHeader[19] = 0x30;
		escHeader[20] = 0x1B;
		escHeader[21] = 0x28;
		escHeader[22] = 0x43;
		escHeader[23] = 0x02;
		escHeader[24] = 0x00;
		escHeader[25] = 0x66;
		escHeader[26] = 0x10;
		escHeader[27] = 0x1B;
		escHeader[28] = 0x28;
		escHeader[29] = 0x63;
		escHeader[30] = 0x04;
		escHeader[31] = 0x00;
		escHeader[32] = 0x00;
		escHeader[33] = 0x00;
		escHeader[34] = 0x66;
		escHeader[35] = 0x10;
		escHeader[36] = 0x0D;
		escHeader[37] = 0x1B;
		escHeader[38] = 0x72;
		escHeader[39] = 0x00;
		escHeader[40] = 0x1B;
		escHeader[41] = 0x28;
		escHeader[42] = 0x56;
		escHeader[43] = 0x02;
		escHeader[44] = 0x00;
		escHeader[45] = 0x02;
		escHeader[46] = 0x00;
		escHeader[47] = 0x1B;
		escHeader[48] = 0x24;
		escHeader[49] = (byte)0xD0;
		escHeader[50] = 0x02;
		
		
		byte[] trailer = {0x1B, 0x40, 0x1B, 0x1D, 0x1E, 0x06, 0x01, 0x00, 0x1B, 0x1D, 0x1F};
		
		pdumBuffer.add(escHeader);
		len += escHeader.length;
		int pagepos = 3;
		for (int i = 0; i < lines; ++i) {
			for (int my = 0; my < 24; ++my) {
				for (int j = 0; j < rowwidth; ++j) {
					linebits[my][j] = packBits(
							grayImage[i * 24 + my][j << 3],
							grayImage[i * 24 + my][(j << 3) + 1],
							grayImage[i * 24 + my][(j << 3) + 2],
							grayImage[i * 24 + my][(j << 3) + 3],
							grayImage[i * 24 + my][(j << 3) + 4],
							grayImage[i * 24 + my][(j << 3) + 5],
							grayImage[i * 24 + my][(j << 3) + 6],
							grayImage[i * 24 + my][(j << 3) + 7]);
				}
			}
				
			// Position value written low byte then high: 27 after the first band gives 27 then 0.
			byte[] positionCommand = { 0x1B, 0x28, 0x56, 0x02, 0x00, (byte)(pagepos % 256), (byte)(pagepos / 256), 0x1B, 0x24, (byte)0xD0, 0x02 };
			
			byte[] extraline = new byte[] {0x1B, 0x2E, 0x00, 0x0A, 0x0A, 0x18, (byte)((rowwidth << 3) % 256), (byte)((rowwidth << 3) / 256)};
			
			byte[] outData = flattenRows(linebits, 24, rowwidth);
			
			if (outData == null) {
				continue;
			}
				
			pdumBuffer.add(extraline);
			pdumBuffer.add(outData);
			pdumBuffer.add(positionCommand);
			len += extraline.length;
			len += outData.length;
			len += positionCommand.length;
			pagepos += 24;
			
		}
		//Remove the last position command
		if (pagepos > 3) len -= pdumBuffer.remove(pdumBuffer.size()-1).length;
		pdumBuffer.add(new byte[]{12});
		len += 1;
		pdumBuffer.add(trailer);
		len += trailer.length;
		
		byte[] outBuff = new byte[len];
		int offsetIndex = 0;
		
		for (byte[] piece : pdumBuffer) {
			for (byte value : piece) {
				outBuff[offsetIndex++] = value;
			}
		}
		
		return outBuff;	
			
	}

	/**
	 * Like encodeStrip8: 8-row bands with trailing blank columns dropped, a four-byte band command
	 * carrying the column count low byte first, a fixed three-byte command in place of blank
	 * bands, and fixed three-byte commands at the start and the end.
	 */
	private byte[] encodeEscK(int[][] grayImage, int w, int h) {
		int lines = (h + 7) / 8;
		int len = 0;

		ArrayList<byte[]> pdumBuffer = new ArrayList<byte[]>();
		byte[][] linebits = new byte[1][w];

		byte[] extraline = new byte[]{0x1B, 0x31, 0x00};
		byte[] rasterescend = { 0x1B, 0x31, 0x06 };

		byte[] newline = { 0x0A};

		pdumBuffer.add(extraline);
		len += extraline.length;

		for (int i = 0; i < lines; ++i) {
			for (int j = 0; j < w; ++j) {
				linebits[0][j] = packBits(grayImage[i << 3][j],
						grayImage[(i << 3) + 1][j], grayImage[(i << 3) + 2][j],
						grayImage[(i << 3) + 3][j], grayImage[(i << 3) + 4][j],
						grayImage[(i << 3) + 5][j], grayImage[(i << 3) + 6][j],
						grayImage[(i << 3) + 7][j]);
			}
						
			int usedcols = w - countEmptyColumns(linebits, 1, w);
			
			if (usedcols == 0) {
				extraline = new byte[]{0x1B, 0x4A, 0x08};
				pdumBuffer.add(extraline);
				len += extraline.length;
				continue;
			}

			extraline = new byte[]{0x1B, 0x4B, 0x00, 0x00};

			extraline[2] = (byte)(usedcols % 256);
			extraline[3] = (byte)(usedcols / 256);

			byte[] outData = flattenColumns(linebits, 1, usedcols);

			if (outData == null) {
				continue;
			}

			pdumBuffer.add(extraline);
			pdumBuffer.add(outData);
			pdumBuffer.add(newline);
			len += extraline.length;
			len += outData.length;
			len += newline.length;
		}

		pdumBuffer.add(rasterescend);
		len += rasterescend.length;

		byte[] outBuff = new byte[len];
		int offsetIndex = 0;

		for (byte[] piece : pdumBuffer) {
			for (byte value : piece) {
				outBuff[offsetIndex++] = value;
			}
		}
			
		return outBuff;
	}
	
	/**
	 * Packs grid rows into integers of eight pixels each, leftmost pixel in the top bit, and hands
	 * them to HexCodec.encode unchanged, so despite its name the inverted array holds the values
	 * without complementing. The text starts "EG", followed by the row width in bytes, the height
	 * and two zeros, and ends with a space and CR LF.
	 */
	private static byte[] encodeEgText(int[][] srcBits, int w, int h) {
		int rowwidth = (w + 7) / 8;
		Integer[][] temp2bittobyte = new Integer[h][rowwidth];
		Integer[] inverted = new Integer[h * rowwidth];
		
		for (int a = 0; a < h; a++) {
			for (int b = 0; b < rowwidth; b++) {
				temp2bittobyte[a][b] = srcBits[a][b << 3] << 7
						| srcBits[a][(b << 3) + 1] << 6
						| srcBits[a][(b << 3) + 2] << 5
						| srcBits[a][(b << 3) + 3] << 4
						| srcBits[a][(b << 3) + 4] << 3
						| srcBits[a][(b << 3) + 5] << 2
						| srcBits[a][(b << 3) + 6] << 1
						| srcBits[a][(b << 3) + 7];
				inverted[a * rowwidth + b] = temp2bittobyte[a][b];
			}
		}

		String mes = "EG " + rowwidth + " " + h + " 0 0 ";
		mes += HexCodec.encode(inverted);
		mes += " \r\n";
		Log.d("string mes", mes);
		return mes.getBytes();

	}

	/**
	 * Same packing and complementing as encodeBitmapCommand, but with a "GW" text header and the
	 * bytes copied straight into the result array.
	 */
	private byte[] encodeGwBitmap(final int[][] srcBits, final int w, final int h) {
		
		int len = 0;
		int rowwidth = (w + 7) / 8;
		ArrayList<byte[]> pdumBuffer = new ArrayList<byte[]>();
		byte[][] temp2bittobyte = new byte[h][rowwidth];
		
		byte[] inverted = new byte[h * rowwidth];
		
		for (int a = 0; a < h; a++) {
			for (int b = 0; b < rowwidth; b++) {
				temp2bittobyte[a][b] = packBits(srcBits[a][b << 3], srcBits[a][(b << 3) + 1],
						srcBits[a][(b << 3) + 2], srcBits[a][(b << 3) + 3],
						srcBits[a][(b << 3) + 4], srcBits[a][(b << 3) + 5],
						srcBits[a][(b << 3) + 6], srcBits[a][(b << 3) + 7]);
				inverted[a * rowwidth + b] = (byte) ~temp2bittobyte[a][b];

			}
		}
				
		byte[]  headerCMD = ("GW" + "0,0," + (rowwidth) +"," + h +"," ).getBytes();
		byte[] newline = {0x0D, 0x0A};
		
		pdumBuffer.add(headerCMD);
		pdumBuffer.add(inverted);
		pdumBuffer.add(newline);
		
		byte[] outData = new byte[h * rowwidth + headerCMD.length + newline.length];
		
		for (byte[] piece : pdumBuffer) {
			for (byte value : piece) {
				outData[len++] = value;
			}
		}
				
		return outData;
		
	}
	
	/**
	 * Stores the page path, page index, target width and crop window for later slices, then
	 * renders the requested area so that its width equals memlimit pixels; a page 612 wide with a
	 * full-width slice and memlimit 1224 gives zoom 2. It returns 0 for a null path, with the
	 * state already stored, 1 on success and -1 when an Exception or an Error is thrown.
	 */
	public final int loadPdfPage(String pdfLoc, RectF slice, int pageNum, int memlimit, final int dpi) {
		 
		PdfContext	ctx = null;
		PdfDocument lib = null;
		PdfPage		page = null;
		
		targetWidth = memlimit;
		this.pageIndex = pageNum;
		this.pdfPath = pdfLoc;
		// The caller's RectF itself is kept and changed in place from here on.
		this.cropRect = slice;
		
		this.bottomLimit = slice.bottom;
		
		int result = 1;

		try {
			if (pdfLoc == null) {
				return 0;
			}
					
			ctx = new PdfContext();
			lib = (PdfDocument) ctx.openDocument(pdfLoc);
			
			page = (PdfPage) lib.getPage(pageNum);
		
			float pageHeight = page.getHeight();
			
			float pageWidth = page.getWidth();
			
			float pageSliceWidth = pageWidth * (slice.right - slice.left);
			
			float zoom = memlimit / pageSliceWidth;
			
			float zWidth = pageSliceWidth * zoom;
				
			// wide pages are rendered in slices of a tenth of the page height
			if (memlimit > 800) {
				
				if (dpi == -1) {
					if (slice.bottom > slice.top) {
						hasSlices = true;
						// The first render covers only the top tenth of the requested area,
						// clamped to the page: a 0.95 top gives 0.95 to 1.0.
						slice.bottom = slice.top + 0.1f;
						if (slice.bottom > 1.0f) {
							slice.bottom = 1.0f;
						}
						
					} else {
						hasSlices = false;
					}
				}
			}
			
			// The height follows the same zoom as the width: a 0.1 slice of a 792-high page at
			// zoom 2 gives 158 rows.
			bitmap = page.renderBitmap((int)zWidth, (int)((pageHeight * (slice.bottom - slice.top)) * zoom), slice);
			
			if (bitmap != null) {
				page.recycle();
				lib.recycle();
				ctx.recycle();
			}
			
		} catch (Throwable t) {
			result = -1;
		}
	
		return result;
	}
}
