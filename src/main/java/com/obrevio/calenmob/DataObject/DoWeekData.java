package com.obrevio.calenmob.DataObject;

import java.util.ArrayList;
import java.util.TreeMap;

public class DoWeekData {

	private TreeMap<String, ArrayList<DOEvent>> upData;
	private TreeMap<String, ArrayList<DOEvent>> downData;

	public TreeMap<String, ArrayList<DOEvent>> getUpData() {
		return upData;
	}

	public void setUpData(TreeMap<String, ArrayList<DOEvent>> upData) {
		this.upData = upData;
	}

	public TreeMap<String, ArrayList<DOEvent>> getDownData() {
		return downData;
	}

	public void setDownData(TreeMap<String, ArrayList<DOEvent>> downData) {
		this.downData = downData;
	}
}
