/*
 * Bridges a Unity game to a login/payment SDK, analytics and attribution services through one
 * shared instance. Unity calls InitSdk first; its posted task sets the init flag and reports a
 * fixed "check finished, no update" reply, and the account, pay and user-center calls do nothing
 * until then. Login and role data land in public fields that SetPlayerInfo pushes to the analytics
 * account. PayStartOrder snapshots the order and posts the SDK pay call to the main thread, and
 * PayResultSuccess later records revenue for the same order. Most SDK calls are posted to the main
 * looper rather than run on the caller's thread.
 */
package cn.branefen.unity3d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.api.EGSDK;
import com.zalvovia.sdkconnector.Connector;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameSdk {

    private static String TAG="SDK";

    /**
     * Created on the first getInstance call; later calls return the same object, so the public
     * fields below are shared by every caller.
     */
    private static GameSdk _instance = null;

    public static GameSdk getInstance()
    {
        if (_instance == null)
        {
            _instance = new GameSdk();
        }
        return _instance;
    }

    /**
     * Order fields are overwritten by each PayStartOrder; role and account fields by the login and
     * role callbacks.
     */
    public String orderId = "";
    public String productName = "";
    public double productPrice = 0;
    public String productId = "";
    public String roleId= "";
    public String uid = "";
    public String accountId = "";
    public String serverId = "";
    public String playerId = "";
    public String playerName = "";
    public String playerLevel = "";

    /**
     * Pay-type tags from the last PayStartOrder, cleared and refilled on each call.
     */
    public ArrayList<String> payTypeSelect = new ArrayList<String>();

    /**
     * Analytics account handle and the accountId it was created for, so SetPlayerInfo re-creates
     * it only when the account changes.
     */
    TDGAAccount mAccount = null;
    String mAccountId = null;
    /**
     * Only account and server are stored. Call it before PlayerRoleInfo so that SetPlayerInfo uses
     * this account and server.
     */
    public void GameLoginSuccess(String account,String severId,String level,String usrparam2)
    {
        mIsCheckFinish = true;
        accountId = account;
        serverId = severId;
    }

    /**
     * The same id fills both roleId and playerId.
     */
    public void PlayerRoleInfo(String playerid,String playername,String level)
    {

        roleId = playerid;
        playerId = playerid;
        playerName = playername;
        playerLevel = level;

        SetPlayerInfo();
    }

    /**
     * Does nothing until a role id is known. The analytics account is set again whenever the
     * accountId differs from the one it was set for.
     */
    public void SetPlayerInfo()
    {
        if(!"".equals(roleId)) {
            if (mAccount == null || !accountId.equals(mAccountId)) {
                mAccount = TDGAAccount.setAccount(accountId);
                mAccountId = accountId;
            }

            mAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
            mAccount.setAccountName(playerName);
            mAccount.setGameServer(serverId);
            // playerLevel must be an integer string; "" or "12a" throws NumberFormatException,
            // which is not caught here and reaches the caller.
            mAccount.setLevel(Integer.parseInt(playerLevel));
        }
    }


    public boolean mIsInitFinish = false;
    /**
     * Set to true by GameLoginSuccess.
     */
    public boolean mIsCheckFinish = false;
    /**
     * The init flag is set only when the posted task runs, so a login call made before that task
     * runs is silently dropped.
     */
    public void InitSdk()
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                mIsInitFinish = true;

                // Fixed reply: check succeeded, no update needed, not forced.
                HashMap<String,String> data = new HashMap<String,String>();
                data.put("isSuccess", "1");   //是否检测成功
                data.put("needUpdate", "0");    //是否需要更新 1为需要更新 0为不需要更新
                data.put("isForce", "0");   //是否强制更新 1为强制更新 0为不需要更新

                Connector.unity3dSendMessageToLauncher("CBCheckUpdateFinish", data);

                Log.d(TAG, "SDK初始化成功，更新检测完成");
            }
        });
    }


    /**
     * Does nothing before InitSdk's task has run.
     */
    public void login()
    {
        if(mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());  // 定义一个handle 让操作在主线程中运行不会堵塞客户端主线程了
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EGSDK.getInstance().login();
                }
            });
        }
    }

    /**
     * Runs the SDK's switchAccount, the same call that switchAccount below makes.
     */
    public void logout()
    {
        if(mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());  // 定义一个handle 让操作在主线程中运行不会堵塞客户端主线程了
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EGSDK.getInstance().switchAccount();
                }
            });
        }
    }

    public void switchAccount()
    {
        if(mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());  // 定义一个handle 让操作在主线程中运行不会堵塞客户端主线程了
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EGSDK.getInstance().switchAccount();
                }
            });
        }
    }

    public void ShowUserCenter()
    {
        if(mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());  // 定义一个handle 让操作在主线程中运行不会堵塞客户端主线程了
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EGSDK.getInstance().openUCenter();
                }
            });
        }
    }


    /**
     * False until InitSdk has finished.
     */
    public boolean IsLogin()
    {
        boolean ret = false;
        if(mIsInitFinish) {
            try {
                // Any exception from the SDK is logged and the method returns false.
                ret = EGSDK.getInstance().isLogined();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("SDK", ex.getMessage(),ex);
            }
        }
        return ret;
    }

    public void PayStartOrder(String orderId, String productName, double productPrice, String productId,String payTypeSelect)
    {
        try {
            this.orderId = orderId;
            this.productName = productName;
            this.productPrice = productPrice;
            // productId is expected as "prefix|sku"; "pack|gem100" gives "gem100". Without a '|'
            // indexing [1] throws, the catch below logs it, and no payment is posted.
            this.productId = productId.split("\\|")[1];

            this.payTypeSelect.clear();
            // "113003|NoOfficePay" gives the list [113003, NoOfficePay]. A string without '|'
            // gives a one-item list.
            String[] temp = payTypeSelect.split("\\|");
            for(int i=0;i<temp.length;i++)
            {
                this.payTypeSelect.add(temp[i]);
            }

            final String sku = this.productId;
            final ArrayList<String> types = new ArrayList<String>(this.payTypeSelect);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The runnable uses this order's own values, so a second PayStartOrder before
                    // it runs does not change them. The amounts are productPrice*0.01 and
                    // productPrice*0.8, for example 499 gives 4.99 and 399.2.
                    TDGAVirtualCurrency.onChargeRequest(orderId, "XXX", productPrice*0.01, "USD", productPrice*0.8, "XXX");
                    // contains compares whole list items, so "113003" must be its own
                    // '|'-separated part. If either tag is present the pay call with uid, role and
                    // product name is used; otherwise payGG is called with the SKU.
                    if(types.contains("113003") || types.contains("NoOfficePay"))
                    {
                        Map<String, String> payInfo = new HashMap<String, String>();
                        payInfo.put("Uid", GameSdk.getInstance().uid); //参与调用支付的角色唯一标识，可用于绑定用户唯一标识
                        payInfo.put("ExtraData", orderId); //商家自定义自，回调时按照商家原样返回
                        payInfo.put("RoleId", GameSdk.getInstance().roleId);
                        payInfo.put("ProductName", "diamonds");
                        EGPay.getInstance().pay(payInfo, new EGPay.PayCallback() {
                            @Override
                            public void onPayResult(int status) {
                                // Success, cancel and failure are only logged; nothing is reported
                                // back to the game, and any other status is ignored.
                                if (status == EGPay.CODE_PAY_SUCCESS) {
                                    Log.d(TAG, "支付成功!");
                                }else if (status == EGPay.CODE_PAY_CANCEL) {
                                    Log.d(TAG, "取消支付!");
                                } else if (status == EGPay.CODE_PAY_FAIL) {
                                    Log.d(TAG, "支付失败!");
                                }
                            }
                        });
                    }
                    else{
                        Map<String, String> payInfo = new HashMap<String, String>();
                        payInfo.put("SKU", sku);
                        payInfo.put("ExtraData", orderId);
                        payInfo.put("Uid", GameSdk.getInstance().uid);

                        EGPay.getInstance().payGG(payInfo, new EGPay.PayCallback() {
                            @Override
                            public void onPayResult(int status) {
                                if (status == EGPay.CODE_PAY_SUCCESS) {
                                    Log.d(TAG, "支付成功!");
                                }else if (status == EGPay.CODE_PAY_CANCEL) {
                                    Log.d(TAG, "取消支付!");
                                } else if (status == EGPay.CODE_PAY_FAIL) {
                                    Log.d(TAG, "支付失败!");
                                }
                            }
                        });


                    }

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("SDK", ex.getMessage(),ex);
        }
    }

    public void PayResultSuccess(String orderId)
    {

        // orderId is expected as "id|amount"; "A1|4.99" records revenue 4.99 with content id "A1".
        // A missing part or a non-numeric amount throws, and there is no catch.
        String[] temp = orderId.split("\\|");

        float money = Float.parseFloat(temp[1]);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", money);
        eventValue.put("af_content_type", "category_a");
        eventValue.put("af_content_id", temp[0]);
        eventValue.put("af_currency", "USD");
        AppsFlyerLib.trackEvent(UnityPlayer.currentActivity.getApplicationContext(),
                "af_purchase", eventValue);

        // Uses the id part, so it must equal the orderId given to PayStartOrder to match the
        // charge request recorded there.
        TDGAVirtualCurrency.onChargeSuccess(temp[0]);
    }

    public void ExitSDK()
    {
        Handler handler = new Handler(Looper.getMainLooper());  // 定义一个handle 让操作在主线程中运行不会堵塞客户端主线程了
        handler.post(new Runnable() {
            @Override
            public void run() {


                // Built on the main thread from UnityPlayer's current activity. "Sure" sends
                // CBExit to Unity, and "Cancel" only closes the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                        .setTitle("Exit Game")
                        .setMessage("Is Exit Sword of Art!")
                        .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Connector.unity3dSendMessageToMain("CBExit",null);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();             //创建AlertDialog对象

                alertDialog.show();
            }
        });

        // Runs right away on the caller's thread, before the posted dialog is shown.
        Log.d(TAG, "ExitSDK...");
    }

}
