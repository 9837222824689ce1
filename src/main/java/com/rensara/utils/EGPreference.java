/*
 * Stores account settings as string key-value pairs. When external storage reports mounted, reads
 * and writes go to a file under the app's files directory; otherwise, or when the file step fails,
 * they go to SharedPreferences. Each file read loads the whole file into a map, and each save
 * rewrites the whole map as "key=value|" entries. Integers are stored as their decimal strings.
 */
package com.rensara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EGPreference {

    private static final String TAG = "EGSDK.Pref";

    public static String EG_PREF_LOGIN_DIRECTLY = "login_directly";
    public static String EG_PREF_NAME = "name";
    public static String EG_PREF_PWD = "pwd";
    public static String EG_PREF_REMEMBER_PWD = "remember_pwd";
    public static String EG_PREF_PWD_LEN = "pwd_len";
    public static String EG_PREF_LOGIN_TYPE = "login_type";
    public static String EG_PREF_ISBINDED = "isbinged";

    private static String EG_SDK_PREF_TAG = "com.rensara.sdk.acc";

    private static String EG_SDK_FILE_DIR = "/com.rensara.sdk";
    private static String EG_SDK_FILE = "/acc";

    public static String EG_SDK_ISFIRST = "isfirst";

    private static void logDbg(String text) {
        LogUtils.d(TAG, text);
    }

    /*
     * For Int value
     */
    public static int readInt(Context context, String name, int default_n) {
        // Missing or empty values give default_n; non-empty text is parsed by
        // Util.getIntFromString with the same default.
        String string = readString(context, name);
        if (string != null && string.length() > 0) {
            return Util.getIntFromString(string, default_n);
        }
        return default_n;
    }

    /*
     * For String value, MUST NOT return NULL
     */
    public static String readString(Context context, String name) {
        // A key found in the file is returned directly; a file without the key, or a failed file
        // read (null map), falls through to SharedPreferences, which yields "" when absent.
        String res = "";
        boolean isSdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSdExist) {
        	Map<String, String> kvs = readPrefsFromFile(context);
        	if(kvs != null && kvs.containsKey(name)) {
        		res = kvs.get(name);
        		logDbg("readString from file:" + name);
        		return res;
        	}
        }
        
        //If not in the file, read from the preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);
        res = sharedPreferences.getString(name, "");
        logDbg("readString from data:" + name);
        return res;
    }

    public static boolean saveInt(Context context, String name, int value) {
    	return saveString(context, name, String.valueOf(value));
    }

    public static boolean saveString(Context context, String name, String value) {
        boolean isSdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSdExist) {
        	// Read-modify-write: the whole current map is loaded, the one key is changed and
        	// everything is written back.
        	Map<String, String> kvs = readPrefsFromFile(context);
        	if(kvs != null) {
        		kvs.put(name, value);
        	}
            // A failed read leaves kvs null, so nothing is written and the value goes to
            // SharedPreferences instead.
            boolean done = kvs != null && writePrefsToFile(context, kvs);
            if(done) {
        		logDbg("saveString to file:" + name);
            	return true;
            }
        }
        
        //Not saved in the file, save into the preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);
		logDbg("saveString to data:" + name);
		return sharedPreferences.edit().putString(name, value).commit();
    }
    
    public static boolean clearPrefs(Context context) {
        boolean isSdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSdExist) {
            // An empty map overwrites the file; only when that write fails are the shared
            // preferences cleared instead.
            boolean done = clearPrefsOfFile(context);
            if(done) {
            	return true;
            }
        }
        //Not cleared in the file, clear the preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);
		logDbg("clearPrefs sharedpref");
		return sharedPreferences.edit().clear().commit();
    }

    /*=============================
     * file operations: the account file lives in the app's private files folder
     =============================*/
    private static Map<String, String> readPrefsFromFile(Context context) {
    	// Returns an empty map when the file is missing or empty, and null on any read error so
    	// callers fall back to SharedPreferences.
    	String fileName = context.getFilesDir().getAbsolutePath() + EG_SDK_FILE_DIR + EG_SDK_FILE;
    	File file = new File(fileName);
    	if(file.exists()) {
            FileInputStream fis = null;
    		try {
                fis = new FileInputStream(file);
                // available() serves as the file length, and a single read fills the buffer.
                int len = fis.available();
                if(len > 0) {
                	byte[] buf = new byte[len+1];
                	int rlen = fis.read(buf);
                	if(rlen > 0) {
                    	String vs = new String(buf);
                    	Map<String, String> kvs = Util.getKeyValueMap(vs);
                    	logDbg("Read:" + rlen + " bytes");
                    	return kvs;
                	}
                }
            } catch (Exception ex) {
            	ex.printStackTrace();
            	return null;
            } finally {
            	IOUtils.closeInputStream(fis);
            }
    	}
    	return new HashMap<String, String>();
    }
    
    private static boolean clearPrefsOfFile(Context context) {
    	Map<String, String> kvs = new HashMap<String, String>();
    	return writePrefsToFile(context, kvs);
    }

    /**
     * Creates the folder if needed, then truncates and rewrites the file; e.g. {name=kai,
     * pwd_len=6} is written as "name=kai|pwd_len=6|" in HashMap order, encoded with the platform
     * default charset.
     */
    private static boolean writePrefsToFile(Context context, Map<String, String> kvs) {
    	String dirName = context.getFilesDir().getAbsolutePath() + EG_SDK_FILE_DIR;
    	File dirObj = new File(dirName);
    	if(!dirObj.exists()) {
    		dirObj.mkdir();
    	}
    	
    	if (dirObj.exists()) {
            FileOutputStream fos = null;
    		File file = new File(dirObj.getAbsolutePath() + EG_SDK_FILE);
            try {
                fos = new FileOutputStream(file);
                if (fos != null) {
                	Set<String> keySet = kvs.keySet();
                	Iterator<String> it = keySet.iterator();
                	
                	StringBuilder sb = new StringBuilder();
                	while (it.hasNext()) {
                	    String key = it.next();
                	    String value = kvs.get(key);
                	    sb.append(key + "=" + value + "|");
                	}
                	fos.write(sb.toString().getBytes());
                	logDbg("Write:" + kvs.size() + " entries");
                    fos.flush();
                    return true;
                }
            } catch (Exception ex) {
            	ex.printStackTrace();
            } finally {
            	IOUtils.closeOutputStream(fos);
            }
    	}

    	// False if the folder could not be created or the write threw.
    	return false;
    }
}
