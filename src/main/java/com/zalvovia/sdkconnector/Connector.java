/*
 * Static bridge that Unity calls into. Account, login, payment and role calls go to the GameSdk
 * singleton, and user details are read from EGSDK's user info. Key/value maps are encoded by
 * CreateParamByHashMap into one delimited string, either returned to the caller or sent with
 * UnitySendMessage to the "GameManager" or "Launcher" object.
 */
package com.zalvovia.sdkconnector;

import cn.branefen.unity3d.GameSdk;

import com.rensara.sdk.api.EGSDK;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Set;

public class Connector {
	
	//gameFg平台

	public static final String TalkingDataAppId = "YOUR_TALKINGDATA_APP_ID";
	public static final String AppsFlyerDev_Key = "YOUR_APPSFLYER_DEV_KEY";
	public static final String AppsFlyerAppId = "YOUR_APPSFLYER_APP_ID";
	
	public static final String ChartboostId = "YOUR_CHARTBOOST_APP_ID";
	public static final String ChartboostSign = "YOUR_CHARTBOOST_APP_SIGNATURE";

	public static final String AppId = "YOUR_APP_ID";
	public static final String AppKey = "YOUR_APP_KEY";
	public static final String ChannelId = "gamefg";
	
	
	public static void SdkInit()
	{
		GameSdk.getInstance().InitSdk();

	}
	
	/**
	 * Reads GameSdk's flag directly, so the result reflects the moment of the call.
	 */
	public static boolean IsInitFinished()
	{
		return GameSdk.getInstance().mIsInitFinish;

	}
	
	public static void OpenLogin() {
		GameSdk.getInstance().login();
	}

	public static void Logout() {
		GameSdk.getInstance().logout();
	}

	public static void SwitchAccount() {
		GameSdk.getInstance().switchAccount();
	}

	public static void ShowUserCenter() {
		GameSdk.getInstance().ShowUserCenter();
	}

	public static boolean IsLogin() {
		return GameSdk.getInstance().IsLogin();
	}

	public static void OnExit() {
		GameSdk.getInstance().ExitSDK();
	}

	public static String GetUserId() {
		// null until a user has signed in.
		String uid = EGSDK.getInstance().getUserInfo().uid;
		
		return uid;
	}

	public static String GetUserName() {
		// null until a user has signed in, and for a guest without an account.
		String name = EGSDK.getInstance().getUserInfo().account;

		return name;

	}

	/**
	 * Returns the two fixed pairs encoded by CreateParamByHashMap, in HashMap iteration order.
	 */
	public static String GetSdkInfo() {
		
		HashMap<String, String> paramDict = new HashMap<String, String>();
		paramDict.put("SdkName", "GooglePlay_EN");
		paramDict.put("UserCenter", "YES");

		return CreateParamByHashMap(paramDict);

	}

	public static void PayStartOrder(String orderId, String itemId,
			double itemPrice, String userid, String extra) {
		
		GameSdk.getInstance().PayStartOrder(orderId, itemId, itemPrice, userid, extra);
		
	}

	/**
	 * Forwards the order id to GameSdk's PayResultSuccess.
	 */
	public static void PayCheckOrder(String orderId) {
		
		GameSdk.getInstance().PayResultSuccess(orderId);

	}

	public static void GameLoginSuccess(String userid, String servername, String levelstring, String levelid, String loginid) {
		GameSdk.getInstance().GameLoginSuccess(userid, servername, levelid, loginid);
	}

	public static void GameRoleInfo(String rolename, String serverid, String servername, String itemList) {
		GameSdk.getInstance().PlayerRoleInfo(rolename, serverid, servername);
	}

	/**
	 * Joins pairs as key "#=#equal#=#" value, separated by "#&#and#&#": {a=1, b=2} can give
	 * "a#=#equal#=#1#&#and#&#b#=#equal#=#2", in HashMap iteration order. A null or empty map gives
	 * "", and a null value is appended as "null".
	 */
	public static String CreateParamByHashMap(HashMap<String, String> paramDict) 
	{
		String string = "";
		if(paramDict != null)
		{
			Set<String> keys = paramDict.keySet(); 
			for (String key : keys)
			{
				String value = paramDict.get(key);
				// The first pair gets no leading separator.
				if(string.length() == 0)
				{
					string = string + key + "#=#equal#=#" + value;
				}
				else
				{
					string = string + "#&#and#&#" + key + "#=#equal#=#" + value;
				}
			}
		}
		
		return string;
	}
	
	public static void unity3dSendMessageToMain(String msg, HashMap<String, String> paramDict)
	{
		String str = CreateParamByHashMap(paramDict);
		// Calls method msg on the Unity object "GameManager" with the encoded string as its
		// argument.
		UnityPlayer.UnitySendMessage("GameManager", msg, str);
	}
	
	public static void unity3dSendMessageToLauncher(String msg, HashMap<String, String> paramDict)
	{
		String str = CreateParamByHashMap(paramDict);
		UnityPlayer.UnitySendMessage("Launcher", msg, str);
	}
	
}
