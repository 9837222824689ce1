/*
 * Keeps one draggable icon in a window added through the activity's WindowManager. The touch
 * listener treats a short movement as a click, moves the window while dragging, and on release
 * snaps it to the left or right screen edge. The position is stored in int preferences when the
 * icon is detached and read back when it is attached. The window parameters are static, so they
 * outlive a destroyed instance.
 */
package com.rensara.sdk.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rensara.utils.LogUtils;
import com.rensara.utils.Util;

/**
 * Singleton floating icon in a window of the activity. It can be dragged, and a short tap counts
 * as a click.
 */
public class FloatViewIcon {
	/**
	 * Static and shared by every instance. The x and y set here are pixel offsets from the
	 * top-left corner because gravity is TOP|LEFT.
	 */
	private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(); // 窗口的参数
	private Activity mContext;
	/**
	 * The touch point inside the icon at ACTION_DOWN. Subtracting it from raw screen coordinates
	 * gives the window's top-left position.
	 */
	private float mTouchXOffset;
	private float mTouchYOffset;
	private float mTouchXStart;
	private float mTouchYStart;
	/**
	 * The last known window origin, written to preferences by detach.
	 */
	private float mTouchXEnd;
	private float mTouchYEnd;
	/**
	 * The largest squared pixel distance from the down point that passed the move threshold during
	 * the current gesture.
	 */
	private float mTouchMaxDist;

	private static final String TAG = "EGSDK.FloatViewIcon";
	private WindowManager wm = null; // 窗口管理者
	private ImageView mImageIcon = null; // 窗口控件
	private View mView = null;

	private static FloatViewIcon mFloatViewIcon = null;

	public static FloatViewIcon getInstance() {
		if (mFloatViewIcon == null) {
			mFloatViewIcon = new FloatViewIcon();
		}
		return mFloatViewIcon;
	}

	public void show(Activity context) {
		mContext = context;
		attach();
	}

	public void hide() {

		detach();
	}

	public void setPosition(int x, int y) {
		// Also updates the saved end values, so a later detach stores this position. The layout is
		// applied only while the icon is attached.
		mTouchXEnd = wmParams.x = x;
		mTouchYEnd = wmParams.y = y;
		if (mView != null) {
			wm.updateViewLayout(mView, wmParams);
		}
	}

	public void destroy() {
		hide();
		// After detaching, the singleton is cleared so the next getInstance builds a new object.
		// The static wmParams keeps its last values.
		mFloatViewIcon = null;
	}

	public interface ItemClickListener {
		void onClick(String tag);
	}

	private ItemClickListener mItemClickListener;

	public void setItemClickListener(ItemClickListener listener) {
		mItemClickListener = listener;
	}

	private View.OnTouchListener mOnTouchLisenter = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Raw screen coordinates of the latest event, kept in fields for updateViewPosition to
			// read.
			x = event.getRawX();
			y = event.getRawY();
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				mTouchXOffset = event.getX();
				mTouchYOffset = event.getY();
				mTouchXStart = x;
				mTouchYStart = y;
				// Reset on each press so a previous drag cannot turn this gesture into a drag.
				mTouchMaxDist = 0;

				mImageIcon
						.setImageResource(mContext
								.getResources()
								.getIdentifier("eg_float_icon_focus",
										"drawable",
										mContext.getPackageName()));
				break;
			case MotionEvent.ACTION_MOVE:
				int density = getDensity();
				float dist = (x - mTouchXStart) * (x - mTouchXStart) + (y - mTouchYStart) * (y - mTouchYStart);
				// Moves under 8*density pixels from the start are ignored. density is
				// densityDpi/160 in integer math, so at 480 dpi the threshold is 24 px (squared
				// 576). At 240 dpi it is 8 px, and below 160 dpi it is 0.
				if (dist < 8 * density * 8 * density) {
					// ignore
				} else {
					if (mTouchMaxDist < dist) {
						mTouchMaxDist = dist;
					}
					updateViewPosition();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A gesture is a tap when no recorded move reached 15 px (225 squared). Once
				// density is 2 or more, any move that passes the threshold (at least 256) is
				// already over 225, so any real drag counts as a drag.
				if (mTouchMaxDist < 15 * 15) {
					handleIconClick((int) x, (int) y);
				} else {
					updateViewToSide((int) x, (int) y);
				}
				mImageIcon
						.setImageResource(mContext
								.getResources()
								.getIdentifier("eg_float_icon",
										"drawable",
										mContext.getPackageName()));
				// Stores the window origin implied by the last touch for saving in preferences.
				// After a snap, x is the release point rather than the snapped edge.
				mTouchYEnd = y - mTouchYOffset;
				mTouchXEnd = x - mTouchXOffset;
				mTouchYOffset = 0;
				mTouchXOffset = 0;
				break;
			}
			return true;
		}
	};

	private View findViewById(int id) {
		return mView.findViewById(id);
	}

	private void attach() {

		// Only attaches once. Later show calls just replace mContext while the current view stays.
		if (mView == null) {
			wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			// A window of the activity's own needs no overlay permission.
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

			wmParams.format = PixelFormat.RGBA_8888;
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗口至左上角
			// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
			wmParams.x = 0;
			// Defaults to x 0 and half the screen height when no position has been saved.
			mTouchYEnd = wmParams.y = Util.getIntPref(mContext, "last_y",
					getScreenHeight() / 2);

			mTouchXEnd = wmParams.x = Util.getIntPref(mContext, "last_x", 0);
			LogUtils.d(TAG, "initialy=" + wmParams.x + "," + wmParams.y);
			// 设置悬浮窗口长宽数据
			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(mContext.getResources().getIdentifier(
					"eg_float_icon", "layout", mContext.getPackageName()), null);

			wm.addView(mView, wmParams);
			mImageIcon = ((ImageView) mView.findViewById(mContext
					.getResources().getIdentifier("eg_float_icon", "id",
							mContext.getPackageName())));

			mImageIcon.setOnTouchListener(mOnTouchLisenter);

		}
	}

	private void detach() {
		if (mView != null) {
			// The position is saved before the view is removed from the window.
			Util.saveIntPref(mContext, "last_y", (int)mTouchYEnd);
			Util.saveIntPref(mContext, "last_x", (int)mTouchXEnd);
			try {
				wm.removeView(mView);
			} catch (IllegalArgumentException e) {
				// already gone with its activity's window
			}
			mView = null;
		}
	}

	private void handleIconClick(int x, int y) {
		if (mItemClickListener != null) {
			mItemClickListener.onClick("");
		}
	}

	private float x;
	private float y;

	private void updateViewPosition() {
		int density = (int) Math.ceil(25
				* mContext.getResources().getDisplayMetrics().density);
		wmParams.x = (int) (x - mTouchXOffset);
		wmParams.y = (int) (y - mTouchYOffset);

		// 刷新
		wm.updateViewLayout(mView, wmParams);
	}

	private void updateViewToSide(int x, int y) {
		// Snaps to the nearer edge by the release point. For example, on a 1080 px screen,
		// releasing at x 700 sets x to 1080 minus the icon's width, and releasing at x 300 sets x
		// to 0.
		wmParams.x = x < getScreenWidth() / 2 ? 0 : getScreenWidth() - mView.getWidth();
		wmParams.y = (int) (y - mTouchYOffset);
		wm.updateViewLayout(mView, wmParams);
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	private int getDensity() {
		// Integer division, so 240 dpi gives 1 and 120 dpi gives 0. That value scales the move
		// threshold above.
		return mContext.getResources().getDisplayMetrics().densityDpi / 160;
	}

	private int getScreenWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	private int getScreenHeight() {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

}
