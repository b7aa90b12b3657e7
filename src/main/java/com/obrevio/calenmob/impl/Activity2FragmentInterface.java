/*
 * Declares calls to reset to today, jump to a date, or hand a date to myResult.
 */
package com.obrevio.calenmob.impl;

import java.util.GregorianCalendar;

public interface Activity2FragmentInterface {
	
	void set2Today();
	
	void jump2Date(GregorianCalendar gc);
	
	void myResult(GregorianCalendar gc);
	
	
}
