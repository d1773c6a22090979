/*
 * Extends ListView with a pull-to-refresh header and a load-more footer. Dragging at the top grows
 * the header container's height, and dragging at the end grows the footer's bottom margin, each by
 * the finger travel divided by OFFSET_RADIO. On release, onTouchEvent decides whether to start a
 * refresh or a load. It then springs the header or footer back with a shared Scroller, which
 * computeScroll applies frame by frame; mScrollBack records which of the two is animating. The
 * screen must call stopRefresh or stopLoadMore when its work ends, or the refreshing or loading
 * flag stays set.
 */
package solvimex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import solvimex.emoa.main.R;

/**
 * 下拉刷新、上拉加载更多的列表. Pulling the header down past its height and releasing calls
 * onRefresh; pulling up at the end of the list, or tapping the footer, calls onLoadMore (only
 * while load-more is enabled). The screen ends both states with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	/**
	 * Each callback is made once each time a refresh or load starts, from the touch or click that
	 * started it.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * NORMAL shows the pull hint. READY, reached when the header is pulled past its full height,
	 * shows the release hint with the arrow turned up. REFRESHING shows the progress bar.
	 */
	private final static int HEADER_NORMAL = 0;
	private final static int HEADER_READY = 1;
	private final static int HEADER_REFRESHING = 2;

	/**
	 * Values for mScrollBack, telling computeScroll whether the Scroller's Y is a header height or
	 * a footer margin.
	 */
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	// pull up this far (px) at the end of the list to load more
	private final static int PULL_LOAD_MORE_DELTA = 50;
	// finger travel is divided by this before it moves the header or footer
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous touch event, or -1 between gestures.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// header
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgressBar;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/**
	 * Full height of the header content; it stays 0 until the content has been laid out, and a
	 * refresh cannot start on release while it is 0.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = HEADER_NORMAL;
	/**
	 * True from the release that starts a refresh until stopRefresh.
	 */
	private boolean mPullRefreshing = false;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	// footer
	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore; it blocks a second load.
	 */
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());

		// The inflated header sits in a wrapper with a height of 0, so it starts hidden;
		// setHeaderVisibleHeight later changes that height, and bottom gravity keeps the content
		// anchored to the bottom edge as it grows.
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer
				.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderContainer
				.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderContainer
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer
				.findViewById(R.id.xlistview_header_time);
		// The arrow turns up when the header reaches READY and back down when it returns to
		// NORMAL; fill-after keeps the turned position between the two.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);
		addHeaderView(header);

		mFooterView = new XListViewFooter(context);

		// the header height is known only after the first layout
		mHeaderContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Layout passes that leave the content with zero height are ignored, and
						// the listener is removed only once a real height has been taken.
						if (mHeaderContent.getHeight() > 0) {
							mHeaderViewHeight = mHeaderContent.getHeight();
							mHeaderContent.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer is added once, before the first adapter, so that it stays last
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling hides the footer and drops its click; enabling also clears a stuck loading
		// flag and resets the footer to its normal hint.
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		// resetHeaderHeight keeps the header open while refreshing, so the flag is cleared first
		// to let the header collapse to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		// Runs even when no refresh was running, so the arrow and hint always end in the normal
		// state.
		setHeaderState(HEADER_NORMAL);
	}

	public void stopLoadMore() {
		// Does nothing when no load is running.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	/** 已显示的条数 */
	public void setHasShownNum(String hasShownNum) {
		mFooterView.setHasShown(hasShownNum);
	}

	/**
	 * Re-initialises the footer after a page: count "shown/total" and the hint in more_txt_msg.
	 */
	public void initFootViewAgain(String hasShownNum, String totalNum) {
		// Example: "20" and "45" show "20/45"; a null total shows just "20".
		mFooterView.setHasShown(totalNum == null ? hasShownNum : hasShownNum
				+ "/" + totalNum);
		// The hint is refreshed from more_txt_msg only when no load is running, so the progress
		// bar stays until stopLoadMore.
		if (!mPullLoading) {
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** Shows XListViewFooter.more_txt_msg as the footer hint. */
	public void foterttomTxt() {
		if (!mPullLoading) {
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		// A repeated state returns at once, so move events do not restart the arrow animation.
		if (state == mHeaderState) {
			return;
		}
		if (state == HEADER_REFRESHING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			if (state == HEADER_READY) {
				mHeaderArrow.startAnimation(mRotateUpAnim);
				mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			} else {
				// The arrow rotates back down only when coming from READY; coming from REFRESHING
				// it is simply shown unrotated.
				if (mHeaderState == HEADER_READY) {
					mHeaderArrow.startAnimation(mRotateDownAnim);
				} else {
					mHeaderArrow.clearAnimation();
				}
				mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer
				.getLayoutParams();
		// Clamped at 0, so pushing the header up only hides it.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// Example: with a 60px header, a visible height of 61 is READY and 60 is NORMAL; while
			// refreshing, the state stays REFRESHING.
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? HEADER_READY
					: HEADER_NORMAL);
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// while refreshing, keep the whole header in view
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// Example: a header pulled to 100px with 60px of content animates to 60 while refreshing
		// and to 0 otherwise.
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The footer grows through its content's bottom margin; setBottomMargin ignores negative
		// values, so pushing back past 0 leaves the margin where it was.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// Example: a margin over 50px shows the ready hint. The state is left alone while
			// loading or while load-more is disabled.
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// Animates the margin from its current value down to 0; computeScroll applies each
			// step to the footer because mScrollBack is SCROLLBACK_FOOTER.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Both the footer click and a release after pulling up reach this point; the guard allows
		// one load at a time, and only while enabled.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last Y when the first event seen in a gesture is not ACTION_DOWN, so the first
		// delta is 0 rather than measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header has precedence: at the top, a downward drag or any drag while the header
			// is open resizes it. Otherwise, on the last row, an upward drag or an open footer
			// resizes the footer. Example: a 90px finger move changes the size by 50px.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// UP, CANCEL and every other action end the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only if the header was pulled past its full height and that
				// height is known; the header is sprung back either way.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight
						&& mHeaderViewHeight > 0) {
					mPullRefreshing = true;
					setHeaderState(HEADER_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Releasing with the footer margin over 50px starts a load; startLoadMore itself
				// checks that load-more is enabled.
				if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// On each frame of the spring-back, the Scroller's Y sets the header height or the footer
		// margin until the animation finishes; postInvalidate asks for the next frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
