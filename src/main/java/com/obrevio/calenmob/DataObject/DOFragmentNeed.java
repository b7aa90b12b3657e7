package com.obrevio.calenmob.DataObject;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class DOFragmentNeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private int width;
	private int height;
	private int landWidth;
	private int isLand;
	private int stateBarHeight;
	private int actionBarHeight;
	private GregorianCalendar jumpGre;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLandWidth(int landWidth) {
		this.landWidth = landWidth;
	}

	public int getIsLand() {
		return isLand;
	}

	public void setIsLand(int isLand) {
		this.isLand = isLand;
	}

	public int getStateBarHeight() {
		return stateBarHeight;
	}

	public void setStateBarHeight(int stateBarHeight) {
		this.stateBarHeight = stateBarHeight;
	}

	public int getActionBarHeight() {
		return actionBarHeight;
	}

	public void setActionBarHeight(int actionBarHeight) {
		this.actionBarHeight = actionBarHeight;
	}

	public GregorianCalendar getJumpGre() {
		return jumpGre;
	}

	public void setJumpGre(GregorianCalendar jumpGre) {
		this.jumpGre = jumpGre;
	}
}
