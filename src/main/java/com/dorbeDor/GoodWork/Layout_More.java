/*
 * Shows a member "more" screen inside a host RelativeLayout and wires its rows to other screens.
 * The screen is inflated once and reused: RefreshScreen fades out whatever the host holds and then
 * fades this view in. Reload asks the server for the member's profile and fills in the name,
 * update date, number, status badge and photo. postLogout sends a deregistration request, clears
 * the stored key, badge count and notifications, and then finishes the host activity. The
 * jsonObject field is shared: it holds the profile request and is then overwritten by the parsed
 * reply.
 */
package com.dorbeDor.GoodWork;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitevio.mobile.R;
import com.dorbeDor.IM.PostServerList;
import com.dorbeDor.More.Activity_More_Block;
import com.dorbeDor.More.Activity_More_Politeness;
import com.dorbeDor.More.Activity_More_Refuse;
import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.badger.set_Badger_Count;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.menu.Menu_ChangePassword;
import com.dorbeDor.menu.Menu_Profile;
import com.dorbeDor.menu.Menu_Setting;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class Layout_More {
	Activity act;
	RelativeLayout RL_Main;
	SP_Mem_States sp;
	Bitmap bm;
	JSONObject jsonObject;
	ImageView imageViewHead;
	LayoutInflater mInflater;
	View MainView;
	/**
	 * Duration in milliseconds of each fade. A swap runs a fade-out and then a fade-in, so it
	 * takes about 1000 ms in total.
	 */
	int ViewAlphaTime = 500;

	/**
	 * init runs last because it looks up rows in MainView. Its click listeners stay on that single
	 * view for every later RefreshScreen.
	 */
	public Layout_More(Activity activity, RelativeLayout RL_Main) {
		super();
		this.act = activity;
		this.RL_Main = RL_Main;
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with no parent leaves the view without layout params. AddView supplies
		// MATCH_PARENT params when it attaches the view.
		MainView = mInflater.inflate(R.layout.layout_more, null, false);
		sp = new SP_Mem_States(activity);
		init();
	}

	/**
	 * If the host already has a child, that child fades out before this view is added. An empty
	 * host gets the view at once, with no fade-out.
	 */
	public void RefreshScreen() {
		if (RL_Main.getChildCount() > 0) {
			RemoveView();
		} else {
			AddView();
		}
	}

	private void RemoveView() {

		AnimationSet animation = new AnimationSet(true);
		Animation fadeOut = new AlphaAnimation(1, 0);

		fadeOut.setDuration(ViewAlphaTime);
		animation.addAnimation(fadeOut);

		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {

				// The swap is posted to the host's message queue, so removeAllViews runs after the
				// animation callback has returned rather than inside it. runOnUiThread then runs
				// the body immediately, because the posted runnable is already on the UI thread.
				RL_Main.post(new Runnable() {

					public void run() {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The host must be emptied first. MainView may be the child being
								// removed, and adding a view that still has a parent throws
								// IllegalStateException.
								RL_Main.removeAllViews();
								AddView();
							}
						});
					}
				});
			}
		});
		// The old child is hidden and animated at the same time. Its fade still draws, and when
		// the fade ends the view stays hidden until the host removes it.
		RL_Main.getChildAt(0).setVisibility(View.INVISIBLE);
		RL_Main.getChildAt(0).startAnimation(animation);
	}

	private void AddView() {
		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.app.ActionBar.LayoutParams.MATCH_PARENT);
		MainView.setVisibility(View.INVISIBLE);
		RL_Main.addView(MainView, tParams);

		AnimationSet animation = new AnimationSet(true);
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(ViewAlphaTime);
		animation.addAnimation(fadeIn);

		MainView.setVisibility(View.VISIBLE);
		MainView.startAnimation(animation);
	}

	private void init() {

		// Kept in a field so the photo loader in postPersoninfo can reach it.
		imageViewHead = (ImageView) MainView.findViewById(R.id.IV_Head);

		// RL_Record is reused for several rows. Each of these rows opens Activity_Webview with a
		// relative page path under "URL" and close_title set to true.
		RelativeLayout RL_Record = (RelativeLayout) MainView.findViewById(R.id.RL_ManageVersion);
		RL_Record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(act, Activity_Webview.class);
				intent.putExtra("URL", "member_app/bv_no_c.asp");
				intent.putExtra("close_title", true);
				act.startActivity(intent);
			}
		});

		RL_Record = (RelativeLayout) MainView.findViewById(R.id.RL_104);
		RL_Record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(act, Activity_Webview.class);
				intent.putExtra("URL", "member_app/m_g_c.asp");
				intent.putExtra("close_title", true);
				act.startActivity(intent);
			}
		});

		RL_Record = (RelativeLayout) MainView.findViewById(R.id.RL_Preview);
		RL_Record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(act, Activity_Webview.class);
				intent.putExtra("URL", "member_app/m_g_a.asp");
				intent.putExtra("close_title", true);
				act.startActivity(intent);
			}
		});

		RL_Record = (RelativeLayout) MainView.findViewById(R.id.RL_Edit);
		RL_Record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(act, Activity_Webview.class);
				intent.putExtra("URL", "member_app/m_g_b.asp");
				intent.putExtra("close_title", true);
				act.startActivity(intent);
			}
		});

		RL_Record = (RelativeLayout) MainView.findViewById(R.id.RL_Version);
		RL_Record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(act, Activity_Webview.class);
				intent.putExtra("URL", "member_app/bv_no_c_3.asp");
				intent.putExtra("close_title", true);
				act.startActivity(intent);
			}
		});

		RL_Record = (RelativeLayout) MainView.findViewById(R.id.RL_ibon);
		RL_Record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(act, Activity_Webview.class);
				intent.putExtra("URL", "member_app/m_ibon_bv_no.asp");
				intent.putExtra("close_title", true);
				act.startActivity(intent);
			}
		});

		RL_Record = (RelativeLayout) MainView.findViewById(R.id.RL_Record);
		RL_Record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(act, Activity_Webview.class);
				// Unlike the rows above, this row passes a full address under a different key,
				// "URL2".
				intent.putExtra("URL2", "https://m.jobsite.example/member/m_g_recordStatus.asp");
				intent.putExtra("close_title", true);
				act.startActivity(intent);
			}
		});

		RelativeLayout RL_Refuse = (RelativeLayout) MainView.findViewById(R.id.RL_Refuse);
		RL_Refuse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(act, Activity_More_Refuse.class);
				act.startActivity(intent);
			}
		});

		RelativeLayout RL_Block = (RelativeLayout) MainView.findViewById(R.id.RL_Block);
		RL_Block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(act, Activity_More_Block.class);
				act.startActivity(intent);
			}
		});

		RelativeLayout RL_Setting = (RelativeLayout) MainView.findViewById(R.id.RL_Setting);
		RL_Setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the activity to
				// the front instead of stacking a new one. The profile and password rows below do
				// the same.
				act.startActivity(new Intent(act, Menu_Setting.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		});
		
		RelativeLayout RL_ChangeProfile = (RelativeLayout) MainView.findViewById(R.id.RL_ChangeProfile);
		RL_ChangeProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				act.startActivity(new Intent(act, Menu_Profile.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		});
		
		RelativeLayout RL_ChangePassword = (RelativeLayout) MainView.findViewById(R.id.RL_ChangePassword);
		RL_ChangePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				act.startActivity(new Intent(act, Menu_ChangePassword.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		});
		
		RelativeLayout RL_Logout = (RelativeLayout) MainView.findViewById(R.id.RL_Logout);
		RL_Logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				postLogout();
			}
		});
		
		RelativeLayout RL_Politeness = (RelativeLayout) MainView.findViewById(R.id.RL_Politeness);
		RL_Politeness.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(act, Activity_More_Politeness.class);
				act.startActivity(intent);
			}
		});
	}

	/**
	 * The profile is requested only when the stored key is non-empty. postLogout sets the key to
	 * "", so after logout Reload sends nothing.
	 */
	public void Reload() {
		if (!sp.getKey().equals(""))
			postPersoninfo();
	}

	private void postPersoninfo() {

		jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "personinfo");

			// The request runs on the thread-pool executor, so it does not queue behind other
			// AsyncTasks on the default serial executor.
			new PostJsonApi(act, global.ServerIP + "personsetV1", jsonObject) {

				WeakReference imageViewReference;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The head image is held weakly from pre-execute so the request does not keep
					// the ImageView alive.
					imageViewReference = new WeakReference(imageViewHead);
				}

				// *****===回傳值===*****
				protected void onPostExecute(String result) {
					// The raw reply is logged only in test builds.
					if (global.isTesting)
						Log.d("yabe.personset", result);

					try {
						// The name shown is the text before the first full-width opening
						// parenthesis. For example, "Name（note）" becomes "Name", and a name with
						// no such parenthesis is shown whole.
						jsonObject = new JSONObject(result);

						((TextView) MainView.findViewById(R.id.TV_Name)).setText(jsonObject.getString("people_name").split("（")[0]);
						((TextView) MainView.findViewById(R.id.TV_Update)).setText(act.getString(R.string.GoodJob_More_Update) + jsonObject.getString("modify_date"));
						((TextView) MainView.findViewById(R.id.TV_Number)).setText(act.getString(R.string.GoodJob_More_Number) + jsonObject.getString("people_num"));
						// The status badge is shown only when the politeness field equals this
						// fixed string exactly. Any other value hides it with GONE.
						boolean PoliStatus = "\u5df2\u52a0\u5165\u79ae\u8c8c\u6703\u54e1".equals(jsonObject.getString("politeness")) ? true : false ;
						MainView.findViewById(R.id.TV_PoliteStatus).setVisibility(PoliStatus ? View.VISIBLE : View.GONE);
						
							
						String resume_status = jsonObject.getString("resume_status");
						// If resume_status is empty, the text view keeps whatever text it already
						// had.
						if (resume_status.length() > 0) {
							((TextView) MainView.findViewById(R.id.TV_RecordStatus)).setText(resume_status);
						}
						
						if (imageViewReference != null) {
							// Glide is given the application context rather than the activity, and
							// loads the photo address into the image view.
							Glide.with(act.getApplicationContext()).load(jsonObject.getString("photo")).into((ImageView) imageViewReference.get());
							
						}
					} catch (JSONException e) {
						// A missing key throws here. Views filled before that key keep their new
						// values, and the fields after it are skipped.
						e.printStackTrace();
					}

				};
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void postLogout() {

		// Every callback is empty, so the server's reply or failure has no effect on the logout
		// steps below.
		Post_method PM = new Post_method() {

			@Override
			public void method_OK(String resultString) {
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
		};

		try {
			// 組合要post的Json
			JSONObject jsonObject = new JSONObject();
			// The device token from preferences identifies which registration the server should
			// delete.
			jsonObject.put("devid", new SP_Mem_States(act).getToken());
			jsonObject.put("os", "android");
			jsonObject.put("action", "del");
			jsonObject.put("intype", "cl");

			PostJsonApi p = new PostJsonApi(act, global.ServerIP2 + "Register", jsonObject, PM);
			// The request runs on the default executor. The local cleanup below does not wait for
			// its reply.
			p.execute("");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The stored key is cleared even if the request above threw or failed.
		new SP_Mem_States(act).setKey("");
		new PostServerList(act).execute("");
		// Sets the launcher badge count to 0.
		new set_Badger_Count(act, 0);
		NotificationManager mNotificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		// Closes the activity that hosts this layout.
		act.finish();
	}

}
