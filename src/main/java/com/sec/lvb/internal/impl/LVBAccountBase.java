/*
 * Keeps a service's chosen account name both in memory and in the default shared preferences, and
 * reports sign-in results to a listener. A subclass must set mCurrentAccountPreferenceKey before
 * loadAccounts, saveAccount or resetAccount use it. The setAccount overloads all lead to the
 * four-argument form, which saves the name and then, if asked, calls sendCompleteMessage, whose
 * overloads likewise lead to the bundle form.
 */
package com.sec.lvb.internal.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What every service account shares: the chosen account name, kept in the default preferences
 * under mCurrentAccountPreferenceKey, and the report of a sign-in (task 20013 unless another is
 * given) to the listener with the account name in "accountName".
 */
public abstract class LVBAccountBase {
    protected Context mAppContext;
    protected String mClientId;
    protected String mChosenAccountName;
    /**
     * Left null here; each subclass assigns its own key, as FacebookAccount does in its
     * constructor.
     */
    protected String mCurrentAccountPreferenceKey;
    protected Activity mAppCurrentActivity;
    protected ILVBManagerListener mListener;

    protected LVBAccountBase(Context context, String clientId) {
        mAppContext = context;
        mClientId = clientId;
    }

    public void setContext(Context context) {
        mAppContext = context;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public void setListener(ILVBManagerListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing by default; a subclass whose sign-in goes through another activity overrides it
     * to pass that activity's result on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getAccountName() {
        return mChosenAccountName;
    }

    /**
     * Holds at most one entry, the chosen name, and is empty when no account is chosen.
     */
    public List<String> getAccounts() {
        List<String> accounts = new ArrayList<String>();
        String name = getAccountName();
        if (name != null) {
            accounts.add(name);
        }
        return accounts;
    }

    public void loadAccounts() {
        mChosenAccountName = PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(mCurrentAccountPreferenceKey, null);
    }

    public void saveAccount() {
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit()
                .putString(mCurrentAccountPreferenceKey, mChosenAccountName).apply();
    }

    /**
     * Clears the name in memory first, and removes the preference only when a context is set;
     * loadAccounts and saveAccount have no such check and need a context.
     */
    public void resetAccount() {
        mChosenAccountName = null;
        if (mAppContext != null) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit()
                    .remove(mCurrentAccountPreferenceKey).apply();
        }
    }

    /**
     * Only records the activity; the sign-in flow itself is left to subclasses.
     */
    public void chooseAccount(Activity activity) {
        mAppCurrentActivity = activity;
    }

    public void setAccount(String accountName, boolean notify) {
        setAccount(ILVBManager.STATUS_SELECT_ACCOUNT, accountName, notify);
    }

    public void setAccount(int task, String accountName, boolean notify) {
        setAccount(task, accountName, notify, null);
    }

    /**
     * Makes the name the chosen account and saves it; with notify, reports the sign-in as done.
     */
    public void setAccount(int task, String accountName, boolean notify, Bundle bundle) {
        mChosenAccountName = accountName;
        saveAccount();
        if (notify) {
            sendCompleteMessage(task, true, bundle);
        }
    }

    public void sendCompleteMessage(boolean success) {
        sendCompleteMessage(ILVBManager.STATUS_SELECT_ACCOUNT, success);
    }

    public void sendCompleteMessage(int task, boolean success) {
        sendCompleteMessage(task, success, null);
    }

    /**
     * Nothing is sent without a listener. A given bundle is reused and gains "accountName" with
     * the current chosen name, which may be null even on success; true maps to SUCCESS and false
     * to ERROR.
     */
    public void sendCompleteMessage(int task, boolean success, Bundle bundle) {
        if (mListener != null) {
            Bundle data = bundle != null ? bundle : new Bundle();
            data.putString("accountName", mChosenAccountName);
            mListener.onReceiveEventStatus(task, success ? ILVBManager.SUCCESS : ILVBManager.ERROR, data);
        }
    }
}
