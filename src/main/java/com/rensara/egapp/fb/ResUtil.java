package com.rensara.egapp.fb;

import android.content.Context;

import com.rensara.utils.IOUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ResUtil {

	/** The text of an asset file, or "" when it can't be read. */
	public static String getAssetsString(Context context, String name) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, ends with '\n'; a read error keeps the lines read
				// so far.
				sb.append(line).append('\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeReader(reader);
		}
		return sb.toString();
	}
}
