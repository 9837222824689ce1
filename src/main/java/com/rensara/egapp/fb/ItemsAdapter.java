/*
 * Feeds a list of message items to a list view. Each row inflates a right-side layout for type 1
 * and a left-side layout for every other type, looking up layouts and ids by resource name at
 * runtime. A recycled view is reused only when its Holder subclass matches the item's side. Rows
 * show a sender label, a formatted time, the body, an optional photo through BitmapHelp, and
 * rating state set by setupRating. mImageLoadListener saves downloaded bytes through FileUtil and
 * refreshes the list on the UI thread.
 */
package com.rensara.egapp.fb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rensara.egapp.fb.DataType.Item;
import com.rensara.utils.BitmapHelp;
import com.rensara.utils.LogUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemsAdapter extends BaseAdapter{
	private static final String TAG = "z.ItemsAdapter";

	
	private Context mContext;
	
	public List<Item> mItems;

	private Context mActivity;
	DisplayMetrics dm = new DisplayMetrics();

	/**
	 * The context must be an Activity: it is cast here to read display metrics into dm and later
	 * to post work with runOnUiThread.
	 */
	public ItemsAdapter(Context context) {
		super();
		mContext = context;
		mActivity = mContext;
		setList(new ArrayList<Item>());
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public List<Item> getList() {
		return mItems;
	}

	public void setList(List<Item> mItems) {
		this.mItems = mItems;
	}

	/**
	 * Appends in place to the current list, so a list handed to setList is modified. It does not
	 * notify the view, so callers must call notifyDataSetChanged.
	 */
	public void addList(List<Item> mItems) {
		if(this.mItems == null){
			setList(mItems);
		}
		else{
			this.mItems.addAll(mItems);
		}
	}
	
	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size() ;
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < getCount()? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return getCount() <= 0 ? -1:mItems.get(position).mId;
	}

	/**
	 * Called from a pool thread, so the bytes are saved under localUrl there, and only the refresh
	 * is posted to the UI thread, where adapter changes must be announced.
	 */
	ImageLoader.ImageLoaderListener mImageLoadListener = new ImageLoader.ImageLoaderListener(){
		public void onImageLoaded(String localUrl, byte[] result){
			LogUtils.d(TAG, "img requested key " + localUrl + " result:" + result);
			if(result != null){
				FileUtil.saveBinFile(localUrl, result);
				((Activity) mActivity).runOnUiThread(new Runnable(){
					public void run(){
						notifyDataSetChanged();
					}
				});
			}
		}
	};	
	
	/**
	 * Subclasses add no fields; only their class marks which side's layout a tagged view was
	 * inflated from.
	 */
	abstract class Holder{
		TextView descView;
		TextView userView;
		TextView dateView ;
		ImageView imgView;
	}
	
	private class LeftHolder extends Holder
	{
		
	}
	
	private class RightHolder extends Holder
	{
		
	}

	 @SuppressLint("SimpleDateFormat")
	@Override  
	 public View getView(int position, View convertView, ViewGroup parent) {
		 Holder holder = null;

		 if(getCount() <= 0) return null;
		 
		 View view = null;
		 boolean hasPhoto = false;
		 
		 Item item = mItems.get(position);
		 // A type-1 item whose convertView carries a LeftHolder, or any item with no convertView,
		 // gets a fresh view; otherwise the tagged holder is reused.
		 if(convertView == null || (item.mType == 1 ? !(convertView.getTag() instanceof RightHolder)
				 : !(convertView.getTag() instanceof LeftHolder))){

			 if(item.mType == 1){
			     holder = new RightHolder();
			 }
			 else{
			     holder = new LeftHolder();			 
			 }
			 convertView = LayoutInflater.from(mContext).inflate(
					 item.mType == 1 ? 
							 mContext.getResources().getIdentifier("eg_fb_item_right", "layout",mContext.getPackageName())  
						   : mContext.getResources().getIdentifier("eg_fb_item_left", "layout",mContext.getPackageName()) ,
					 null);
			 holder.descView = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("eg_fb_item_txt", "id", mContext.getPackageName()));
			 holder.userView = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("eg_fb_item_user", "id", mContext.getPackageName()));
			 holder.dateView = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("eg_fb_item_date", "id", mContext.getPackageName()));
			 holder.imgView = (ImageView)convertView.findViewById(mContext.getResources().getIdentifier("eg_fb_item_img", "id", mContext.getPackageName()));
			 convertView.setTag(holder);
		 }
		 else{
			 holder = (Holder)convertView.getTag();		 
		 }

		 {
			 // Types 0 and 4 share one label, 1 and 2 each have their own, and any other type
			 // shows an empty name.
			 holder.userView.setText(item.mType == 0 || item.mType == 4?"系统":(item.mType
					 == 1 ? "我":(item.mType == 2 ?"客服" : "")));
			 try{
				 SimpleDateFormat   df   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
				 // mTime is parsed as seconds and scaled to milliseconds, so 60 becomes 60000 ms.
				 // A value that fails to parse throws and leaves the date blank.
				 String date = df.format(new Timestamp(Long.valueOf(item.mTime)*1000));
				 holder.dateView.setText(date);	
			 }
			 catch(Exception e){
				 holder.dateView.setText("");
			 }
			 
			 final String desc = item.mBody;
			 
			 holder.descView.setText(desc);
			 holder.descView.setTag(item.mId);
			 
			 // A photo is shown only when both key and URL are non-empty, although only the URL is
			 // passed to display.
			 hasPhoto = (item.mImgKey != null && item.mImgKey.length() > 0  
					        && item.mImgUrl != null && item.mImgUrl.length() > 0 );
			 
			 if(hasPhoto){
				 holder.imgView.setVisibility(View.VISIBLE);
				 BitmapHelp.getBitmapUtils(mContext).display(holder.imgView, item.mImgUrl);
			 }
			 else{
				 holder.imgView.setVisibility(View.GONE);
			 }
			 
			 // Runs for every row, because a recycled view may still show the separator,
			 // background or rating from an earlier item.
			 setupRating(item, convertView);
		 }

		 view = convertView;
		 
		return view;
	}
	  
	  RatingBar.OnRatingBarChangeListener mOnRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {  
		  
	    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {  
	    	UiUtil.showToast((Activity)mActivity, "Rating changed");
	    }

	  };  
	
	/**
	 * Returns early when the row lacks a rating bar or separator. Otherwise it first resets them
	 * to hidden with the normal background, then, for rating messages only, shows the separator,
	 * the system background and a read-only rating. A rating of zero or less is shown as 0.
	 */
	private void setupRating(Item item, View convertView) {
		RatingBar r = (RatingBar) convertView.findViewById(mContext.getResources().getIdentifier("eg_fb_rating_btn", "id", mContext.getPackageName()));  
		View v = convertView.findViewById(mContext.getResources().getIdentifier("eg_fb_item_wrap", "id", mContext.getPackageName()));  
		View sessionEndSeperatorView = convertView.findViewById(mContext.getResources().getIdentifier("eg_cs_session_end_seperator", "id", mContext.getPackageName()));

		if(r == null || sessionEndSeperatorView == null) return;
		
		sessionEndSeperatorView.setVisibility(View.GONE);
		r.setVisibility(View.INVISIBLE);
		v.setBackgroundResource(mContext.getResources().getIdentifier("eg_fb_item_left_bg", "drawable", mContext.getPackageName()));

		boolean hasPhoto;
		boolean isRatingMsg = item.isCsRatingMsg();
		
		if(isRatingMsg){
			sessionEndSeperatorView.setVisibility(View.VISIBLE);
			v.setBackgroundResource(mContext.getResources().getIdentifier("eg_fb_item_left_sys_bg", "drawable", mContext.getPackageName()));
			
			hasPhoto = item.mRating > 0;
			float score = item.mRating > 0 ? item.mRating :0;
			r.setVisibility(View.VISIBLE);
			r.setIsIndicator(true);
			r.setRating(score);
		}
	}
	
	/**
	 * Measures with the TextView's own paint, so the width reflects its font and size; a null text
	 * measures 0.
	 */
	public static float getTextViewLength(TextView textView, String text){
		float textLength = 0f;
		if(text == null) return textLength;
		
		TextPaint paint = textView.getPaint();
		textLength = paint.measureText(text);
		return textLength;
	}
}
