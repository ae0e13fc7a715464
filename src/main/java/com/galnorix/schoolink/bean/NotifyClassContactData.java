package com.galnorix.schoolink.bean;

import java.util.ArrayList;

public class NotifyClassContactData {
	
	//通讯录
	public static ArrayList<NotifyUserData> ContectData = new ArrayList<NotifyUserData>();
	//未注册
	public static ArrayList<NotifyUserData> UserData = new ArrayList<NotifyUserData>();

}
