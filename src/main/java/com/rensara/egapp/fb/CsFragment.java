/*
 * Shows a customer-service chat screen with a message list, a text box, an optional picked image
 * and a dialog for rating messages. onCreateView fills the list from locally stored items, then
 * starts an async load through ContentMgr; the load listener refreshes the list and may reset the
 * polling scheduler built in onCreate. Sending runs on a background task: an attached image is
 * compressed, Base64-encoded and uploaded first, and its returned key goes with the text to the
 * send endpoint, after which the list reloads. picPath and the text box are read on that
 * background task and changed by UI callbacks. Every layout, view id and string is looked up by
 * name in the host package at run time.
 */
package com.rensara.egapp.fb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensara.sdk.user.GeneralFullActivity;
import com.rensara.sdk.user.center.BaseFragment;
import com.rensara.utils.EGScheduler;
import com.rensara.utils.GalleryBitmapPath;
import com.rensara.utils.IOUtils;
import com.rensara.utils.LogUtils;
import com.rensara.utils.TurAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Receives its own clicks; onClick tells the buttons apart by comparing the view id with ids
 * looked up by name.
 */
public class CsFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "EGSDK.CsFragment";
	private Activity mActivity;
	private View mRootView;
	private ImageButton selectImage;
	private Button sendBtn;
	private View imageShowCtrl;
	private ImageView imageView;
	private Button mImageDelBtn;
	private EGScheduler mScheduler;

	private EditText mEdittext;

	private ListView mListView;

	/**
	 * Path of the picked image; null or empty means no image is attached. It is cleared by the
	 * delete button, by a failed decode, by the alert's OK button and after a successful send.
	 */
	private String picPath = null;

	/**
	 * True while a load started by this fragment is in flight; the scheduler callback skips its
	 * reload while it is set, and onLoadFinished clears it.
	 */
	private boolean mLoading = false;

	/**
	 * List size captured when a load starts, so onLoadFinished can tell whether the load added
	 * rows.
	 */
	private int oldCount;

	/**
	 * These callbacks may arrive off the UI thread, so both post their view work through
	 * runOnUiThread.
	 */
	ContentMgr.ItemLoadListener mItemLoadListener = new ContentMgr.ItemLoadListener() {

		@Override
		public void onLoadStarted(String type) {
			LogUtils.d(TAG, "onLoadStarted");
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mRootView
							.findViewById(
									mActivity
											.getResources()
											.getIdentifier(
													"eg_fb_fbmain_loading",
													"id",
													mActivity
															.getPackageName()))
							.setVisibility(View.VISIBLE);

					// Read on the UI thread before the finished load replaces the list.
					oldCount = mListView.getCount();
				}
			});

		}

		@TargetApi(Build.VERSION_CODES.FROYO)
		@Override
		public void onLoadFinished(String type, final List<DataType.Item> items) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogUtils.d(TAG, "onLoadFinished");

					mLoading = false;
					mRootView
							.findViewById(
									mActivity
											.getResources()
											.getIdentifier(
													"eg_fb_fbmain_loading",
													"id",
													mActivity
															.getPackageName()))
							.setVisibility(View.INVISIBLE);

					// The list is rebuilt from everything ContentMgr holds for this type; the
					// items passed in only feed the new-message check below.
					mItemsAdapter.setList(ContentMgr.getInstance().getItems(
							"z"));
					mItemsAdapter.notifyDataSetChanged();

					// Scrolls only when the row count changed: 10 rows before and 12 after scrolls
					// to position 11, the newest row, while an unchanged count leaves the scroll
					// position alone.
					if (oldCount != mListView.getCount())
						mListView.smoothScrollToPosition(mListView.getCount()-1);

					showNewMsgHint(items);
				}
			});
		}

	};

	private ItemsAdapter mItemsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		// polling delays in seconds between reloads
		mScheduler = new EGScheduler(new int[] { 8, 8, 16, 16, 16, 16, 16, 16,
				20, 20, 20, 30, 30, 30, 60, 60, 60, 60, 60, 120, 120, 300, 300,
				600, 600, 1800, 3600 }, new Runnable() {

			@Override
			public void run() {
				// Skips this tick while a load is still running, so this callback never starts two
				// overlapping loads.
				if (!mLoading) {
					mLoading = true;
					ContentMgr.getInstance().asyncLoadItems(mItemLoadListener);
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tears down the scheduler created in onCreate, whose callback uses this fragment's load
		// listener.
		mScheduler.destroy();
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must exist in the host package under exactly this name, since its id is
		// resolved at run time.
		View view = inflater.inflate(
				getResources().getIdentifier("eg_fb_csmain", "layout",
						mActivity.getPackageName()), null);
		mRootView = view;

		selectImage = (ImageButton) view.findViewById(getResources()
				.getIdentifier("eg_fb_sel_img_btn", "id",
						mActivity.getPackageName()));
		sendBtn = (Button) view.findViewById(getResources().getIdentifier(
				"eg_fb_send_btn", "id", mActivity.getPackageName()));

		mEdittext = (EditText) view.findViewById(getResources().getIdentifier(
				"eg_fb_edit_text", "id", mActivity.getPackageName()));

		selectImage.setOnClickListener(this);
		sendBtn.setOnClickListener(this);

		TextView tv = (TextView) mRootView.findViewById(getResources()
				.getIdentifier("eg_header_inc_title", "id",
						mActivity.getPackageName()));
		tv.setText(getResources().getIdentifier("eg_ucenter_title_cs",
				"string", mActivity.getPackageName()));

		imageView = (ImageView) view.findViewById(getResources().getIdentifier(
				"eg_fb_img_view", "id", mActivity.getPackageName()));

		imageShowCtrl = view.findViewById(getResources().getIdentifier(
				"eg_fb_img_ctrl", "id", mActivity.getPackageName()));

		mImageDelBtn = (Button) view.findViewById(getResources().getIdentifier(
				"eg_fb_img_close", "id", mActivity.getPackageName()));

		mListView = (ListView) view.findViewById(getResources().getIdentifier(
				"eg_fb_list", "id", mActivity.getPackageName()));

		mImageDelBtn.setOnClickListener(this);

		mItemsAdapter = new ItemsAdapter(mActivity);
		// Cached items are shown at once, so the list is not empty while the network load runs.
		List<DataType.Item> items = ContentMgr.getInstance().syncLoadLocalItems(
				"z");
		if (items != null)
			mItemsAdapter.setList(items);

		mListView.setAdapter(mItemsAdapter);

		// Starts at the last row so the newest messages are visible.
		mListView.smoothScrollToPosition(mListView.getCount() - 1);

		mListView.setOnItemClickListener(mItemClickListener);

		// ContentMgr is initialised with the activity before the first async load below.
		ContentMgr.getInstance().init(getActivity());
		// Set before the load starts so the scheduler cannot begin a second one until
		// onLoadFinished clears it.
		mLoading = true;
		ContentMgr.getInstance().asyncLoadItems(mItemLoadListener);

		View closeView = mRootView.findViewById(getResources().getIdentifier(
				"eg_header_close", "id", mActivity.getPackageName()));
		// The header close button stays hidden unless the arguments carry ShowExit set to true.
		closeView.setVisibility(View.INVISIBLE);
		Bundle args = getArguments();
		if (args != null && args.getBoolean("ShowExit", false)) {
			closeView.setVisibility(View.VISIBLE);
			closeView.setOnClickListener(this);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getResources().getIdentifier("eg_fb_sel_img_btn", "id",
				mActivity.getPackageName())) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// This request code links the picker to the result handled in onActivityResult.
			startActivityForResult(intent, 1083);
		} else if (id == getResources().getIdentifier("eg_fb_send_btn", "id",
				mActivity.getPackageName())) {
			asyncSendMsg();
		} else if (id == getResources().getIdentifier("eg_fb_img_close", "id",
				mActivity.getPackageName())) {
			picPath = null;
			imageShowCtrl.setVisibility(View.INVISIBLE);
			imageView.setImageBitmap(null);

		} else if (id == getResources().getIdentifier("eg_header_close", "id",
				mActivity.getPackageName())) {
			// Only a GeneralFullActivity host is finished; in any other host this click does
			// nothing.
			if (mActivity instanceof GeneralFullActivity) {
				mActivity.finish();
			}

		}

	}

	@TargetApi(Build.VERSION_CODES.CUR_DEVELOPMENT)
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Results other than RESULT_OK, such as a cancelled picker, are ignored, and the current
		// attachment stays as it was.
		if (resultCode == Activity.RESULT_OK) {
			// Only hiding the preview depends on the request code; the path handling below runs
			// for any OK result.
			if (requestCode == 1083) {
				imageShowCtrl.setVisibility(View.INVISIBLE);
			}

			boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
			Uri uri = data.getData();
			LogUtils.e(TAG, "uri = " + uri);

			String path = null;
			if (isKitKat) {
				path = GalleryBitmapPath.getPath(mActivity, uri);
			} else {
				path = GalleryBitmapPath
						.getLowerVersionPath(mActivity,
								requestCode, resultCode, uri);
			}

			if (path != null) {
				// Locale.US keeps lowercasing independent of the device language, so IMG_01.JPG
				// becomes img_01.jpg and passes, while a .gif path falls through to the alert.
				String lowerPath = path.toLowerCase(Locale.US);
				if (lowerPath.endsWith("jpg") || lowerPath.endsWith("png")
						|| lowerPath.endsWith("bmp") || lowerPath.endsWith("jpeg")) {
					// Set before decoding so the catch below can undo it when the bitmap cannot be
					// read.
					picPath = path;
					ContentResolver resolver = mActivity.getContentResolver();
					try {
						// The bitmap is decoded from the URI, not from the resolved path, and this
						// preview bitmap is what syncUpImg later uploads.
						Bitmap bm = MediaStore.Images.Media.getBitmap(resolver,
								uri);
						imageView.setImageBitmap(bm);
						imageShowCtrl.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						// an image that can't be decoded is not attached
						picPath = null;
						alert();
					}
				} else {
					alert();
					// Returns early, so neither the path log nor the superclass call runs for an
					// unsupported type.
					return;
				}
			} else {
				alert();
			}

			LogUtils.e(TAG, "path = " + (TextUtils.isEmpty(path) ? "" : path));
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Tells the user the picked file cannot be used; pressing OK also clears picPath.
	 */
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(mActivity)
				.setMessage(
						getResources().getIdentifier(
								"eg_fb_cs_sel_img_invalid", "string",
								mActivity.getPackageName()))
				.setPositiveButton(
						getResources()
								.getIdentifier("eg_string_general_ok",
										"string", mActivity.getPackageName()),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								picPath = null;
							}
						}).create();
		dialog.show();
	}

	/**
	 * Both overloads post to the UI thread so background code such as syncSendMsg can call them.
	 */
	private void showToast(final String info) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showToast(final int stringid) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity, stringid, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void asyncSendMsg() {
		// Nothing is sent when there is neither an image path nor any text; image only or text
		// only is allowed.
		if ((picPath == null || picPath.length() <= 0)
				&& mEdittext.getText().toString().length() <= 0) {
			showToast(getResources().getIdentifier("eg_fb_cs_empty", "string",
					mActivity.getPackageName()));
			return;
		}
		// The send runs on a parallel background task, and the text is read from the EditText
		// there at send time; afterwards the list reloads so the new message appears.
		TurAsyncTask.runAsyncParallel(new Runnable() {
			public void run() {
				UiUtil.showLoading(mActivity, mActivity
						.getString(getResources().getIdentifier(
								"eg_fb_cs_sending", "string",
								mActivity.getPackageName())));
				syncSendMsg(mEdittext.getText().toString());
				LogUtils.d(TAG, "sendMsg end!!!");
				UiUtil.hideLoading(mActivity);
				ContentMgr.getInstance().asyncLoadItems(mItemLoadListener);
			};
		});
	}

	private String syncSendMsg(String text) {
		// Stays null when no image is attached, so the send carries text alone.
		String imgKey = null;
		if (picPath != null && picPath.length() > 0) {

			imgKey = syncUpImg(picPath);
			// A failed upload aborts the whole send, so the text is not sent either.
			if (imgKey == null || imgKey.length() <= 0) {
				showToast(getResources()
						.getIdentifier("eg_fb_cs_send_img_failed", "string",
								mActivity.getPackageName()));
				return null;
			}
		}

		String sendMsgResult = NetUtil.post(
				mActivity,
				FbMgr.getInstance().getSendMsgParam(text, imgKey),
				ContentMgr.API_SENDMSG_URL);

		// Code 0 means success; any other code is shown after the failure text, so code 5 ends the
		// toast with :5.
		DataType.FbResponse resp = DataType.parseFbResponseFromJson(sendMsgResult);
		if (resp.code == 0) {
			showToast(getResources().getIdentifier("eg_fb_cs_send_success",
					"string", mActivity.getPackageName()));
			// Clearing picPath, the preview and the text box is posted to the UI thread because
			// this method runs on the background task.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					picPath = null;
					imageShowCtrl.setVisibility(View.INVISIBLE);
					mEdittext.setText(null);
				}
			});
		} else {
			showToast(mActivity.getString(getResources().getIdentifier(
					"eg_fb_cs_send_failed", "string", mActivity.getPackageName()))
					+ ":"
					+ resp.code);
		}

		// The outcome reaches the user only through toasts; the caller always gets null.
		return null;

	}

	private String syncUpImg(String picPath) {

		String result = null;
		// Uploads the bitmap held by the preview; if the preview holds no BitmapDrawable, the
		// method returns null and the send is aborted.
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) drawable).getBitmap();

			String imgBase64 = bitmapToBase64(bm);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appId", FbMgr.getInstance().appId));
			params.add(new BasicNameValuePair("uuid", FbMgr.getInstance()
					.getUuid()));
			params.add(new BasicNameValuePair("imgBase64", imgBase64));
			// Declared as jpg because bitmapToBase64 always compresses to JPEG, whatever the
			// picked file's type was.
			params.add(new BasicNameValuePair("imgFormat", "jpg"));
			LogUtils.d(TAG, "imgBase64 KB:"
					+ (imgBase64.length() / 1024));
			String json = NetUtil.post(mActivity, params,
					ContentMgr.API_UPIMG_URL);

			DataType.FbResponse resp = DataType.parseFbResponseFromJson(json);
			// Returns the key only for code 0 with a non-empty imgKey; every other response gives
			// null.
			if (resp.code == 0) {
				if (resp.imgKey != null && resp.imgKey.length() > 0) {
					result = resp.imgKey;
				}
			}

		}

		return result;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();

				bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeOutputStream(baos);
		}

		return result;

	}

	/**
	 * Compares the highest cs id in the loaded items with the stored one: a stored 40 and a loaded
	 * maximum of 42 saves 42 and resets the polling timer, while a maximum of 40 or less changes
	 * nothing.
	 */
	private void showNewMsgHint(List<DataType.Item> items) {
		int lastCsId = FbMgr.getInstance().getLastCsId();
		int maxId = (int) FbMgr.getInstance().parseMaxCsId(items);
		LogUtils.d(TAG, "maxId:" + lastCsId + "=>" + maxId);
		if (maxId > lastCsId) {
			FbMgr.getInstance().saveLastCsId(maxId);
			mScheduler.resetTimer();
		}
	}

	/**
	 * Set by the rating bar's change listener; the submit button uses it to tell whether the user
	 * picked any stars.
	 */
	private boolean mRatingSet = false;

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Only rating-request messages react to a tap, and only while their mRating is not
			// above zero, so an item rated with a positive value no longer opens the dialog.
			final DataType.Item item = (DataType.Item) parent.getAdapter().getItem(position);
			if (item != null && item.isCsRatingMsg()) {
				if (!(item.mRating > 0)) {
					// Reset for each new dialog so a rating from an earlier dialog does not count.
					mRatingSet = false;
					final View dlgView = LayoutInflater.from(mActivity).inflate(
							getResources().getIdentifier("eg_fb_rating_dlg",
									"layout", mActivity.getPackageName()),
							null);
					// This builder constructor with a theme argument needs API level 11, which the
					// HONEYCOMB target annotation covers.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage(
							mActivity.getResources()
									.getIdentifier("eg_cs_rating_msg",
											"string",
											mActivity.getPackageName()))
							.setView(dlgView)
							.setPositiveButton(
									getResources()
											.getIdentifier("eg_cs_rating_submit",
													"string",
													mActivity.getPackageName()),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dlg, int which) {
											RatingBar bar = (RatingBar) dlgView
													.findViewById(getResources()
															.getIdentifier(
																	"eg_fb_rating_btn",
																	"id",
																	mActivity.getPackageName()));
											// Without a star change the dialog still closes, but
											// only a hint toast appears and nothing is sent.
											if (!mRatingSet) {
												UiUtil.showToast(
														mActivity,
														mActivity
																.getString(getResources()
																		.getIdentifier(
																				"eg_cs_rating_hint_empty_star",
																				"string",
																				mActivity.getPackageName())));
											} else {

												EditText text = (EditText) dlgView
														.findViewById(getResources()
																.getIdentifier(
																		"eg_fb_rating_text",
																		"id",
																		mActivity.getPackageName()));
												LogUtils.d(TAG, "text:" + text);
												LogUtils.d(TAG,
														"text.getText():"
																+ text.getText());
												asyncSendRating(bar
														.getRating(), text
														.getText().toString(), item);
											}
										}
									});
					builder.setNegativeButton(
							getResources().getIdentifier(
									"eg_string_general_cancel", "string",
									mActivity.getPackageName()), null);

					builder.show();

					// The listener is attached after show(); it only needs to be in place before
					// the user touches the bar.
					RatingBar bar = (RatingBar) dlgView.findViewById(getResources()
							.getIdentifier("eg_fb_rating_btn", "id",
									mActivity.getPackageName()));
					bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
						@Override
						public void onRatingChanged(RatingBar ratingBar,
								float rating, boolean fromUser) {
							mRatingSet = true;
						}
					});

				}
			}

		}
	};

	/**
	 * On success the rating is stored on the item itself and the adapter is refreshed on the UI
	 * thread, so the row reflects the new rating.
	 */
	private void asyncSendRating(final float rating, final String text,
			final DataType.Item item) {
		TurAsyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				String ratingResult = ContentMgr.getInstance().sendCsRating(
						rating, text, String.valueOf(item.mId));
				DataType.FbResponse resp = DataType.parseFbResponseFromJson(ratingResult);
				if (resp.code != 0) {
					showToast(mActivity
							.getString(getResources()
									.getIdentifier(
											"eg_cs_rating_failed",
											"string",
											mActivity.getPackageName())));
				} else {
					item.mRating = rating;
					showToast(mActivity
							.getString(getResources()
									.getIdentifier(
											"eg_cs_rating_success",
											"string",
											mActivity.getPackageName())));
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mItemsAdapter.notifyDataSetChanged();
						}
					});
				}

			}
		});
	}
}
