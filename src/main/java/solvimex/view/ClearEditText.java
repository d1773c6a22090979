/*
 * Adds a tap-to-clear icon at the right of a text field. init takes the right compound drawable
 * from the layout, or the bundled icon if there is none, sizes it to 1.2 times the text size and
 * registers the view as its own text watcher, so onTextChanged shows the icon only while there is
 * text. onTouchEvent empties the field when a finger lifts over the right compound area, and the
 * watcher then hides the icon.
 */
package solvimex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import solvimex.emoa.main.R;

/**
 * 带清除按钮的输入框：the clear icon shows at the right while there is text, and a tap on it
 * empties the field (text watchers then see the empty text).
 */
public class ClearEditText extends EditText implements TextWatcher {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right-hand drawable, so an icon set in the layout takes precedence over
		// the bundled one.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.icon_cleartext);
		}
		// Example: 16px text gives a 19px square icon (16 × 1.2 = 19.2, truncated).
		int size = (int) (getTextSize() * 1.2f);
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(length() > 0);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			// The hit zone is the strip between the end of the text area and the right padding,
			// where the compound drawable is drawn; a lift anywhere else only gets the normal
			// EditText handling.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1],
				visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		setClearIconVisible(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
