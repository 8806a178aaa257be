package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * In a full-screen activity the window is not resized for the soft keyboard, so a web page's
 * input field can end up under it. This keeps the content view's height equal to the part of the
 * window the keyboard leaves visible.
 */
public class WebViewFullScreenUtils {

	/** Content views already assisted, so repeated calls add no second listener. */
	private static final Map<View, Boolean> assisted = new WeakHashMap<View, Boolean>();

	private final View content;
	private int lastUsableHeight = -1;
	private int originalHeight;

	/**
	 * Starts adjusting the activity's content view. Does nothing when the activity has no
	 * content view yet.
	 */
	public static void assistActivity(Activity activity) {
		FrameLayout frame = activity.findViewById(android.R.id.content);
		if (frame == null || frame.getChildCount() == 0) {
			return;
		}
		View child = frame.getChildAt(0);
		synchronized (assisted) {
			if (!assisted.containsKey(child)) {
				new WebViewFullScreenUtils(child);
				assisted.put(child, Boolean.TRUE);
			}
		}
	}

	private WebViewFullScreenUtils(View content) {
		this.content = content;
		ViewGroup.LayoutParams params = content.getLayoutParams();
		this.originalHeight = params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.height;
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeContent();
			}
		});
	}

	private void resizeContent() {
		Rect visible = new Rect();
		content.getWindowVisibleDisplayFrame(visible);
		// In full screen there is no status bar, so the visible part ends at visible.bottom.
		int usableHeight = visible.bottom;
		if (usableHeight == lastUsableHeight) {
			return;
		}
		lastUsableHeight = usableHeight;
		ViewGroup.LayoutParams params = content.getLayoutParams();
		if (params == null) {
			return;
		}
		int fullHeight = content.getRootView().getHeight();
		int keyboardHeight = fullHeight - usableHeight;
		if (fullHeight > 0 && keyboardHeight > fullHeight / 4) {
			// the keyboard is up: end the content where the keyboard starts
			params.height = fullHeight - keyboardHeight;
		} else {
			params.height = originalHeight;
		}
		content.requestLayout();
	}
}
