package com.obrevio.calenmob.DataObject;

import java.io.Serializable;

public class DOCalendar implements Serializable {

	private static final long serialVersionUID = 1L;

	private long _id;
	private String account_name;
	private String account_type;
	private String name;
	private String calendar_displayName;
	private int calendar_color;
	private int calendar_access_level;
	private String ownerAccount;
	private int visible;
	private int sync_events;
	private String _sync_id;
	private int maxReminders;
	private String allowedReminders;
	private int canModifyTimeZone;
	private int canOrganizerRespond;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCalendar_displayName() {
		return calendar_displayName;
	}

	public void setCalendar_displayName(String calendar_displayName) {
		this.calendar_displayName = calendar_displayName;
	}

	public int getCalendar_color() {
		return calendar_color;
	}

	public void setCalendar_color(int calendar_color) {
		this.calendar_color = calendar_color;
	}

	public int getCalendar_access_level() {
		return calendar_access_level;
	}

	public void setCalendar_access_level(int calendar_access_level) {
		this.calendar_access_level = calendar_access_level;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getSync_events() {
		return sync_events;
	}

	public void setSync_events(int sync_events) {
		this.sync_events = sync_events;
	}

	public void set_sync_id(String _sync_id) {
		this._sync_id = _sync_id;
	}

	public void setMaxReminders(int maxReminders) {
		this.maxReminders = maxReminders;
	}

	public void setAllowedReminders(String allowedReminders) {
		this.allowedReminders = allowedReminders;
	}

	public void setCanModifyTimeZone(int canModifyTimeZone) {
		this.canModifyTimeZone = canModifyTimeZone;
	}

	public void setCanOrganizerRespond(int canOrganizerRespond) {
		this.canOrganizerRespond = canOrganizerRespond;
	}
}
