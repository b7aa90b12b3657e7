package com.obrevio.calenmob.impl;

//Edit Event中设置Event Color的接口
public interface IEditEevntColor {

	/**
	 * The selected color is passed as a plain int.
	 */
	void changeEventColor(int selcolor);
}
