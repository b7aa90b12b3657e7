package com.obrevio.calenmob.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;

/**
 * get the Google accounts on the device
 */
public class CalenAccountHelper {

	/**
	 * Keeps only accounts whose type is "com.google". An empty list means there are none; null is
	 * returned only if the lookup throws.
	 */
	public static ArrayList<Account> getGoogleAccount(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccounts();
			ArrayList<Account> accounts2=new ArrayList<Account>();
			for (int i = 0; i < accounts.length; i++) {
				Account localAccount = accounts[i];
				if (localAccount.type.equals("com.google")){
					accounts2.add(localAccount);
				}

			}
			return accounts2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
