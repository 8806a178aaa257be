package com.talvetra.gamesdk.widget;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the announcement (an AnnouncementView) over an activity, laid on its decor view with
 * focus, so the back key reaches the view's key listener, which closes it. Only one is shown at a
 * time.
 */
public class AnnouncementWebWindowManeger {

	private AnnouncementView announcementView = null;

	private static class DefaultHolder {
		private static final AnnouncementWebWindowManeger INSTANCE = new AnnouncementWebWindowManeger();
	}

	private AnnouncementWebWindowManeger() {
	}

	public static AnnouncementWebWindowManeger defaultPopupWindow() {
		return DefaultHolder.INSTANCE;
	}

	/** Runs on the activity's UI thread and replaces an announcement already shown. */
	public void showAnnouncementWebWindow(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				close(announcementView);
				final AnnouncementView view = new AnnouncementView(activity);
				view.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// The view calls this for both the down and the up of one back press;
						// closing on the up closes once and leaves no stray up for the activity.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							close(view);
						}
						return true;
					}
				});
				((ViewGroup) activity.getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
				announcementView = view;
			}
		});
	}

	private void close(AnnouncementView view) {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (view == announcementView) {
			announcementView = null;
		}
	}
}
