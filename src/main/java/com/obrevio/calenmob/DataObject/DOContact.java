package com.obrevio.calenmob.DataObject;

public class DOContact {

	private Integer contact_id;
	private String display_name;
	private String email;

	public void setContact_id(Integer contact_id) {
		this.contact_id = contact_id;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
