// Stand-in for the calendar event model shipped with the recipient chips library
// (com.fourmob.chip.CalendarEventModel): only its Attendee, a name and e-mail pair, is used.
package com.fourmob.chip;

public class CalendarEventModel {
	public static class Attendee {
		public String mName;
		public String mEmail;

		public Attendee(String name, String email) {
			mName = name;
			mEmail = email;
		}
	}
}
