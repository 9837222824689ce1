package com.rensara.egapp;

import android.app.Activity;

import com.rensara.egapp.fb.FbMgr;
import com.rensara.egapp.stats.OlCfg;
import com.rensara.egapp.stats.StatsImpl;

/**
 * Process-wide entry point. getInstance is unsynchronized, so the first call should come from a
 * single thread.
 */
public class EGAppImpl {

	private static final String TAG = "EGSDK";
	private static EGAppImpl mInstance = null; 
	private StatsImpl mStatsImpl;
	private OlCfg mOlCfg;
	/**
	 * Stays "Default" until init supplies a channel.
	 */
	private String mChannelId = "Default";
	
	public static EGAppImpl getInstance()
	{
		if(mInstance == null) {
			mInstance = new EGAppImpl();
		}
		return mInstance;
	}
	
	public void init(Activity activity, String gameid, String channelid, String appkey)
	{
		mChannelId = channelid;
		mOlCfg = new OlCfg(activity, gameid, mChannelId);
		mStatsImpl = new StatsImpl();
		mStatsImpl.init(activity, gameid, appkey, mChannelId);
		mStatsImpl.reportInstall();
		mStatsImpl.reportStartup();
		FbMgr.getInstance().init(activity, gameid, mChannelId);
	}
	
	public void reportRoleInfo(String sid, String roleId, String role, String level, String vip, String coin)
	{
		// The stats object is checked for null, so these report calls are silent no-ops while it
		// is unset.
		if(mStatsImpl != null){
			mStatsImpl.reportRoleInfo(sid, roleId, role, level, vip, coin);
		}
	}	
	
	public void reportPay(String sid, String roleId, String amount, String pid)
	{
		if(mStatsImpl != null){
			mStatsImpl.reportPay(sid, roleId, amount, pid);
		}
	}		
	
	public void reportEvent(String event)
	{
		if(mStatsImpl != null){
			mStatsImpl.reportEvent(event);
		}
	}		
	
	public void reportEvent(String event, String param)
	{
		if(mStatsImpl != null){
			mStatsImpl.reportEvent(event, param);
		}
	}		
	
	/**
	 * Needs init first, since mOlCfg is only created there.
	 */
	public String getRemoteCfg(String key, String def)
	{
		return mOlCfg.getParam(key, def);
	}		
	
}
