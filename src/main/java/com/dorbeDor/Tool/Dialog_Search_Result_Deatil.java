/*
 * Shows a job's company and position details as a full-screen overlay on top of the host Activity,
 * together with actions to save, track, apply, chat and call. init() inflates a base layout,
 * places the detail layout inside it and wires every button once. show() attaches the overlay,
 * starts a loading spinner and sends two server requests at the same time: one response fills the
 * company section through setShowView1 and the other fills the job section through setShowView.
 * The save, track and apply actions each POST through PostJsonApi with a Post_method callback. A
 * confirmed reply flips the shared flags is_Save or is_Trace and updates their icons. When
 * position and fromLayout point at a row in one of the two search result lists, save changes are
 * also written into that list's static data. dismiss() detaches the overlay and clears the
 * back-key listener that show() installed.
 */
package com.dorbeDor.Tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Layout_Search;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Search.Dialog_Send_Job_OK;
import com.dorbeDor.Search.Layout_MoreJob;
import com.dorbeDor.Search.Layout_Search_Condition;
import com.dorbeDor.Search.Layout_Search_Custom;
import com.dorbeDor.Search.ScrollViewExt;
import com.dorbeDor.Search.ScrollViewExt.ScrollViewListener;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not an Android Dialog but a plain object that owns a view tree. The tree is added to the
 * Activity's content with addContentView, so it has to be removed again with dismiss().
 */
public class Dialog_Search_Result_Deatil {
	private Activity context;
	/**
	 * MainView is the outer base layout that is attached and detached as one unit. View0 is its
	 * RL_Main container and View1 is the detail layout placed inside it. Detail rows are looked up
	 * through View1, and title-bar, save and menu controls through MainView.
	 */
	private ViewGroup MainView, View0, View1;
	/**
	 * pid and sub_id identify the job in every request this class sends. chat_id is filled from
	 * the job response and passed on to the IM screen.
	 */
	private String chat_id, sub_id, pid,jobName, p_sub_id;
	private ScrollViewExt SV;
	private RelativeLayout RL_Menu;
	private LayoutInflater mInflater;
	/**
	 * TransType selects the confirm text and the branch taken by the online button. who holds the
	 * contact person from the job response. companyname holds the raw company name that is handed
	 * to the apply success dialog.
	 */
	String TransType, who, companyname;
	private View_Loading VL;
	Layout_MoreJob LMJ;
	/**
	 * These mirror the server's saved and tracked state for this job. They are loaded from the
	 * responses and flipped only after the server confirms, and their current value decides
	 * whether the next request adds or removes.
	 */
	private boolean is_Save = false, is_Trace = false;
	boolean imcheck;
	SP_Mem_States sp;
	public boolean isShow;
	private RelativeLayout.LayoutParams params;
	private View keyView;
	/**
	 * Both are cleared in show() and set when the company response (show1) or the job response
	 * (show2) is handled.
	 */
	boolean show1,show2;
	/**
	 * position is the job's row index in the calling search list, and -1 means there is no list to
	 * update. fromLayout is compared with the Layout_Search constants to choose which list that
	 * is.
	 */
	int position,fromLayout=-1;

	/**
	 * Opens the detail without a source list: position stays -1, so save changes are not pushed to
	 * any list. The view tree is built here, but nothing is attached or requested until show().
	 */
	public Dialog_Search_Result_Deatil(Activity context, String pid,
			String sub_id, String jobName) {
		this.context = context;
		this.pid = pid;
		this.sub_id = sub_id;
		this.jobName = jobName;
		this.position=-1;
		VL = new View_Loading(context);
		sp = new SP_Mem_States(context);
		init();
	}

	/**
	 * Use this form when the detail is opened from a search result row, so that saving or unsaving
	 * also updates that row's is_save flag and refreshes its adapter.
	 */
	public Dialog_Search_Result_Deatil(Activity context, String pid,
			String sub_id, String jobName,int position,int fromLayout) {
		this.context = context;
		this.pid = pid;
		this.sub_id = sub_id;
		this.jobName = jobName;
		this.position=position;
		this.fromLayout=fromLayout;
		VL = new View_Loading(context);
		sp = new SP_Mem_States(context);
		init();
	}

	/**
	 * Builds the whole view tree and registers every listener once. No network request is made
	 * here; the fields are filled later by the response handlers.
	 */
	private void init() {
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent. Sizing comes from params when the child is added here and when
		// MainView is attached in show().
		MainView = (ViewGroup) mInflater.inflate(R.layout.base22, null, false);		
		View1 = (ViewGroup) mInflater.inflate(
				R.layout.dialog_search_result_detail, null, false);
		View0 = (ViewGroup) MainView.findViewById(R.id.RL_Main);
		View0.addView(View1, params);
		
		View1.setFocusable(true);
		
		((TextView)MainView.findViewById(R.id.TV_Title)).setText(R.string.Search_Result_Detail_Title);
		
		// Consumes every touch that no child handles, so taps on empty areas of the overlay do not
		// fall through to the Activity's views underneath it.
		View1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		MainView.findViewById(R.id.IB_Back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		RL_Menu=(RelativeLayout)MainView.findViewById(R.id.RL_Menu);
		
		SV=(ScrollViewExt)MainView.findViewById(R.id.SV);
		// Returning false leaves the touch to the scroll view itself, so normal scrolling keeps
		// working.
		SV.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// At the bottom of the scroll, the more-jobs container is revealed and the next page is
		// requested. LMJ is created only in setShowView, so before the job response arrives the
		// call fails, the empty catch swallows the error, and only the container is shown.
		SV.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollToButtom() {
				MainView.findViewById(R.id.LL_More_Job).setVisibility(View.VISIBLE);
				try {
					LMJ.LoadNext();
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onScrollChanged(ScrollViewExt scrollView, int x,
					int y, int oldx, int oldy) {
				
			}
		});
		// The online button asks for confirmation first. For a TransType of "2" it goes straight
		// to startSIP with an empty transaction id. For any other value, including null, it first
		// posts send_job and then uses the trans_id returned by the server.
		MainView.findViewById(R.id.IB_Online).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog_B dialog = new Dialog_B(context) {
					@Override
					protected void ok_BtnkListener() {
						dismiss();
						if (!"2".equals(TransType)) {
							VL.start();
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("action", "send_job");
								jsonObject.put("p_id", pid);
								jsonObject.put("sub_id", sub_id);
								jsonObject.put("bv_no", "");
								jsonObject.put("today_pass", "true");
								// No Post_method is passed here. The reply is handled by
								// overriding onPostExecute directly, so timeout and no-connection
								// cases get none of the retry handling used elsewhere.
								new PostJsonApi(context, global.ServerIP+"Action", jsonObject, null) {
									@Override
									protected void onPostExecute(String result) {
										VL.stop();
										try {
											JSONObject jsonObject = new JSONObject(result);
											String s = jsonObject.getString("msg");
											// An empty msg marks a failed request. In that case
											// error_msg is shown in a one-button dialog and no
											// trans_id is read.
											if("".equals(s) ){
												s=jsonObject.getString("error_msg");
												Dialog_B dialog=new Dialog_B(context);
												dialog.setMessage(s);
												dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
												dialog.setPositiveText(R.string.OK);
												
												dialog.openTwo(false);
												dialog.show();
											}else{
												String trans_id = jsonObject.getString("trans_id");
												startSIP(trans_id);
											}	
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}.execute();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							startSIP("");
						}
					}

					@Override
					protected void cancal_BtnListener() {
						dismiss();
					}
				};
				dialog.openTwo(true);
				// The confirm text depends on TransType, matching the two branches in
				// ok_BtnkListener above.
				dialog.setMessage("2".equals(TransType) ? R.string.Search_Result_Detail_Call_Confirm : R.string.Search_Result_Detail_Call_Confirm_Trans2);
				dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
				dialog.setPositiveText(R.string.OK);
				dialog.setNegative_BackgroundResource(R.drawable.selector_btn01_04);
				dialog.setNegativeText(R.string.Cancel);
				// An alpha of 178 out of 255, about 70 percent, gives a dimmed black backdrop
				// behind the confirmation box. The same value is used for every dialog in this
				// class.
				dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
				dialog.show();
			}
		});

		// When the host Activity is already the IM screen, the button only closes the overlay.
		// Otherwise it asks for confirmation and then opens IM with an empty transaction id.
		MainView.findViewById(R.id.IB_IM).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (context instanceof Activity_IM) {
							dismiss();
						} else {
							Dialog_B dialog = new Dialog_B(context) {
								@Override
								protected void ok_BtnkListener() {
									super.ok_BtnkListener();
									startIM("");
								}

								@Override
								protected void cancal_BtnListener() {
									super.cancal_BtnListener();
								}
							};
							dialog.setMessage("2".equals(TransType) ? R.string.Search_Result_Detail_IM_Confirm : R.string.Search_Result_Detail_IM_Confirm_Trans2);
							dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
							dialog.setPositiveText(R.string.OK);
							dialog.setNegative_BackgroundResource(R.drawable.selector_btn01_04);
							dialog.setNegativeText(R.string.Cancel);
							dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
							// The dialog is built first but shown only when global.CheckLogin
							// returns true. If the user is not logged in, nothing opens from here.
							if(global.CheckLogin(context)){
								dialog.show();
							}
						}
					}
				});

		/** 應徵 */
		MainView.findViewById(R.id.IB_Apply).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Login is checked before the confirmation dialog is built. Confirming
						// calls postApply, which sends the request and updates the apply buttons.
						if(global.CheckLogin(context)){
							Dialog_B dialog = new Dialog_B(context) {
								@Override
								protected void ok_BtnkListener() {
									postApply();
									dismiss();
								}
								@Override
								protected void cancal_BtnListener() {
									dismiss();
								}
							};
							dialog.setMessage(R.string.Search_Result_Detail_Apply_Confirm);
							dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
							dialog.setPositiveText(R.string.OK);
							dialog.setNegative_BackgroundResource(R.drawable.selector_btn01_04);
							dialog.setNegativeText(R.string.Cancel);
							dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
							dialog.show();
						}
					}
				});

		/** 職缺名稱 */
		((TextView) View1.findViewById(R.id.TV_Job_Name)).setText(jobName);

		/** 收藏 */
		MainView.findViewById(R.id.LL_Save).setOnTouchListener(
				new OnTouchListener() {
					// Gives press feedback: grey while touched and white on ACTION_UP. Returning
					// false lets the click listener registered further down still receive the tap.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundColor(Color.WHITE);
						} else {
							v.setBackgroundColor(Color.rgb(221, 221, 221));
						}
						return false;
					}
				});

		/** 公司資訊型展開 */
		MainView.findViewById(R.id.LL_More).setOnClickListener(
				new OnClickListener() {
					// Toggles the company detail block. The current state is read from the block's
					// own visibility, so no extra flag has to be kept in sync with the label and
					// arrow icon.
					@Override
					public void onClick(View v) {
						if (MainView.findViewById(R.id.LL_CompanyDetail)
								.getVisibility() == View.VISIBLE) {
							MainView.findViewById(R.id.LL_CompanyDetail)
									.setVisibility(View.GONE);
							((TextView) MainView.findViewById(R.id.TV_More))
									.setText(context.getString(R.string.Search_Result_Detail_More));
							((ImageView) MainView.findViewById(R.id.IV_More))
									.setImageResource(R.drawable.btn02_01_open);
						} else {
							MainView.findViewById(R.id.LL_CompanyDetail)
									.setVisibility(View.VISIBLE);
							((TextView) MainView.findViewById(R.id.TV_More))
									.setText(context.getString(R.string.Search_Result_Detail_Less));
							((ImageView) MainView.findViewById(R.id.IV_More))
									.setImageResource(R.drawable.btn02_01_close);
						}
					}
				});

		MainView.findViewById(R.id.LL_Save).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						postSave();
					}
				});

		/** 稍後應徵 */
		View1.findViewById(R.id.IB_Trace).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						postTrace();
					}
				});
	}
	
	/**
	 * Login is checked through Dialog_Please_Login, and checkLoginAfter then posts ischeck to
	 * MatchJob. The dp value asks the server to remove tracking when is_Trace is set and to add it
	 * otherwise. For example, when is_Trace is false, dp is "i"; a reply with msg "0" sets
	 * is_Trace to true and turns the icon on.
	 */
	private void postTrace(){
		new Dialog_Please_Login(context){
			@Override
			public void checkLoginAfter() {
				VL.start();
				Post_method PM=new Post_method() {
					@Override
					public void method_OK(String result) {
						VL.stop();
						try {
							JSONObject jsonObject=new JSONObject(result);
							// Only msg "0" counts as success and flips the flag. Any other reply
							// leaves it as it was, and the icon is redrawn from the unchanged
							// value.
							if(jsonObject.getString("msg").equals("0")){
								is_Trace=!is_Trace;
							}
							showTraceStatus();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void method_Timeout_OK() {
						// Choosing to retry after a timeout runs the whole method again, including
						// the login dialog and a fresh request.
						postTrace();
					}
					@Override
					public void method_Timeout_Cancel() {
						VL.stop();
					}
					@Override
					public void method_notConnection() {
						VL.stop();
					}
				};
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("apikey",sp.getKey());
					jsonObject.put("action","ischeck");
					jsonObject.put("pid",pid);
					jsonObject.put("dp",is_Trace ? "d" : "i");
					new PostJsonApi(context, global.ServerIP+"MatchJob", jsonObject, PM).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.show();
	}
	
	/**
	 * is_Save chooses the act_mode: "del" removes a saved job and "put" saves one. In each case
	 * the reply lists the affected sub_ids as JSON array text, and a non-empty list is taken as
	 * success. The flag is then flipped, the source list row and the save icon are updated, and
	 * every returned id is written to the local IM list database.
	 */
	private void postSave() {
		new Dialog_Please_Login(context) {
			@Override
			public void checkLoginAfter() {
				VL.start();
				if(is_Save){
					Post_method PM = new Post_method() {
						@Override
						public void method_OK(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// The value is a string holding JSON array text, so it is parsed a
								// second time. An empty array leaves every piece of state
								// unchanged.
								JSONArray jsonArr=new JSONArray(jsonObject.getString("deleteed_sub_id"));
								if(jsonArr.length()>0){
									is_Save = false;
									// With position -1 no list is touched. Otherwise fromLayout
									// chooses one of the two static result lists, and a value that
									// matches neither changes nothing. position must still index
									// this same job in that list when the reply arrives.
									if(position!=-1){
										if(fromLayout==Layout_Search.int_Layout_Search_Custom){
											Layout_Search_Custom.jobSearchs.get(position).is_save=false;
											Layout_Search_Custom.RA.notifyDataSetChanged();
										}else if(fromLayout==Layout_Search.int_Layout_Search_Condition){
											Layout_Search_Condition.jobSearchs.get(position).is_save=false;
											Layout_Search_Condition.RA.notifyDataSetChanged();
										}
									}
									((ImageView)MainView.findViewById(R.id.IV_Save)).setImageResource(is_Save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
									// Each id returned by the server is marked as not saved (0) in
									// the local IM list table, so that table agrees with the
									// server.
									for(int i=0;i<jsonArr.length();i++){
										new DBUtilityIMList(context).setIsSave(0, jsonArr.getString(i));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Placed after the try block, so the spinner also stops when the reply
							// cannot be parsed.
							VL.stop();
						}
						@Override
						public void method_Timeout_OK() {
							postSave();
						}
						@Override
						public void method_Timeout_Cancel() {
							VL.stop();
						}
						@Override
						public void method_notConnection() {
							VL.stop();
						}
					};
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("apikey", sp.getKey());
						jsonObject.put("act_mode", "del");
						// p_ids and sub_ids are one-element arrays holding this job, because the
						// save_job request takes lists.
						jsonObject.put("p_ids", new JSONArray().put(pid));
						jsonObject.put("sub_ids",new JSONArray().put(sub_id));
						jsonObject.put("action", "save_job");
						new PostJsonApi(context, global.ServerIP+"Action", jsonObject, PM).execute();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}else{
					// Mirrors the delete branch. The reply key is saveed_sub_id, and the flag,
					// list row, icon and local table are all set to saved.
					Post_method PM = new Post_method() {
						@Override
						public void method_OK(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								JSONArray jsonArr=new JSONArray(jsonObject.getString("saveed_sub_id"));
								if(jsonArr.length()>0){
									is_Save = true;
									if(position!=-1){
										if(fromLayout==Layout_Search.int_Layout_Search_Custom){
											Layout_Search_Custom.jobSearchs.get(position).is_save=true;
											Layout_Search_Custom.RA.notifyDataSetChanged();
										}else if(fromLayout==Layout_Search.int_Layout_Search_Condition){
											Layout_Search_Condition.jobSearchs.get(position).is_save=true;
											Layout_Search_Condition.RA.notifyDataSetChanged();
										}
									}
									((ImageView)MainView.findViewById(R.id.IV_Save)).setImageResource(is_Save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
									for(int i=0;i<jsonArr.length();i++){
										// 1 marks each returned id as saved in the local IM list
										// table.
										new DBUtilityIMList(context).setIsSave(1, jsonArr.getString(i));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							VL.stop();
						}
						@Override
						public void method_Timeout_OK() {
							postSave();
						}
						@Override
						public void method_Timeout_Cancel() {
							VL.stop();
						}
						@Override
						public void method_notConnection() {
							VL.stop();
						}
					};
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("apikey", sp.getKey());
						jsonObject.put("act_mode", "put");
						jsonObject.put("p_ids", new JSONArray().put(pid));
						jsonObject.put("sub_ids",new JSONArray().put(sub_id));
						jsonObject.put("action", "save_job");
						new PostJsonApi(context, global.ServerIP+"Action", jsonObject, PM).execute();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}.show();
	}
	
	/**
	 * Posts send_job for this job. An empty msg in the reply means failure, and error_msg is shown
	 * in a one-button dialog. Otherwise both apply buttons are disabled and the label switches to
	 * already applied. The success dialog then opens, with optional ad text, and closes itself
	 * after 3000 ms.
	 */
	private void postApply(){
		VL.start();
		Post_method PM=new Post_method() {
			@Override
			public void method_OK(String result) {
				VL.stop();
				try {
					JSONObject jsonObject=new JSONObject(result);
					String s = jsonObject.getString("msg");
					if("".equals(s) ){
						s=jsonObject.getString("error_msg");
						Dialog_B dialog=new Dialog_B(context){
							@Override
							protected void ok_BtnkListener() {
								dismiss();
							}
						};
						dialog.openTwo(false);
						dialog.setMessage(s);
						dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
						dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
						dialog.setPositiveText(R.string.OK);
						dialog.show();
					}else{
						// Produces the same applied state that setShowView shows when chk_count is
						// non-zero, so the page looks as if it had been reopened after applying.
						ImageButton IB_Apply = (ImageButton) View1.findViewById(R.id.IB_Apply);
						TextView TV_Apply = (TextView) View1.findViewById(R.id.TV_Apply);
						ImageButton ImgBtn_Apply = (ImageButton) View1.findViewById(R.id.ImgBtn_Apply);
						ImgBtn_Apply.setClickable(false);
						ImgBtn_Apply.setBackgroundResource(R.drawable.bt_recruited_ed);
						IB_Apply.setClickable(false);
						IB_Apply.setImageResource(R.drawable.btn01_12_normal);
						TV_Apply.setText(R.string.Search_Result_Detail_Has_Apply);
						final Dialog_Send_Job_OK DSJO = new Dialog_Send_Job_OK(context, companyname, jobName, MainView);
						// ad_data must be present. If it is missing, getJSONObject throws and the
						// catch below skips the success dialog, but the buttons have already been
						// disabled.
						JSONObject j=jsonObject.getJSONObject("ad_data");
						if(j.has("AD")){
							// Only the first entry of the AD array is used for the ad text and
							// link.
							j=j.getJSONArray("AD").getJSONObject(0);
							DSJO.setAd_Text(j.getString("note_text") , j.getString("addit_link_type") ,j.getString("add_link_script"));
						}
						DSJO.show();
						// The success dialog is dismissed 3000 ms later whether or not the user
						// interacts with it.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								DSJO.dismiss();
							}
						}, 3000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void method_Timeout_OK() {
				// Retrying after a timeout sends the same request again; the spinner keeps
				// running.
				postApply();
			}
			@Override
			public void method_Timeout_Cancel() {
				VL.stop();
			}
			@Override
			public void method_notConnection() {
				VL.stop();
			}
		};
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("apikey",sp.getKey());
			jsonObject.put("action","send_job");
			jsonObject.put("p_id",pid);
			jsonObject.put("sub_id",sub_id);
			jsonObject.put("bv_no","");
			jsonObject.put("today_pass","true");
			new PostJsonApi(context, global.ServerIP+"Action", jsonObject, PM).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			// The spinner is stopped here because no request is sent when the body cannot be
			// built.
			VL.stop();
		}
	}

	/**
	 * The order matters: the overlay is attached, the spinner started and focus moved into the
	 * overlay before the back-key hook looks for the focused view, and only then are the two
	 * detail requests sent. dismiss() must run before show() is called again, because a view that
	 * still has a parent cannot be added a second time.
	 */
	public void show() {
		isShow=true;
		
		show1=false;
		show2=false;
		
		context.addContentView(MainView, params);
		VL.start();
		// Focus is requested first so that findFocus will probably return a view inside the
		// overlay. If findFocus returns null, setOnKeyListener throws, the catch logs the error,
		// and back handling is left to onKeyDown.
		MainView.requestFocus();
		try {
			keyView = context.getWindow().getDecorView().getRootView()
					.findFocus();
			keyView.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode,
								KeyEvent event) {
							boolean b=false;
							// Consumes the back key by closing the overlay and stopping the
							// spinner. Every other key returns false and passes on.
							if (keyCode == KeyEvent.KEYCODE_BACK){
								dismiss();
								VL.stop();
								b=true;
							}
							return b;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Both requests run at the same time, and their replies can arrive in either order. On
		// success only the company handler stops the spinner; the job handler stops it only when
		// parsing fails.
		postShowView1();
		
		postShowView2();
	}

	/**
	 * Requests the company data (ep_detail_tab) from ForJobSearch. A timeout followed by cancel,
	 * or no connection, closes the whole overlay, because there is then nothing to show.
	 */
	private void postShowView1() {
		// 公司資訊於此填入
		Post_method PM = new Post_method() {
			@Override
			public void method_OK(String result) {
				setShowView1(result);
			}
			@Override
			public void method_Timeout_OK() {
				postShowView1();
			}
			@Override
			public void method_Timeout_Cancel() {
				VL.stop();
				dismiss();
			}
			@Override
			public void method_notConnection() {
				VL.stop();
				dismiss();
			}
		};
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("apikey", sp.getKey());
			jsonObject.put("pid", pid);
			jsonObject.put("action", "ep_detail_tab");
			// executeOnExecutor with the thread pool lets this request run in parallel with the
			// job request. AsyncTask.execute() would run them one after the other.
			new PostJsonApi(context, global.ServerIP+"ForJobSearch", jsonObject, PM).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (JSONException e) {
			VL.stop();
			e.printStackTrace();
		}
	}

	/**
	 * Requests the job data (joblist_tab) for pid and sub_id. Its failure handling matches the
	 * company request: retry on timeout, otherwise stop the spinner and close the overlay.
	 */
	private void postShowView2() {
		// 職缺資訊於此填入
		Post_method PM = new Post_method() {
			@Override
			public void method_OK(String result) {
				setShowView(result);
			}
			@Override
			public void method_Timeout_OK() {
				postShowView2();
			}
			@Override
			public void method_Timeout_Cancel() {
				VL.stop();
				dismiss();
			}
			@Override
			public void method_notConnection() {
				VL.stop();
				dismiss();
			}
		};
		try {
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("apikey", sp.getKey());
			jsonObject2.put("pid", pid);
			jsonObject2.put("sub_id", sub_id);
			jsonObject2.put("action", "joblist_tab");
			new PostJsonApi(context, global.ServerIP+"ForJobSearch", jsonObject2, PM).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (JSONException e) {
			e.printStackTrace();
			VL.stop();
		}
	}
	
	
	/**
	 * Fills the company section, using the same pattern for most fields: an empty value hides its
	 * table row, and anything else is shown through ReplayString. A missing key makes getString
	 * throw, which skips all later rows and the tracking state, while the catch still stops the
	 * spinner.
	 */
	private void setShowView1(String result){
		show1=true;
		try {
			JSONObject j1 = new JSONObject(result);

			// The raw name, with its {{br}} markers still in place, is kept for the apply success
			// dialog; only the displayed copy gets real line breaks.
			companyname = j1.getString("show_p_name");
			((TextView) View1.findViewById(R.id.TV_CompanyName)).setText(companyname.replace("{{br}}","\n"));

			// 品牌
			if (j1.getString("ext_name").equals(""))
				View1.findViewById(R.id.tableRow_Brand).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Brand)).setText(ReplayString(j1.getString("ext_name")));
			// 產業別
			((TextView) View1.findViewById(R.id.TV_Kind)).setText(ReplayString(j1.getString("p_worktype2")));
			// 產業說明
			if (j1.getString("p_workdetail").equals("")){
				// Each hidden row collapses with GONE, so the rows below it move up with no blank
				// space left.
				View1.findViewById(R.id.tableRow_Industry_Description).setVisibility(View.GONE);
			}
			else
				((TextView) View1.findViewById(R.id.TV_Industry_Description)).setText(ReplayString(j1.getString("p_workdetail")));
			// 人事主管
			if (j1.getString("p_people1_noshow").equals("on") || j1.getString("p_people1").equals(""))
				View1.findViewById(R.id.tableRow_Pic).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Pic)).setText(ReplayString(j1.getString("p_people1")));
			// 員工人數
			if (j1.getString("p_num_str").equals(""))
				View1.findViewById(R.id.tableRow_Peoples).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Peoples)).setText(ReplayString(j1.getString("p_num_str")));
			// 資本額
			if (j1.getString("p_m_noshow").equals("on") || j1.getString("p_m_str").equals(""))
				View1.findViewById(R.id.tableRow_Money).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Money)).setText(ReplayString(j1.getString("p_m_str")));
			// 電話
			if (j1.getString("p_tel1").equals(""))
				View1.findViewById(R.id.tableRow_ent_tel).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_ent_tel)).setText(ReplayString(j1.getString("p_tel1")));
			// 傳真
			if (j1.getString("p_fax").equals(""))
				View1.findViewById(R.id.tableRow_ent_fax).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_ent_fax)).setText(ReplayString(j1.getString("p_fax")));
			// 連絡地址
			final String addString = j1.getString("address1");
			// A non-empty address shows the map icon and makes the row open Activity_Map with the
			// raw address. An empty address changes nothing here, so the row keeps whatever state
			// the layout defines.
			if (addString != null && addString.length() > 0) {
				View1.findViewById(R.id.IV_Address).setVisibility(View.VISIBLE);
				View1.findViewById(R.id.RL_Address).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, Activity_Map.class);
						intent.putExtra("Address", addString);
						context.startActivity(intent);
					}
				});
				((TextView) View1.findViewById(R.id.TV_Address)).setText(addString.replace("{{br}}", "\n"));
				// The row is hidden only when address1_noshow is exactly "no". Its listener and
				// text have already been set by this point.
				if(j1.getString("address1_noshow").equals("no")){
					View1.findViewById(R.id.TR_Address).setVisibility(View.GONE);
				}
			}
			// 公司網址
			final String urlString = j1.getString("p_href");
			// The URL is shown as plain text, not through ReplayString, so an empty value hides
			// the row instead of showing the no-data text.
			if (urlString != null && urlString.length() > 0)
				((TextView) View1.findViewById(R.id.TV_Url)).setText(urlString.replace("{{br}}", "\n"));
			else
				View1.findViewById(R.id.tableRow_Url).setVisibility(View.GONE);
			// 交通資訊
			if (j1.getString("drive_route").equals(""))
				View1.findViewById(R.id.tableRow_Drive).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Drive)).setText(ReplayString(j1.getString("drive_route")));
			// 參觀面試
			if (j1.getString("pts").equals(""))
				View1.findViewById(R.id.tableRow_Pts).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Pts)).setText(ReplayString(j1.getString("pts")));
			// 公司簡介
			if (j1.getString("cyear").equals(""))
				View1.findViewById(R.id.TR_Create).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Create)).setText(String.format(context.getString(R.string.Search_Result_Detail_Create_Time_Year),j1.getString("cyear")));
			
			// The company profile rows below all use the same rule: an empty value hides the row,
			// and any other value is shown through ReplayString.
			if (j1.getString("headp").equals(""))
				View1.findViewById(R.id.TR_Operation_Stronghold).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Operation_Stronghold)).setText(ReplayString(j1.getString("headp")));
			
			if (j1.getString("oper_str").equals(""))
				View1.findViewById(R.id.TR_Global_Distribution).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Global_Distribution)).setText(ReplayString(j1.getString("oper_str")));
			
			if (j1.getString("sale_str").equals(""))
				View1.findViewById(R.id.TR_Domestic_Retail).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Domestic_Retail)).setText(ReplayString(j1.getString("sale_str")));
			
			if (j1.getString("busc").equals(""))
				View1.findViewById(R.id.RL_Idea).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Idea)).setText(ReplayString(j1.getString("busc")));
			
			if (j1.getString("futh").equals(""))
				View1.findViewById(R.id.TR_Vision_future).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Vision_future)).setText(ReplayString(j1.getString("futh")));
			
			if (j1.getString("cul").equals(""))
				View1.findViewById(R.id.TR_Company_Culture).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Company_Culture)).setText(ReplayString(j1.getString("cul")));
			
			if (j1.getString("honl").equals(""))
				View1.findViewById(R.id.TR_Glorious_Deeds).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Glorious_Deeds)).setText(ReplayString(j1.getString("honl")));
			
			if (j1.getString("winl").equals(""))
				View1.findViewById(R.id.TR_Winning_Record).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Winning_Record)).setText(ReplayString(j1.getString("winl")));
			
			// An empty legal protection text hides both the section title and its container, not
			// just one row.
			if (j1.getString("note_arr0_str").equals("")) {
				View1.findViewById(R.id.TV_Detail_Protection_Title).setVisibility(View.GONE);
				View1.findViewById(R.id.LL_Legal_Protection).setVisibility(View.GONE);
			} else
				((TextView) View1.findViewById(R.id.TV_Legal_Protection)).setText(ReplayString(j1.getString("note_arr0_str")));
			
			
			
			
			// goneInt counts the hidden welfare rows. Nine rows are checked below, and the welfare
			// title and container are hidden only when all nine are empty. For example, eight
			// empty rows and one filled row give 8, so the section stays with a single row.
			int goneInt = 0;
			if (j1.getString("note_arr1_str").equals("")) {
				View1.findViewById(R.id.TR_W_Insurance).setVisibility(View.GONE);
				goneInt++;
			} else {
				((TextView) View1.findViewById(R.id.TV_W_Insurance)).setText(ReplayString(j1.getString("note_arr1_str")));
			}
			if (j1.getString("note_arr3_str").equals("")) {
				View1.findViewById(R.id.TR_W_Vocation).setVisibility(View.GONE);
				goneInt++;
			} else {
				((TextView) View1.findViewById(R.id.TV_W_Vocation)).setText(ReplayString(j1.getString("note_arr3_str")));
			}
			if (j1.getString("note_arr4_str").equals("")) {
				View1.findViewById(R.id.TR_W_Work).setVisibility(View.GONE);
				goneInt++;
			} else {
				((TextView) View1.findViewById(R.id.TV_W_Work)).setText(ReplayString(j1.getString("note_arr4_str")));
			}
			if (j1.getString("note_arr5_str").equals("")) {
				View1.findViewById(R.id.TR_W_Bouns).setVisibility(View.GONE);
				goneInt++;
			} else {
				((TextView) View1.findViewById(R.id.TV_W_Bouns)).setText(ReplayString(j1.getString("note_arr5_str")));
			}
			if (j1.getString("note_arr6_str").equals("")) {
				View1.findViewById(R.id.TR_Stipend).setVisibility(View.GONE);
				goneInt++;
			} else {
				((TextView) View1.findViewById(R.id.TV_Stipend)).setText(ReplayString(j1.getString("note_arr6_str")));
			}
			if (j1.getString("note_arr65_str").equals("")) {
				View1.findViewById(R.id.TR_Leisure).setVisibility(View.GONE);
				goneInt++;
			} else {
				((TextView) View1.findViewById(R.id.TV_Leisure)).setText(ReplayString(j1.getString("note_arr65_str")));
			}
			if (j1.getString("note_arr7_str").equals("")) {
				View1.findViewById(R.id.TR_Service).setVisibility(View.GONE);
				goneInt++;
			} else {
				((TextView) View1.findViewById(R.id.TV_Service)).setText(ReplayString(j1.getString("note_arr7_str")));
			}
			if (j1.getString("note_arr8_str").equals("")) {
				View1.findViewById(R.id.TR_W_Other).setVisibility(View.GONE);
				goneInt++;
			} else {
				((TextView) View1.findViewById(R.id.TV_W_Other)).setText(ReplayString(j1.getString("note_arr8_str")));
			}
			
			if (j1.getString("check_note_arr8_str").equals("")) {
				View1.findViewById(R.id.TR_More_Other).setVisibility(View.GONE);
				goneInt++;
			} else {
				((TextView) View1.findViewById(R.id.TV_More_Other)).setText(ReplayString(j1.getString("check_note_arr8_str")));
			}
			// The 9 must match the number of welfare checks above. Adding or removing a check
			// without changing it would break the rule that the section disappears when every row
			// is empty.
			if (goneInt ==9 ) {
				View1.findViewById(R.id.TV_Detail_Welfare).setVisibility(View.GONE);
				View1.findViewById(R.id.LL_Detail_Welfare).setVisibility(View.GONE);
			}
			// pfeature and ser1 each control a titled block: when the value is empty, both the
			// title and its container are hidden.
			if (j1.getString("pfeature").equals("")) {
				View1.findViewById(R.id.TV_Special_a_Title).setVisibility(View.GONE);
				View1.findViewById(R.id.LL_Special).setVisibility(View.GONE);
			} else
				((TextView) View1.findViewById(R.id.TV_Special)).setText(ReplayString(j1.getString("pfeature")));
			
			if (j1.getString("ser1").equals("")) {
				View1.findViewById(R.id.TV_Item_Title).setVisibility(View.GONE);
				View1.findViewById(R.id.LL_Item).setVisibility(View.GONE);
			} else
				((TextView) View1.findViewById(R.id.TV_Item)).setText(ReplayString(j1.getString("ser1")));
			

			// A case-insensitive "T" means tracked, and any other value means not tracked. The
			// trace button therefore shows the real state only after this response is handled.
			is_Trace=j1.getString("Is_track").equalsIgnoreCase("T");
			showTraceStatus();
			
			// This is the only success path that stops the spinner; the job response handler does
			// not stop it.
			VL.stop();
		} catch (JSONException e1) {
			VL.stop();
			e1.printStackTrace();
		}
	}
	
	/**
	 * Fills the job section, the save and apply state, the badges and the more-jobs list. Because
	 * the catch handles any Exception, a missing key or a failed parse stops filling at that point
	 * and stops the spinner.
	 */
	private void setShowView(String result){
		show2=true;
		try {
			JSONObject j2 = new JSONObject(result);
			// com_obj and job_obj come as strings holding JSON text, so each one is parsed again
			// into its own object.
			JSONObject j2com = new JSONObject(j2.getString("com_obj"));
			JSONObject j2job = new JSONObject(j2.getString("job_obj"));
			// A caller may pass an empty job name. The name from the response is then stored and
			// shown in the title, while a non-empty name passed by the caller is kept.
			if(jobName.length()==0){
				jobName=j2job.getString("job_name");
				((TextView) View1.findViewById(R.id.TV_Job_Name)).setText(jobName);
			}
			((TextView) View1.findViewById(R.id.TV_Time)).setText(j2job
					.getString("modify_date")
					+ context.getString(R.string.Search_Result_Detail_Update));
			((TextView) View1.findViewById(R.id.TV_Detail)).setText(ReplayString(j2job.getString("work_note")));

			if (j2job.getString("need_p_num_str").equals(""))
				View1.findViewById(R.id.tableRow_Detail_Need_P_Num).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Detail_Need_P_Num)).setText(ReplayString(j2job.getString("need_p_num_str")));

			// A non-empty work address makes its row visible and opens Activity_Map when tapped.
			// An empty address leaves the row in its layout-defined state.
			final String work_address = j2job.getString("work_address");
			if (work_address != null && work_address.length() > 0) {
				View1.findViewById(R.id.tableRow_WorkAddress).setVisibility(View.VISIBLE);
				((TextView) View1.findViewById(R.id.TV_WorkAddress))
						.setText(ReplayString(work_address));
				View1.findViewById(R.id.RL_WorkAddress).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, Activity_Map.class);
						intent.putExtra("Address", work_address);
						context.startActivity(intent);
					}
				});
			}
			((TextView) View1.findViewById(R.id.TV_J_Kind)).setText(ReplayString(j2job.getString("job_kind")));
			((TextView) View1.findViewById(R.id.TV_J_Vocation)).setText(ReplayString(j2job.getString("h_d")));
			((TextView) View1.findViewById(R.id.TV_J_Time)).setText(ReplayString(j2job.getString("working_time")));
			((TextView) View1.findViewById(R.id.TV_J_Pay)).setText(ReplayString(j2job.getString("patment")));
			((TextView) View1.findViewById(R.id.TV_J_Property)).setText(ReplayString(j2job.getString("work_type")));
			// The dispatch fields below are optional: each row is hidden when its value is empty.
			if (j2job.getString("job_t_limit").equals(""))
				View1.findViewById(R.id.TR_During_Dispatch).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_During_Dispatch))
						.setText(ReplayString(j2job.getString("job_t_limit")));
			if (j2job.getString("job_t_kind_str").equals(""))
				View1.findViewById(R.id.TR_Dispatch_Properties).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Dispatch_Properties))
						.setText(ReplayString(j2job.getString("job_t_kind_str")));
			
			if (j2job.getString("job_t_j_name").equals(""))
				View1.findViewById(R.id.TR_Dispatch_Industry).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Dispatch_Industry)).setText(ReplayString(j2job
						.getString("job_t_j_name")));
			
			if (j2job.getString("job_t_sp_str").equals(""))
				View1.findViewById(R.id.TR_Featured_Dispatch).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_Featured_Dispatch)).setText(ReplayString(j2job.getString("job_t_sp_str")));
			
			// The server's literal placeholder string counts as empty here, in the same way as an
			// empty value.
			if (j2job.getString("checkin_time").equals("不填寫") || j2job.getString("checkin_time").equals(""))
				View1.findViewById(R.id.TR_J_Date).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_J_Date)).setText(ReplayString(j2job.getString("checkin_time")));
			
			if (j2job.getString("job_level").equals("不填寫") || j2job.getString("job_level").equals(""))
				View1.findViewById(R.id.TR_J_Level).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_J_Level)).setText(ReplayString(j2job.getString("job_level")));
			
			((TextView) View1.findViewById(R.id.TV_J_Manage)).setText(ReplayString(j2job.getString("meneger_p_str")));
			((TextView) View1.findViewById(R.id.TV_J_Trip)).setText(ReplayString(j2job.getString("on_business_str")));
			((TextView) View1.findViewById(R.id.TV_J_Out)).setText(ReplayString(j2job.getString("on_extend_str")));
			
			// GONEnum counts hidden rows among seven requirement fields: background, department,
			// years, experience, identity, disability and language. Only when all seven are hidden
			// is the conditions section itself hidden. For example, if only the language field has
			// a value, the count is 6 and the section stays.
			int  GONEnum=0;
			if (j2job.getString("get_s_year_str").equals(""))
			{
				View1.findViewById(R.id.TR_J_Background).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_J_Background)).setText(ReplayString(j2job.getString("get_s_year_str")));
			
			if (j2job.getString("sc_str").equals(""))
			{
				View1.findViewById(R.id.TR_J_Department).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_J_Department)).setText(ReplayString(j2job.getString("sc_str")));
			
			if (j2job.getString("j_c_str").equals(""))
			{
				View1.findViewById(R.id.TR_J_Year).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_J_Year)).setText(ReplayString(j2job.getString("j_c_str")));
			
			if (j2job.getString("n_job_str").equals(""))
			{
				View1.findViewById(R.id.TR_J_Experience).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_J_Experience)).setText(ReplayString(j2job.getString("n_job_str")));
			
			if (j2job.getString("now_s_str").equals(""))
			{
				View1.findViewById(R.id.TR_J_Identity).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_J_Identity)).setText(ReplayString(j2job.getString("now_s_str")));
			
			if (j2job.getString("disable_str").equals(""))
			{
				View1.findViewById(R.id.TR_J_Disability).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_J_Disability)).setText(ReplayString(j2job.getString("disable_str")));
			
			// The two language strings are joined directly with no separator, so "A" and "B" give
			// "AB". The row is hidden only when both are empty.
			String lang = j2job.getString("lang_str");
			if (!j2job.getString("lang_str2").equals(""))
				lang += j2job.getString("lang_str2");
			if (lang.equals(""))
			{
				View1.findViewById(R.id.TR_J_Language).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_J_Language)).setText(ReplayString(lang));
			
			if(GONEnum==7)
			{
				View1.findViewById(R.id.TV_Job_Conduction).setVisibility(View.GONE);
				View1.findViewById(R.id.LL_Job_Conduction).setVisibility(View.GONE);
			}
			
			// The counter is reset and reused for the five skill rows below. All five must be
			// empty before the skill section is hidden.
			GONEnum=0;
			if (j2job.getString("job_skill").equals(""))
			{
				View1.findViewById(R.id.TR_S_Work).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_S_Work)).setText(ReplayString(j2job.getString("job_skill")));
			
			if (j2job.getString("sw_list_str").equals(""))
			{
				View1.findViewById(R.id.TR_S_Computer).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_S_Computer)).setText(ReplayString(j2job.getString("sw_list_str")));
			
			if (j2job.getString("linc_cert_str").equals(""))
			{
				View1.findViewById(R.id.TR_S_Authenticate).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_S_Authenticate)).setText(ReplayString(j2job.getString("linc_cert_str")));
			
			if (j2job.getString("trans_l_str").equals(""))
			{
				View1.findViewById(R.id.TR_S_License).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_S_License)).setText(ReplayString(j2job.getString("trans_l_str")));
			
			if (j2job.getString("trans_c_str").equals(""))
			{
				View1.findViewById(R.id.TR_S_Car).setVisibility(View.GONE);
				GONEnum++;
			}
			else
				((TextView) View1.findViewById(R.id.TV_S_Car)).setText(ReplayString(j2job.getString("trans_c_str")));
			
			if(GONEnum==5)
			{
				View1.findViewById(R.id.TV_Detail_Skill).setVisibility(View.GONE);
				View1.findViewById(R.id.LL_Detail_Skill).setVisibility(View.GONE);
			}
			
			// A literal placeholder value is treated like an empty one, and either hides both the
			// others block and its title.
			if (j2job.getString("no_com_str").equals("") || j2job.getString("no_com_str").equals("未填寫") )
			{
				View1.findViewById(R.id.RL_Others).setVisibility(View.GONE);
				View1.findViewById(R.id.TV_Others_Title).setVisibility(View.GONE);
			}
			else
				((TextView) View1.findViewById(R.id.TV_Others)).setText(ReplayString(j2job.getString("no_com_str")));
			
			// "".endsWith(value) is true only when value is empty, so this condition hides the
			// feature text and its title just for an empty feature_str.
			if ("".endsWith(j2job.getString("feature_str")) || j2job.getString("feature_str")==null )
			{
				View1.findViewById(R.id.TV_Special2).setVisibility(View.GONE);
				View1.findViewById(R.id.TV_Special_Title).setVisibility(View.GONE);
			}
			else
				((TextView) View1.findViewById(R.id.TV_Special2)).setText(ReplayString(j2job.getString("feature_str")));

			// An empty need_extra array hides the block. Otherwise the elements are joined one per
			// line by arrayToString.
			if(j2job.getJSONArray("need_extra").length()==0){
				View1.findViewById(R.id.TV_Need_Extra).setVisibility(View.GONE);
				View1.findViewById(R.id.TV_Need_Extra_Title).setVisibility(View.GONE);
			}
			else{
				((TextView) View1.findViewById(R.id.TV_Need_Extra)).setText(arrayToString(j2job.getJSONArray("need_extra")));
			}
				

			who=j2job.getString("p_people");
			((TextView) View1.findViewById(R.id.TV_H_Who)).setText(ReplayString(who));
			/** 地址 */
			final String addString2 = j2job.getString("p_address");
			// The company address is shown as it came, with no {{br}} replacement. A tap opens
			// Activity_Map with that same string.
			if (addString2 != null && addString2.length() > 0) {
				View1.findViewById(R.id.TR_H_Address).setVisibility(View.VISIBLE);
				((TextView) View1.findViewById(R.id.TV_H_Address)).setText(addString2);
				// Gives press feedback: light grey while touched, and transparent again on release
				// or cancel. Returning false lets the click listener below still fire.
				View1.findViewById(R.id.TR_H_Address).setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundColor(Color.TRANSPARENT);
						} else {
							v.setBackgroundColor(Color.rgb(238, 238, 238));
						}
						return false;
					}
				});
				View1.findViewById(R.id.TR_H_Address)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(context, Activity_Map.class);
								intent.putExtra("Address", addString2);
								context.startActivity(intent);
							}
						});
			}
			/** 電話 */
			final String tel = j2job.getString("p_tel_str");
			// Tapping the row starts ACTION_DIAL with a tel: URI, which opens the dialer with the
			// number filled in and leaves placing the call to the user.
			if (tel != null && tel.length() > 0) {
				View1.findViewById(R.id.TR_H_Tel).setVisibility(View.VISIBLE);
				((TextView) View1.findViewById(R.id.TV_H_Tel)).setText(tel);
				View1.findViewById(R.id.TR_H_Tel).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intentDial = new Intent(
										Intent.ACTION_DIAL, Uri
												.parse("tel:" + tel));
								context.startActivity(intentDial);
							}
						});
			}
			/** 手機 */
			final String cell = j2job.getString("p_mobile_str");
			// The mobile number gets the same dialer behavior as the phone row above. An empty
			// value leaves the row in its layout-defined state.
			if (cell != null && cell.length() > 0) {
				View1.findViewById(R.id.TR_Cell_Tel).setVisibility(View.VISIBLE);
				((TextView) View1.findViewById(R.id.TV_Cell_Tel)).setText(cell);
				View1.findViewById(R.id.TR_Cell_Tel).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intentDial = new Intent(
										Intent.ACTION_DIAL, Uri
												.parse("tel:" + cell));
								context.startActivity(intentDial);
							}
						});
			}
			/** 傳真 */
			if (j2job.getString("m_fax").equals(""))
				View1.findViewById(R.id.TR_H_FAX).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_H_Fax)).setText(j2job.getString("m_fax").replace("{{br}}", "\n"));
			/** Email */
			if (j2job.getString("m_mail").equals(""))
				View1.findViewById(R.id.TR_H_Mail).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_H_Mail)).setText(j2job.getString("m_mail").replace("{{br}}", "\n"));
			// Fax, mail and remark replace {{br}} directly instead of using ReplayString, so an
			// empty value hides the row rather than showing the no-data text.
			if (j2job.getString("other_note").equals(""))
				View1.findViewById(R.id.TR_H_Remark).setVisibility(View.GONE);
			else
				((TextView) View1.findViewById(R.id.TV_H_Remark)).setText(j2job.getString("other_note").replace("{{br}}", "\n"));
			
			// This starting value decides whether the first tap on save sends "del" or "put".
			is_Save=j2job.getBoolean("is_save");
			((ImageView)MainView.findViewById(R.id.IV_Save)).setImageResource(is_Save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
			
			// The more-jobs loader exists only from this point, and the scroll-to-bottom listener
			// in init depends on it.
			LMJ=new Layout_MoreJob(context, (ViewGroup)View1.findViewById(R.id.LL_More_Job), pid);
			LMJ.show();
			
			chat_id = j2job.getString("chat_id");
			int chk_count = j2job.getInt("chk_count");
			final ImageButton IB_Apply = (ImageButton) View1.findViewById(R.id.IB_Apply);
			ImageButton ImgBtn_Apply = (ImageButton) View1.findViewById(R.id.ImgBtn_Apply);
			final TextView TV_Apply = (TextView) View1.findViewById(R.id.TV_Apply);
			// chk_count 0 means not yet applied: both apply buttons become clickable, and the
			// large one gets a login-gated confirmation. Any other count shows the already-applied
			// state, the same state postApply sets after a successful apply.
			if (chk_count == 0) {
				ImgBtn_Apply.setClickable(true);
				ImgBtn_Apply.setBackgroundResource(R.drawable.bg_apply);
				IB_Apply.setClickable(true);
				IB_Apply.setImageResource(R.drawable.btn01_07);
				TV_Apply.setText(R.string.Search_Result_Detail_Apply);
				ImgBtn_Apply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// This path checks login with Dialog_Please_Login, while the title-bar
						// button checks it with global.CheckLogin. Both end in postApply after
						// confirmation.
						new Dialog_Please_Login(context){
							@Override
							public void checkLoginAfter() {
								Dialog_B dialog = new Dialog_B(context) {
									@Override
									protected void ok_BtnkListener() {
										postApply();
										dismiss();
									}
									@Override
									protected void cancal_BtnListener() {
										dismiss();
									}
								};
								dialog.setMessage(R.string.Search_Result_Detail_Apply_Confirm);
								dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
								dialog.setPositiveText(R.string.OK);
								dialog.setNegative_BackgroundResource(R.drawable.selector_btn01_04);
								dialog.setNegativeText(R.string.Cancel);
								dialog.setDialogBackgroundColor(Color.argb(178, 0,0,0));
								dialog.show();
							}
						}.show();
					}
				});
			} else {
				ImgBtn_Apply.setClickable(false);
				ImgBtn_Apply.setBackgroundResource(R.drawable.bt_recruited_ed);
				IB_Apply.setClickable(false);
				IB_Apply.setImageResource(R.drawable.btn01_12_normal);
				TV_Apply.setText(R.string.Search_Result_Detail_Has_Apply);
			}
			
			// imcheck lights the online badge below and is passed on to the IM screen by startIM.
			imcheck = j2com.getBoolean("imcheck");

			// Badges are only switched on here, never off. Each one otherwise keeps its layout
			// default.
			if (j2job.getBoolean("is_jobs2_step"))
				((ImageView) View1.findViewById(R.id.IV_First)).setVisibility(View.VISIBLE);
			if ("1".equals(j2job.getString("is_24h")))
				((ImageView) View1.findViewById(R.id.IV_is24h)).setVisibility(View.VISIBLE);
			if("1".equals(j2job.getString("is_24h")))
				((ImageView) View1.findViewById(R.id.IV_24h)).setImageResource(R.drawable.icon01_02_on);
			if(!"".equals(j2com.getString("com_p_type")))
				((ImageView) View1.findViewById(R.id.IV_Big)).setImageResource(R.drawable.icon01_03_on);
			if(imcheck)
				((ImageView) View1.findViewById(R.id.IV_Online)).setImageResource(R.drawable.icon01_01_on);
		} catch(Exception e1){
			// On failure the spinner is stopped here, because on success this handler leaves that
			// to the company response.
			e1.printStackTrace();
			VL.stop();
		}
	}

	/**
	 * Clears the back-key hooks, then removes MainView from its parent if it is still attached. A
	 * second call has no further effect, because keyView and the parent are then null. The spinner
	 * is not stopped here, so back-key paths stop it themselves.
	 */
	public void dismiss() {
		context.getWindow().getDecorView().setOnKeyListener(null);
		if (keyView != null) {
			keyView.setOnKeyListener(null);
			keyView = null;
		}
		ViewGroup parent = (ViewGroup) MainView.getParent();
		if (parent != null)
			parent.removeView(MainView);
	}
	
	/**
	 * Redraws the trace button from is_Trace. It is called after the company data loads and after
	 * every trace reply.
	 */
	private void showTraceStatus(){
		((ImageButton) View1.findViewById(R.id.IB_Trace)).setBackgroundResource(is_Trace ? R.drawable.btn03_03_on : R.drawable.btn03_03_off);
	}
	
	Handler menuHandler=new Handler();
	Runnable menuRunnable=new Runnable() {
		@Override
		public void run() {
			AnimationSet animationSet = new AnimationSet(true);
			AlphaAnimation alphaAnimation=new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(500);
			animationSet.addAnimation(alphaAnimation);
			RL_Menu.setVisibility(View.VISIBLE);
			RL_Menu.startAnimation(animationSet);
		}
	};
	private void showMenu(long time){
		if(!(time==0 && RL_Menu.getVisibility()==View.VISIBLE)){
			menuHandler.removeCallbacks(menuRunnable);
			menuHandler.postDelayed(menuRunnable, time);
		}
	}
	
	/**
	 * Opens the IM screen with this job's ids and the company and contact names read back from
	 * their TextViews, so the displayed text is what gets passed on. TransType is fixed at 2 here,
	 * and the save flag and imcheck go along with it.
	 */
	private void startIM(String trans_id) {
		Intent intent = new Intent(context, Activity_IM.class);
		Bundle bundle = new Bundle();
		bundle.putString("pid", pid);
		bundle.putString("chat_id", chat_id);
		bundle.putString("sub_id", sub_id);
		bundle.putString("name", jobName);
		bundle.putString("company", (String) ((TextView) View1.findViewById(R.id.TV_CompanyName)).getText());
		bundle.putString("who", (String) ((TextView) View1.findViewById(R.id.TV_H_Who)).getText());
		bundle.putInt("TransType", 2);
		bundle.putBoolean("isSave", is_Save);
		bundle.putBoolean("imcheck", imcheck);
		bundle.putString("trans_id", trans_id);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	private void startSIP(String trans_id) {
		JSONObject jsonObject = new JSONObject();
		try {			
			jsonObject.put("action", "cte");
			jsonObject.put("p_id", pid);
			jsonObject.put("p_sub_id", p_sub_id);
			jsonObject.put("intype", "cl");			
			jsonObject.put("trans_type", TransType);
			jsonObject.put("trans_id", trans_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * arrayToString
	 * 可以將JSONArray字串化
	 * 
	 * @param arrStr
	 */
	private String arrayToString(JSONArray arrStr) {
		// Joins the elements with a newline between them and none at the end. For example,
		// ["a","b","c"] becomes "a\nb\nc", and an empty array gives "". If an element cannot be
		// read, whatever was built so far is returned.
		StringBuilder returnStr = new StringBuilder("");
		try {
			for (int i = 0; i < arrStr.length(); i++) {
				if (i + 1 != arrStr.length())
					returnStr.append(arrStr.getString(i) + "\n");
				else
					returnStr.append(arrStr.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnStr.toString();
	}

	/**
	 * ReplayString
	 * 沒有資料時顯示預設字串，有資料就將{{br}}換成換行
	 */
	private String ReplayString(String string) {
		// An empty value becomes the no-data text, so rows that are always shown still display
		// something. Otherwise each {{br}} marker becomes a line break; for example, "A{{br}}B"
		// becomes "A\nB". A null argument throws NullPointerException at equals.
		if (string.equals(""))
			return context.getString(R.string.Search_Result_Detail_No_Data1);
		else
			return  string.replace("{{br}}", "\n");
	}
	
	/**
	 * Handles only the release of the back key: it closes the overlay, stops the spinner and
	 * returns true. Every other event returns false, so the caller can go on with its own
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		
		if ((keyCode == KeyEvent.KEYCODE_BACK)  && event.getAction() == KeyEvent.ACTION_UP) {
			dismiss();
			VL.stop();
			b=true;
		}
		
		return b;
	}
}
