/*
 * A TextView drawn on a rounded rectangle of badgeColor. show attaches it the first time: applyTo
 * either puts the target inside a tagged FrameLayout at the target's old index and with its layout
 * params, or reuses such a container and drops earlier badges, then adds the badge with top-right
 * gravity.
 */
package solvimex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 角标：a small rounded count label. Built with a target view, show() wraps the target in a
 * FrameLayout and puts the badge at its top-right corner; showing a new badge on the same target
 * replaces the old one. Inflated from XML, show() only makes it visible.
 */
public class BadgeView extends TextView {

	private View target;
	private int badgeColor = Color.RED;

	public BadgeView(Context context) {
		this(context, (AttributeSet) null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		init();
		setBackgroundDrawable(createBackground());
		// Hidden until show is called.
		setVisibility(View.GONE);
	}

	private void init() {
		int padding = dip(5);
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER);
	}

	public void setBadgeBackgroundColor(int color) {
		badgeColor = color;
		setBackgroundDrawable(createBackground());
	}

	public void show() {
		// getParent is null only before the first attach, so later calls just make it visible
		// again.
		if (target != null && getParent() == null) {
			applyTo(target);
		}
		setVisibility(View.VISIBLE);
	}

	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container;
		// The tag marks a container built by a BadgeView, so a second badge reuses it rather than
		// nesting another FrameLayout.
		if (parent instanceof FrameLayout && parent.getTag() == BadgeView.class) {
			container = (FrameLayout) parent;
			for (int i = container.getChildCount() - 1; i >= 0; i--) {
				if (container.getChildAt(i) instanceof BadgeView) {
					container.removeViewAt(i);
				}
			}
		} else {
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			// The target must already sit in a ViewGroup; its index and layout params go to the
			// container so the layout keeps its order and size.
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			container = new FrameLayout(getContext());
			container.setTag(BadgeView.class);
			parent.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		container.addView(this, badgeLp);
	}

	private ShapeDrawable createBackground() {
		// RoundRectShape takes two radii per corner, so all eight values get 8dp.
		float r = dip(8);
		float[] outer = new float[8];
		Arrays.fill(outer, r);
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outer,
				null, null));
		drawable.getPaint().setColor(badgeColor);
		return drawable;
	}

	private int dip(int dp) {
		// Converts dp to pixels with the screen density; at density 2, dip(5) is 10 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
