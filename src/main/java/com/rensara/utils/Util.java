package com.rensara.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Util {

	private static final String PREF_NAME = "com.rensara.sdk.util";
	private static final String ACCOUNT_CHARS = "[A-Za-z0-9_.@-]+";

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so each byte prints as exactly two
				// lower-case hex digits: 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including null text, returns "" instead of throwing.
			return "";
		}
	}

	/** Returns the message to show when the account or password is not acceptable, else null. */
	public static String checkNamePwd(Context context, String account, String pwd) {
		// Accounts must be 4 to 32 characters of letters, digits, '_', '.', '@' or '-'; null fails
		// the same way.
		if (account == null || account.length() < 4 || account.length() > 32 || !account.matches(ACCOUNT_CHARS)) {
			return text(context, "eg_string_user_account_invalid");
		}
		return checkPwd(context, pwd);
	}

	/** Returns the message to show when the old or new password is not acceptable, else null. */
	public static String checkInputPwd(Context context, String oldPwd, String newPwd) {
		String err = checkPwd(context, oldPwd);
		if (err == null) {
			err = checkPwd(context, newPwd);
		}
		// Only reached when both passwords passed checkPwd, so oldPwd is not null here.
		if (err == null && oldPwd.equals(newPwd)) {
			err = text(context, "eg_ucenter_chgpwd_same_pwd");
		}
		return err;
	}

	private static String checkPwd(Context context, String pwd) {
		// Passwords must be 6 to 20 characters with no space; null counts as invalid.
		if (pwd == null || pwd.length() < 6 || pwd.length() > 20 || pwd.contains(" ")) {
			return text(context, "eg_string_user_pwd_invalid");
		}
		return null;
	}

	private static String text(Context context, String name) {
		// The string is looked up by resource name at run time, so the name must exist in the
		// app's resources or getString throws.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public static int getIntFromString(String text, int def) {
		try {
			// Surrounding blanks are trimmed; null, empty or non-numeric text, or a value outside
			// int range, gives def.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Reads pairs written as "k=v|k=v|"; a trailing NUL byte and empty pieces are skipped. */
	public static Map<String, String> getKeyValueMap(String text) {
		Map<String, String> kvs = new HashMap<String, String>();
		if (text == null) {
			return kvs;
		}
		// A piece without '=' or starting with it is skipped, and a later key overwrites an
		// earlier one. Example: "a=1|=x|b=2=3|\0" gives {a=1, b=2=3}.
		for (String pair : text.replace("\0", "").split("\\|")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				kvs.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return kvs;
	}

	/** The SIM's country as an upper-case ISO code, or "" when there is none. */
	public static String GetCountryZipCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm == null ? null : tm.getSimCountryIso();
		// Locale.US keeps the upper-casing independent of the device language.
		return iso == null ? "" : iso.toUpperCase(Locale.US);
	}

	public static int getIntPref(Context context, String key, int def) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, def);
	}

	public static void saveIntPref(Context context, String key, int value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
