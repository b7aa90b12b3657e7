/*
 * Declares a single callback that passes a GregorianCalendar to jump2.
 */
package com.obrevio.calenmob.impl;

import java.util.GregorianCalendar;

public interface Fragment2ActivityInterface1 {
	
	void jump2(GregorianCalendar gc);
}
