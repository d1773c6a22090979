/*
 * Stand-in for the native (JNI) PDF renderer of the original app, which cannot be had. It keeps the
 * native API the viewers call and hands on to Apache PDFBox (org.apache.pdfbox:pdfbox), rendering with
 * java.awt in headless mode. Pages are measured and rendered by their crop box, with the page's own
 * /Rotate applied; the box argument of the constructor is accepted and not used, and skipImages is
 * ignored (every caller passes false).
 */
package cx.hell.android.lib.pdf;

import android.content.Context;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDF {

	static {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
	}

	public static class Size {
		public int width;
		public int height;

		public Size() {
		}

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private static Context applicationContext;

	private PDDocument document;
	private PDFRenderer renderer;
	private boolean invalidPassword;

	public static void setApplicationContext(Context context) {
		applicationContext = context;
	}

	/**
	 * Reads the whole file into memory, so no file handle stays open and the document needs no
	 * closing. A file that cannot be read or parsed leaves the document invalid.
	 */
	public PDF(File file, int box) {
		try {
			document = Loader.loadPDF(Files.readAllBytes(file.toPath()));
			renderer = new PDFRenderer(document);
		} catch (InvalidPasswordException e) {
			invalidPassword = true;
		} catch (Exception e) {
			document = null;
		}
	}

	public boolean isValid() {
		return document != null;
	}

	public boolean isInvalidPassword() {
		return invalidPassword;
	}

	public synchronized int getPageCount() {
		return document == null ? 0 : document.getNumberOfPages();
	}

	/**
	 * Page size in points (zoom 1.0), width and height swapped for pages turned by 90 or 270
	 * degrees. Returns 0 on success, -1 without a document, -2 for a page out of range.
	 */
	public synchronized int getPageSize(int page, Size out) {
		if (document == null)
			return -1;
		if (page < 0 || page >= document.getNumberOfPages())
			return -2;
		PDPage p = document.getPage(page);
		PDRectangle box = p.getCropBox();
		int w = Math.round(box.getWidth());
		int h = Math.round(box.getHeight());
		if (p.getRotation() % 180 != 0) {
			out.width = h;
			out.height = w;
		} else {
			out.width = w;
			out.height = h;
		}
		return 0;
	}

	/**
	 * Renders the size.width x size.height region at (left, top) of the page drawn at zoom/1000 and
	 * turned clockwise by rotation degrees (a multiple of 90). Returns ARGB pixels row by row, or
	 * null when the page cannot be rendered.
	 */
	public synchronized int[] renderPage(int page, int zoom, int left, int top, int rotation,
			boolean skipImages, Size size) {
		Size pageSize = new Size();
		if (getPageSize(page, pageSize) != 0 || size.width <= 0 || size.height <= 0)
			return null;
		float scale = zoom / 1000f;
		float w = pageSize.width * scale;
		float h = pageSize.height * scale;
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setBackground(Color.WHITE);
			g.clearRect(0, 0, size.width, size.height);
			g.translate(-left, -top);
			switch (((rotation % 360) + 360) % 360) {
			case 90:
				g.translate(h, 0);
				g.rotate(Math.PI / 2);
				break;
			case 180:
				g.translate(w, h);
				g.rotate(Math.PI);
				break;
			case 270:
				g.translate(0, w);
				g.rotate(Math.PI * 3 / 2);
				break;
			default:
				break;
			}
			renderer.renderPageToGraphics(page, g, scale);
		} catch (Exception e) {
			return null;
		} finally {
			g.dispose();
		}
		return image.getRGB(0, 0, size.width, size.height, null, 0, size.width);
	}
}
