package com.obrevio.calenmob.DataObject;

public class DOAttendee {

	private long _id;
	private long event_id;
	private String attendeeEmail;
	private String attendeeName;
	private int attendeeRelationship;
	private int attendeeStatus;
	private int attendeeType;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getEvent_id() {
		return event_id;
	}

	public void setEvent_id(long event_id) {
		this.event_id = event_id;
	}

	public String getAttendeeEmail() {
		return attendeeEmail;
	}

	public void setAttendeeEmail(String attendeeEmail) {
		this.attendeeEmail = attendeeEmail;
	}

	public String getAttendeeName() {
		return attendeeName;
	}

	public void setAttendeeName(String attendeeName) {
		this.attendeeName = attendeeName;
	}

	public int getAttendeeRelationship() {
		return attendeeRelationship;
	}

	public void setAttendeeRelationship(int attendeeRelationship) {
		this.attendeeRelationship = attendeeRelationship;
	}

	public int getAttendeeStatus() {
		return attendeeStatus;
	}

	public void setAttendeeStatus(int attendeeStatus) {
		this.attendeeStatus = attendeeStatus;
	}

	public int getAttendeeType() {
		return attendeeType;
	}

	public void setAttendeeType(int attendeeType) {
		this.attendeeType = attendeeType;
	}
}
