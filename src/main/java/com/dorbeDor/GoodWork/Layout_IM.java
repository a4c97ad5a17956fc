/*
 * Builds and drives the instant-message conversation list inside a host RelativeLayout.
 * RefreshScreen swaps MainView into RL_Main, either at once or with a fade, and ReadData loads
 * IM_List rows from DBUtilityIMList into the shared lists field, which ListAdapter renders. Each
 * non-service row expands into one sub-row per Take_sub, and ClickListener routes taps either to
 * opening Activity_IM or to the postBlock, postFavorite and postDelete server calls. Those calls
 * start View_Loading while PostJsonApi runs, then on success update the local database and lists
 * and refresh the adapter; a timeout retry re-invokes the same method.
 */
package com.dorbeDor.GoodWork;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.Gson.Take_sub;
import com.dorbeDor.imData.IM_List;
import com.dorbeDor.Tool.Date_Obj;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.Tool.View_Loading;
import com.dorbeDor.global.SP_Setting_States;
import com.dorbeDor.global.global;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a View itself: callers construct it with the host Activity and container, then call
 * RefreshScreen to put the list on screen.
 */
public class Layout_IM {
	/**
	 * Container passed in by the caller; RefreshScreen and RemoveView clear every child from it
	 * before adding MainView.
	 */
	RelativeLayout RL_Main;
	Activity act;
	LayoutInflater mInflater;
	/**
	 * Inflated once in the constructor and re-added on every refresh, so the same ListView
	 * instance is kept across refreshes.
	 */
	View MainView;
	ListView LV;
	/**
	 * Null until the first ReadData; onResumeView and the request callbacks call
	 * notifyDataSetChanged on it.
	 */
	ListAdapter LA = null;
	/**
	 * Shared by ReadData, onResumeView, the request callbacks and the adapter; it is replaced
	 * wholesale from the database but edited in place by postBlock and postFavorite.
	 */
	ArrayList<IM_List> lists;
	DBUtilityIMList dbImList; 
	/**
	 * Milliseconds for each fade, so an animated swap of an existing view takes about 1000 ms, 500
	 * out and 500 in.
	 */
	int ViewAlphaTime = 500;
	View_Loading vl;
	/**
	 * init runs after inflation so LV exists before any ReadData; nothing is attached to RL_Main
	 * until RefreshScreen.
	 */
	public Layout_IM(Activity act, RelativeLayout RL_Main) {
		this.act  = act;
		this.RL_Main = RL_Main;
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MainView = mInflater.inflate(R.layout.layout_im_list, null, false);
		vl = new View_Loading(act);
		init();
	}
	/**
	 * Does nothing unless Activity_GoodWork.FunctionSet is 1. With openAnimation it fades out the
	 * current child when the container has one, otherwise it adds MainView and fades it in;
	 * without it the swap is immediate. ReadData runs straight away in every case, so data loads
	 * while a fade may still be running.
	 */
	public void RefreshScreen(boolean openAnimation){
		if (Activity_GoodWork.FunctionSet == 1) {			
			if (openAnimation) {
				if (RL_Main.getChildCount() > 0) {
					RemoveView();
				}else {
					AddView();
				}
			}else {
				// Clearing first matters because MainView may already be a child of RL_Main, and
				// adding a view that still has a parent throws IllegalStateException.
				RL_Main.removeAllViews();					
				RelativeLayout.LayoutParams layoutParamsFP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				RL_Main.addView(MainView,layoutParamsFP);
			}
			ReadData();
		}
	}
	/**
	 * Precondition: RL_Main has at least one child, which RefreshScreen checks; only child 0 is
	 * animated.
	 */
	private void RemoveView(){ // 淡出目前的 view, 結束後換成主 view
		AnimationSet animationSet = new AnimationSet(true); 
		AlphaAnimation alphaAnimation = new AlphaAnimation(1,0); 
		alphaAnimation.setDuration(ViewAlphaTime); 
		animationSet.addAnimation(alphaAnimation); 
		animationSet.setAnimationListener(new Animation.AnimationListener() {	
			@Override public void onAnimationStart(Animation paramAnimation) {}
			@Override public void onAnimationRepeat(Animation paramAnimation) {}
			@Override public void onAnimationEnd(Animation paramAnimation) { 
				// The swap is queued as a later message on the UI thread instead of running inside
				// the animation callback; runOnUiThread then runs it immediately because it is
				// already on that thread.
				RL_Main.post(new Runnable() { 
					public void run() { 
						act.runOnUiThread(new Runnable(){	
					    @Override
					    public void run() {
								RL_Main.removeAllViews();						
								AddView();				        	
					    	}
					    });
					} 
				}); 
			} 
		});
		// The child is marked INVISIBLE before the fade starts, so when the animation ends it
		// stays hidden instead of showing at full opacity until it is removed.
		RL_Main.getChildAt(0).setVisibility(View.INVISIBLE); 
		RL_Main.getChildAt(0).startAnimation(animationSet); 
	}
	/**
	 * Precondition: MainView has no parent; RemoveView clears RL_Main first and RefreshScreen only
	 * calls this when the container is empty.
	 */
	private void AddView(){ // 加入主 view 並設為可見
		RelativeLayout.LayoutParams layoutParamsFP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RL_Main.addView(MainView,layoutParamsFP);
		// Needed because a previous RemoveView may have set MainView itself INVISIBLE when it was
		// child 0.
		MainView.setVisibility(View.VISIBLE);
		AnimationSet animationSet2 = new AnimationSet(true); 
		AlphaAnimation alphaAnimation2 = new AlphaAnimation(0,1); 
		alphaAnimation2.setDuration(ViewAlphaTime); 
		animationSet2.addAnimation(alphaAnimation2); 
		MainView.startAnimation(animationSet2);
	}
	/**
	 * Default state is list shown and empty notice hidden; ReadData recomputes both on every load.
	 */
	private void init(){
		LV = (ListView) MainView.findViewById(R.id.LV);
		LV.setVisibility(View.VISIBLE);
		MainView.findViewById(R.id.TV_imList).setVisibility(View.GONE);
	}
	/**
	 * Builds a new adapter on each call, then shows the list only if at least one row is not a
	 * service row. Example: rows [service, service] leave close_list true, so LV is hidden and
	 * TV_imList shown; an empty list gives the same result.
	 */
	public void ReadData(){
		dbImList = new DBUtilityIMList(act);
		lists = dbImList.getList();
		showData();
		// Closing the helper after getList does not affect lists, which the adapter keeps reading.
		dbImList.close();
		
		boolean close_list = true;
		for (int i = 0; i < lists.size(); i++) 
			if (!lists.get(i).isService) {
				close_list = false;
				break;
			}
		LV.setVisibility(View.VISIBLE);
		MainView.findViewById(R.id.TV_imList).setVisibility(View.GONE);
		if (close_list) {
			LV.setVisibility(View.GONE);
			MainView.findViewById(R.id.TV_imList).setVisibility(View.VISIBLE);
		}

	}
	/**
	 * A new adapter makes the ListView rebind every row from the current lists reference.
	 */
	private void showData(){
		LA = new ListAdapter();
		LV.setAdapter(LA);
	}	
	
	/**
	 * Reloads rows and notifies the existing adapter without recomputing the empty-notice
	 * visibility; requires an earlier ReadData so LA is not null.
	 */
	public void onResumeView(){
		dbImList = new DBUtilityIMList(act);
		lists = dbImList.getList();
		dbImList.close();
		LA.notifyDataSetChanged();
	}
	
	/**
	 * IsBlockEP is the state at tap time: true sends delCLBlockEP and false sends AddCLBlockEP. On
	 * reply, the first msg literal stores 1 and the second stores 0, both in the database and in
	 * memory; any other msg is shown in a one-button dialog.
	 */
	private void postBlock(final String p_id,final String company,final boolean IsBlockEP){

		Post_method PM = new Post_method() {
			@Override
			public void method_OK(String result) {
				vl.stop();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("新增成功".equals(jsonObject.get("msg"))) {
						dbImList = new DBUtilityIMList(act);
						dbImList.setIsBlockEP(p_id, 1);
						dbImList.close();
						// Every entry with the same p_id is updated, not just the tapped one, so
						// all rows for that p_id show the same block icon after the notify.
						for (int i = 0; i < lists.size(); i++) {
							if (lists.get(i).p_id.equals(p_id)){
								lists.get(i).IsBlockEP =true;
							}
						}
						LA.notifyDataSetChanged();
					}else if ("刪除成功".equals(jsonObject.get("msg"))) {
						dbImList = new DBUtilityIMList(act);
						dbImList.setIsBlockEP(p_id, 0);
						dbImList.close();
						for (int i = 0; i < lists.size(); i++) {
							if (lists.get(i).p_id.equals(p_id)){
								lists.get(i).IsBlockEP =false;
							}
						}
						LA.notifyDataSetChanged();
					}else {
						// getString throws JSONException when msg is absent; the catch below only
						// logs it, and the spinner is already stopped.
						String msg = jsonObject.getString("msg");
						Dialog_B dialog = new Dialog_B(act){
							@Override
							protected void ok_BtnkListener() {
								super.ok_BtnkListener();
								this.dismiss();
							}
							
						};
						dialog.openTwo(false);
						dialog.setMessage(msg);
						dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
						dialog.setPositiveText(R.string.OK);
						dialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void method_Timeout_OK() {
				// Retry builds a fresh request with the same arguments and restarts the spinner;
				// this method sets no limit on retries.
				postBlock(p_id,company,IsBlockEP);
			}
			@Override
			public void method_Timeout_Cancel() {
				vl.stop();
			}
			@Override
			public void method_notConnection() {
				vl.stop();
			}			
		};
		vl.start();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("p_id", p_id);
			jsonObject.put("act", IsBlockEP?"delCLBlockEP":"AddCLBlockEP");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostJsonApi postapi = new PostJsonApi(act, global.IMServer+"Message" ,jsonObject, PM);
		// Runs on the thread pool instead of AsyncTask's default serial executor, so it need not
		// wait for other queued tasks.
		postapi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * The reply body is not inspected: any OK result cancels the chat's notification, removes its
	 * list row, resets the unread count, deletes its messages, then rebuilds the list.
	 */
	private void postDelete(final IM_List tmpObject1,final Take_sub l){
		Post_method PM = new Post_method() {
			@Override
			public void method_OK(String result) {
				vl.stop();
					
				// The notification id stored for this chat_id in SP_Setting_States is looked up
				// and cancelled, so no notification for the deleted chat remains.
				int not_id = new SP_Setting_States(act).getNotificationManager(l.getChat_id());
				NotificationManager mNotificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(not_id);
				
				// Local helper shadowing the dbImList field; it is opened and closed within this
				// callback.
				DBUtilityIMList dbImList = new DBUtilityIMList(act);
				dbImList.RemoveData(l.getChat_id());
				dbImList.ResetUnreadCount();
				dbImList.close();
				
				DB_message DBmsg= new DB_message(act);
				SQLiteDatabase db = DBmsg.getWritableDatabase();
				// Removes every TalkMessage row whose Chatid matches, with the id bound as a
				// string argument.
				db.delete("TalkMessage", "Chatid = ?", new String[]{String.valueOf(l.getChat_id())});
				db.close();
				// ReadData after the deletes so the removed row disappears and the empty-notice
				// state is recomputed.
				ReadData();
			}
			@Override
			public void method_Timeout_OK() {
				postDelete(tmpObject1,l);
			}
			@Override
			public void method_Timeout_Cancel() {
				vl.stop();
			}
			@Override
			public void method_notConnection() {
				vl.stop();
			}			
		};
		vl.start();
		
		JSONObject ob = new JSONObject();
		try {
			ob.put("act", "DELETETALKLIST");
			ob.put("chat_id", l.getChat_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		PostJsonApi post = new PostJsonApi(act, global.IMServer+"Message", ob, PM);		
		post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * The action is chosen from the current l.isIs_favor_chat(). This request goes to ServerIP, not
	 * IMServer, and uses execute() instead of the thread pool.
	 */
	private void postFavorite(final IM_List tmpObject1,final Take_sub l){

		// Unlike postBlock, only the tapped Take_sub is updated, so the favourite icon changes for
		// that one sub-row.
		Post_method PM = new Post_method() {
			@Override
			public void method_OK(String result) {
				vl.stop();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("新增成功".equals(jsonObject.get("msg"))) {
						dbImList = new DBUtilityIMList(act);
						dbImList.setIs_favor_chat(1,l.getChat_id());
						dbImList.close();
						l.setIs_favor_chat(true);
					}else if ("刪除成功".equals(jsonObject.get("msg"))) {
						dbImList = new DBUtilityIMList(act);
						dbImList.setIs_favor_chat(0,l.getChat_id());
						dbImList.close();
						l.setIs_favor_chat(false);
					}
					// Runs for any reply that parses, even when msg matches neither literal, in
					// which case nothing has changed.
					LA.notifyDataSetChanged();
				} catch (JSONException e) {
					// Falls through here when parsing fails or msg is missing. If the reply is
					// JSON without msg it returns silently; if the reply is not JSON at all, the
					// re-parse also fails and the dialog opens with an empty message.
					e.printStackTrace();
					String msg = "";
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(!jsonObject.has("msg")) return;
						msg = jsonObject.getString("msg");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					Dialog_B dialog = new Dialog_B(act){
						@Override
						protected void ok_BtnkListener() {
							super.ok_BtnkListener();
							this.dismiss();
						}
						
					};
					dialog.openTwo(false);
					dialog.setMessage(msg);
					dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
					dialog.setPositiveText(R.string.OK);
					// Alpha 178 of 255 gives roughly a 70 percent black backdrop.
					dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
					dialog.show();
					
				}
			}
			@Override
			public void method_Timeout_OK() {
				postFavorite(tmpObject1,l);
			}
			@Override
			public void method_Timeout_Cancel() {
				vl.stop();
			}
			@Override
			public void method_notConnection() {
				vl.stop();
			}			
		};
		vl.start();
		JSONObject ob = new JSONObject();
		try {
			// The action comes from the current flag, which changes only after a successful reply,
			// so taps before that reply send the same action.
			ob.put("action", l.isIs_favor_chat()?"del":"add");
			ob.put("p_sub_id", l.getP_sub_id());
			ob.put("sub_id", tmpObject1.sub_id);
			ob.put("reply_type", tmpObject1.trans_type);
			ob.put("p_id", tmpObject1.p_id);
			ob.put("chat_id", l.getChat_id());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostJsonApi post = new PostJsonApi(act, global.ServerIP+"myfavorep", ob, PM);
		post.execute();
	}
	/**
	 * One instance per clickable view, holding the parent row and its specific Take_sub, so each
	 * sub-row's buttons act on their own chat_id.
	 */
	class ClickListener implements View.OnClickListener{
		IM_List tmpObject;
		Take_sub l ; 
		public ClickListener(IM_List tmpObject, Take_sub l) {
			this.tmpObject = tmpObject;
			this.l = l;
		}
		@Override
		public void onClick(View paramView) {
			Intent intent;
			switch (paramView.getId()) {
			// Who is "sub_dep - name", or just the name when sub_dep is empty; for example, dep D
			// and name N give "D - N".
			case R.id.LL_More_Row:
			case R.id.LL:
				intent = new Intent(act,Activity_IM.class);
				intent.putExtra("company", tmpObject.p_name);
				intent.putExtra("name", tmpObject.job_mode3);
				intent.putExtra("trans_id", tmpObject.trans_id);
				intent.putExtra("TransType", tmpObject.trans_type);
				intent.putExtra("pid", tmpObject.p_id);
				intent.putExtra("p_sub_id", l.getP_sub_id());
				intent.putExtra("sub_id", tmpObject.sub_id);
				intent.putExtra("Who", (l.getSub_dep().equals("")?"":l.getSub_dep()+" - ")+l.getName());
				intent.putExtra("chat_id", l.getChat_id());
				intent.putExtra("isService", tmpObject.isService);
				intent.putExtra("isClose", tmpObject.isClose);		
				intent.putExtra("IsBlockEP", tmpObject.IsBlockEP);
				intent.putExtra("IsSave", tmpObject.IsSave);
				intent.putExtra("is_favor_chat", l.isIs_favor_chat());
				act.startActivity(intent);				
				break;
			case R.id.IV_Save:
				postFavorite(tmpObject, l);
				break;
			case R.id.IV_Block:			
				postBlock(tmpObject.p_id,tmpObject.p_name, tmpObject.IsBlockEP);
				break;
			case R.id.IV_Delete:
				// Only the positive button starts postDelete; cancel dismisses without touching
				// server or database.
				Dialog_B dialog = new Dialog_B(act){
					@Override
					protected void ok_BtnkListener() {
						super.ok_BtnkListener();
						postDelete(tmpObject,l);						
					}
					@Override
					protected void cancal_BtnListener() {
						super.cancal_BtnListener();
						dismiss();
					}
				};
				// The prompt puts the job title and the contact name on separate lines.
				dialog.setMessage(String.format("是否刪除\n%s\n%s", tmpObject.job_mode3,l.getName()));
				dialog.setPositiveText("確定");
				dialog.setNegativeText("取消");
				dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
				dialog.openTwo(true);				
				dialog.show();
					
				break;
			default:
				break;
			}	
		}
		
	}
	/**
	 * Reads lists directly, so getCount follows whatever list the outer class last assigned.
	 */
	class ListAdapter extends BaseAdapter{

		private static final int mResource = R.layout.listview_im_list;
		/**
		 * Overwritten on each getView call; they refer only to the row currently being built.
		 */
		RelativeLayout RL_Control;
		LinearLayout LL_More,LL,LL_Job;
		ImageView IV_Job,IV_Block,IV_Delete,IV_Save;
		TextView TV_Date,TV_Message,TV_Count,TV_Job,TV_Company,TV_Company_Who,TV_yes123;
		
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int paramInt) {
			return lists.get(paramInt);
		}

		@Override
		public long getItemId(int paramInt) {
			return paramInt;
		}

		@Override
		public View getView(final int position, View convert_View,
				 ViewGroup parent) {
			// A fresh row is inflated every time and convert_View is ignored, so sub-rows added to
			// LL_More on an earlier bind never carry over.
			View convertView = mInflater.inflate(mResource,parent, false);	

			RL_Control = (RelativeLayout) convertView.findViewById(R.id.RL_Control);
			LL = (LinearLayout) convertView.findViewById(R.id.LL);
			LL_More = (LinearLayout) convertView.findViewById(R.id.LL_More);
			LL_Job = (LinearLayout) convertView.findViewById(R.id.LL_Job);
			IV_Job = (ImageView) convertView.findViewById(R.id.IV_Job);
			IV_Block = (ImageView) convertView.findViewById(R.id.IV_Block);
			IV_Delete = (ImageView) convertView.findViewById(R.id.IV_Delete);			
			IV_Save = (ImageView) convertView.findViewById(R.id.IV_Save);
			
			TV_Date = (TextView) convertView.findViewById(R.id.TV_Date);
			TV_Company = (TextView) convertView.findViewById(R.id.TV_Company);
			TV_Job = (TextView) convertView.findViewById(R.id.TV_Job);
			TV_Company_Who = (TextView) convertView.findViewById(R.id.TV_Company_Who);
			TV_yes123 = (TextView) convertView.findViewById(R.id.TV_yes123);
			TV_Message = (TextView) convertView.findViewById(R.id.TV_Message);
			TV_Count = (TextView) convertView.findViewById(R.id.TV_Count);
			final IM_List tmpObject = lists.get(position);
			TV_Company.setText(tmpObject.p_name);
			TV_Job.setText((tmpObject.isClose?act.getString(R.string.IM_Job_Close):"")+tmpObject.job_mode3);
			// Only trans_type 2, 3 and 4 set an icon; any other value keeps the layout's default
			// image.
			switch (tmpObject.trans_type) {
				case 2:IV_Job.setImageResource(R.drawable.icon01_05_on);break;
				case 3:IV_Job.setImageResource(R.drawable.icon01_06_on);break;
				case 4:IV_Job.setImageResource(R.drawable.icon01_07_on);break;
			}
			// Rows with a prefix and an empty job_mode3 hide the controls, company and job lines
			// and show the prefix in colour followed by p_name in black via HTML.
			if (tmpObject.prefix!= null && tmpObject.prefix.length() > 0 && tmpObject.job_mode3.equals("")) {
				RL_Control.setVisibility(View.GONE);
				TV_Company.setVisibility(View.GONE);
				LL_Job.setVisibility(View.GONE);
				String s = "<font color="+"#e40077"+">"+tmpObject.prefix
						+"</font><font color="+"#000000"+">";
				TV_yes123.setText(Html.fromHtml(s+tmpObject.p_name+"</font>"));
			}else {
				TV_Company_Who.setText(tmpObject.name);
			}
			// Hidden when zero; the label is capped, so 5 shows "5" and 150 shows "99+".
			if (tmpObject.unread == 0) {
				TV_Count.setVisibility(View.GONE);
			}
			TV_Count.setText(tmpObject.unread<=99?(tmpObject.unread+""):"99+");
			// The stored {{<br>}} marker becomes a real line break.
			if (tmpObject.talk_text!=null) TV_Message.setText(tmpObject.talk_text.replace("{{<br>}}", "\n"));			
			// A timestamp of zero or less hides the date but keeps its space with INVISIBLE.
			if (tmpObject.create_timestamp > 0) {
				TV_Date.setText(new Date_Obj().IMlist(tmpObject.create_timestamp));
				TV_Date.setVisibility(View.VISIBLE);
			}else {
				TV_Date.setVisibility(View.INVISIBLE);
			}
			// Closed rows are greyed: background 238 and text 153 on each channel.
			if (tmpObject.isClose) {
				LL.setBackgroundColor(Color.rgb(238, 238, 238));
				TV_Job.setTextColor(Color.rgb(153,153 , 153));
				TV_Company.setTextColor(Color.rgb(153,153 , 153));
				TV_Company_Who.setTextColor(Color.rgb(153,153 , 153));
				TV_Message.setTextColor(Color.rgb(153,153 , 153));
				TV_Date.setTextColor(Color.rgb(153,153 , 153));
			}
			LinearLayout.LayoutParams layoutParamsFW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			// Service rows return without binding sub-rows or buttons; only the row at position 0
			// opens a chat, and taps on others do nothing.
			if (tmpObject.isService) { // 系統訊息
				LL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						Intent intent = null;
						if (position == 0) {
							intent = new Intent(act,Activity_IM.class);
							intent.putExtra("company", tmpObject.p_name);
							intent.putExtra("name", tmpObject.job_mode3);
							intent.putExtra("TransType", tmpObject.trans_type);
							intent.putExtra("pid", tmpObject.p_id);
							intent.putExtra("people_id", "");
							intent.putExtra("p_sub_id", tmpObject.p_sub_id);
							intent.putExtra("sub_id", tmpObject.sub_id);
							intent.putExtra("Who", tmpObject.name);
							intent.putExtra("chat_id", tmpObject.chat_id);
							intent.putExtra("isService", tmpObject.isService);
							intent.putExtra("isClose", tmpObject.isClose);
						}	
						if (intent != null) {
							act.startActivity(intent);
						}
							
					}
				});
				
				return convertView;
			}else {
				// The first Take_sub overrides the row-level name, count, text and date set above;
				// each further one inflates an extra row into LL_More. For example, three entries
				// give the main row plus two extra rows.
				for (int i = 0; i < tmpObject.lists.size(); i++) {
					final Take_sub l = tmpObject.lists.get(i);
					if (i == 0) {	
						
						TV_Company_Who.setText((l.getSub_dep().equals("")?"":l.getSub_dep()+" - ")+l.getName());
						// The main row uses GONE for zero unread, while extra rows use INVISIBLE,
						// which keeps the badge's space.
						if (l.getUnread() < 1){
							TV_Count.setVisibility(View.GONE);
						}else {
							TV_Count.setVisibility(View.VISIBLE);
						}
						TV_Count.setText(l.getUnread()<=99?(l.getUnread()+""):"99+");
						if (l.getTalk_text()!=null) TV_Message.setText(l.getTalk_text().replace("{{<br>}}", "\n"));			
						if (l.getCreate_timestamp() > 0) {
							TV_Date.setText(new Date_Obj().IMlist(l.getCreate_timestamp()));
							TV_Date.setVisibility(View.VISIBLE);
						}else {
							TV_Date.setVisibility(View.INVISIBLE);
						}
						// The block icon comes from the row-level IsBlockEP shared by every
						// sub-row; the favourite icon comes from each Take_sub.
						if (tmpObject.IsBlockEP) {
							IV_Block.setImageResource(R.drawable.icon_block_touch);
						}else {
							IV_Block.setImageResource(R.drawable.icon_block_normal);
						}							
						if (l.isIs_favor_chat()) {
							IV_Save.setImageResource(R.drawable.icon_save_touch);
						}else {
							IV_Save.setImageResource(R.drawable.icon_save_normal);
						}
						
						IV_Block.setOnClickListener(new ClickListener(tmpObject,l));
						IV_Delete.setOnClickListener(new ClickListener(tmpObject,l));
						IV_Save.setOnClickListener(new ClickListener(tmpObject,l));

						LL.setOnClickListener(new ClickListener(tmpObject,l));
					}else{
						View more = mInflater.inflate(R.layout.listview_im_list_more, parent, false);
						if (tmpObject.isClose) {
							more.setBackgroundColor(Color.rgb(238, 238, 238));
							((TextView) more.findViewById(R.id.TV_Company_Who)).setTextColor(Color.rgb(153,153 , 153));
							((TextView) more.findViewById(R.id.TV_Message)).setTextColor(Color.rgb(153,153 , 153));
							((TextView) more.findViewById(R.id.TV_Date)).setTextColor(Color.rgb(153,153 , 153));
						}
						// Full width and wrapped height; the extra row is attached before its
						// fields are filled.
						LL_More.addView(more, layoutParamsFW);
						((TextView) more.findViewById(R.id.TV_Company_Who)).setText((l.getSub_dep().equals("")?"":l.getSub_dep()+" - ")+l.getName());
						((TextView) more.findViewById(R.id.TV_Count)).setText(l.getUnread()<=99?(l.getUnread()+""):"99+");
						if (l.getUnread()< 1){
							more.findViewById(R.id.TV_Count).setVisibility(View.INVISIBLE);
						}
						if (l.getTalk_text()!=null) ((TextView) more.findViewById(R.id.TV_Message)).setText(l.getTalk_text().replace("{{<br>}}", "\n"));		
						if (l.getCreate_timestamp() > 0) {
							((TextView) more.findViewById(R.id.TV_Date)).setText(new Date_Obj().IMlist(l.getCreate_timestamp()));
						}else {
							((TextView) more.findViewById(R.id.TV_Date)).setVisibility(View.INVISIBLE);
						}
						if (tmpObject.IsBlockEP) {
							((ImageView) more.findViewById(R.id.IV_Block)).setImageResource(R.drawable.icon_block_touch);
						}else {
							((ImageView) more.findViewById(R.id.IV_Block)).setImageResource(R.drawable.icon_block_normal);
						}							
						if (l.isIs_favor_chat()) {
							((ImageView) more.findViewById(R.id.IV_Save)).setImageResource(R.drawable.icon_save_touch);
						}else {
							((ImageView) more.findViewById(R.id.IV_Save)).setImageResource(R.drawable.icon_save_normal);
						}
						more.findViewById(R.id.IV_Block).setOnClickListener(new ClickListener(tmpObject,l));
						more.findViewById(R.id.IV_Delete).setOnClickListener(new ClickListener(tmpObject,l));
						more.findViewById(R.id.IV_Save).setOnClickListener(new ClickListener(tmpObject,l));
						// A tap on the whole row opens the chat only if the inflated root's id is
						// LL_More_Row; any other id falls to the default case and does nothing.
						more.setOnClickListener(new ClickListener(tmpObject,l));
					}					
				}
				return convertView;
			}
		}
		
	}
	
}
