package com.googlecode.ixmedor;

import cx.hell.android.lib.pdf.PDF;
import cx.hell.android.lib.pdf.PDFExView;

/**
 * One rectangle of a page to render: x, y and the preferred size are pixels of the page drawn at
 * zoom/1000. Equal tiles (same geometry and file) share one rendered bitmap; the view to deliver to
 * and the page size are not part of the identity.
 */
public class Tile {
	private int page;
	private int zoom;
	private int x;
	private int y;
	private int rotation;
	private int prefXSize;
	private int prefYSize;
	private String filePath;
	private PDFExView pdfview;
	private PDF.Size size;

	public Tile(int page, int zoom, int x, int y, int rotation, int prefXSize, int prefYSize,
			String filePath) {
		this.page = page;
		this.zoom = zoom;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.prefXSize = prefXSize;
		this.prefYSize = prefYSize;
		this.filePath = filePath;
	}

	public int getPage() {
		return page;
	}

	public int getZoom() {
		return zoom;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getRotation() {
		return rotation;
	}

	public int getPrefXSize() {
		return prefXSize;
	}

	public int getPrefYSize() {
		return prefYSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public PDFExView getPdfview() {
		return pdfview;
	}

	public void setPdfview(PDFExView pdfview) {
		this.pdfview = pdfview;
	}

	/** Size in pixels of the whole page at this tile's zoom; null when not known. */
	public PDF.Size getSize() {
		return size;
	}

	public void setSize(PDF.Size size) {
		this.size = size;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Tile))
			return false;
		Tile t = (Tile) o;
		return page == t.page && zoom == t.zoom && x == t.x && y == t.y
				&& rotation == t.rotation && prefXSize == t.prefXSize
				&& prefYSize == t.prefYSize
				&& (filePath == null ? t.filePath == null : filePath.equals(t.filePath));
	}

	@Override
	public int hashCode() {
		int h = page;
		h = h * 31 + zoom;
		h = h * 31 + x;
		h = h * 31 + y;
		h = h * 31 + rotation;
		h = h * 31 + prefXSize;
		h = h * 31 + prefYSize;
		return h * 31 + (filePath == null ? 0 : filePath.hashCode());
	}
}
