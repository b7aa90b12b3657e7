/*
 * Declares callbacks for selecting today and for selecting a view by position.
 */
package com.obrevio.calenmob.impl;

public interface DefaultSelectedListener {

	void set2TodaySelected();	
	
	void setViewSelected(int position);
}
