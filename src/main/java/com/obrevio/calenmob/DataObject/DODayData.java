package com.obrevio.calenmob.DataObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DODayData {

	private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
	private ArrayList<UIDOEvent> result = new ArrayList<UIDOEvent>();

	public HashMap<Integer, Integer> getMap() {
		return map;
	}

	public ArrayList<UIDOEvent> getResult() {
		return result;
	}

	public void setResult(ArrayList<UIDOEvent> result) {
		this.result = result;
	}
}
