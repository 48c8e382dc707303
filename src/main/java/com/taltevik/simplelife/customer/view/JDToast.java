package com.taltevik.simplelife.customer.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A toast drawn inside the activity: in the view group whose id is its parent, or in the
 * activity's content when it has none. A toast replaces the one that the activity shows unless
 * that one has a higher priority; it hides itself after its length in milliseconds.
 */
public class JDToast {

	public static final int LENGTH_LONG = 3500;
	public static final int PRIORITY_MUST = 1;

	private static JDToast showing;

	/** The toast's colours; null gives white text on dark grey. */
	public static class Style {
		final int background;
		final int textColor;

		public Style(int background, int textColor) {
			this.background = background;
			this.textColor = textColor;
		}
	}

	private final Activity activity;
	private final TextView view;
	private final int length;
	private int parent;
	private int priority;

	private JDToast(Activity activity, String text, Style style, int length) {
		this.activity = activity;
		this.length = length;
		view = new TextView(activity);
		view.setText(text);
		view.setPadding(24, 16, 24, 16);
		view.setBackgroundColor(style == null ? 0xDD333333 : style.background);
		view.setTextColor(style == null ? 0xFFFFFFFF : style.textColor);
	}

	public static JDToast makeText(Activity activity, String text, Style style, int length) {
		return new JDToast(activity, text, style, length);
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void show() {
		if (showing != null && showing.activity == activity) {
			if (showing.priority > priority) {
				return;
			}
			showing.hide();
		}
		ViewGroup group = (ViewGroup) activity.findViewById(parent != 0 ? parent : android.R.id.content);
		group.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		showing = this;
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		}, length);
	}

	private void hide() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (showing == this) {
			showing = null;
		}
	}
}
