package com.obrevio.calenmob.DataObject;

public class DOWeekTitle {

	private String[] text;
	private int satPosition;
	private int sunPosition;

	public String[] getText() {
		return text;
	}

	public void setText(String[] text) {
		this.text = text;
	}

	public int getSatPosition() {
		return satPosition;
	}

	public void setSatPosition(int satPosition) {
		this.satPosition = satPosition;
	}

	public int getSunPosition() {
		return sunPosition;
	}

	public void setSunPosition(int sunPosition) {
		this.sunPosition = sunPosition;
	}
}
