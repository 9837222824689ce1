/*
 * Mutable process-wide feature switches, all true by default, plus the key name used for a remote
 * homepage setting.
 */
package com.rensara.utils;

public class Cfg {

    public static final String REMOTE_CFG_SDK_HOMEPAGE_URL = "sdk_homepage_url";

    public static boolean enableBindPhone = true;
    public static boolean enableBindMail = true;
    public static boolean enableRstPwdByPhone = true;
    public static boolean enableRstPwdByMail = true;
    
    public static boolean enableRegRandomName = true;
    public static boolean enableRegIfNoAcc = true;
}
