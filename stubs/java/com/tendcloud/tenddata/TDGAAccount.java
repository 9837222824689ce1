// Stand-in for the TalkingData game analytics SDK's account: it logs each value it is given.
package com.tendcloud.tenddata;

public class TDGAAccount {
    public enum AccountType { ANONYMOUS }

    private final String mAccountId;

    private TDGAAccount(String accountId) {
        mAccountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.record("setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType type) { TalkingDataGA.record(mAccountId + " type " + type); }

    public void setAccountName(String name) { TalkingDataGA.record(mAccountId + " name " + name); }

    public void setGameServer(String server) { TalkingDataGA.record(mAccountId + " server " + server); }

    public void setLevel(int level) { TalkingDataGA.record(mAccountId + " level " + level); }
}
