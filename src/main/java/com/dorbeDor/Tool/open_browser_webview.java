/*
 * Routes a tapped or pushed link either to a native screen or to a web page. The constructor
 * stores the context and does all the routing at once. goTo rewrites the host for the test API and
 * reports eid, area_id and ta-style parameters to the API classes. It then rebuilds the URL
 * through getConnectUrl and picks a screen by matching path fragments of the lower-cased result in
 * a fixed order. Most branches call the openBrowserMethod hook, which a subclass can override,
 * before or after they navigate.
 */
package com.dorbeDor.Tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.util.Log;

import com.mitevio.mobile.Activity_Home;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Search.Dialog_Search_Company_Deatil;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.Verification.Activity_Verification;
import com.dorbeDor.api_method.PostServerList;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_FromWebLog;
import com.dorbeDor.apis.Api_TA;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.imData.IM_List;
import com.dorbeDor.login.Login_main;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class open_browser_webview {
	
	/**
	 * Used for every activity start, dialog and database open; the dialog branches cast it to
	 * Activity, so those links need an Activity here.
	 */
	Context mContext;
	
	
	/**
	 * All routing happens during construction, so creating the object is enough to act on the
	 * link.
	 */
	public open_browser_webview(Context mContext2 ,String finalStringurl) {
		
		if(global.isTesting) Log.e("devlog", "finalStringurl: "+finalStringurl);
		
		mContext = mContext2;
		
		goTo(finalStringurl);
		
	}

	/**
	 * Query values are read from beforeUrl, while the branch choice and the forwarded URL use
	 * targetUrl, which has already been rewritten.
	 */
	private void goTo(String finalStringurl) {
		
		String beforeUrl  = "";
		
		if(global.isTestapi){//是否為test
			
			beforeUrl = finalStringurl.replace("www.", "test.");
			
		}else{
			
			beforeUrl = finalStringurl;
			
		}
		
		UrlQuerySanitizer sanitizer;
		
		if(global.isTesting) Log.e("devlog", "open.beforeUrl: "+beforeUrl);
		 
		sanitizer = new UrlQuerySanitizer(beforeUrl);
		// Without this, parameters that were never registered with the sanitizer would be dropped
		// and the list would stay empty.
		sanitizer.setAllowUnregisteredParamaters(true);
		List<UrlQuerySanitizer.ParameterValuePair> parameterValuePairs = sanitizer.getParameterList();
		//有些需要上傳的資料 eid|area_id
		String eid = "";
		String area_id = "";
		// Names are matched by prefix, so for example "eid_x" also counts as eid, and when a name
		// repeats the last pair wins.
		for (int i = 0; i < parameterValuePairs.size(); i++) {
			//部分api參數會加上eid|area_id
			if (parameterValuePairs.get(i).mParameter.startsWith("eid")) {
				eid = parameterValuePairs.get(i).mValue;
			}else if (parameterValuePairs.get(i).mParameter.startsWith("area_id")) {
				area_id = parameterValuePairs.get(i).mValue;
			}else if (parameterValuePairs.get(i).mParameter.startsWith("ta_id")) {
				new Api_FromWebLog().toDennis(mContext, parameterValuePairs.get(i).mValue);
			}else if (parameterValuePairs.get(i).mParameter.startsWith("app_ta_id")) {
				new Api_TA(mContext, parameterValuePairs.get(i).mValue);
			}
		}
		
		// The log call needs both values; if either is missing, nothing is sent.
		if (eid.length() > 0 && area_id.length() > 0) {
			new Api_FromWebLog().toBob(mContext, eid, area_id);
		}

		
		//重組網址：加上os、apikey與type=cl，去掉type、eid、area_id、ta_id、app_ta_id
		final String targetUrl = getConnectUrl(beforeUrl);
		
		// The key is masked so that test logs never show the stored apikey.
		if(global.isTesting) Log.e("devlog", "open.targetUrl: "+targetUrl.replaceAll("apikey=[^&]*", "apikey=***"));
		
		//訊息通知頁，有chat_id時開啟該對話
		if(targetUrl.toLowerCase().contains("/admin/member_center/mail/notice_all.asp")){
			
			// The notice page needs a login; without one the user is sent to Login_main instead.
			if (global.CheckLogin(mContext)) {
				String chat_id = "";
				for (int i = 0; i < parameterValuePairs.size(); i++) {
					if (parameterValuePairs.get(i).mParameter.startsWith("chat_id")) {
						chat_id = parameterValuePairs.get(i).mValue;
					}
				}
				final String finalChat_id = chat_id;
				if (chat_id.length() > 0) {
					DBUtilityIMList DB = new DBUtilityIMList(mContext) ;
					IM_List list = DB.getList(chat_id);
					DB.close();
					// An empty chat_id on the returned row means the chat is not in the local IM
					// list yet.
					if (!list.chat_id.equals("")) {
						openBrowserMethod();
						Intent intent = new Intent(mContext, Activity_IM.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("company",list.p_name);
						intent.putExtra("name",list.job_mode3);
						intent.putExtra("TransType",list.trans_type);
						intent.putExtra("pid",list.p_id);
						intent.putExtra("p_sub_id",list.p_sub_id);
						intent.putExtra("sub_id",list.sub_id);
						intent.putExtra("Who",list.name);
						intent.putExtra("chat_id",list.chat_id);
						intent.putExtra("isService",list.isService);
						intent.putExtra("isClose",list.isClose);
						intent.putExtra("IsBlockEP",list.IsBlockEP);
						intent.putExtra("IsSave",list.IsSave);
						intent.putExtra("is_favor_chat",list.is_favor_chat);
						mContext.startActivity(intent);
					} else {
						
						// The chat list is refreshed from the server and the database is read
						// again, because a newly started chat may only exist on the server.
						new PostServerList(mContext, new Post_method() {

							@Override
							public void method_OK(String string) {

								openBrowserMethod();
								
								DBUtilityIMList DB = new DBUtilityIMList(mContext) ;
								IM_List list = DB.getList(finalChat_id);
								DB.close();
								if (!list.chat_id.equals("")) {
									Intent intent = new Intent(mContext, Activity_IM.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("company",list.p_name);
									intent.putExtra("name",list.job_mode3);
									intent.putExtra("TransType",list.trans_type);
									intent.putExtra("pid",list.p_id);
									intent.putExtra("p_sub_id",list.p_sub_id);
									intent.putExtra("sub_id",list.sub_id);
									intent.putExtra("Who",list.name);
									intent.putExtra("chat_id",list.chat_id);
									intent.putExtra("isService",list.isService);
									intent.putExtra("isClose",list.isClose);
									intent.putExtra("IsBlockEP",list.IsBlockEP);
									intent.putExtra("IsSave",list.IsSave);
									intent.putExtra("is_favor_chat",list.is_favor_chat);
									mContext.startActivity(intent);
								}else{
									
									// If the chat is still missing after the refresh, the home
									// screen opens in IM mode and receives the target URL as
									// push1.
									Intent intent = new Intent(mContext, Activity_Home.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("msg","im");
									intent.putExtra("push1",targetUrl);
									mContext.startActivity(intent);
								}
							}

							@Override
							public void method_notConnection() {
								
							}

							@Override
							public void method_Timeout_OK() {

							}

							@Override
							public void method_Timeout_Cancel() {

							}
						}) {
							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								// PostServerList calls no callback on a timeout or a lost connection.
								if (result.equals("yes123_Timeout") || result.equals("notConnection")) {
									openBrowserMethod();
								}
							}
						}.execute();

					}

				} else {
					// With no chat_id in the link, the job screen opens in its IM mode.
					openBrowserMethod();
					Intent intent = new Intent(mContext, Activity_FindJob.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.putExtra("Mode", "im");
					mContext.startActivity(intent);
				}
				

				
			} else {
				openBrowserMethod();
				Intent intent = new Intent(mContext, Login_main.class);
				mContext.startActivity(intent);
			}
			
		}
		
		//登入
		else if (targetUrl.toLowerCase().contains("/admin/member_center/member_login.asp")) {

			// The hook runs first, then a logged-in user goes home and anyone else goes to the
			// login screen.
			openBrowserMethod();
			if (global.CheckLogin(mContext)) {
				Intent intent = new Intent(mContext, Activity_Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}else{
				
				Intent intent = new Intent(mContext, Login_main.class);
				mContext.startActivity(intent);
			}
			
		}
		else if (targetUrl.toLowerCase().contains("job_refer_comp_job_detail2.asp") 
				|| targetUrl.toLowerCase().contains("m_b_1_app.asp") 
				|| targetUrl.toLowerCase().contains("memmvc/jobsearch/jobdetailpage") 
				|| targetUrl.toLowerCase().contains("wk_index/job.asp")) {

			//看看有沒有相關的參數有的話就是指定某一頁
			String pid = "";
			String subid = "";
			// Several parameter spellings map to the same two ids; if more than one is present,
			// the last one in the query wins.
			for (int i = 0; i < parameterValuePairs.size(); i++) {
				if (parameterValuePairs.get(i).mParameter.startsWith("pid")) {
					pid = parameterValuePairs.get(i).mValue;
				}else if (parameterValuePairs.get(i).mParameter.startsWith("p_id")) {
					pid = parameterValuePairs.get(i).mValue;
				}else if (parameterValuePairs.get(i).mParameter.startsWith("jobid")) {
					subid = parameterValuePairs.get(i).mValue;
				}else if (parameterValuePairs.get(i).mParameter.startsWith("job_id")) {
					subid = parameterValuePairs.get(i).mValue;
				}else if (parameterValuePairs.get(i).mParameter.startsWith("subid")) {
					subid = parameterValuePairs.get(i).mValue;
				}else if (parameterValuePairs.get(i).mParameter.startsWith("sub_id")) {
					subid = parameterValuePairs.get(i).mValue;
				}
			}
			
			// Needs mContext to be an Activity. The hook is put off until the detail dialog closes
			// rather than run now.
			new Dialog_Search_Result_Deatil((Activity) mContext, pid, subid, "", false) {

				@Override
				public void notifyDataSetChanging(String string, boolean isonly) {

				}

				@Override
				public void close_Dialog() {
					openBrowserMethod();
				}
			}.show();

		}else if(targetUrl.toLowerCase().contains("jobsite.example/memmvc/jobsearch/epidc")//公司頁
				|| targetUrl.toLowerCase().contains("wk_index/comp_info.asp")) {

			String pid = "";
			for (int i = 0; i < parameterValuePairs.size(); i++) {
				if (parameterValuePairs.get(i).mParameter.startsWith("p_id")) {
					pid = parameterValuePairs.get(i).mValue;
				}else if (parameterValuePairs.get(i).mParameter.startsWith("pid")) {
					pid = parameterValuePairs.get(i).mValue;
				}
			}

			// The hook runs from dismiss, so it fires however the company dialog is closed.
			new Dialog_Search_Company_Deatil((Activity)mContext, pid, true, "") {

				@Override
				public void dismiss() {
					super.dismiss();
					
					openBrowserMethod();
				}			
			}.show();
			
		} else if (targetUrl.toLowerCase().contains("member/m_b_1.asp?") //職務列表
					|| targetUrl.toLowerCase().contains("memmvc/jobsearch")
					|| targetUrl.toLowerCase().contains("wk_index/joblist.asp")) {

			// This broad "memmvc/jobsearch" match sits after the detail and company checks, so
			// job-detail pages still reach their dialogs first.
			openBrowserMethod();
			Intent intent = new Intent(mContext, Activity_FindJob.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Mode", "search");
			intent.putExtra("json", targetUrl);
			mContext.startActivity(intent);

		} 
		else if (targetUrl.toLowerCase().contains("www.jobsite.example/index.asp")) {
			// The site's home page maps to the app's home screen rather than to a web view.
			openBrowserMethod();
			Intent intent = new Intent(mContext, Activity_Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}
		else if (targetUrl.toLowerCase().contains("www.jobsite.example/app_login")
				|| targetUrl.toLowerCase().contains("test.jobsite.example/app_login")) 
		{
			openBrowserMethod();
			Intent intent = new Intent(mContext, Login_main.class);
			mContext.startActivity(intent);
			
		}
		else if(targetUrl.toLowerCase().contains("register_index.asp")){//註冊頁

			// Registration opens verification in ADDMEM mode with an empty mobile and id.
			openBrowserMethod();
			Intent intent = new Intent(mContext, Activity_Verification.class);
			intent.putExtra("VTYPE", Activity_Verification.VTYPE.ADDMEM);
			intent.putExtra("mobile", "");
			intent.putExtra("id", "");
			mContext.startActivity(intent);
		}			
		else if(targetUrl.toLowerCase().contains("jobsite.example/memmvc/jobsearch/singlelistpage")){//搜尋頁

			openBrowserMethod();
			Intent intent = new Intent(mContext, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Mode", "search");
			intent.putExtra("json", targetUrl);
			mContext.startActivity(intent);
			
		}
		
		
		else {
			// A link marked android=browser always goes to an external viewer, whatever its host.
			if (targetUrl.toLowerCase().contains("android=browser")) {

				openBrowserMethod();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(targetUrl));
				mContext.startActivity(intent);
			}else{
				
				
				if (targetUrl.indexOf("m.facebook.com") == 8) {
					openBrowserMethod();
					
					// getPackageInfo throws when the package is missing, so the catch opens the
					// web page instead of the app link.
					try {
						mContext.getPackageManager().getPackageInfo("com.facebook.katana", 0); 
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("fb://page/YOUR_PAGE_ID"));
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://www.facebook.com/jobsite"));
						mContext.startActivity(intent);
					}
					
					
				} else {
					
					// Links on the site's own hosts stay inside the app's web view.
					if (isJobsiteHost(Uri.parse(targetUrl).getHost())) {
						openBrowserMethod();
						Intent intent = new Intent(mContext, Activity_Webview.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("URL2", targetUrl);
						mContext.startActivity(intent);
						
					}else{
						
						// Any other host asks for confirmation first; only OK starts the external
						// view, and openBrowserMethod is not called on this path.
						Dialog_B dialog_B = new Dialog_B(mContext) {
							@Override
							protected void ok_BtnkListener() {
								super.ok_BtnkListener();
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
								open_browser_webview.this.mContext.startActivity(intent);
							}
							
							@Override
							protected void cancal_BtnListener() {
								super.cancal_BtnListener();
								
							}
						};
						dialog_B.setMessage("離開「jobsite找工作」?");
						dialog_B.setMessage2("此頁面正嘗試在「jobsite找工作」以外開啟網頁，確定要開啟嗎？");
						// Alpha 178 of 255 gives a dark overlay of about 70% behind the dialog.
						dialog_B.setDialogBackgroundColor(Color.argb(178,0,0,0));
						dialog_B.openTwo(true);
						dialog_B.show();
					}
					
				}
				
			}
		}
		
	}
	
	/**
	 * Rebuilds the URL from scheme, host and path only, so any port, fragment or user info is
	 * dropped. Each remaining name keeps only its first value, through getQueryParameter.
	 * Parameters come out in HashSet order, not in their original order.
	 */
	private String getConnectUrl(String orgiUrl){
		
		Uri uri = Uri.parse(orgiUrl);
		Set<String> queryParameterNames = uri.getQueryParameterNames();
		Set<String> queryParameterNamesCopy = new HashSet<String>(queryParameterNames);
		queryParameterNamesCopy.add("os");
		
		// The stored key is added only when it is non-empty and the host belongs to the site, so
		// other hosts never receive it.
		final boolean sendKey = !"".equals(new SP_Mem_States(mContext).getKey()) && isJobsiteHost(uri.getHost());
		if (sendKey) {
			queryParameterNamesCopy.add("apikey");
		}

		// The "?" is always added, even when the original had no query, because os and type are
		// always appended.
		String newUrl = uri.getScheme() + "://"
				+ uri.getHost() + uri.getPath() + "?";
		

		// Any os or apikey already in the query is overwritten by the app's own values. Example:
		// query "eid=5&q=a b" becomes "q=a%20b&os=android&" (in either order) and ends with
		// "type=cl".
		for (String string : queryParameterNamesCopy) {
			if(string.equals("os")) {
				newUrl += (string + "=android&");
			}else if(string.equals("apikey") && sendKey) {
				newUrl += (string + "=" + new SP_Mem_States(mContext).getKey()+"&");
			}else if(string.equals("type") || string.equals("eid") || string.equals("area_id") || string.equals("ta_id") || string.equals("app_ta_id")) {

			}else{
				// Uri.encode leaves commas unescaped and percent-encodes spaces and other reserved
				// characters.
				newUrl += (string + "=" + Uri.encode(uri.getQueryParameter(string), ",")+"&");
			}
		}
		
		// Any incoming type was skipped above, so the URL ends with exactly one type=cl.
		newUrl += ("type=cl");
		
		return newUrl;
	}
	
	/**
	 * Null is false. The match ignores case and accepts the bare domain or any subdomain; a host
	 * such as "xjobsite.example" fails because the suffix must start with a dot.
	 */
	static boolean isJobsiteHost(String host) {
		if (host == null) {
			return false;
		}
		String lowerHost = host.toLowerCase();
		return lowerHost.equals("jobsite.example") || lowerHost.endsWith(".jobsite.example");
	}
	
	
	/**
	 * An empty hook called as a link is handled; a subclass can override it to react, for example
	 * by closing its own screen.
	 */
	protected void openBrowserMethod() {
		
	}
	
}
