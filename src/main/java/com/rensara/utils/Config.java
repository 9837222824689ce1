/*
 * Server endpoint strings for the account, update, config and stats services.
 */
package com.rensara.utils;

public class Config {

	public static final String CS_API_HOST = "https://portal.vendor.example/ENAOPlatform/";

	/**
	 * The URLs below are concatenated from this value once, during class initialization, so
	 * reassigning EG_HOST later leaves them unchanged.
	 */
	public static String EG_HOST = "https://accounts.vendor.example";
	
	// 正式环境服务器
    // 登录地址
    public static String USER_LOGIN_URL = EG_HOST + "/ENAOServer/login.action";
    // 注册地址
    public static String USER_REG_URL = EG_HOST + "/ENAOServer/register.action";
    // 快速注册地址
    public static String USER_FAST_URL = EG_HOST + "/ENAOServer/fastRegister.action";
    // 第三方注册接口
    public static String USER_REG_WITH_UID = EG_HOST + "/ENAOServer/bind3rdPartPassport.action";
    // 修改密码地址
    public static String USER_CHG_URL = EG_HOST + "/ENAOServer/changepwd.action";

    public static String USER_URL_GET_BIND_PHONE_CODE = EG_HOST + "/ENAOServer/getBindingCode.action";
    public static String USER_URL_DO_BIND_PHONE = EG_HOST + "/ENAOServer/bindPhoneNo.action";
    public static String USER_URL_RESET_PWD = EG_HOST + "/ENAOServer/resetpwd.action";
    public static String USER_URL_IS_BOUND = EG_HOST + "/ENAOServer/isBinding.action";
    public static String USER_URL_DO_BIND_EMAIL = EG_HOST + "/ENAOServer/getMailBindingCode.action";
    public static String USER_URL_RESET_PWD_EMAIL = EG_HOST + "/ENAOServer/resetPwdByMail.action";
    
	public static String egapp_string_update_url = EG_HOST + "/ENAOServer/confirmupdate";
	public static String egapp_string_olcfg_url = EG_HOST + "/ENAOServer/confirmallparam";
	/**
	 * Unlike the others, this one is not built from EG_HOST.
	 */
	public static String egapp_string_stats_url = "https://metrics.vendor.example/ENAOInterface/";

}
