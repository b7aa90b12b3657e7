/*
 * Declares calls to read the current date, reset to today, or jump to a given date.
 */
package com.obrevio.calenmob.impl;

import java.util.GregorianCalendar;

public interface MyMonthListener {
	
	GregorianCalendar getDate();
	
	void set2Today();
	
	void jump2Date(GregorianCalendar gc);
}
