package com.obrevio.calenmob.DataObject;

import java.io.Serializable;

public class DOEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _sync_id;
	private int accessLevel;
	private String account_name;
	private String account_type;
	private Integer allDay = 0;
	private int availability;
	private Long begin = 0L;
	private int calendar_access_level;
	private int calendar_color;
	private String calendar_displayName;
	private long calendar_id;
	private int canOrganizerRespond;
	private int countIndex;
	private String description;
	private Long dtend = 0L;
	private Long dtstart = 0L;
	private String duration;
	private Long end = 0L;
	private int endDay;
	private Long event_id;
	private Integer eventColor = 0;
	private String eventLocation;
	private String eventTimezone;
	private int guestsCanInviteOthers;
	private int guestsCanModify;
	private int guestsCanSeeGuests;
	public int hasAlarm;
	private int hasAttendeeData;
	private Integer is_next = 0;
	private Integer is_pre = 0;
	private int isFirst = 1;
	private Integer kuaday = 1;
	private String organizer;
	private String ownerAccount;
	private String rrule;
	public int selfAttendeeStatus;
	private int startDay;
	private String title;
	private int type;

	public String get_sync_id() {
		return _sync_id;
	}

	public void set_sync_id(String _sync_id) {
		this._sync_id = _sync_id;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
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

	public Integer getAllDay() {
		return allDay;
	}

	public void setAllDay(Integer allDay) {
		this.allDay = allDay;
	}

	public int getAvailability() {
		return availability;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

	public Long getBegin() {
		return begin;
	}

	public void setBegin(long begin) {
		this.begin = begin;
	}

	public int getCalendar_access_level() {
		return calendar_access_level;
	}

	public void setCalendar_access_level(int calendar_access_level) {
		this.calendar_access_level = calendar_access_level;
	}

	public int getCalendar_color() {
		return calendar_color;
	}

	public void setCalendar_color(int calendar_color) {
		this.calendar_color = calendar_color;
	}

	public String getCalendar_displayName() {
		return calendar_displayName;
	}

	public void setCalendar_displayName(String calendar_displayName) {
		this.calendar_displayName = calendar_displayName;
	}

	public long getCalendar_id() {
		return calendar_id;
	}

	public void setCalendar_id(long calendar_id) {
		this.calendar_id = calendar_id;
	}

	public int getCanOrganizerRespond() {
		return canOrganizerRespond;
	}

	public void setCanOrganizerRespond(int canOrganizerRespond) {
		this.canOrganizerRespond = canOrganizerRespond;
	}

	public int getCountIndex() {
		return countIndex;
	}

	public void setCountIndex(int countIndex) {
		this.countIndex = countIndex;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getDtend() {
		return dtend;
	}

	public void setDtend(long dtend) {
		this.dtend = dtend;
	}

	public Long getDtstart() {
		return dtstart;
	}

	public void setDtstart(long dtstart) {
		this.dtstart = dtstart;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public int getEndDay() {
		return endDay;
	}

	public void setEndDay(int endDay) {
		this.endDay = endDay;
	}

	public Long getEvent_id() {
		return event_id;
	}

	public void setEvent_id(Long event_id) {
		this.event_id = event_id;
	}

	public Integer getEventColor() {
		return eventColor;
	}

	public void setEventColor(Integer eventColor) {
		this.eventColor = eventColor;
	}

	public String getEventLocation() {
		return eventLocation;
	}

	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}

	public String getEventTimezone() {
		return eventTimezone;
	}

	public void setEventTimezone(String eventTimezone) {
		this.eventTimezone = eventTimezone;
	}

	public int getGuestsCanInviteOthers() {
		return guestsCanInviteOthers;
	}

	public void setGuestsCanInviteOthers(int guestsCanInviteOthers) {
		this.guestsCanInviteOthers = guestsCanInviteOthers;
	}

	public int getGuestsCanModify() {
		return guestsCanModify;
	}

	public void setGuestsCanModify(int guestsCanModify) {
		this.guestsCanModify = guestsCanModify;
	}

	public int getGuestsCanSeeGuests() {
		return guestsCanSeeGuests;
	}

	public void setGuestsCanSeeGuests(int guestsCanSeeGuests) {
		this.guestsCanSeeGuests = guestsCanSeeGuests;
	}

	public int getHasAlarm() {
		return hasAlarm;
	}

	public void setHasAlarm(int hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	public int getHasAttendeeData() {
		return hasAttendeeData;
	}

	public void setHasAttendeeData(int hasAttendeeData) {
		this.hasAttendeeData = hasAttendeeData;
	}

	public Integer getIs_next() {
		return is_next;
	}

	public void setIs_next(Integer is_next) {
		this.is_next = is_next;
	}

	public Integer getIs_pre() {
		return is_pre;
	}

	public void setIs_pre(Integer is_pre) {
		this.is_pre = is_pre;
	}

	public int getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(int isFirst) {
		this.isFirst = isFirst;
	}

	public Integer getKuaday() {
		return kuaday;
	}

	public void setKuaday(Integer kuaday) {
		this.kuaday = kuaday;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getOwnerAccount() {
		return ownerAccount;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	public String getRrule() {
		return rrule;
	}

	public void setRrule(String rrule) {
		this.rrule = rrule;
	}

	public int getSelfAttendeeStatus() {
		return selfAttendeeStatus;
	}

	public void setSelfAttendeeStatus(int selfAttendeeStatus) {
		this.selfAttendeeStatus = selfAttendeeStatus;
	}

	public int getStartDay() {
		return startDay;
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
