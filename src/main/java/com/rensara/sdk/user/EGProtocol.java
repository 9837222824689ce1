/*
 * Converts server replies into EGSDK.UserInfo results. The three JSON parsers read every field as
 * a string and map the numeric "error" field to a result code. They fill uid, token and binding
 * flags only when that code is CODE_USER_LOGIN_SUCCESS and uid is non-empty, and any exception,
 * such as a reply that is not JSON, clears the info again. parseRegisterWithUid instead reads a
 * plain-text reply that is either a negative code or the uid itself. The helpers swallow lookup
 * and parse errors and fall back to null or a default.
 */
package com.rensara.sdk.user;

import com.rensara.sdk.api.EGSDK;

import org.json.JSONObject;

public class EGProtocol {
    public static EGSDK.UserInfo parseLoginInfo(String username, String loginResult) {
        EGSDK.UserInfo info = new EGSDK.UserInfo();
        info.clear();

        try {
            JSONObject resultObj = new JSONObject(loginResult);
            final String uidStr     = getJsonStringFromObj(resultObj, "uid");
            final String tokenStr     = getJsonStringFromObj(resultObj, "token");
            final String bindStr      = getJsonStringFromObj(resultObj, "binding");
            final String emailbindStr = getJsonStringFromObj(resultObj, "email_binding");
            final String errStr       = getJsonStringFromObj(resultObj, "error");

            // A missing or non-numeric error field becomes -1. For example, "106" maps to 1001,
            // "102" to 1002, and -1 to CODE_USER_LOGIN_FAIL.
            int errcode = str2Int(errStr, -1);
            info.code = errcode == 0 ? EGSDK.CODE_USER_LOGIN_SUCCESS : errcode == 106 ? 1001 : errcode == 102 ? 1002 : EGSDK.CODE_USER_LOGIN_FAIL;
            if (info.code == EGSDK.CODE_USER_LOGIN_SUCCESS && null != uidStr && uidStr.length() > 0) {
                // The caller's username is kept only when non-empty; this parser reads no account
                // from the reply.
                if (null != username && username.length() > 0) {
                    info.account = username;
                }
                info.uid = uidStr;
                info.token = tokenStr;
                // A flag is set only when its field is exactly "1"; a missing field leaves it
                // false.
                info.phonebound = null != bindStr && bindStr.contentEquals("1");
                info.emailBound = null != emailbindStr && emailbindStr.contentEquals("1");
            }
        } catch (Exception e) {
            info.clear();
        }
        return info;
    }

    public static EGSDK.UserInfo parseRegInfo(String username, String regResult) {
        EGSDK.UserInfo info = new EGSDK.UserInfo();
        info.clear();

        try {
            JSONObject resultObj = new JSONObject(regResult);
            final String uidStr = getJsonStringFromObj(resultObj, "uid");
            final String tokenStr = getJsonStringFromObj(resultObj, "token");
            final String bindStr = getJsonStringFromObj(resultObj, "binding");
            final String emailbindStr = getJsonStringFromObj(resultObj, "email_binding");
            final String errStr = getJsonStringFromObj(resultObj, "error");

            int errcode = str2Int(errStr, -1);
            // Registration also maps -2 to 1007 and -1 to 1006, so here a missing or unparsable
            // error field yields 1006 rather than CODE_USER_LOGIN_FAIL.
            info.code = errcode == -2 ? 1007 : errcode == -1 ? 1006 : errcode == 0 ? EGSDK.CODE_USER_LOGIN_SUCCESS : errcode == 106 ? 1001 : errcode == 102 ? 1002 : EGSDK.CODE_USER_LOGIN_FAIL;
            if (info.code == EGSDK.CODE_USER_LOGIN_SUCCESS && null != uidStr && uidStr.length() > 0) {
                if (null != username && username.length() > 0) {
                    info.account = username;
                }
                info.uid = uidStr;
                info.token = tokenStr;
                info.phonebound = null != bindStr && bindStr.contentEquals("1");
                info.emailBound = null != emailbindStr && emailbindStr.contentEquals("1");
            }
        } catch (Exception e) {
            info.clear();
        }
        return info;
    }

    public static EGSDK.UserInfo parseFastRegister(String regResult) {
        EGSDK.UserInfo info = new EGSDK.UserInfo();
        info.clear();

        try {
            JSONObject resultObj = new JSONObject(regResult);
            final String uidStr = getJsonStringFromObj(resultObj, "uid");
            final String tokenStr = getJsonStringFromObj(resultObj, "token");
            final String accountStr = getJsonStringFromObj(resultObj, "account");
            final String bindStr = getJsonStringFromObj(resultObj, "binding");
            final String emailbindStr = getJsonStringFromObj(resultObj, "email_binding");
            final String errStr = getJsonStringFromObj(resultObj, "error");

            int errcode = str2Int(errStr, -1);
            info.code = errcode == 0 ? EGSDK.CODE_USER_LOGIN_SUCCESS : errcode == 106 ? 1001 : errcode == 102 ? 1002 : EGSDK.CODE_USER_LOGIN_FAIL;
            if (info.code == EGSDK.CODE_USER_LOGIN_SUCCESS && null != uidStr && uidStr.length() > 0) {
                // Fast registration takes the account name from the reply, as no username is
                // passed in.
                info.account = accountStr;
                info.uid = uidStr;
                info.token = tokenStr;
                info.phonebound = null != bindStr && bindStr.contentEquals("1");
                info.emailBound = null != emailbindStr && emailbindStr.contentEquals("1");
            }
        } catch (Exception e) {
            info.clear();
        }

        return info;
    }

    public static EGSDK.UserInfo parseRegisterWithUid(String result) {
        EGSDK.UserInfo info = new EGSDK.UserInfo();
        info.clear();

        if ("-1".contentEquals(result) || "-2".contentEquals(result) || "-3".contentEquals(result)
                || "-4".contentEquals(result) || "-5".contentEquals(result) || "-6".contentEquals(result)) {
            // Only -5 and -1 get a code (1008 and 1006); -2, -3, -4 and -6 leave the cleared info
            // as it is.
            if ("-5".contentEquals(result)) {
                info.code = 1008;
            } else if ("-1".contentEquals(result)) {
                info.code = 1006;
            }
        } else {
            // Any other reply of 1 to 127 characters is taken as the new uid. For example, "12345"
            // gives uid "12345", isnew true and a success code.
            if (result.length() < 1 || result.length() >= 128) {
                info.clear();
            } else {
                info.uid = result;
                info.isnew = true;
                info.code = EGSDK.CODE_USER_LOGIN_SUCCESS;
            }
        }

        return info;
    }

    private static String getJsonStringFromObj(JSONObject json, String key) {
        String str = null;

        try {
            // getString throws when the key is absent, which becomes null here.
            str = json.getString(key);
        } catch (Exception e) {
        }

        return str;
    }

    private static int str2Int(String str, int defValue) {
        int i = defValue;

        try {
            // parseInt throws on null or non-numeric text, leaving defValue.
            i = Integer.parseInt(str);
        } catch (Exception e) {
        }

        return i;
    }
}
