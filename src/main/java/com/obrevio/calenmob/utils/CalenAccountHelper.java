/*
 * Collects the device accounts whose type is "com.google", in the order AccountManager returns
 * them.
 */
package com.obrevio.calenmob.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;

/**
 * get the Google accounts on the device
 */
public class CalenAccountHelper {

	public static ArrayList<Account> getGoogleAccount(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccounts();
			ArrayList<Account> googleAccounts=new ArrayList<Account>();
			for (int i = 0; i < accounts.length; i++) {
				Account account = accounts[i];
				if (account.type.equals("com.google")){
					googleAccounts.add(account);
				}

			}
			return googleAccounts;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when reading the accounts throws, so callers get null on failure and an
		// empty list when no Google account exists.
		return null;
	}

}
