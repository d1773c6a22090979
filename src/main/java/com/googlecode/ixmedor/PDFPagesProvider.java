package com.googlecode.ixmedor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import cx.hell.android.lib.pdf.PDF;
import cx.hell.android.lib.pdf.PDFExView;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps the PDF files open by path and renders requested tiles one by one in a background thread.
 * Rendered bitmaps are kept in a bounded cache and handed out on the activity's main thread: to the
 * tile's PDFExView when it has one, otherwise to the listener (the activity when it implements
 * OnImageRenderedListener, or the PagesView showing this provider's pages). Failures go to the
 * listener as RenderingException.
 */
public class PDFPagesProvider {
	/** Bitmaps beyond this many bytes are dropped from the cache, the least wanted first. */
	private static final long CACHE_BYTES = 16L * 1024 * 1024;

	private Handler handler;
	private OnImageRenderedListener onImageRenderedListener;
	private Map<String, PDF> pdfs = new HashMap<String, PDF>();
	private Map<Tile, BitmapCacheValue> cache = new HashMap<Tile, BitmapCacheValue>();
	private LinkedList<Tile> queue = new LinkedList<Tile>();
	private Thread renderingThread;

	public PDFPagesProvider(Activity activity) {
		handler = new Handler(activity.getMainLooper());
		if (activity instanceof OnImageRenderedListener) {
			onImageRenderedListener = (OnImageRenderedListener) activity;
		}
	}

	synchronized void setOnImageRenderedListener(OnImageRenderedListener listener) {
		this.onImageRenderedListener = listener;
	}

	/** Only valid documents are kept, so a file that is still incomplete is read again next time. */
	private synchronized PDF getPDF(String filePath) {
		PDF pdf = pdfs.get(filePath);
		if (pdf == null) {
			pdf = new PDF(new File(filePath), 2);
			if (pdf.isValid()) {
				pdfs.put(filePath, pdf);
			}
		}
		return pdf;
	}

	/** Size of page tile.page of tile.filePath at zoom 1.0; 0 x 0 when it cannot be read. */
	public PDF.Size getPageSize(Tile tile) {
		PDF.Size size = new PDF.Size();
		getPDF(tile.getFilePath()).getPageSize(tile.getPage(), size);
		return size;
	}

	public int getPageCount(Tile tile) {
		return getPDF(tile.getFilePath()).getPageCount();
	}

	/**
	 * Replaces the render queue with the given tiles. Tiles already in the cache are delivered at
	 * once, the others as they are rendered.
	 */
	public synchronized void setVisibleTiles(Collection<Tile> tiles) {
		long now = System.currentTimeMillis();
		for (BitmapCacheValue value : cache.values()) {
			value.priority = 0;
		}
		Map<Tile, Bitmap> cached = new HashMap<Tile, Bitmap>();
		queue.clear();
		for (Tile tile : tiles) {
			BitmapCacheValue value = cache.get(tile);
			if (value != null) {
				value.millisAccessed = now;
				value.priority = 1;
				cached.put(tile, value.bitmap);
			} else if (!queue.contains(tile)) {
				queue.add(tile);
			}
		}
		if (!cached.isEmpty()) {
			deliver(cached);
		}
		if (!queue.isEmpty()) {
			if (renderingThread == null) {
				renderingThread = new RenderingThread();
				renderingThread.start();
			}
			notifyAll();
		}
	}

	/** Stops the rendering thread and forgets the queue, the cache and the open documents. */
	public synchronized void clearAll() {
		renderingThread = null;
		queue.clear();
		cache.clear();
		pdfs.clear();
		notifyAll();
	}

	private Bitmap render(Tile tile) throws RenderingException {
		PDF pdf = getPDF(tile.getFilePath());
		int w = tile.getPrefXSize();
		int h = tile.getPrefYSize();
		PDF.Size pageSize = tile.getSize();
		if (pageSize != null) {
			// tiles at the right and bottom edges are cut to the page
			w = Math.min(w, pageSize.width - tile.getX());
			h = Math.min(h, pageSize.height - tile.getY());
		}
		int[] pixels = null;
		if (pdf.isValid() && w > 0 && h > 0) {
			pixels = pdf.renderPage(tile.getPage(), tile.getZoom(), tile.getX(), tile.getY(),
					tile.getRotation(), false, new PDF.Size(w, h));
		}
		if (pixels == null) {
			throw new RenderingException("cannot render page " + tile.getPage() + " of "
					+ tile.getFilePath());
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	private void putInCache(Tile tile, Bitmap bitmap) {
		cache.put(tile, new BitmapCacheValue(bitmap, System.currentTimeMillis(), 1));
		long bytes = 0;
		for (BitmapCacheValue value : cache.values()) {
			bytes += value.bitmap.getByteCount();
		}
		while (bytes > CACHE_BYTES && cache.size() > 1) {
			Tile worst = null;
			BitmapCacheValue worstValue = null;
			for (Map.Entry<Tile, BitmapCacheValue> e : cache.entrySet()) {
				BitmapCacheValue v = e.getValue();
				if (worstValue == null || v.priority < worstValue.priority
						|| (v.priority == worstValue.priority
								&& v.millisAccessed < worstValue.millisAccessed)) {
					worst = e.getKey();
					worstValue = v;
				}
			}
			cache.remove(worst);
			bytes -= worstValue.bitmap.getByteCount();
		}
	}

	private void deliver(final Map<Tile, Bitmap> images) {
		handler.post(new Runnable() {
			public void run() {
				Map<Tile, Bitmap> forListener = new HashMap<Tile, Bitmap>();
				for (Map.Entry<Tile, Bitmap> e : images.entrySet()) {
					PDFExView view = e.getKey().getPdfview();
					if (view != null) {
						view.onImagesRendered(Collections.singletonMap(e.getKey(), e.getValue()));
					} else {
						forListener.put(e.getKey(), e.getValue());
					}
				}
				OnImageRenderedListener listener = onImageRenderedListener;
				if (!forListener.isEmpty() && listener != null) {
					listener.onImagesRendered(forListener);
				}
			}
		});
	}

	private void deliverException(final RenderingException exception) {
		handler.post(new Runnable() {
			public void run() {
				OnImageRenderedListener listener = onImageRenderedListener;
				if (listener != null) {
					listener.onRenderingException(exception);
				}
			}
		});
	}

	private class RenderingThread extends Thread {
		RenderingThread() {
			super("PDFPagesProvider");
			setDaemon(true);
		}

		@Override
		public void run() {
			while (true) {
				Tile tile;
				synchronized (PDFPagesProvider.this) {
					try {
						while (queue.isEmpty() && renderingThread == this) {
							PDFPagesProvider.this.wait();
						}
					} catch (InterruptedException e) {
						return;
					}
					if (renderingThread != this) {
						return;
					}
					tile = queue.removeFirst();
					// asked for again while it was being rendered
					BitmapCacheValue value = cache.get(tile);
					if (value != null) {
						deliver(Collections.singletonMap(tile, value.bitmap));
						continue;
					}
				}
				try {
					Bitmap bitmap = render(tile);
					synchronized (PDFPagesProvider.this) {
						if (renderingThread != this) {
							return;
						}
						putInCache(tile, bitmap);
					}
					deliver(Collections.singletonMap(tile, bitmap));
				} catch (RenderingException e) {
					deliverException(e);
				}
			}
		}
	}
}
