/*
 * Runs a support-chat screen: it shows a list of message items, lets the user type text and attach
 * one image from the picker, sends them, and lets the user rate rating-type items. Items come
 * first from a synchronous local load and then from an asynchronous server load, whose listener
 * refreshes the list and checks for new replies. Sending runs on a background task: an attached
 * image is uploaded first to obtain an image key, then the text and key are posted, and the list
 * is reloaded. picPath and the preview ImageView link picking to sending: picPath decides whether
 * an upload happens, while the uploaded pixels come from the preview's bitmap.
 */
package com.rensara.egapp.fb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.Toast;

import com.rensara.egapp.fb.DataType.FbResponse;
import com.rensara.egapp.fb.DataType.Item;
import com.rensara.utils.IOUtils;
import com.rensara.utils.LogUtils;
import com.rensara.utils.TurAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@TargetApi(Build.VERSION_CODES.FROYO)
public class FbMain extends Activity implements OnClickListener{
	private static final String TAG = "FbMain";
	private Activity mActivity;
	/**
	 * Path of the attached image, or null when there is none. It is set only after the picker
	 * returns a file with an image extension, and cleared on close, cancel, failure or a
	 * successful send.
	 */
	private String picPath = null;
	private ImageButton selectImage;
	private Button sendBtn;
	private EditText mEdittext;
	private ImageView imageView;
	private View imageShowCtrl;
	private Button mImageDelBtn;
	private ListView mListView;


	private ItemsAdapter mItemsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name at run time, so these resource names must
		// match the package's resources. The same lookups are repeated in onClick to identify the
		// tapped view.
		setContentView(getResources().getIdentifier("eg_fb_csmain", "layout", getPackageName()));
		mActivity = this;
		selectImage = (ImageButton) findViewById(getResources().getIdentifier("eg_fb_sel_img_btn", "id", getPackageName()));
		sendBtn = (Button) findViewById(getResources().getIdentifier("eg_fb_send_btn", "id", getPackageName()));
		mEdittext = (EditText) findViewById(getResources().getIdentifier("eg_fb_edit_text", "id", getPackageName()));
		selectImage.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		imageView = (ImageView) findViewById(getResources().getIdentifier("eg_fb_img_view", "id", getPackageName()));
		imageShowCtrl = findViewById(getResources().getIdentifier("eg_fb_img_ctrl", "id", getPackageName()));
		mImageDelBtn = (Button) findViewById(getResources().getIdentifier("eg_fb_img_close", "id", getPackageName()));
		mListView = (ListView) findViewById(getResources().getIdentifier("eg_fb_list", "id", getPackageName()));

		mImageDelBtn.setOnClickListener(this);

		mItemsAdapter = new ItemsAdapter(mActivity);
		//先加载本地数据，然后再异步加载待查看条目
		List<Item> items = ContentMgr.getInstance().syncLoadLocalItems("z");
		if (items != null){
			mItemsAdapter.setList(items);
		}
		mListView.setAdapter(mItemsAdapter);
		// Scrolls to the last item so the newest message is visible.
		mListView.smoothScrollToPosition(mListView.getCount()-1); //刷新滚动到底部

		mListView.setOnItemClickListener(mItemClickListener);
		// ContentMgr is initialised with this activity before the asynchronous load is started.
		ContentMgr.getInstance().init(this);
		ContentMgr.getInstance().asyncLoadItems(mItemLoadListener);//异步从服务器上加载客服信息列表

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getResources().getIdentifier("eg_fb_sel_img_btn", "id", getPackageName())) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// This request code must match the one checked in onActivityResult, otherwise the old
			// attachment is not cleared before the new one is read.
			startActivityForResult(intent, 100083);
		} else if (id == getResources().getIdentifier("eg_fb_send_btn", "id", getPackageName())) {
			asyncSendMsg();
		}else if( id == getResources().getIdentifier("eg_fb_img_close", "id", getPackageName()) ){
			// Closing the preview removes the attachment, so the next send carries text only.
			picPath = null ;
			imageShowCtrl.setVisibility(View.INVISIBLE);
			imageView.setImageBitmap(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The preview and the attached image are dropped for every result from the picker,
		// including a cancel, and come back only when a valid image is decoded.
		if (requestCode == 100083) {
			imageShowCtrl.setVisibility(View.INVISIBLE);
			picPath = null;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			// An item that cannot be read as an image gets the invalid-image notice.
			Uri uri = data.getData();
			LogUtils.e("FbMain", "uri = " + uri);
			try {
				String[] projection = { MediaStore.Images.Media.DATA };
				// The picker's URI is resolved to a file path through the MediaStore DATA column.
				// A null cursor means the URI could not be resolved and is treated as an invalid
				// image.
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				if (cursor != null) {
					ContentResolver cr = this.getContentResolver();
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					// The extension check is case-insensitive. A path ending in IMG_1.JPG is
					// lowercased to img_1.jpg and accepted, while photo.gif goes to the alert.
					String lowerPath = path.toLowerCase(Locale.US);
					
					//验证是否为图片库对象
					if (lowerPath.endsWith("jpg") 
							|| lowerPath.endsWith("png")
							|| lowerPath.endsWith("bmp") 
							|| lowerPath.endsWith("jpeg")) {
						
						// picPath is set before decoding, and if opening or decoding throws, the
						// catch block resets it.
						picPath = path ;
						/* 将Bitmap设定到ImageView */
						InputStream in = cr.openInputStream(uri);
						// The decoded bitmap shown in the preview is what syncUpImg later encodes,
						// not the file at picPath.
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						imageView.setImageBitmap(bitmap);
			
						imageShowCtrl.setVisibility(View.VISIBLE);
					} else {
						alert();			
					}
				} else {
					alert();
				}
			} catch (Exception e) {
				// Any exception, including a null path from the cursor, drops the attachment and
				// shows the invalid-image alert.
				picPath = null;
				alert();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Alert.
	 */
	private void alert() {
		// Shows a modal notice that the picked item is not a valid image. Its confirm button
		// clears picPath again in case it was set.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								picPath = null;
							}
						}
				).create();
		dialog.show();
	}

	/**
	 * 在UI线程中显示Toast。
	 */
	private void showToast(final String info) {
		// Posting to the UI thread lets background tasks, such as the send and rating runnables,
		// call this directly.
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(mActivity, info,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * @Title: asyncSendMsg
	 * @Description:异步发送消息
	 */
	private void asyncSendMsg(){
		// A send needs either an attachment or non-empty text. Whitespace-only text still counts
		// as non-empty.
		if( (picPath != null && picPath.length()>0)
				|| mEdittext.getText().toString().length() > 0 ){
			// The network work runs on a parallel background task. The list is reloaded after the
			// send whether it succeeded or not.
			TurAsyncTask.runAsyncParallel(new Runnable(){
				public void run(){
					UiUtil.showLoading(mActivity, "发送中...");
					syncSendMsg(mEdittext.getText().toString());
					UiUtil.hideLoading(mActivity);
					ContentMgr.getInstance().asyncLoadItems(mItemLoadListener);//刷新消息列表
				}
			});
		}else {
			showToast("请输入您的问题");
		}
	}

	/**
	 * Blocking send that must run off the UI thread. It always returns null and reports the
	 * outcome only through toasts.
	 */
	private String syncSendMsg(String msgText ){
		String imgKey = null;

		//如果选择了新图片，则先上传新图片
		if( picPath != null && picPath.length()>0){
			// The image is uploaded first because the message post needs its key. If no key comes
			// back, the text is not sent either.
			imgKey = syncUpImg(picPath);
			if( !(imgKey != null && imgKey.length() > 0) ){
				showToast("上传图片失败");
				return null ;
			}
		}

		// Parameters come from FbMgr, which chooses the message type from whether text and imgKey
		// are present.
		String sendMsgResult = NetUtil.post(mActivity
				, FbMgr.getInstance().getSendMsgParam(msgText, imgKey)
				, ContentMgr.API_SENDMSG_URL);

		//解析发送响应
		FbResponse resp = DataType.parseFbResponseFromJson(sendMsgResult);

		if( resp.code == 0 ){//发送成功
			showToast("发送成功");

			//清空发送区
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					picPath = null ;
					imageShowCtrl.setVisibility(View.INVISIBLE);
					mEdittext.setText(null);
				}
			});

		}else{//发送失败
			showToast("发送失败:"+resp.code);
		}

		return null;
	}


	/**
	 * Encodes the bitmap currently shown in the preview as JPEG Base64 and posts it with appId and
	 * uuid. It returns the server's imgKey, or null when the preview holds no BitmapDrawable, the
	 * response code is non-zero or the key is empty.
	 */
	private String syncUpImg(String picPath){
		String imgKey = null;
		//从控件中获取图片==>转成Base64==>发送到服务器

		Drawable dr = imageView.getDrawable();
		if( dr instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) dr;

			Bitmap bm = bd.getBitmap();
			String imgBase64 = bitmapToBase64(bm);

			//发送到服务器
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appId", FbMgr.getInstance().appId));
			params.add(new BasicNameValuePair("uuid", FbMgr.getInstance().getUuid()));
			params.add(new BasicNameValuePair("imgBase64", imgBase64));
			// imgFormat is jpg because bitmapToBase64 compresses to JPEG whatever the source file
			// type.
			params.add(new BasicNameValuePair("imgFormat", "jpg"));

			// Logs the encoded length in whole KB by integer division, so 2500 characters logs as
			// 2.
			LogUtils.d(TAG, "imgBase64 KB:"+imgBase64.length()/1024);
			String json = NetUtil.post(mActivity, params, ContentMgr.API_UPIMG_URL);

			//解析返回
			FbResponse resp = DataType.parseFbResponseFromJson(json);
			if( resp.code == 0 ){
				if( resp.imgKey != null && resp.imgKey.length() > 0 ){
					imgKey = resp.imgKey;
				}
			}
		}
		return imgKey ;
	}

	/**
	 * Returns the bitmap as quality-100 JPEG in Base64 with default flags, which insert line
	 * breaks. A null bitmap yields null.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeOutputStream(baos);
		}
		return result;
	}


	/**
	 * Callbacks may arrive off the UI thread, so each one posts its view work through
	 * runOnUiThread.
	 */
	ContentMgr.ItemLoadListener mItemLoadListener = new ContentMgr.ItemLoadListener(){
		@Override
		public void onLoadStarted(String type) {
			LogUtils.d(TAG, "onLoadStarted");
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					findViewById(getResources().getIdentifier("eg_fb_fbmain_loading", "id", getPackageName())).setVisibility(View.VISIBLE);
				}});
		}

		@Override
		public void onLoadFinished(String type, final List<Item> items) {
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					LogUtils.d(TAG, "onLoadFinished");
					findViewById(getResources().getIdentifier("eg_fb_fbmain_loading", "id", getPackageName())).setVisibility(View.INVISIBLE);
					// The list is rebuilt from ContentMgr's stored items of type z. The items
					// passed to this callback are used only for the new-reply check.
					mItemsAdapter.setList(ContentMgr.getInstance().getItems("z"));
					mItemsAdapter.notifyDataSetChanged();
					mListView.smoothScrollToPosition(mListView.getCount()-1);
					showNewMsgHint(items);
				}});
		}
	};

	/**
	 * Compares the highest reply id in the loaded items with the stored last id. A larger id shows
	 * a new-reply toast and is saved, so the same reply is not announced twice: stored 5 and
	 * loaded max 7 gives a toast and stores 7. A null list makes parseMaxCsId return -1, which
	 * cannot exceed the stored value (default -1), so the refresh-failure toast is shown instead.
	 */
	private void showNewMsgHint(List<Item> items ){
		//检测是否有新消息，有则提示
		int lastId = FbMgr.getInstance().getLastCsId();
		int maxId = (int) FbMgr.getInstance().parseMaxCsId(items);
		LogUtils.d(TAG, "maxId:"+lastId+"=>"+maxId);
		if( maxId > lastId ){
			showToast("有新的回复");
			FbMgr.getInstance().saveLastCsId(maxId);
		} else if (items == null) {
			showToast("刷新失败");
		}
	}



	/**
	 * Set by the rating bar listener when the user picks a rating. It is reset each time a rating
	 * dialog opens, so an earlier dialog's choice does not carry over.
	 */
	private boolean mRatingSet = false;
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = parent.getAdapter();
			final Item item = (Item) adapter.getItem(position);
			// Only rating-type items with no rating yet (mRating not above zero) open the dialog.
			// A successful rating sets mRating, so the item no longer reacts.
			if (item != null && item.isCsRatingMsg() && !(item.mRating > 0)) {
				//弹出评价窗口，提交评价结果
				mRatingSet = false;
				final View dlgView = LayoutInflater.from(mActivity).inflate(getResources().getIdentifier("eg_fb_rating_dlg", "layout", getPackageName()), null);
				Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("客服评价")
				.setMessage("请您对此次客服评分和评价")
				.setView(dlgView)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final RatingBar bar = (RatingBar) dlgView.findViewById(getResources().getIdentifier("eg_fb_rating_btn", "id", getPackageName()));
						// AlertDialog closes on any button press, so without a chosen rating only
						// the toast is shown, and the user reopens the dialog by tapping the item
						// again.
						if (!mRatingSet) {//未选择评分
							UiUtil.showToast(mActivity, "请选择评分");
						} else {
							EditText text = (EditText) dlgView.findViewById(getResources().getIdentifier("eg_fb_rating_text", "id", getPackageName()));
							LogUtils.d(TAG, "text:"+text);
							LogUtils.d(TAG, "text.getText():"+text.getText());
							asyncSendRating(bar.getRating(), text.getText().toString(), item);
						}
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();

				// The listener is attached to the same inflated view that the dialog shows, so it
				// takes effect even though it is set after show().
				RatingBar bar = (RatingBar) dlgView.findViewById(getResources().getIdentifier("eg_fb_rating_btn", "id", getPackageName()));
				bar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(
							RatingBar ratingBar, float rating, boolean fromUser) {
						mRatingSet = true;
					}
				});
			}
		}
	};

	private void asyncSendRating(final float rating, final String text, final Item item) {
		TurAsyncTask.runAsyncParallel(new Runnable(){
			public void run(){
				// Runs on a background task, and the item id is sent as a string.
				String ratingResult = ContentMgr.getInstance().sendCsRating(rating, text, String.valueOf(item.mId));
				//解析发送响应
				FbResponse resp = DataType.parseFbResponseFromJson(ratingResult);
                if (resp.code != 0) {
                    showToast("评价失败");
                } else {
                    // Storing the rating locally marks the item as rated, and the adapter refresh
                    // on the UI thread redraws it.
                    item.mRating = rating;
                    showToast("评价成功");
                    mActivity.runOnUiThread(new Runnable() {
                        public void run(){
                            mItemsAdapter.notifyDataSetChanged();
                        }
                    });
                }
			}
		});
	}
}
