/*
 * Keeps the saved login accounts as an ordered in-memory list whose first entry is the default,
 * mirrored into preferences through EGPreference. getInstance creates the single instance and
 * loads it once. Each mutating call (setDefault, addDefault, removeAt) edits the list and then
 * calls save, which rewrites every slot. Slot 0 uses the bare preference keys, slot i above 0
 * prefixes them with "i@", and "AccCnt" holds the number of slots.
 */
package com.rensara.sdk.user;

import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;
import com.rensara.utils.LogUtils;
import com.rensara.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountMgr {
    private static AccountMgr mInstance = null;

    /**
     * Public and changed in place; index 0 is the default account, and the list is null only until
     * load runs.
     */
    public List<AccountInfo> mAccounts = null;

    public static AccountMgr getInstance() {
        if (null == mInstance) {
            mInstance = new AccountMgr();
            mInstance.load();
        }

        return mInstance;
    }

    public void load() {
        Context ctx = EGSDKImpl.getInstance().getContext();
        // Defaults to 1 so that, with no count stored, the bare-key slot 0 is still tried.
        int accCnt = EGPreference.readInt(ctx, "AccCnt", 1);
        mAccounts = new ArrayList<AccountInfo>();
        for (int i = 0; i < accCnt; i++) {
            String iStr = "";
            if (i > 0) {
                iStr = i + "@";
            }

            String name = EGPreference.readString(ctx, iStr + EGPreference.EG_PREF_NAME);
            String md5Pwd = EGPreference.readString(ctx, iStr + EGPreference.EG_PREF_PWD);
            int pwdLen = EGPreference.readInt(ctx, iStr + EGPreference.EG_PREF_PWD_LEN, 0);
            // Slots without a name are skipped, so list positions can differ from slot numbers;
            // save closes those gaps.
            if (null == name || name.length() < 1) {
                continue;
            }

            AccountInfo acc = new AccountInfo(name, md5Pwd, pwdLen);
            mAccounts.add(acc);
            LogUtils.d("EGSDK.Account", "Load " + acc.name);
        }
    }

    public void save() {
        Context ctx = EGSDKImpl.getInstance().getContext();
        if (null == mAccounts) {
            EGPreference.clearPrefs(ctx);
            return;
        }
        // realCnt counts only the entries written. For example, the list [A, unnamed, B] writes A
        // to the bare keys, B under the "1@" keys, and AccCnt 2.
        int realCnt = 0;
        for (int i = 0; i < mAccounts.size(); i++) {
            if (null == mAccounts.get(i).name || mAccounts.get(i).name.length() < 1) {
                continue;
            }

            String iStr = "";
            if (realCnt > 0) {
                iStr = realCnt + "@";
            }

            EGPreference.saveString(ctx, iStr + EGPreference.EG_PREF_NAME, mAccounts.get(i).name);
            EGPreference.saveString(ctx, iStr + EGPreference.EG_PREF_PWD, mAccounts.get(i).md5Pwd);
            EGPreference.saveInt(ctx, iStr + EGPreference.EG_PREF_PWD_LEN, mAccounts.get(i).pwdLen);
            realCnt++;
            LogUtils.d("EGSDK.Account", "Save " + mAccounts.get(i).name);
        }
        // Slots above realCnt left from an earlier, longer save are not deleted, but load reads
        // only AccCnt slots, so it ignores them.
        EGPreference.saveInt(ctx, "AccCnt", realCnt);
    }

    public AccountInfo getDefault() {
        // Relies on load having run, which getInstance ensures; an empty list yields null.
        if (mAccounts.size() <= 0) {
            return null;
        }

        return mAccounts.get(0);
    }

    public void setDefault(int idx) {
        // Index 0 is already the default and out-of-range indexes are ignored. For example, [A, B,
        // C] with idx 2 becomes [C, A, B] and is saved.
        if (idx <= 0 || idx >= mAccounts.size()) {
            return;
        }

        AccountInfo acc = mAccounts.get(idx);
        mAccounts.remove(idx);
        mAccounts.add(0, acc);

        save();
    }

    public void addDefault(AccountInfo acc) {
        // Only the current default is compared by name, so a same-named account further down stays
        // and the list can then hold that name twice.
        if (mAccounts.size() > 0 && null != mAccounts.get(0).name && null != acc.name && mAccounts.get(0).name.contentEquals(acc.name)) {
            mAccounts.remove(0);
        }
        mAccounts.add(0, acc);
        save();
    }

    public void removeAt(int idx) {
        if (null == mAccounts) {
            return;
        }

        if (idx >= mAccounts.size()) {
            return;
        }

        LogUtils.d("EGSDK", "remove " + idx);
        mAccounts.remove(idx);
        save();
    }

    public AccountInfo getAt(int idx) {
        if (null == mAccounts || mAccounts.size() <= 0) {
            return null;
        }

        return mAccounts.get(idx);
    }

    public int getAccCnt() {
        return mAccounts.size();
    }

    public AccountInfo getByName(String accName) {
        if (null == mAccounts || null == accName) {
            return null;
        }

        Iterator<AccountInfo> iterator = mAccounts.iterator();
        while (iterator.hasNext()) {
            AccountInfo acc = iterator.next();
            if (null != acc && null != acc.name && acc.name.contentEquals(accName)) {
                return acc;
            }
        }

        return null;
    }

    public static class AccountInfo {
        public String name = null;
        public String pwd = null;
        public String md5Pwd = null;
        public int pwdLen = 0;

        public AccountInfo(String n, String md5Pwd, int pwdLen) {
            name = n;
            this.md5Pwd = md5Pwd;
            this.pwdLen = pwdLen;
            this.pwd = null;
        }

        public AccountInfo(String n, String pwd) {
            setNamePwd(n, pwd);
        }

        public void setNamePwd(String n, String pwd) {
            name = n;
            // The hash is taken over the password followed by the name. Only md5Pwd and pwdLen
            // reach preferences; pwd stays in memory.
            this.md5Pwd = Util.md5(pwd + n);
            this.pwd = pwd;
            this.pwdLen = pwd == null ? 0 : pwd.length();
        }
    }
}
