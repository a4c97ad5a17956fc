/*
 * Builds the home-screen login panel from an inflated layout: when the user is not logged in it
 * shows the panel and wires two taps to open the login and sign-up screens, and when logged in it
 * hides the panel.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorbeDor.login.Login_addMem;
import com.dorbeDor.login.Login_main;

// 會員登入(會員登入後消失)

public class Home_main_Login {

	Context mContext;
	LinearLayout LL_login;
	LinearLayout bs_ll;
	LinearLayout member_ll;
	boolean loginTF;
	
	View view;
	
	public Home_main_Login(Context context, boolean boo){
		mContext = context;
		loginTF =boo;
		// init must run first, because doSomething uses the views it finds.
		init(); 
		doSomething(boo);
	}
	public void init(){
		view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_login, null);
		LL_login = (LinearLayout)view.findViewById(R.id.LL_login);
		bs_ll = (LinearLayout)view.findViewById(R.id.bs_ll);
		member_ll = (LinearLayout)view.findViewById(R.id.member_ll); 
	}

	/**
	 * boo is the logged-in flag: true hides the panel, false shows it and attaches both click
	 * handlers.
	 */
	public void doSomething(boolean boo){ 
		if(boo)
			LL_login.setVisibility(View.GONE);
		else
		{
			LL_login.setVisibility(View.VISIBLE);
			bs_ll.setOnClickListener(new View.OnClickListener() {
				@Override
	    		public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, Login_main.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)); 
				}
			});
			member_ll.setOnClickListener(new View.OnClickListener() {
				@Override
	    		public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, Login_addMem.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)); 
				}
			});
		}
	}

	public void setLogin(boolean boo){
		// Only a changed state re-applies the layout, so repeated calls with the same value do
		// nothing.
		if(boo != loginTF)
		{
			loginTF = boo;
			doSomething(boo);
		}
	}
	/**
	 * The view is inflated with no parent, so the caller must add it to its own layout.
	 */
	public View returnView(){
		return view;
	}
}
