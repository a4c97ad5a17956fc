/*
 * Holds notification, ring and vibration settings in a private preferences file, plus a counter
 * that gives each notification type a stable number. Switches default to on and ring choices
 * default to 0. logout clears everything, so numbering restarts at 1.
 */
package com.dorbeDor.global;

import android.content.Context;
import android.content.SharedPreferences;

public class SP_Setting_States {

	SharedPreferences sp;
	Context context;

	public SP_Setting_States(Context context){
		this.context=context;
		sp=context.getSharedPreferences("SP_Setting_States", Context.MODE_PRIVATE);
	}


	// 1. Mem_center_notify		會員中心推播通知開關
	public boolean getMem_center_notify(){
		return sp.getBoolean("Mem_center_notify", true);
	}
	public void setMem_center_notify(boolean Mem_center_notify){
		sp.edit().putBoolean("Mem_center_notify", Mem_center_notify).commit();
	}

	// IM_notify				IM推播通知開關
	public boolean getIM_notify(){
		return sp.getBoolean("IM_notify", true);
	}
	public void setIM_notify(boolean IM_notify){
		sp.edit().putBoolean("IM_notify", IM_notify).commit();
	}

	// 3. IM_Ring					會員通知管理鈴聲
	public boolean getIM_Ring(){
		return sp.getBoolean("IM_Ring", true);
	}
	public void setIM_Ring(boolean IM_Ring){
		sp.edit().putBoolean("IM_Ring", IM_Ring).commit();
	}

	// 4. IM_Vibration				會員通知管理震動
	public boolean getIM_Vibration(){
		return sp.getBoolean("IM_Vibration", true);
	}
	public void setIM_Vibration(boolean IM_Vibration){
		sp.edit().putBoolean("IM_Vibration", IM_Vibration).commit();
	}

	// 5. IM_Ring_Num				會員通知管理鈴聲選項
	public int getIM_Ring_Num(){
		return sp.getInt("IM_Ring_Num", 0);
	}
	public void setIM_Ring_Num(int IM_Ring_Num){
		sp.edit().putInt("IM_Ring_Num", IM_Ring_Num).commit();
	}

	// 6. SIP_Ring					來電通知管理鈴聲
	public boolean getSIP_Ring(){
		return sp.getBoolean("SIP_Ring", true);
	}
	public void setSIP_Ring(boolean SIP_Ring){
		sp.edit().putBoolean("SIP_Ring", SIP_Ring).commit();
	}

	// 7. SIP_Vibration			來電通知管理震動
	public boolean getSIP_Vibration(){
		return sp.getBoolean("SIP_Vibration", true);
	}
	public void setSIP_Vibration(boolean SIP_Vibration){
		sp.edit().putBoolean("SIP_Vibration", SIP_Vibration).commit();
	}

	// 8. SIP_Ring_Num				來電通知管理鈴聲選項
	public int getSIP_Ring_Num(){
		return sp.getInt("SIP_Ring_Num", 0);
	}
	public void setSIP_Ring_Num(int SIP_Ring_Num){
		sp.edit().putInt("SIP_Ring_Num", SIP_Ring_Num).commit();
	}

	//KEY:推播訊息的次數  VALUE：次數
	public void setNotificationNum(int num){
		sp.edit().putInt("NotificationNum", num).commit();
	}
	/**
	 * Each call increments the stored counter and returns the new value, so the first call returns
	 * 1 and every read changes the stored count.
	 */
	public int getNotificationNum(){
		setNotificationNum(sp.getInt("NotificationNum", 0)+1);
		return sp.getInt("NotificationNum", 0);
	}

	//KEY：類型 VALUE：次數
	public void setNotificationManager(String type,int num){
		sp.edit().putInt(type, num).commit();
	}
	public int getNotificationManager(String type){
		// A stored 0 marks a type with no number yet, and no assigned number is ever 0 because the
		// counter first returns 1. Example on empty prefs: type A gets 1, type B gets 2, and A
		// again returns 1. Type strings share the key space with the setting keys in this file.
		if (sp.getInt(type, 0)==0){
			//推播訊息的次數+1
			int num=getNotificationNum();
			//記錄類型及推播訊息的次數
			setNotificationManager(type, num);
			return num;
		}else{
			return sp.getInt(type, 0);
		}
	}

	public void logout() {
		sp.edit().clear().commit();
	}
}
