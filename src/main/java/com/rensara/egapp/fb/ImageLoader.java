/*
 * Fetches image bytes for a local key, from the file at that key if it exists and otherwise from
 * the network. The work runs on the TaskUtil pool, so the listener is called on a pool thread.
 * Fetched bytes go into mCache, which getImage and getImageBytes read without any I/O. mRequesting
 * holds keys with a download in flight to stop repeats, and mRequested records every key ever sent
 * to the network for hasTriedLoad.
 */
package com.rensara.egapp.fb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.rensara.utils.LogUtils;

public class ImageLoader {
	protected static final String TAG = "ImageLoader";
	Cache mRequesting = new Cache(200);
	public Cache mRequested = new Cache(200);
	private Cache mCache = new Cache(20); 
	
	private static ImageLoader mSelf;		
	private ImageLoader(){}
	
	public static ImageLoader inst(){
		if(mSelf == null){
			mSelf = new ImageLoader();
		}
		return mSelf;
	}

	public void clearCache(){
		mCache.clear();
	}
	
	public static void destroy(){
		mSelf = null;	
	}
	
	/**
	 * Returns null for null input, for arrays over 10 MB (10 * 1024 * 1024 = 10485760 bytes), for
	 * undecodable data, and for bitmaps wider or taller than 10000 px, which are recycled at once.
	 * Decode exceptions are swallowed.
	 */
	private BitmapDrawable decode(Context context, byte[] img){
		BitmapDrawable drawable = null;

		if(img != null && img.length <= 1024 * 1024 * 10){
			if(img != null){
				try {
					Bitmap bm = BitmapFactory.decodeByteArray(img, 0, img.length);
					if(bm != null){
						int h = bm.getHeight();
						int w = bm.getWidth();
						if(w > 10000 || h > 10000){
							bm.recycle();
						} 
						else{
							drawable = new BitmapDrawable(context.getResources(),bm);
						}
					}
				} 
				catch (Exception e) {
				}
			}
		}
		else{
			if(img != null){
				LogUtils.e(TAG, "decode bitmap too large : " + img.length);
			}			
		}
		return drawable;
	}
	
	/**
	 * Reads only the memory cache, so it gives null until a doLoad task has stored this key.
	 */
	public Drawable getImage(Context context, String key){
		byte[] img = (byte[]) mCache.get(key);

		Drawable d = decode(context, img);
		return d;
	}
		
	public byte[] getImageBytes(String key){
		byte[] img = (byte[]) mCache.get(key);
		return img;
	}
		
	public boolean loadImage(String key, String url, boolean fromNet, ImageLoaderListener imageListerner){
		return doLoad(url, key, fromNet, imageListerner);
	}
	
	public interface ImageLoaderListener{
		public void onImageLoaded(String localUrl, byte[] data);
	}
	
	/**
	 * Returns true once a task is queued; false when url is null, or when no local file exists and
	 * either fromNet is false or the key is already being downloaded.
	 */
	public boolean doLoad(final String url, final String localUrl, final boolean fromNet,
			final ImageLoaderListener imageListener)
	{
		boolean flag = false;
		if(url != null){  
			
			if(FileUtil.fileExist(localUrl)){
				TaskUtil.inst().excute(new Runnable(){
					public void run(){
						byte[] bytes = FileUtil.readBinFile(localUrl);
						// On the file path the listener is called only with data, while the
						// network path below calls it even with null bytes.
						if(bytes!=null){
							mCache.put(localUrl, bytes);
							imageListener.onImageLoaded(localUrl, bytes);
						}
						
						LogUtils.d(TAG, "loadFromFile ok: " + localUrl);
					}
				});

			}
			else{
				if(!fromNet || mRequesting.get(localUrl) != null) return false;				
				TaskUtil.inst().excute(new Runnable(){
					public void run(){
						mRequesting.put(localUrl,"ANY");
						mRequested.put(localUrl,"ANY");
						
						byte[] bytes = NetUtil.getBin(url);
						// The in-flight mark is cleared before the listener runs, whatever the
						// result, so a later doLoad may retry after a failed download.
						mRequesting.remove(localUrl);
						
						if(bytes != null){
							mCache.put(localUrl, bytes);
						}
						
						imageListener.onImageLoaded(localUrl, bytes);
					}
				});
			}
			flag = true;
		}	

		return flag;
	}

	public boolean hasTriedLoad(String localUrl) {
		return mRequested != null && mRequested.get(localUrl) != null;
	}
}
