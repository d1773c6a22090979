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

		int lineHeight = 0;
		int width = 0;
		int height = 0;
		int currentXPosition = 0 + VIEW_MARGIN;
		int currentYPosition = 0 + VIEW_MARGIN;
		// This is the width from the previous pass, because super.onMeasure runs after the loop.
		// On the first pass it is 0, so every child counts as its own row.
		int tempwidth = getMeasuredWidth();

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Both specs are UNSPECIFIED, so each child takes its natural size whatever the parent
			// width.
			child.measure(0, 0);
			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();

			currentXPosition = currentXPosition + width + VIEW_MARGIN;
			// The row bottom is the row index times the current child's height, so every child is
			// assumed to be as tall as this one. For example, row 2 with 40 px children ends at
			// 120.
			currentYPosition = (height + VIEW_MARGIN) * lineHeight
					+ VIEW_MARGIN + height + VIEW_MARGIN;
			if (currentXPosition > tempwidth) {
				currentXPosition = width + VIEW_MARGIN;
				lineHeight = lineHeight + 1;
				currentYPosition = (height + VIEW_MARGIN) * lineHeight
						+ VIEW_MARGIN + height + VIEW_MARGIN;
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 如果不这样调用，getMeasuredWidth只能为0。
        
		// The measured height is the bottom of the last child's row, or 0 with no children.
		setMeasuredDimension(getMeasuredWidth(),currentYPosition);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = 0;
		int height = 0;
		int lineHeight = 0;
		int currentXPosition = 0 + VIEW_MARGIN;
		int currentYPosition = 0 + VIEW_MARGIN;
		int count = getChildCount();
		
		for (int i = 0; i < count; i++) {

			View child = getChildAt(i);

			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();
			currentXPosition = currentXPosition + width + VIEW_MARGIN;
			currentYPosition = (height + VIEW_MARGIN) * lineHeight
					+ VIEW_MARGIN + height + VIEW_MARGIN;

			// A child that passes r starts a new row, and the child before it is stretched to r.
			if (currentXPosition > r) {
				currentXPosition = width + VIEW_MARGIN + l;
				lineHeight = lineHeight + 1;
				currentYPosition = (height + VIEW_MARGIN) * lineHeight
						+ VIEW_MARGIN + height + VIEW_MARGIN;
				View tempchild = getChildAt(i - 1);
				if (tempchild != null) {
					tempchild.layout(tempchild.getLeft(), tempchild.getTop(), r,
							tempchild.getTop() + tempchild.getHeight());
				}

			}
			
			child.layout(currentXPosition - width, currentYPosition - height, currentXPosition,
					currentYPosition);
		      
		    // After the last child, a blank Button tagged 123 fills the rest of the last row. It
		    // is created once and then found by its tag. On later passes it is itself the last
		    // child, so it is placed by the loop and then stretched again here.
		    if (i == count - 1) {
		    	Button tmpButton = (Button)findViewWithTag(123);
		    	if (tmpButton == null) {
		    		tmpButton = new Button(mcontext);
		    		addView(tmpButton);
		    		tmpButton.setTag(123);
		    		tmpButton.setTextSize(16);
			    	tmpButton.setText(" ");
			    	tmpButton.setPadding(15, 15, 15, 15);
				}
		    	tmpButton.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.catebg));
		    	tmpButton.layout(currentXPosition - width, currentYPosition - height, r,
						currentYPosition);
			}

		}
	}

}
