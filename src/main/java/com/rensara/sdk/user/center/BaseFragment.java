/*
 * Gives fragments an integer tag that reads -1 until setTagId is called.
 */
package com.rensara.sdk.user.center;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	private int mTag = -1;

	public void setTagId(int tag) {
		mTag = tag;
	}

	public int getTagId() {
		return mTag;
	}

}
