package com.obrevio.calenmob.impl;

import com.obrevio.calenmob.DataObject.DOReminder;

import java.util.ArrayList;

//Edit Eevnt中设置提醒的接口
public interface IEditEevntReminder {

	//在Edit Event传递选中的DOReminder对象
	void setReminderItem(int index, ArrayList<DOReminder> list);
}
