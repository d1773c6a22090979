/*
 * ListView with a pull-down-to-refresh header. A vertical inner layout holds an inflated header,
 * hidden by a negative top padding equal to its measured height, and a "next page" view that
 * starts as GONE. The inner layout is added as the list's header view. onTouchEvent moves state
 * among DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING by comparing finger travel
 * divided by RATIO with the header height, and changeHeaderViewByState updates the arrow, spinner,
 * texts and padding for the new state. Touch handling stays off until setonRefreshListener is
 * called. A release in RELEASE_To_REFRESH calls the listener once, and onRefreshComplete must then
 * be called to return to DONE and allow the next refresh.
 */
package solvimex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import solvimex.emoa.main.R;

import java.util.Date;

public class EcListView extends ListView
{
    
    private final static String TAG = "EcListView";
    
    /**
     * Values of state; the header touch logic only moves between 0 and 3.
     */
    private final static int RELEASE_To_REFRESH = 0;
    private final static int PULL_To_REFRESH = 1;
    private final static int REFRESHING = 2;
    private final static int DONE = 3;
    private final static int LOADING = 4;
    private final static int PUSH_TO_REFRESH = 5;
    private final static int PUSH_RELEASE_To_REFRESH = 6;
    
    /**
     * The header moves one pixel for every three pixels of finger travel. With a 60 px header, the
     * finger must travel 180 px before release triggers a refresh.
     */
    private final static int RATIO = 3;
    
    private LinearLayout headView;
    private LinearLayout downmostView;
    private TextView tipsTextview;
    private TextView pushUpTv;
    private TextView lastUpdatedTextView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private LinearLayout innerLayout;
    
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;
    
    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean isRecored;
    
    private int headContentWidth;
    /**
     * Measured once in init. It is both the hiding offset and the pull distance, after dividing by
     * RATIO, that switches PULL_To_REFRESH to RELEASE_To_REFRESH.
     */
    private int headContentHeight;
    private int downmostContentWidth;
    private int downmostContentHeight;
    
    /**
     * The Y that pull distance is measured from. It is taken at most once per gesture, and only
     * while getScrollY() is 0.
     */
    private int startY;
    private int mScrollY;
    private int state;
    
    /**
     * Set on entering RELEASE_To_REFRESH, so a later drop back to PULL_To_REFRESH plays the
     * reverse arrow animation and clears it.
     */
    private boolean isBack;
    
    private OnRefreshListener refreshListener;
    
    private boolean isRefreshable;
    
    /**
     * Guards against calling the listener again before onRefreshComplete resets it.
     */
    private boolean isrefresh = false;
    
    private boolean isUp;
    
    /**
     * When a move is handled in a pull state, this makes onTouchEvent consume the event instead of
     * letting ListView scroll.
     */
    private boolean canReturn;
    
    public Boolean isTheLast = false;
    
    /**
     * Static, so it is shared by every instance. onRefreshComplete uses it to choose between
     * resetting the header and hiding downmostView.
     */
    static boolean isPullDown = true; // 向下还是向上滑动
    
    int Y = 0;
    
    /**
     * Move events are ignored until a listener is set.
     */
    private boolean hasList = false; // 没有list,不支持上下拉事件
    
    /**
     * When true, all touches go straight to ListView.
     */
    private boolean isCheckList = false;
    
    private Context mContext;
    
    public LinearLayout getDownmostView() {
        return downmostView;
    }
    
    public void setDownmostView(LinearLayout downmostView) {
        this.downmostView = downmostView;
    }
    
    public EcListView(Context context) {
        super(context);
        mContext = context;
        init(mContext);
    }
    
    public EcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(mContext);
        
        Log.v("SrollY", getScrollY() + "--");
    }
    
    /**
     * The views are measured here because getMeasuredHeight is 0 until a measure pass runs, and
     * the header height is needed before any layout.
     */
    private void init(Context context)
    {
        isTheLast = false;
        LayoutInflater inflater = LayoutInflater.from(context);
        innerLayout = new LinearLayout(context);
        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        
        headView = (LinearLayout)inflater.inflate(R.layout.refresh_headview, null);
        
        arrowImageView = (ImageView)headView
                .findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar)headView.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView)headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView)headView
                .findViewById(R.id.head_lastUpdatedTextView);
        
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        headContentWidth = headView.getMeasuredWidth();
        
        // A top padding of minus the header height pushes the header's content fully above the
        // visible area. DONE restores this value.
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        headView.invalidate();
        
        headView.setVisibility(View.INVISIBLE);
        
        // 下一屏的布局
        downmostView = (LinearLayout)inflater.inflate(R.layout.refresh_downmost_nextpage, null);
        
        measureView(downmostView);
        downmostContentWidth = downmostView.getMeasuredWidth();
        downmostContentHeight = downmostView.getMeasuredHeight();
        downmostView.setPadding(0, 0, 0, 0);
        
        pushUpTv = (TextView)downmostView.findViewById(R.id.refresh_pushup_tv);
        
        downmostView.invalidate();
        downmostView.setVisibility(View.GONE);
        
        innerLayout.addView(headView);
        innerLayout.addView(downmostView);
        // Both views live inside one list header, so they scroll with the top of the list.
        this.addHeaderView(innerLayout);
        // Flips the arrow from 0 to -180 degrees about its centre over 250 ms. fillAfter keeps it
        // flipped, and reverseAnimation brings it back over 200 ms.
        this.animation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);
        
        reverseAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        
        // Starts in DONE with refresh handling disabled until a listener is set.
        state = DONE;
        isRefreshable = false;
        canReturn = false;
        isUp = true;
    }
    
    /**
     * 处理下拉刷新的触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // With refresh off, every event takes the plain ListView path.
        if (isCheckList || !isRefreshable) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                
                mScrollY = getScrollY();
                // isRecored stops a second down in the same gesture from moving startY.
                if (mScrollY == 0 && !isRecored) {
                    isRecored = true;
                    startY = (int)event.getY();
                }
                
                break;
            
            case MotionEvent.ACTION_UP:
                
                // Releasing before the threshold snaps back to DONE. Releasing past it enters
                // REFRESHING and calls the listener once. REFRESHING and LOADING ignore the
                // release.
                if (state != REFRESHING && state != LOADING) {
                    if(state == PULL_To_REFRESH)
                    {
                        state = DONE;
                        changeHeaderViewByState();
                    }
                    if(state == RELEASE_To_REFRESH)
                    {
                        state = REFRESHING;
                        if(!isrefresh)
                        {
                            changeHeaderViewByState();
                            isrefresh = true;
                            onRefresh();
                        }
                    }
                }

                // Clearing the per-gesture flags lets the next gesture record a fresh startY.
                isRecored = false;
                isBack = false;
                Y = 0;
                isUp = true;
                
                break;
            
            case MotionEvent.ACTION_MOVE:
                if (!hasList) {
                    break;
                }
                headView.setVisibility(View.VISIBLE);
                int tempY = (int)event.getY();
                mScrollY = getScrollY();
                
                int allCount = 1000;
                LinearLayout tempLinear = null;
                if (getChildAt(0) != null) {
                    tempLinear = (LinearLayout)getChildAt(0);
                }
                
                // If the down happened while scrolled, startY is taken from the first move seen
                // with scroll 0.
                if (!isRecored && mScrollY == 0) {
                    Log.i(TAG, "在down时候记录下位置");
                    isRecored = true;
                    startY = tempY;
                }
                if (isUp && allCount == 0) {
                    Log.i(TAG, "在up时候记录下位置");
                    Y = tempY;
                    Log.v(TAG, Y + "Y--");
                    isUp = false;
                }
                if (Y != 0 && tempY - Y < 0) {
                    Log.v(TAG, tempY - Y + "--tempY-Y");
                }
                // The three state checks run in sequence, so one move can cascade. Example with
                // header 60 and startY 100: in RELEASE_To_REFRESH, tempY 250 gives 150 / 3 = 50 <
                // 60, so state becomes PULL_To_REFRESH. The PULL check then finds 50 < 60 with a
                // positive pull and keeps it, and the padding becomes -60 + 50 = -10.
                if (state != REFRESHING && isRecored && state != LOADING) {
                    
                    Log.i(TAG, "进入上下拉刷新操作");
                    if (state == RELEASE_To_REFRESH) {
                        canReturn = true;
                        
                        if (((tempY - startY) / RATIO < headContentHeight)
                                && (tempY - startY) > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                            
                        }
                        else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                            
                        }
                    }
                    if (state == PULL_To_REFRESH) {
                        canReturn = true;
                        
                        // Integer division: with header 60, travel of 180 or more switches to
                        // RELEASE_To_REFRESH and 179 does not.
                        if ((tempY - startY) / RATIO >= headContentHeight) {
                            state = RELEASE_To_REFRESH;
                            isBack = true;
                            changeHeaderViewByState();
                            
                        }
                        else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                            
                        }
                    }
                    
                    // An upward move only marks isPullDown false and stays in DONE, so canReturn
                    // stays false and the list scrolls normally.
                    if (state == DONE) {
                        if ((tempY - startY) > 0) {
                            state = PULL_To_REFRESH;
                            isPullDown = true;
                            changeHeaderViewByState();
                        }
                        else if ((tempY - startY) < 0) {
                            isPullDown = false;
                            
                        }
                        
                    }
                    // Example: header 60 pulled 90 px gives -60 + 30 = -30, so 30 px of the header
                    // shows.
                    if (state == PULL_To_REFRESH) {
                        headView.setPadding(
                                0,
                                -1 * headContentHeight
                                        + (tempY - startY) / RATIO, 0, 0);
                    }
                    if (state == RELEASE_To_REFRESH) {
                        // Past the threshold this padding turns positive, pushing the header
                        // content further down.
                        headView.setPadding(0, (tempY - startY) / RATIO
                                - headContentHeight, 0, 0);
                    }
                    // Consuming the event keeps the list from scrolling while the header is being
                    // dragged.
                    if (canReturn) {
                        canReturn = false;
                        return true;
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    
    /**
     * Sets the next-page view's text for the current state. REFRESHING and DONE also reset its
     * padding to zero.
     */
    private void changeDownmostViewByState() {
        switch (state) {
            case PUSH_RELEASE_To_REFRESH:
                pushUpTv.setText("松开进入");
                
                break;
            case PUSH_TO_REFRESH:
                pushUpTv.setText("正在进入下一页");
                
                break;
            case REFRESHING:
                pushUpTv.setText("正在进入");
                downmostView.setPadding(0, 0, 0, 0);
                break;
            case DONE:
                pushUpTv.setText("正在进入下一页");
                downmostView.setPadding(0, 0, 0, 0);
                
                break;
            
        }
    }
    
    // 当状态改变时候，调用该方法，以更新界面
    private void changeHeaderViewByState()
    {
        switch (state) {
            case RELEASE_To_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(animation);
                
                tipsTextview.setText("松开刷新");
                tipsTextview.setTextSize(20.0f);
                break;
            
            case PULL_To_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack) {
                    isBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseAnimation);
                    
                    tipsTextview.setText("下拉刷新");
                }
                else {
                    tipsTextview.setText("下拉刷新");
                }
                break;
            
            case REFRESHING:
                
                headView.setPadding(0, 0, 0, 0);
                
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextview.setText("正在刷新...");
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                
                break;
            case DONE:
                headView.setPadding(0, -1 * headContentHeight, 0, 0);
                
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_arrow_up);
                tipsTextview.setText("下拉刷新");
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                
                break;
        
        }
    }
    
    /**
     * Measures a view with no parent constraint on width. Height is exact when the layout params
     * give a positive height, and otherwise unspecified so the view takes its natural height.
     * Missing params default to fill-parent width and wrap-content height.
     */
    private void measureView(View child)
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        }
        else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * Setting a listener is what turns on the pull handling in onTouchEvent.
     */
    public void setonRefreshListener(OnRefreshListener refreshListener)
    {
        this.refreshListener = refreshListener;
        isRefreshable = true;
        hasList = true;
    }
    
    public interface OnRefreshListener
    {
        public void onRefresh();
    }
    
    /**
     * Returns to DONE after the listener's work. After a pull-down it stamps the update time and
     * hides the header; otherwise it hides downmostView. Clearing isrefresh lets the next release
     * trigger the listener again.
     */
    public void onRefreshComplete()
    {
        state = DONE;
        if (isPullDown) {
            lastUpdatedTextView
                    .setText("最近更新:" + new Date().toLocaleString());
            changeHeaderViewByState();
        }
        else {
            downmostView.setVisibility(View.GONE);
        }
        isrefresh = false;
    }
    
    private void onRefresh()
    {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }
    
    /**
     * Appends to the inner layout, so the child goes below downmostView inside the list header.
     */
    public void addChild(View child) {
        innerLayout.addView(child);
    }
    
    /**
     * position indexes the inner layout's children, where 0 is above the refresh header.
     */
    public void addChild(View child, int position) {
        if (innerLayout != null) {
            innerLayout.addView(child, position);
        }
    }
    
}
