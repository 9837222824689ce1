/*
 * Shows a drop-down popup under an anchor view that lists saved account names from AccountMgr,
 * with a fixed guest row as the list header. Tapping an account reports its index through
 * AccountSelectCB.onSel, and the guest row reports -1. Each account row has a delete button; it
 * asks for confirmation in a dialog on the calling activity, then calls onDel and rebuilds the
 * list. Layouts and ids are looked up by name from the SDK context, while dialog strings come from
 * the activity. refreshView uses the list view created in show, so show must run first.
 */
package com.rensara.sdk.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.user.AccountMgr;
import com.rensara.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AccountSelectPop {
	private Activity mActivity;
	private PopupWindow popupWindow;

	private ListView listView;
	private SimpleAdapter mAdapter;
	private View mAnchor;
	private AccountSelectCB mCallback;
	private Context context;
	/**
	 * Created on the first getInstance call and kept afterwards. Each show overwrites the
	 * activity, anchor, callback and popup stored in the fields.
	 */
	private static AccountSelectPop mInstance;

	public interface AccountSelectCB {
		public void onSel(int index);
		public void onDel(int index);
	};

	public static AccountSelectPop getInstance() {
		if(mInstance == null) {
			mInstance = new AccountSelectPop();
		}
		return mInstance;
	}
	public void show(Activity a,View anchor, AccountSelectCB callback) {
		mCallback = callback;
		mAnchor = anchor;
		mActivity = a;

		context = EGSDKImpl.getInstance().getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated from the SDK context, so the item layout names must exist in that context's
		// package.
		View contentView = inflater.inflate(context.getResources().getIdentifier("eg_account_selector", "layout", context.getPackageName()), null);
		mAdapter = new MySimpleAdapter(context, getData(), context.getResources().getIdentifier("eg_account_selector_item", "layout", context.getPackageName()),
				new String[] {"account"},
				new int[] { context.getResources().getIdentifier("eg_account_selector_item_text", "id", context.getPackageName())});

		listView = (ListView)contentView.findViewById(context.getResources().getIdentifier("listview", "id", context.getPackageName()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list position counts the header, so account index = position - 1. For
				// example, tapping position 1 reports account 0.
				if(mCallback != null) {
					// position 0 is the guest header
					mCallback.onSel(position - 1);
					hide();
				}
			}
		});

		View header = inflater.inflate(context.getResources().getIdentifier("eg_account_selector_item", "layout", context.getPackageName()), null);


		final TextView visitor = (TextView)header.findViewById(context.getResources().getIdentifier("eg_account_selector_item_text", "id", context.getPackageName()));
		Button b = (Button)header.findViewById(context.getResources().getIdentifier("eg_account_selector_item_btn", "id", context.getPackageName()));
		// The delete button is hidden on the guest header row, so that row cannot be offered for
		// deletion.
		b.setVisibility(View.GONE);
		visitor.setText(mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_user_guest", "string", mActivity.getPackageName())));
		visitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mCallback != null) {
					mCallback.onSel(-1);
					hide();
				}
			}
		});
		// The header is added before setAdapter is called below. On older platform versions,
		// adding a header after an adapter is set throws.
		listView.addHeaderView(header);

		float density = context.getApplicationContext().getResources().getDisplayMetrics().density;

		// Built as focusable with a transparent background drawable, so touches outside the popup
		// dismiss it.
		popupWindow  = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// The horizontal offset is 0 times density, which is always zero, so the popup's left edge
		// aligns with the anchor.
		popupWindow.showAsDropDown(mAnchor, (int)(0 * density), 0);
		popupWindow.update();
		listView.setAdapter(mAdapter);
		// Rebuilds the adapter from AccountMgr so the list shows the current accounts.
		refreshView();
	}

	public void refreshView() {
		LogUtils.d("EGSDK", "refreshlist");
		Context context = EGSDKImpl.getInstance().getContext();
		mAdapter = new MySimpleAdapter(context, getData(), context.getResources().getIdentifier("eg_account_selector_item", "layout", context.getPackageName()),
			new String[] {"account"},
			new int[] { context.getResources().getIdentifier("eg_account_selector_item_text", "id", context.getPackageName())});
		// A new adapter is set each time instead of mutating the old one, because getData returns
		// a fresh list snapshot.
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	public void destroy() {
		hide();
		// Drops the popup but keeps the singleton, so a later show builds everything again.
		popupWindow = null;
	}
	public void hide() {
		if(popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	/**
	 * Maps each account name under the key "account", which matches the adapter's from array. List
	 * order follows mAccounts, so list positions are the account indexes given to the callbacks.
	 */
	private List<Map<String, String>> getData() { 
        List<Map<String, String>> list = new ArrayList<Map<String, String>>(); 
        for(AccountMgr.AccountInfo i: AccountMgr.getInstance().mAccounts) {
        	Map<String, String> map = new HashMap<String, String>(); 
            map.put("account", i.name); 
            list.add(map); 
        } 
          
        return list; 
    }

	private class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
								int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Here the position excludes the header, so it equals the account index. That is why onDel
		 * gets the position unchanged while onItemClick subtracts 1.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Context c = EGSDKImpl.getInstance().getContext();
			if(convertView == null) {
				convertView = 	View.inflate(c,  c.getResources().getIdentifier("eg_account_selector_item", "layout", c.getPackageName()) , null);
			}

			Button del = (Button)convertView.findViewById(c.getResources().getIdentifier("eg_account_selector_item_btn", "id", c.getPackageName()));
			// Set on every bind because recycled rows would otherwise keep the position of the row
			// they last showed.
			del.setTag(position);
			del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtils.d("EGSDK", "gettag:"+v.getTag());
					final Integer index = (Integer)v.getTag();
					AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
					// The title, message and button labels are passed as resource ids resolved
					// from the activity's package.
					b.setTitle( mActivity.getResources().getIdentifier("eg_string_general_warn", "string", mActivity.getPackageName()));
					b.setMessage( mActivity.getResources().getIdentifier("eg_string_general_titel", "string", mActivity.getPackageName()));
					b.setPositiveButton(mActivity.getResources().getIdentifier("eg_string_general_ok", "string", mActivity.getPackageName()), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After deletion the list is rebuilt from AccountMgr, so it reflects
							// whatever the callback removed.
							if(index != null && mCallback != null) {
								mCallback.onDel(index);
								refreshView();
							}
						}
					});
					b.setNegativeButton(mActivity.getResources().getIdentifier("eg_string_general_cancel", "string", mActivity.getPackageName()), null);
					b.show();
				}
			});
			
			// The base adapter binds the account name into the row that was prepared here.
			return super.getView(position, convertView, parent);

		}
		
	}
}
