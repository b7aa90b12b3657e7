/*
 * Declares a single callback that hands one DOReminder to setReminderItem.
 */
package com.obrevio.calenmob.impl;

import com.obrevio.calenmob.DataObject.DOReminder;

//Edit Eevnt中设置自定义提醒的接口
public interface IEditEevntCustomReminder {

	void setReminderItem(DOReminder item);
}
