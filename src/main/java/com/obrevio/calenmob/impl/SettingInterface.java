/*
 * Declares a single callback, ReCreateActivity, which takes no arguments and returns nothing.
 */
package com.obrevio.calenmob.impl;

public interface SettingInterface {
	
	void ReCreateActivity();
}
