package com.obrevio.calenmob.DataObject;

import android.graphics.Rect;

public class UIDOEvent {

	public DOEvent d;
	private Rect rect;

	public UIDOEvent(DOEvent d) {
		this.d = d;
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}
}
