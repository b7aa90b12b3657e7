package com.obrevio.calenmob.DataObject;

import android.graphics.Rect;
import java.util.ArrayList;

public class DOMore {

	private Rect rect;
	private int size;
	private String date;
	private ArrayList<DOEvent> list;

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<DOEvent> getList() {
		return list;
	}

	public void setList(ArrayList<DOEvent> list) {
		this.list = list;
	}
}
