/*
 * Declares callbacks that ask for a date to show along an axis and direction, recolor a
 * DOCalendar, and set a button state from a string.
 */
package com.obrevio.calenmob.impl;

import com.obrevio.calenmob.DataObject.DOCalendar;

import java.util.GregorianCalendar;

public interface Fragment2ActivityInterface {
	
	void getDate2Show(GregorianCalendar gc,int axis, int direction);
	
	void changeColor(DOCalendar e,int color);
	
	void changeButtonState(String enabled);
}
