package com.obrevio.calenmob.DataObject;

import java.io.Serializable;

public class DOReminder implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long _id;
	private Long event_id;
	private Integer minutes;
	private Integer method;

	public Long get_id() {
		return _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}

	public Long getEvent_id() {
		return event_id;
	}

	public void setEvent_id(Long event_id) {
		this.event_id = event_id;
	}

	public Integer getMinutes() {
		return minutes;
	}

	public void setMinutes(Integer minutes) {
		this.minutes = minutes;
	}

	public Integer getMethod() {
		return method;
	}

	public void setMethod(Integer method) {
		this.method = method;
	}
}
