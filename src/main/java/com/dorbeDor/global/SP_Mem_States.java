/*
 * Stores the signed-in member's session values, such as ids, key, token and SIP extension, in a
 * private preferences file, with one synchronous commit per setter. Every getter returns an empty
 * string when unset, except getLoginTime and getSettingNotify. logout clears every key in the
 * file, including the notify flag.
 */
package com.dorbeDor.global;

import android.content.Context;
import android.content.SharedPreferences;

public class SP_Mem_States {

	SharedPreferences sp;
	Context context;

	public SP_Mem_States(Context context){
		this.context=context;
		sp=context.getSharedPreferences("SP_Mem_States", Context.MODE_PRIVATE);
	}

	public String getKey(){
		return sp.getString("Key", "");
	}
	public void setKey(String Key){
		sp.edit().putString("Key", Key).commit();
	}

	public boolean getSettingNotify(){
		return sp.getBoolean("Notify", true);
	}
	/**
	 * Takes no argument and always stores false. getSettingNotify then stays false until logout
	 * clears the file.
	 */
	public void setSettingNotify(){
		sp.edit().putBoolean("Notify", false).commit();
	}

	public String getLoginTime(){
		// With no stored login time, this returns a fixed timestamp string rather than an empty
		// one.
		return sp.getString("LoginTime", "1987/03/23 03:23:03.023");
	}
	public void setLoginTime(String LoginTime){
		sp.edit().putString("LoginTime", LoginTime).commit();
	}

	public String getid(){
		return sp.getString("id", "");
	}
	public void setid(String id){
		sp.edit().putString("id", id).commit();
	}

	public String get_sign_id(){
		return sp.getString("sign_id", "");
	}
	public void set_sign_id(String sign_id){
		sp.edit().putString("sign_id", sign_id).commit();
	}

	public String getpwds(){
		return sp.getString("pwds", "");
	}
	public void setpwds(String pwds){
		sp.edit().putString("pwds", pwds).commit();
	}

	public String getmsg(){
		return sp.getString("msg", "");
	}
	public void setmsg(String msg){
		sp.edit().putString("msg", msg).commit();
	}

	public String getMixId(){
		return sp.getString("MixId", "");
	}
	public void setMixId(String userMixId){
		sp.edit().putString("MixId", userMixId).commit();
	}

	public String getToken(){
		return sp.getString("Token", "");
	}
	public void setToken(String userMixId){
		sp.edit().putString("Token", userMixId).commit();
	}



	// SIP 分機號碼
	public String getSip_number(){
		return sp.getString("sip_number", "");
	}
	public void setSip_number(String sip_number){
		sp.edit().putString("sip_number", sip_number).commit();
	}



   public void logout() {
		sp.edit().clear().commit();
	}
}
