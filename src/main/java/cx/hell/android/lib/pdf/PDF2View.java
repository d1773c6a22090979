/*
 * Shows one PDF page as a cached bitmap that the user can drag and pinch-zoom. openUri loads the
 * document and drops the cache. onDraw either draws the cached bitmap at the negated m_offset, or,
 * when there is no cache, calls ensureCache to render the current page at scaling0 and posts
 * another redraw. During a pinch the live factor sits in scale and onDraw applies it as canvas
 * scaling; on release the cache is dropped so the next render folds scale into scaling0. Touch
 * handling is attached only when the view is built with switchOff true.
 */
package cx.hell.android.lib.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import solvimex.emoa.main.R;
import solvimex.main.PDFViewerActivity;

import java.io.File;
import java.io.FileDescriptor;

/**
 * View for displaying {@link PDF} objects with automatic scaling,and changable contents.
 * 用到了{@link cx.hell.android.lib.pdf.PDF} as the data provider.
 * 
 * 能够改变显示每页的缩放度、左右前后移动位置。
 * 
 */
public class PDF2View extends View {

	Bitmap.Config m_bitmap_config = Bitmap.Config.ARGB_8888;

	// 初始化根据config显示屏幕获取相关数据信息
	private void initConfig() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			// 获得屏幕信息
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			// 获取屏幕的像素格式，以确定Bitmap.Config format
			switch (windowManager.getDefaultDisplay().getPixelFormat()) {
			case PixelFormat.RGBA_8888:
				m_bitmap_config = Bitmap.Config.ARGB_8888;
				break;
			case PixelFormat.RGB_565:
				m_bitmap_config = Bitmap.Config.RGB_565;
				break;
			case PixelFormat.A_8:
				m_bitmap_config = Bitmap.Config.ALPHA_8;
				break;
			case PixelFormat.RGBA_4444:
				m_bitmap_config = Bitmap.Config.ARGB_4444;
				break;
			}
		}
	}

	Bitmap bitmap;
	private int curpage; // current pages;
	/**
	 * Live pinch ratio. It is reset to 1 on ACTION_DOWN and again after ensureCache folds it into
	 * scaling0.
	 */
	float scale;
	/**
	 * Page-to-pixel factor. Zero means the next render or pinch release computes a fit-to-view
	 * value.
	 */
	float scaling0;
	/**
	 * Finger distance captured at the first two-finger move; zero means it has not been captured
	 * yet.
	 */
	float baseValue;

	boolean isZoom; // mark whether zooming;
	PDF pdf;
	/**
	 * Scroll position; the bitmap is drawn at minus this point, so growing x moves the page left.
	 */
	Point m_offset; // for moving
	float canvasX;
	float canvasY;
	private PDFViewerActivity mPdfActivity;
	boolean activateScaleAction;
	PDF2View self;
	float doubleClickBaseScaling0;

	private FileDescriptor m_descriptor;
	private Bitmap m_cache_bitmap;
	private Canvas m_cache_canvas;

	public int getCurpage() {
		return curpage;
	}

	public void setCurpage(int curpage) {
		this.curpage = curpage;
	}

	public float getScaling0() {
		return scaling0;
	}

	public void setScaling0(float scaling0) {
		this.scaling0 = scaling0;
	}

	public PDF2View(android.content.Context context) {
		super(context);
		// Only this constructor sets mPdfActivity, and the cast throws ClassCastException if the
		// context is not a PDFViewerActivity.
		mPdfActivity = (PDFViewerActivity) context;
		initView(false);
	}

	public PDF2View(android.content.Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(false);
	}

	public PDF2View(android.content.Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(false);
	}

	public PDF2View(android.content.Context context, boolean switchOff) {
		super(context);
		initView(switchOff);
	}

	private void initView(boolean switchoff) {
		m_descriptor = null;
		m_cache_bitmap = null;
		m_cache_canvas = new Canvas();
		m_offset = new Point();
		activateScaleAction = true;
		if (switchoff) {
			setClickable(true);
			// A fixed starting zoom of one half, so ensureCache skips the fit-and-center step.
			scaling0 = 0.5f;
		} else {
			scaling0 = 0.0f; // 0 表示首次绘制时按屏幕尺寸计算
		}
		initConfig();
		Resources res = getResources();
		setBackgroundDrawable(res.getDrawable(R.color.white));
		self = this;
		pdf = null;
		scale = 1f;
		OnTouchListener MyTouchListner = new OnTouchListener() {

			private GestureDetector gestureDetector = new GestureDetector(
					getContext(),
					new GestureDetector.SimpleOnGestureListener() {

						// 拖动
						public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
							if (activateScaleAction) {
								// The distances are the previous position minus the current one,
								// so dragging left raises the offset and the page follows the
								// finger.
								m_offset.offset((int) distanceX, (int) distanceY);
								postInvalidate();
							}
							return true;
						}

						public boolean onDoubleTap(MotionEvent e) {
							Log.v("PDF2ViewTouch", "onDoubleTap");
							return true;
						}

						public boolean onDoubleTapEvent(MotionEvent e) {
							return super.onDoubleTapEvent(e);
						}

						// 快速滑动
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							Log.v("PDF2ViewTouch", "onFling");
							return true;
						};
					});

			public boolean onTouch(View v, MotionEvent event) {
				if (activateScaleAction) {
					// 多点触摸
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						baseValue = 0;
						scale = 1.0f;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (isZoom) {
							isZoom = false;
							if (pdf.isValid() && !pdf.isInvalidPassword()) {
								// Fit factor, e.g. a 1080x1920 view with a 612x792 page gives
								// min(2.42, 1.76) = 1.76, so the width limits.
								if (scaling0 == 0) {
									PDF.Size size = new PDF.Size();
									pdf.getPageSize(curpage, size);
									int w = self.getWidth();
									int h = self.getHeight();
									scaling0 = Math.min((float) h / size.height,
											(float) w / size.width);
								}
							}
							int x = (int) (self.getWidth()
									* (scaling0 * scale - 1.0f) / 2.0f);
							int y = (int) (self.getHeight()
									* (scaling0 * scale - 1.0f) / 2.0f);
							Log.d("----X-Y", x + " y:" + y);
							// Drops the cache so the next onDraw re-renders at scaling0 times
							// scale.
							dirty();
						}
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (event.getPointerCount() == 2) {
							isZoom = true;
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float value = (float) Math.sqrt(x * x + y * y);
							// Example: fingers start 200px apart and move to 300px, so scale
							// becomes 1.5.
							if (baseValue == 0) {
								baseValue = value;
							} else {
								scale = value / baseValue;
							}
							// Redraws only while the combined zoom stays at most 2; ensureCache
							// clamps any larger value later.
							if (scaling0 * scale <= 2) {
								invalidate();
							}
							return true;
						}
					}
				}
				// Any event not consumed by the pinch branch, including single-finger drags, goes
				// to the gesture detector.
				if (gestureDetector != null) {
					return gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		};
		if (switchoff) {
			setOnTouchListener(MyTouchListner);
		}
	}

	/**
	 * 
	 * 获取文件打开到PDF
	 * 
	 * @param uri
	 *            要被打开的文件的Uri
	 */
	public boolean openUri(Uri uri) {
		String path = uri.getPath();
		File file = new File(path);
		boolean success;

		pdf = new PDF(file, 2);
		if (pdf.isValid() && !pdf.isInvalidPassword()) {
			success = true;
			// Only a successfully opened document marks the view dirty; on failure pdf still holds
			// the failed object.
			pageChanged();
		} else
			success = false;
		return success;
	}

	private void pageChanged() {
		dirty();
	}

	/**
	 * Unlike dirty, this frees the cache without requesting a redraw.
	 */
	public void clearCached() {
		if (m_cache_bitmap != null) {
			m_cache_bitmap.recycle();
			m_cache_bitmap = null;
		}
	}

	private void dirty() {
		if (m_cache_bitmap != null) {
			m_cache_bitmap.recycle();
			m_cache_bitmap = null;
		}
		invalidate();
	}

	public boolean isCached() {
		return m_cache_bitmap != null;
	}

	private boolean ensureCache() {
		if (pdf == null)
			return false;
		int w = self.getWidth();
		int h = self.getHeight();
		PDF.Size size = new PDF.Size();
		if (pdf.isValid() && !pdf.isInvalidPassword()) {
			pdf.getPageCount();
			int err = pdf.getPageSize(curpage, size);
			if (err != 0)
				throw new RuntimeException("failed to getPageSize(0,...), error: " + err);

			Log.v("size.height-----", new StringBuilder(String.valueOf(size.height)).toString());
			Log.v("size.width-----", new StringBuilder(String.valueOf(size.width)).toString());

			// 初始化刚刚打开时画布偏移量
			if (scaling0 == 0) {
				// Fits and centers the page: with a 1080x1920 view, a page drawn 1080x1398 gives
				// offset y = -(522)/2 = -261, so it is drawn 261px down.
				scaling0 = Math.min((float) h / size.height, (float) w / size.width);
				float pdfview_width = size.width * scaling0;
				float pdfview_height = size.height * scaling0;
				m_offset.x = -(int) (w - pdfview_width) / 2;
				m_offset.y = -(int) (h - pdfview_height) / 2;
				// 记录初始的缩放值
				doubleClickBaseScaling0 = scaling0;
			}

			Log.v("scaling0-----", new StringBuilder(String.valueOf(scaling0)).toString());
			// The pending pinch factor is folded into scaling0 once and then reset. The result
			// is capped at 2, the same limit the pinch handler checks before redrawing.
			scaling0 *= scale;
			scale = 1f;
			if (scaling0 > 2)
				scaling0 = 2;
			// Target bitmap size in pixels, which is the page size times the clamped scaling0.
			PDF.Size screenSize = new PDF.Size((int) (size.width * scaling0), (int) (size.height * scaling0));

			if (m_cache_bitmap == null) {
				if (m_cache_bitmap != null)
					m_cache_bitmap.recycle();

				try {
					// If rendering or bitmap creation fails, the cache stays null and false is
					// returned, so onDraw draws nothing and posts no redraw.
					int[] pagebytes = pdf.renderPage(curpage, (int) (1000 * scaling0), 0, 0, 0, false, screenSize);
					m_cache_bitmap = Bitmap.createBitmap(pagebytes, screenSize.width, screenSize.height,
							Bitmap.Config.RGB_565);
				} catch (Throwable render_error) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private void drawCache( final boolean invalidate) {
		if (invalidate)
			postInvalidate();
	}

	protected void onDraw(Canvas canvas) {
		if (isZoom) {
			// The pivot is the page's top-left corner on screen, so the pinch preview grows from
			// that corner.
			canvas.scale(scale, scale, -m_offset.x, -m_offset.y);
			Log.d("screen2 :", "width:" + canvas.getWidth() + " height:" + canvas.getHeight());
		} else {
			canvas.scale(1, 1, 0, 0);
		}
		if (isCached()) {
			canvas.drawBitmap(m_cache_bitmap, -m_offset.x, -m_offset.y, null);
		} else {
			// This pass only builds the cache. The posted invalidate triggers a second onDraw that
			// draws it.
			if (ensureCache())
				drawCache(true);
		}
	}

	public int getPagesCount() {
		// Requires openUri to have been called first; before that pdf is null.
		return pdf.getPageCount();
	}

	public PDFViewerActivity getmPdfActivity() {
		return mPdfActivity;
	}

	public void setmPdfActivity(PDFViewerActivity mPdfActivity) {
		this.mPdfActivity = mPdfActivity;
	}

}
