package solvimex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import solvimex.emoa.main.R;

/**
 * 自动换行排列子View的ViewGroup,在onMeasure中测量子View并求出整体高度,在onLayout中逐行放置子View.
 */
public class LineMultipleLayout extends ViewGroup {
	private static final String TAG = "LineMultipleLayout";

	private static final int VIEW_MARGIN = 0;
	private Context mcontext;
	private int totalH = 0; //总共的高度

	public LineMultipleLayout(Context context) {
		super(context);
		mcontext = context;
	}

	public LineMultipleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
	}

	public LineMultipleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mcontext = context;
	}

	/**
	 * 得到所有的child的长度,然后根据实际的情况来求出
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = 0;
		int height = 0;
		int currentXPosition = 0 + VIEW_MARGIN;
		int currentYPosition = 0 + VIEW_MARGIN;
		// A row starts at rowTop and is as tall as its tallest child.
		int rowTop = VIEW_MARGIN;
		int rowHeight = 0;
		// This is the width this pass offers.
		int tempwidth = MeasureSpec.getSize(widthMeasureSpec);
		// The filler button of onLayout only fills the last row, so it adds no width.
		View filler = findViewWithTag(123);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == filler) {
				continue;
			}
			// Both specs are UNSPECIFIED, so each child takes its natural size whatever the parent
			// width.
			child.measure(0, 0);
			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();

			currentXPosition = currentXPosition + width + VIEW_MARGIN;
			if (currentXPosition > tempwidth) {
				currentXPosition = width + VIEW_MARGIN;
				rowTop = rowTop + rowHeight + VIEW_MARGIN;
				rowHeight = 0;
			}
			rowHeight = Math.max(rowHeight, height);
			currentYPosition = rowTop + rowHeight + VIEW_MARGIN;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 如果不这样调用，getMeasuredWidth只能为0。
        
		// The measured height is the bottom of the last child's row, or 0 with no children.
		setMeasuredDimension(getMeasuredWidth(),currentYPosition);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = 0;
		int height = 0;
		int currentXPosition = 0 + VIEW_MARGIN;
		int currentYPosition = 0 + VIEW_MARGIN;
		int rowTop = VIEW_MARGIN;
		int rowHeight = 0;
		// Children are placed in this view's own coordinates, so the right edge is its width.
		r = r - l;
		Button tmpButton = (Button)findViewWithTag(123);
		int count = getChildCount() - (tmpButton == null ? 0 : 1);
		
		for (int i = 0; i < count; i++) {

			View child = getChildAt(i);

			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();
			currentXPosition = currentXPosition + width + VIEW_MARGIN;

			// A child that passes r starts a new row, and the child before it is stretched to r.
			if (currentXPosition > r) {
				currentXPosition = width + VIEW_MARGIN;
				rowTop = rowTop + rowHeight + VIEW_MARGIN;
				rowHeight = 0;
				View tempchild = getChildAt(i - 1);
				if (tempchild != null) {
					tempchild.layout(tempchild.getLeft(), tempchild.getTop(), r,
							tempchild.getTop() + tempchild.getHeight());
				}

			}
			rowHeight = Math.max(rowHeight, height);
			currentYPosition = rowTop + height;
			
			child.layout(currentXPosition - width, currentYPosition - height, currentXPosition,
					currentYPosition);
		      
		    // After the last child, a blank Button tagged 123 fills the rest of the last row. It
		    // is created once, without a new layout request, and then found by its tag; the loop
		    // above leaves it out, and it is measured to its place here.
		    if (i == count - 1) {
		    	if (tmpButton == null) {
		    		tmpButton = new Button(mcontext);
		    		addViewInLayout(tmpButton, -1, generateDefaultLayoutParams());
		    		tmpButton.setTag(123);
		    		tmpButton.setTextSize(16);
			    	tmpButton.setText(" ");
			    	tmpButton.setPadding(15, 15, 15, 15);
				}
		    	tmpButton.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.catebg));
		    	tmpButton.measure(MeasureSpec.makeMeasureSpec(Math.max(0, r - currentXPosition), MeasureSpec.EXACTLY),
		    			MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		    	tmpButton.layout(currentXPosition, currentYPosition - height, r,
						currentYPosition);
			}

		}
	}

}
