/*
 * Footer view for XListView: it inflates the footer layout and switches between a hint text and a
 * progress bar for the normal, ready and loading states. The list grows and shrinks the footer
 * through the content's bottom margin, and hides or shows it by setting the content's height. The
 * normal-state hint comes from the static more_txt_msg, shared by every footer, so a value set for
 * one list shows in all of them the next time they return to normal.
 */
package solvimex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import solvimex.emoa.main.R;

/**
 * XListView 的底部：hint text ("更多" etc.), a progress bar while loading and the
 * "shown/total" count. In the normal state the hint is more_txt_msg, which the list screens set
 * after each page ("更多", "" or "已是最后一条").
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * XListView sets STATE_READY while the footer is pulled more than 50px, and STATE_LOADING from
	 * startLoadMore until stopLoadMore.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	/** Hint shown in the normal state; null means the default "查看更多" text. */
	public static String more_txt_msg;

	private View mContentView;
	private View mProgressBar;
	private TextView mProText;
	private TextView mHintView;
	private TextView mHasShownView;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		// The params are set after adding, so the inflated root fills the footer's width.
		moreView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mProText = (TextView) moreView.findViewById(R.id.xlistview_footer_protext);
		mHintView = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
		mHasShownView = (TextView) moreView
				.findViewById(R.id.tv_xlistview_footer_hasshown);
		// Starts in the normal state, so the hint and progress views agree before the list first
		// calls setState.
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		if (state == STATE_LOADING) {
			// INVISIBLE keeps the hint's space, so the footer height does not change while
			// loading; the progress views are GONE in the other states.
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mProText.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mProText.setVisibility(View.GONE);
			mHintView.setVisibility(View.VISIBLE);
			if (state == STATE_READY) {
				mHintView.setText(R.string.xlistview_footer_hint_ready);
			} else if (more_txt_msg != null) {
				mHintView.setText(more_txt_msg);
			} else {
				mHintView.setText(R.string.xlistview_footer_hint_normal);
			}
		}
	}

	public void setHasShown(String text) {
		mHasShownView.setText(text);
	}

	public void setBottomMargin(int height) {
		// Negative margins are ignored, so the margin never goes below 0.
		if (height < 0) {
			return;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		return lp.bottomMargin;
	}

	/** Hides the footer: its content gets no height. */
	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		// Only the content height changes; the footer view itself stays in the list.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
