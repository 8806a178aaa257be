package com.talvetra.gamesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;

/**
 * The floating user-centre logo: one ImageView (tag "mdk_logo") laid over an activity's decor
 * view at the chosen place. A tap opens the personal centre. The logo is touched only on the main
 * thread.
 */
public class MsgManager {

	private ImageView logoView = null;

	private static class InstanceHolder {
		private static final MsgManager instance = new MsgManager();
	}

	private MsgManager() {
	}

	/** The context is not kept: the logo always lives in the activity it is shown on. */
	public static MsgManager getDefaultMsgManager(Context context) {
		return InstanceHolder.instance;
	}

	/**
	 * Shows the logo on the activity at the place, moving it there from wherever it was shown
	 * before. A null place is the left top.
	 */
	public void showDropzone(final Activity activity, final MDKLogoPlaceType place) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravityOf(place));
				if (logoView != null && logoView.getParent() == decor) {
					logoView.setLayoutParams(params);
					return;
				}
				removeLogo();
				logoView = new ImageView(activity);
				logoView.setTag("mdk_logo");
				logoView.setImageResource(MResource.getIdByName(activity, "drawable", "mdk_logo"));
				logoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.getContext().startActivity(new MDKLaunch().getPersionalCenterActivityIntet(v.getContext()));
					}
				});
				decor.addView(logoView, params);
			}
		});
	}

	/** Removes the logo from wherever it is shown (used on logout). */
	public void hideDropzone() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				removeLogo();
			}
		});
	}

	/** Removes the logo if it is shown on this activity. */
	public void hideDropzone(final Activity activity) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (logoView != null && logoView.getParent() == activity.getWindow().getDecorView()) {
					removeLogo();
				}
			}
		});
	}

	private void removeLogo() {
		if (logoView != null && logoView.getParent() != null) {
			((ViewGroup) logoView.getParent()).removeView(logoView);
		}
		logoView = null;
	}

	private static int gravityOf(MDKLogoPlaceType place) {
		if (place == null) {
			return Gravity.LEFT | Gravity.TOP;
		}
		switch (place) {
		case MDKLogoPlaceTypeLeftMiddle:
			return Gravity.LEFT | Gravity.CENTER_VERTICAL;
		case MDKLogoPlaceTypeLeftBottom:
			return Gravity.LEFT | Gravity.BOTTOM;
		case MDKLogoPlaceTypeRightTop:
			return Gravity.RIGHT | Gravity.TOP;
		case MDKLogoPlaceTypeRightMiddle:
			return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		case MDKLogoPlaceTypeRightBottom:
			return Gravity.RIGHT | Gravity.BOTTOM;
		default:
			return Gravity.LEFT | Gravity.TOP;
		}
	}

	/** Runs at once on the main thread (the activities' UI thread), else posts there in order. */
	private static void runOnMainThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}
}
