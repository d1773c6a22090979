/*
 * Shows one PDF page as a cached bitmap and lets the user pan, pinch-zoom, swipe and double-tap
 * over it. onTouchEvent only updates shared state (currentStatus, the ratios, the translations and
 * the drag deltas) and calls invalidate. onDraw then picks zoom, move or initBitmap from
 * currentStatus to build the matrix and draw m_cache_bitmap. Page content comes from the
 * activity's pages provider: ensureCache splits the page into tiles and submits them, and
 * onImagesRendered paints the returned bitmaps into the cache and schedules a redraw. Layout must
 * run first, since it records the view size and creates the cache bitmap, and the activity must be
 * set before ensureCache, getPagesCount or a swipe.
 */
package cx.hell.android.lib.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.googlecode.ixmedor.Tile;

import solvimex.emoa.main.R;
import solvimex.main.Logo;
import solvimex.main.PDFViewerActivity;

import java.io.FileDescriptor;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PDFExView extends View {

	private int width;
	private int height;
	private int clickCount;

	/**
	 * Chooses what onDraw does next: layout and double tap set STATUS_INIT, one-finger drags set
	 * STATUS_MOVE, and pinches set the zoom states.
	 */
	private int currentStatus;
	public static final int STATUS_INIT = 1;
	public static final int STATUS_ZOOM_OUT = 2;
	public static final int STATUS_ZOOM_IN = 3;
	public static final int STATUS_MOVE = 4;

	/**
	 * initRatio is the fit-to-view scale from initBitmap and the lower zoom bound; totalRatio is
	 * the scale applied now; scaledRatio is the factor of the last pinch step, which zoom uses to
	 * keep the pinch center in place.
	 */
	private float initRatio;
	private float totalRatio;
	private float scaledRatio;
	private float centerPointX;
	private float centerPointY;

	/**
	 * On-screen size of the scaled page and its top-left offset in view pixels; once the page is
	 * larger than the view, the offsets are zero or negative.
	 */
	private float currentBitmapWidth;
	private float currentBitmapHeight;
	private float totalTranslateX;
	private float totalTranslateY;
	/**
	 * Drag delta since the previous move event, already zeroed on any axis where it would pull a
	 * page edge into the view; move adds it to the totals.
	 */
	private float movedDistanceX;
	private float movedDistanceY;

	private Matrix matrix = new Matrix();
	/**
	 * -1 on both means no drag point is recorded, so the next move event only records its position
	 * and moves nothing.
	 */
	private float lastXMove = -1;
	private float lastYMove = -1;

	/**
	 * Finger distance at the last accepted pinch step; the next step's scale factor is measured
	 * against it.
	 */
	private double lastFingerDis;

	private long firstClickTime;
	private static final int MOVE_OFFSET = 20;

	float baseValue;
	float canvasX;
	float canvasY;
	float doubleClickBaseScaling0;

	boolean activateScaleAction = true;
	/**
	 * isUp asks the next zoom draw to request a re-render instead of stretching; isinit blocks
	 * drag handling from a double tap until the redraw that refits the page.
	 */
	boolean isUp = false;
	boolean isDown = false;
	boolean isinit = false;
	boolean isshow = false;

	private boolean mtZoomActive = false;

	float downX = 0;
	float downY = 0;
	float upX = 0;
	float upY = 0;
	private float mLastMotionX;
	private float mLastMotionY;

	/**
	 * Move events since the last single-finger down; a release counts as a swipe only above 3.
	 */
	int movenums = 0;

	long currTime = 0L;
	/**
	 * Longest gap in milliseconds between two taps that still counts as a double tap.
	 */
	private int CLICK_DELAY = 300;
	private Timer cleanClickTimer;
	private TimerTask cleanClickTask;

	PDFExView self;


	private Tile curTile = null;
	private String filePath;

	private FileDescriptor m_descriptor = null;

	Bitmap.Config m_bitmap_config = Bitmap.Config.ARGB_8888;
	/**
	 * Bitmap that rendered tiles are painted into and that onDraw draws through matrix.
	 */
	private Bitmap m_cache_bitmap = null;
	Point m_offset = new Point();
	private Canvas m_cache_canvas = new Canvas();

	private PDFViewerActivity mPdfActivity;

	private int curpage = 0;

	public PDFExView(Context context) {
		super(context);
		initView(false);
	}

	public PDFExView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(false);
	}

	public PDFExView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(false);
	}

	public PDFExView(Context context, boolean switchOff) {
		super(context);
		initView(switchOff);
	}

	public PDFExView(PDFViewerActivity pdfActivity, boolean switchOff) {
		super(pdfActivity);
		mPdfActivity = pdfActivity;
		initView(switchOff);
		isshow = false;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getCurpage() {
		return curpage;
	}

	public void setCurpage(int curPage) {
		this.curpage = curPage;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
		}
		width = getWidth();
		height = getHeight();
		// The cache is created only while null and at view size, so a later size change keeps the
		// first bitmap.
		if (m_cache_bitmap == null && width > 0 && height > 0) {
			m_cache_bitmap = Bitmap.createBitmap(width, height, m_bitmap_config);
		}
		// Forces the next onDraw to refit the page.
		this.currentStatus = STATUS_INIT;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			if (event.getPointerCount() == 1) {
				isDown = true;
				movenums = 0;

				downX = event.getX();
				downY = event.getY();

				mLastMotionY = y;
				mLastMotionX = x;

				// The first tap opens the double-tap window: the timer task clears the counter
				// after CLICK_DELAY + 50 ms (350 ms), running on the timer's own thread, so a late
				// second tap starts a new count.
				clickCount++;
				if (clickCount == 1) {
					firstClickTime = System.currentTimeMillis();
					// reset the click counter once the double-click window has passed
					if (cleanClickTask != null) {
						cleanClickTask.cancel();
					}
					if (cleanClickTimer == null) {
						cleanClickTimer = new Timer();
					}
					cleanClickTask = new TimerTask() {

						@Override
						public void run() {
							clickCount = 0;
							firstClickTime = 0;
						}
					};
					cleanClickTimer.schedule(cleanClickTask, this.CLICK_DELAY + 50);
				} else if (clickCount == 2) {
					long secondClickTime = System.currentTimeMillis();

					// Returning false from a down event means the rest of this gesture is not
					// delivered to this view.
					if ((secondClickTime - firstClickTime) <= this.CLICK_DELAY) {
						// double click: reset the page to its initial layout
						isinit = true;
						this.currentStatus = STATUS_INIT;
						this.pageChanged();
						return false;
					} else {
						clickCount = 0;
						firstClickTime = 0;
					}
				}
			} else {
				isDown = false;
				movenums = 0;
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch is enabled only when the two fingers are more than 20 px apart at
			// touch-down.
			if (event.getPointerCount() == 2) {
				lastFingerDis = distanceBetweenFingers(event);
				if (lastFingerDis > 20) {
					mtZoomActive = true;
				}
			} else if (event.getPointerCount() == 1) {
				isDown = true;
				movenums = 0;
			} else {
				isDown = false;
				movenums = 0;
			}
			break;

		case MotionEvent.ACTION_POINTER_2_DOWN:
			if (event.getPointerCount() == 2
					&& distanceBetweenFingers(event) > 20) {
				mtZoomActive = true;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two pinching fingers ends the pinch and sets isUp, so the next zoom
			// draw asks for tiles at the new scale; clearing the drag anchor keeps the remaining
			// finger from applying a delta measured from a stale point.
			if (event.getPointerCount() == 2 && mtZoomActive) {
				isUp = true;
				mtZoomActive = false;
				lastXMove = -1;
				lastYMove = -1;
				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			lastXMove = -1;
			lastYMove = -1;
			if (event.getPointerCount() == 1) {
				isDown = false;
				if (movenums > 3) {
					// swipe turns the page only when the page fits the view width
					if (this.currentBitmapWidth - width <= MOVE_OFFSET) {
						this.upX = event.getX();
						this.upY = event.getY();

						float tmpx = Math.abs(upX - downX);
						float tmpy = Math.abs(upY - downY);

						// A swipe needs at least 100 px along its dominant axis; the activity gets
						// 2 for rightward, 1 for leftward, 4 for downward and 3 for upward. E.g.
						// down at (500,400) and up at (300,430) give tmpx 200 > tmpy 30 with upX <
						// downX, so onFling(1).
						if (Math.max(tmpx, tmpy) >= 100) {
							if (tmpx > tmpy) {
								if (upX > downX) {
									mPdfActivity.onFling(2);
								} else {
									mPdfActivity.onFling(1);
								}
							} else {
								if (upY > downY) {
									mPdfActivity.onFling(4);
								} else {
									mPdfActivity.onFling(3);
								}
							}
						}
					}
				}
				movenums = 0;
			} else {
				isDown = false;
				movenums = 0;
			}
			break;

		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			if (event.getPointerCount() == 1 && isDown) {
				movenums++;
			}

			if (event.getPointerCount() == 1) {
				boolean isMove = false;
				boolean xUp = false;
				// Distances are measured from the down point, not from the previous event, so more
				// than 20 px on either axis since touch-down counts as movement.
				if ((int) Math.abs(y - mLastMotionY) > 20) {
					isMove = true;
				}
				if ((int) Math.abs(x - mLastMotionX) > 20) {
					xUp = true;
				}
				// a real move cancels a pending double click
				if (isMove || xUp) {
					clickCount = 0;
					firstClickTime = 0;
				}

				if (!isinit) {
					float xMove = event.getX();
					float yMove = event.getY();
					if (lastXMove == -1 && lastYMove == -1) {
						lastXMove = xMove;
						lastYMove = yMove;
					}
					currentStatus = STATUS_MOVE;
					movedDistanceX = xMove - lastXMove;
					movedDistanceY = yMove - lastYMove;
					// keep the page from being dragged past its edges
					if (totalTranslateX + movedDistanceX > 0) {
						movedDistanceX = 0;
					} else if (width - (totalTranslateX + movedDistanceX) > currentBitmapWidth) {
						movedDistanceX = 0;
					}
					if (totalTranslateY + movedDistanceY > 0) {
						movedDistanceY = 0;
					} else if (height - (totalTranslateY + movedDistanceY) > currentBitmapHeight) {
						movedDistanceY = 0;
					}
					invalidate();
					lastXMove = xMove;
					lastYMove = yMove;
				}
			}
			else if (event.getPointerCount() == 2) {
				// pinch zoom
				double fingerDis = distanceBetweenFingers(event);
				// Pinch steps are ignored until the second finger's touch-down has set
				// mtZoomActive.
				if (fingerDis > MOVE_OFFSET && mtZoomActive) {
					centerPointBetweenFingers(event);
					// A growing finger distance sets STATUS_ZOOM_OUT and a shrinking one sets
					// STATUS_ZOOM_IN; onDraw sends both to zoom.
					if (fingerDis > lastFingerDis) {
						currentStatus = STATUS_ZOOM_OUT;
					} else {
						currentStatus = STATUS_ZOOM_IN;
					}
					// zoom is limited between the initial ratio and three times the initial ratio
					if ((currentStatus == STATUS_ZOOM_OUT && totalRatio < 3 * initRatio)
							|| (currentStatus == STATUS_ZOOM_IN && totalRatio > initRatio)) {
						// E.g. initRatio 0.5, totalRatio 1.4 and fingers going from 200 to 240 px
						// give factor 1.2 and 1.68, which is clamped to 1.5. lastFingerDis changes
						// only here, so a blocked step is measured again from the old distance.
						scaledRatio = (float) (fingerDis / lastFingerDis);
						totalRatio = totalRatio * scaledRatio;
						// The upper clamp matches the gate above at 3 * initRatio.
						if (totalRatio > 3 * initRatio) {
							totalRatio = 3 * initRatio;
						} else if (totalRatio < initRatio) {
							totalRatio = initRatio;
						}
						invalidate();

						lastFingerDis = fingerDis;
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Draws the cached page scaled around the pinch center.
	 */
	private void zoom(Canvas canvas) {
		if (m_cache_bitmap != null) {
			matrix.reset();
			float scaledWidth = m_cache_bitmap.getWidth() * totalRatio;
			float scaledHeight = m_cache_bitmap.getHeight() * totalRatio;
			float translateX = 0f;
			float translateY = 0f;
			// While fingers are down, the cached bitmap is stretched by totalRatio. After release
			// it gets no scale, and ensureCache sizes its request from currentBitmapWidth/Height,
			// which still hold the previous frame's scaled size. If submission fails, nothing is
			// drawn this frame.
			if (!isUp)
			{
				matrix.postScale(totalRatio, totalRatio);
			} else {
				isUp = false;
				// fingers released: request the page at the new scale
				if (!ensureCache())
					return;

			}
			// center horizontally when narrower than the view, otherwise keep the edges inside
			if (currentBitmapWidth < width) {
				translateX = (width - scaledWidth) / 2f;
			} else {
				// This keeps the pinch center fixed on screen: totalTranslateX -100, factor 1.2
				// and center 300 give -120 + 300 * (1 - 1.2) = -180, which is then clamped so no
				// gap shows at either side. The centering test above uses the previous frame's
				// width.
				translateX = totalTranslateX * scaledRatio + centerPointX
						* (1 - scaledRatio);
				if (translateX > 0) {
					translateX = 0;
				} else if (width - translateX > scaledWidth) {
					translateX = width - scaledWidth;
				}
			}
			if (currentBitmapHeight < height) {
				translateY = (height - scaledHeight) / 2f;
			} else {
				translateY = totalTranslateY * scaledRatio + centerPointY
						* (1 - scaledRatio);
				if (translateY > 0) {
					translateY = 0;
				} else if (height - translateY > scaledHeight) {
					translateY = height - scaledHeight;
				}
			}
			matrix.postTranslate(translateX, translateY);
			// These become the base for the next drag and zoom step, and for tile placement in
			// onImagesRendered.
			totalTranslateX = translateX;
			totalTranslateY = translateY;
			currentBitmapWidth = scaledWidth;
			currentBitmapHeight = scaledHeight;

			canvas.drawBitmap(m_cache_bitmap, matrix, null);
		}
	}

	/**
	 * Draws the cached page shifted by the current drag distance.
	 */
	private void move(Canvas canvas) {
		if (m_cache_bitmap != null) {
			matrix.reset();
			// Applies the clamped drag delta at the current zoom; the sum is stored back as the
			// new base offset.
			float translateX = totalTranslateX + movedDistanceX;
			float translateY = totalTranslateY + movedDistanceY;
			if (!isUp) {
				matrix.postScale(totalRatio, totalRatio);
			} else {
				matrix.postScale(totalRatio, totalRatio);
			}
			matrix.postTranslate(translateX, translateY);
			totalTranslateX = translateX;
			totalTranslateY = translateY;
			canvas.drawBitmap(m_cache_bitmap, matrix, null);

		}
	}

	/**
	 * Resets the transform and draws the cached page fitted and centered in the view.
	 */
	private void initBitmap(Canvas canvas) {
		if (m_cache_bitmap != null) {
			// Clears every gesture value so the next drag or pinch starts from the fitted layout.
			centerPointX = 0;
			centerPointY = 0;
			lastXMove = -1;
			lastYMove = -1;
			movedDistanceX = 0;
			movedDistanceY = 0;
			totalTranslateX = 0;
			totalTranslateY = 0;
			totalRatio = 1;
			scaledRatio = 0;
			initRatio = 0f;
			matrix.reset();
			int bitmapWidth = m_cache_bitmap.getWidth();
			int bitmapHeight = m_cache_bitmap.getHeight();
			// A bitmap no larger than the view is centered at scale 1, which then becomes the
			// lowest zoom.
			if (bitmapWidth <= width && bitmapHeight <= height) {
				float translateX = (width - m_cache_bitmap.getWidth()) / 2f;
				float translateY = (height - m_cache_bitmap.getHeight()) / 2f;
				matrix.postTranslate(translateX, translateY);
				totalTranslateX = translateX;
				totalTranslateY = translateY;
				initRatio = 1f;
				totalRatio = 1.0f;
				currentBitmapWidth = bitmapWidth;
				currentBitmapHeight = bitmapHeight;
			} else {
				{
					// Otherwise the scale comes from the axis that needs the smaller ratio; view
					// 720x1280 and bitmap 1440x1600 give ratio 0.5, height 800 and translateY 240.
					if (width / (bitmapWidth * 1.0f) < height / (bitmapHeight * 1.0f)) {
						float ratio = width / (bitmapWidth * 1.0f);
						matrix.postScale(ratio, ratio);
						float translateY = (height - (bitmapHeight * ratio)) / 2f;
						matrix.postTranslate(0, translateY);
						totalTranslateY = translateY;
						initRatio = ratio;
						totalRatio = ratio;
					} else {
						float ratio = height / (bitmapHeight * 1.0f);
						matrix.postScale(ratio, ratio);
						float translateX = (width - (bitmapWidth * ratio)) / 2f;
						matrix.postTranslate(translateX, 0);
						totalTranslateX = translateX;
						initRatio = ratio;
						totalRatio = ratio;
					}
					currentBitmapWidth = bitmapWidth * initRatio;
					currentBitmapHeight = bitmapHeight * initRatio;
				}
			}
			canvas.drawBitmap(m_cache_bitmap, matrix, null);
			// Re-enables drag handling after a double tap.
			isinit = false;
		}

	}

	/**
	 * Distance between the first two pointers.
	 *
	 * @param event
	 * @return the distance in pixels
	 */
	private double distanceBetweenFingers(MotionEvent event) {
		// Reads pointer indices 0 and 1; every caller first checks for exactly two pointers.
		float disX = Math.abs(event.getX(0) - event.getX(1));
		float disY = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt(disX * disX + disY * disY);
	}

	/**
	 * Stores the midpoint of the first two pointers as the zoom center.
	 *
	 * @param event
	 */
	private void centerPointBetweenFingers(MotionEvent event) {
		float xPoint0 = event.getX(0);
		float yPoint0 = event.getY(0);
		float xPoint1 = event.getX(1);
		float yPoint1 = event.getY(1);
		centerPointX = (xPoint0 + xPoint1) / 2;
		centerPointY = (yPoint0 + yPoint1) / 2;
	}

	/**
	 * Picks the bitmap config matching the display pixel format.
	 */
	private void initConfig() {
		Display display;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			display = wm.getDefaultDisplay();
			display.getMetrics(dm);
			// Any pixel format not listed keeps the ARGB_8888 default.
			switch (wm.getDefaultDisplay().getPixelFormat()) {
			case PixelFormat.A_8:
				m_bitmap_config = Bitmap.Config.ALPHA_8;
				break;
			case PixelFormat.RGBA_4444:
				m_bitmap_config = Bitmap.Config.ARGB_4444;
				break;
			case PixelFormat.RGBA_8888:
				m_bitmap_config = Bitmap.Config.ARGB_8888;
				break;
			case PixelFormat.RGB_565:
				m_bitmap_config = Bitmap.Config.RGB_565;
				break;
			default: break;
			}
		}
	}

	private void initView(boolean switchoff) {
		// switchOff only makes the view clickable; every constructor also sets the bitmap config,
		// the white background and self.
		if (switchoff) {
			this.setClickable(true);
		}
		initConfig();
		this.setBackgroundDrawable(this.getResources().getDrawable(
				R.color.white));
		// Tiles built in ensureCache are pointed back at this view through this reference.
		self = this;
	}

	/**
	 * Opens the document at the given uri and requests the current page.
	 *
	 * @param uri
	 *            location of the document
	 * @return always false
	 */
	public boolean openUri(Uri uri) {
		try {
			// Only the path part of the uri is kept; any failure is printed and ignored.
			setFilePath(uri.getPath());
			pageChanged();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}

	public void pageChanged() {
		// Resets the target size to the view so ensureCache fits the whole page into it; before
		// the first layout width is 0 and nothing is requested.
		currentBitmapWidth = width;
		currentBitmapHeight = height;
		if (width != 0) {
			ensureCache();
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

	public void clearCache() {
		if (m_cache_bitmap != null) {
			m_cache_bitmap.recycle();
			m_cache_bitmap = null;
		}
	}

	public void clearCacheEx() {
		if (m_cache_bitmap != null) {
			m_cache_bitmap.recycle();
			m_cache_bitmap = null;
		}
	}

	/**
	 * Splits the current page into tiles of half the screen size at the
	 * current scale and hands them to the pages provider for rendering.
	 *
	 * @return true if the tiles were submitted
	 */
	private boolean ensureCache() {

		float w = currentBitmapWidth;
		float h = currentBitmapHeight;

		// The page-size lookup sits outside the try, so its failures propagate; only failures
		// while building or submitting tiles turn into false.
		PDF.Size size = this.mPdfActivity.getPdfPagesProvider()
				.getPageSize(
						new Tile(0, 0, 0, 0, 0, 0, 0, getFilePath()));
		// Fits the page into w x h: a 600x800 page and a 720x1280 target give min(1.6, 0.9) = 0.9
		// and a 540x720 page.
		float scaling0 = (float) Math.min(h / size.height, w / size.width);
		PDF.Size screenSize = new PDF.Size(
				(int) (size.width * scaling0),
				(int) (size.height * scaling0));
		boolean result = false;
		try {
			LinkedList<Tile> visibleTiles = new LinkedList<Tile>();
			// The tile size is half the display size from Logo.dm, whatever the view size is; if
			// it comes out 0, the division below throws and the method returns false.
			int tmpWidth = Logo.dm.widthPixels / 2;
			int tmpHeight = Logo.dm.heightPixels / 2;

			int pageWidth = screenSize.width;
			int pageHeight = screenSize.height;
			// Ceiling division: a page 1000 px wide with 360 px tiles gives (1000 + 359) / 360 = 3
			// columns, and the last column reaches past the page edge.
			for (int tileix = 0; tileix < (pageWidth + tmpWidth - 1) / tmpWidth; ++tileix) {
				for (int tileiy = 0; tileiy < (pageHeight + tmpHeight - 1)
						/ tmpHeight; ++tileiy) {
					// Each tile carries the page, the scale times 1000 truncated to int, its pixel
					// origin and size, and the file path.
					Tile tile = new Tile(this.curpage,
							(int) (1000 * scaling0), tileix * tmpWidth,
							tileiy * tmpHeight, 0, tmpWidth, tmpHeight,
							getFilePath());
					tile.setPdfview(self);
					tile.setSize(screenSize);
					visibleTiles.add(tile);
				}
			}
			this.mPdfActivity.getPdfPagesProvider().setVisibleTiles(
					visibleTiles);
			result = true;
		} catch (Throwable t) {

		}
		return result;
	}

	private void drawCache(boolean refresh) {
		if (refresh) {
			postInvalidate();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling stops the timer's thread; the next first tap creates a new Timer.
		if (cleanClickTimer != null) {
			cleanClickTimer.cancel();
			cleanClickTimer = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// STATUS_INIT falls through to default, so after the refit the cache bitmap is drawn again
		// with the same matrix; other statuses reuse the last matrix.
		switch (currentStatus) {
		case STATUS_ZOOM_OUT:
		case STATUS_ZOOM_IN:
			zoom(canvas);
			break;
		case STATUS_MOVE:
			move(canvas);
			break;
		case STATUS_INIT:
			isshow = true;
			initBitmap(canvas);
		default:
			if (m_cache_bitmap != null) {
				canvas.drawBitmap(m_cache_bitmap, matrix, null);
			}
			break;
		}
	}

	/**
	 * Number of pages in the current document.
	 *
	 * @return the page count
	 */
	public int getPagesCount() {
		// The provider counts pages from a tile that carries the current page and the file path.
		Tile tile = new Tile(curpage, 0, 0, 0, 0, 0, 0, this.getFilePath());
		return mPdfActivity.getPdfPagesProvider().getPageCount(tile);
	}

	public PDFViewerActivity getmPdfActivity() {
		return mPdfActivity;
	}

	public void setmPdfActivity(PDFViewerActivity mPdfActivity) {
		this.mPdfActivity = mPdfActivity;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void onImagesRendered(Map<Tile, Bitmap> renderedImages) {
		Canvas c = new Canvas();
		c.setBitmap(m_cache_bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// Each non-null tile is painted into the cache at its page position minus the current
		// offset; e.g. a tile at x 360 with totalTranslateX -100 lands at 460. Parts of the cache
		// that no tile covers keep their earlier pixels.
		for (Tile tile : renderedImages.keySet()) {
			Bitmap b = renderedImages.get(tile);
			if (b != null) {
				Rect src = new Rect();
				src.left = tile.getX();
				src.top = tile.getY();
				src.right = tile.getX() + tile.getPrefXSize();
				src.bottom = tile.getY() + tile.getPrefYSize();
				Rect dst = new Rect();
				dst.left = (int) (tile.getX() - totalTranslateX);
				dst.top = (int) (tile.getY() - totalTranslateY);
				dst.right = (int) (dst.left + tile.getPrefXSize());
				dst.bottom = (int) (dst.top + tile.getPrefYSize());

				c.drawBitmap(b, tile.getX() - totalTranslateX, tile.getY()
						- totalTranslateY, paint);

			}
		}
		// postInvalidate, unlike invalidate, may be called off the UI thread.
		postInvalidate();
	}
}
