/*
 * Maps integer indices to new fragment instances and stamps each one with its index through
 * setTagId. createFragment covers the top-level pages and createFragment2ndLevel the account
 * sub-pages for phone, email and password. An index with no case returns null, so callers must
 * handle that. Indices 101 and 201 both build a RegFragment, and 1 and 300 both build a
 * CsFragment.
 */
package com.rensara.sdk.user.center;

import com.rensara.egapp.fb.CsFragment;
import com.rensara.sdk.user.LoginEntryFragment;
import com.rensara.sdk.user.LoginFragment;
import com.rensara.sdk.user.RegFragment;
import com.rensara.sdk.user.ResetPwdFragment;

public class FragmentFactory {

	public static BaseFragment createFragment(int index) {
		BaseFragment frag = null;
		switch (index) {
		case 0:
			frag = new UserCenterFragment();
			break;
		case 1:
			frag = new CsFragment();
			break;
		case 2:
			frag = new HomepageFragment();
			break;
		case 100:
			frag = new LoginFragment();
			break;
		case 101:
			frag = new RegFragment();
			break;
		case 103:
			frag = new LoginEntryFragment();
			break;
		case 200:
			frag = new ResetPwdFragment();
			break;
		case 201:
			frag = new RegFragment();
			break;
		case 300:
			frag = new CsFragment();
			break;
		default:
			break;
		}
		if (frag != null) {
			// The tag id is the same index passed in, so a caller can later tell which slot the
			// fragment fills.
			frag.setTagId(index);
		}
		return frag;
	}

	public static BaseFragment createFragment2ndLevel(int index) {
		BaseFragment frag = null;
		switch (index) {
		case 10:
			frag = new BindPhoneFragment();
			break;
		case 11:
			frag = new BindEmailFragment();
			break;
		case 12:
			frag = new ChgPwdFragment();
			break;
		default:
			break;
		}

		if (frag != null) {
			frag.setTagId(index);
		}
		return frag;
	}


}
