package com.obrevio.calenmob.DataObject;

import com.obrevio.calenmob.view.TextViewBorder;

public class DODrop {

	private DOEvent doe;
	private TextViewBorder tvb;

	public DOEvent getDoe() {
		return doe;
	}

	public void setDoe(DOEvent doe) {
		this.doe = doe;
	}

	public TextViewBorder getTvb() {
		return tvb;
	}

	public void setTvb(TextViewBorder tvb) {
		this.tvb = tvb;
	}
}
