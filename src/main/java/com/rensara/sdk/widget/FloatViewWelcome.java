/*
 * Shows a floating welcome banner at the top of the activity's window, greeting the user by
 * account name, third-party nickname or a guest string, followed by a welcome-new or welcome-back
 * string. One banner at a time is held in the static mFloatViewWelcome, and every path that
 * removes a banner also sets that field to null. showWelcome hops to the main looper and calls
 * doShowWelcome, which attaches the view through the WindowManager, plays the in-animation and
 * wires the switch-account button. It then plays the out-animation after 3 s and removes the
 * banner 1 s later. exit() removes whatever banner is showing.
 */
package com.rensara.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.LogUtils;

public class FloatViewWelcome {
	/**
	 * Current banner, or null when none is shown; the delayed runnables compare against it to tell
	 * whether their banner is still the live one.
	 */
	static FloatViewWelcome mFloatViewWelcome = null;
	private Context mContext;
	private WindowManager wm;

	/**
	 * Static, so every instance shares one params object; attach sets each field it relies on
	 * before addView, so values from an earlier banner do not carry over.
	 */
	private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	public View mView;

	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	private Animation mInAnim;
	Animation mOutAnim;

	/**
	 * Posts to the activity's main looper, so doShowWelcome runs on the UI thread 500 ms later
	 * whichever thread calls this.
	 */
	public static void showWelcome(final Activity activity, final EGSDK.UserInfo userInfo) {
		Handler mainHandler = new Handler(activity.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				FloatViewWelcome.doShowWelcome(activity, userInfo);

			}
		};
		mainHandler.postDelayed(myRunnable, 500);
	}

	/**
	 * Must run on the main thread, since it adds views and starts animations; any banner still
	 * showing is detached first so only one exists.
	 */
	public static void doShowWelcome(final Context context, EGSDK.UserInfo userInfo) {
		if (mFloatViewWelcome != null) {
			mFloatViewWelcome.detach();
			mFloatViewWelcome = null;
		}

		mFloatViewWelcome = new FloatViewWelcome();
		mFloatViewWelcome.attach(context);

		// Account wins over the third-party nickname, which wins over the guest string; e.g.
		// account null and nickname "Kai" with isnew false gives "Kai," plus the welcome-back
		// string.
		String str = "";
		if (userInfo.account != null) {
			str = userInfo.account;
		} else if (userInfo.thirdNickName != null) {
			str = userInfo.thirdNickName;
		} else {
			str = context.getString(context.getResources().getIdentifier("eg_string_user_guest", "string", context.getPackageName()));
		}
		str += ",";

		if (userInfo.isnew) {
			str += context.getResources().getString(context.getResources().getIdentifier("eg_string_welcome_new", "string", context.getPackageName()));
		} else {
			str += context.getResources().getString(context.getResources().getIdentifier("eg_string_welcome_back", "string", context.getPackageName()));

		}

		// Resources are looked up by name in the host app's package at runtime; a missing name
		// gives id 0, and the view lookup then finds nothing.
		TextView tv = (TextView) mFloatViewWelcome.findViewById(context.getResources().getIdentifier("eg_user_welcome_text", "id", context.getPackageName()));
		tv.setText(str);

		View v = mFloatViewWelcome.findViewById(context.getResources().getIdentifier("eg_user_welcome", "id", context.getPackageName()));
		// 动画效果
		Animation anim = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("eg_user_welcome_in", "anim", context.getPackageName()));
		v.startAnimation(anim);
		mFloatViewWelcome.mInAnim = anim;

		Button btn = (Button) mFloatViewWelcome.findViewById(context.getResources().getIdentifier("eg_user_welcome_switch_btn", "id", context.getPackageName()));
		// Clearing the singleton before switchAccount makes the pending 3 s and 4 s runnables see
		// a different value and do nothing.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mFloatViewWelcome.detach();
				mFloatViewWelcome = null;
				EGSDKImpl.getInstance().switchAccount();
			}
		});

		final Handler handler = new Handler(context.getMainLooper());
		// Snapshot of this banner; if a later show, exit or switch replaced or cleared the
		// singleton, the timers below skip their work.
		final FloatViewWelcome shown = mFloatViewWelcome;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (mFloatViewWelcome == shown) {
					View v = mFloatViewWelcome.findViewById(context.getResources().getIdentifier("eg_user_welcome", "id", context.getPackageName()));
					// 动画效果
					Animation anim = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("eg_user_welcome_out", "anim", context.getPackageName()));
					v.startAnimation(anim);

					mFloatViewWelcome.mOutAnim = anim;

					// Re-checks identity because exit or a new show can run during the 1 s the
					// out-animation is given before removal.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (mFloatViewWelcome == shown) {
								mFloatViewWelcome.detach();
								mFloatViewWelcome = null;
							}
						}
					}, 1000);
				}
			}
		};
		// Timeline from attach: out-animation at 3000 ms, removal at 4000 ms.
		handler.postDelayed(runnable, 3000);

	}

	/**
	 * Safe to call when nothing is shown; the null check makes it a no-op.
	 */
	static public void exit() {
		if (mFloatViewWelcome != null) {
			mFloatViewWelcome.detach();
			mFloatViewWelcome = null;
		}
	}

	/**
	 * 查找view上的控件
	 */
	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	/**
	 * attach to current window
	 */
	public void attach(Context context) {
		// Context and WindowManager are kept so detach can remove this same view later.
		mContext = context;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// A window of the activity's own needs no overlay permission.
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmParams.format = PixelFormat.RGBA_8888;

		// Not focusable keeps key input with the activity; not touch-modal lets touches outside
		// the banner pass to the window below.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(context.getResources().getIdentifier("eg_user_welcome", "layout", context.getPackageName()), null);

		// Anchored top centre with zero offset; WRAP_CONTENT sizes the window to the inflated
		// layout.
		wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		wmParams.x = 0;
		wmParams.y = 0;

		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		wm.addView(mView, wmParams);
	}

	/**
	 * detach from current window
	 */
	public void detach() {
		// Animations are cancelled before removal so none keep running on a view that is no longer
		// attached.
		if (mInAnim != null) {
			mInAnim.cancel();
		}
		if (mOutAnim != null) {
			mOutAnim.cancel();
		}

		try {
			wm.removeView(mView);
		} catch (IllegalArgumentException e) {
			// already gone with its activity's window
		}
	}

	private void updateViewPosition() {
		int tp = (int) Math.ceil(25 * mContext.getResources().getDisplayMetrics().density);
		LogUtils.d("***", "updateViewPosition  " + mTouchStartX + "," + mTouchStartY + " " + x + "," + y);
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(mView, wmParams);
	}

}
