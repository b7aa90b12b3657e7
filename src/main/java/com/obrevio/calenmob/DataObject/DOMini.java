package com.obrevio.calenmob.DataObject;

import java.util.ArrayList;

public class DOMini {

	private ArrayList<DOMore> more;
	private ArrayList<UIDOEvent> passEvent;

	public ArrayList<DOMore> getMore() {
		return more;
	}

	public void setMore(ArrayList<DOMore> more) {
		this.more = more;
	}

	public ArrayList<UIDOEvent> getPassEvent() {
		return passEvent;
	}

	public void setPassEvent(ArrayList<UIDOEvent> passEvent) {
		this.passEvent = passEvent;
	}
}
