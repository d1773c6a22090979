package com.googlecode.ixmedor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cx.hell.android.lib.pdf.PDF;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Shows all pages of one file below each other, scaled so the widest page fills the view width
 * (double tap doubles that), scrolled by dragging. The pages are drawn from tiles the provider
 * renders; tiles not yet delivered are asked for on every draw and show as blank page.
 */
public class PagesView extends View implements OnImageRenderedListener {
	private static final String TAG = "PagesView";
	private static final int TILE_SIZE = 256;
	/** gap between pages, in pixels */
	private static final int MARGIN = 10;

	private PDFPagesProvider pagesProvider;
	private String filePath = "";
	/** page sizes at zoom 1.0 */
	private PDF.Size[] pageSizes = new PDF.Size[0];
	private float zoomLevel = 1f;
	/** scroll position in pixels of the document at the current zoom */
	private int left;
	private int top;
	private int pendingPage = -1;
	private boolean pendingAtTop;
	private Map<Tile, Bitmap> bitmaps = new HashMap<Tile, Bitmap>();
	private Paint pagePaint = new Paint();
	private GestureDetector gestureDetector;

	public PagesView(Activity activity) {
		super(activity);
		setBackgroundColor(Color.GRAY);
		pagePaint.setColor(Color.WHITE);
		gestureDetector = new GestureDetector(activity,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						moveTo(left + (int) distanceX, top + (int) distanceY);
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float factor = zoomLevel == 1f ? 2f : 0.5f;
						zoomLevel *= factor;
						bitmaps.clear();
						moveTo((int) ((left + e.getX()) * factor - e.getX()),
								(int) ((top + e.getY()) * factor - e.getY()));
						return true;
					}
				});
	}

	/** Shows the pages of filePath; a null provider leaves the view blank. */
	public void setPagesProvider(PDFPagesProvider pagesProvider, String filePath) {
		this.pagesProvider = pagesProvider;
		this.filePath = filePath;
		bitmaps.clear();
		zoomLevel = 1f;
		left = 0;
		top = 0;
		pendingPage = -1;
		pageSizes = new PDF.Size[0];
		if (pagesProvider != null) {
			int count = pagesProvider.getPageCount(new Tile(0, 0, 0, 0, 0, 0, 0, filePath));
			pageSizes = new PDF.Size[count];
			for (int i = 0; i < count; i++) {
				pageSizes[i] = pagesProvider.getPageSize(new Tile(i, 0, 0, 0, 0, 0, 0, filePath));
			}
		}
		invalidate();
	}

	public int getPageCount() {
		return pageSizes.length;
	}

	public void scrollToPage(int page) {
		scrollToPage(page, false);
	}

	/**
	 * Scrolls to the 0-based page: its top at the top of the view, or else the page centred
	 * vertically. Before the first layout the scroll waits for the view size.
	 */
	public void scrollToPage(int page, boolean positionAtTop) {
		if (page < 0 || page >= pageSizes.length)
			return;
		if (getWidth() == 0) {
			pendingPage = page;
			pendingAtTop = positionAtTop;
			return;
		}
		int zoom = getZoom();
		int y = 0;
		for (int i = 0; i < page; i++) {
			y += scaled(pageSizes[i].height, zoom) + MARGIN;
		}
		int pageHeight = scaled(pageSizes[page].height, zoom);
		if (!positionAtTop && pageHeight < getHeight()) {
			y -= (getHeight() - pageHeight) / 2;
		}
		moveTo(left, y);
	}

	private void moveTo(int x, int y) {
		int zoom = getZoom();
		int docWidth = 0;
		int docHeight = 0;
		for (PDF.Size size : pageSizes) {
			docWidth = Math.max(docWidth, scaled(size.width, zoom));
			docHeight += scaled(size.height, zoom) + MARGIN;
		}
		left = Math.max(0, Math.min(x, docWidth - getWidth()));
		top = Math.max(0, Math.min(y, docHeight - MARGIN - getHeight()));
		invalidate();
	}

	/** zoom in 1/1000, as Tile and PDF take it */
	private int getZoom() {
		int maxWidth = 0;
		for (PDF.Size size : pageSizes) {
			maxWidth = Math.max(maxWidth, size.width);
		}
		if (maxWidth == 0)
			return 0;
		return (int) (1000f * zoomLevel * getWidth() / maxWidth);
	}

	private static int scaled(int points, int zoom) {
		return (int) (points * zoom / 1000f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pagesProvider == null || pageSizes.length == 0 || getWidth() == 0)
			return;
		if (pendingPage >= 0) {
			int page = pendingPage;
			pendingPage = -1;
			scrollToPage(page, pendingAtTop);
		}
		int zoom = getZoom();
		int docWidth = 0;
		for (PDF.Size size : pageSizes) {
			docWidth = Math.max(docWidth, scaled(size.width, zoom));
		}
		LinkedList<Tile> missing = new LinkedList<Tile>();
		Set<Tile> shown = new HashSet<Tile>();
		int pageTop = 0;
		for (int page = 0; page < pageSizes.length && pageTop < top + getHeight(); page++) {
			int pageWidth = scaled(pageSizes[page].width, zoom);
			int pageHeight = scaled(pageSizes[page].height, zoom);
			int pageLeft = (docWidth - pageWidth) / 2;
			if (pageTop + pageHeight > top) {
				PDF.Size pageSize = new PDF.Size(pageWidth, pageHeight);
				canvas.drawRect(pageLeft - left, pageTop - top, pageLeft - left + pageWidth,
						pageTop - top + pageHeight, pagePaint);
				for (int y = 0; y < pageHeight; y += TILE_SIZE) {
					if (pageTop + y + TILE_SIZE <= top || pageTop + y >= top + getHeight())
						continue;
					for (int x = 0; x < pageWidth; x += TILE_SIZE) {
						if (pageLeft + x + TILE_SIZE <= left || pageLeft + x >= left + getWidth())
							continue;
						Tile tile = new Tile(page, zoom, x, y, 0, TILE_SIZE, TILE_SIZE, filePath);
						tile.setSize(pageSize);
						shown.add(tile);
						Bitmap bitmap = bitmaps.get(tile);
						if (bitmap != null) {
							canvas.drawBitmap(bitmap, pageLeft + x - left, pageTop + y - top, null);
						} else {
							missing.add(tile);
						}
					}
				}
			}
			pageTop += pageHeight + MARGIN;
		}
		bitmaps.keySet().retainAll(shown);
		// the view being drawn is the one that wants the tiles
		pagesProvider.setOnImageRenderedListener(this);
		pagesProvider.setVisibleTiles(missing);
	}

	@Override
	public void onImagesRendered(Map<Tile, Bitmap> images) {
		if (pagesProvider == null)
			return;
		int zoom = getZoom();
		for (Map.Entry<Tile, Bitmap> e : images.entrySet()) {
			if (filePath.equals(e.getKey().getFilePath()) && e.getKey().getZoom() == zoom) {
				bitmaps.put(e.getKey(), e.getValue());
			}
		}
		invalidate();
	}

	@Override
	public void onRenderingException(RenderingException exception) {
		Log.w(TAG, exception.getMessage());
	}
}
