package solvimex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView nested in a row of another list or in a ScrollView. While "most" is on (the default)
 * it measures the height of all its items, so it never scrolls by itself; with it off it
 * measures as a plain ListView.
 */
public class EcNoSrollListView extends ListView {

	private boolean most = true;

	public EcNoSrollListView(Context context) {
		super(context);
	}

	public EcNoSrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EcNoSrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMost(boolean most) {
		this.most = most;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (most) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
