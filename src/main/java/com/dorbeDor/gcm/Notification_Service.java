/*
 * Handles every push string broadcast by SignalR_Service and other senders. The "Message" extra is
 * split into four "^^^" fields, and the talk_message_id is checked against the MemoryNum table so
 * that each id is processed once. The message type and the static Activity_IM.IM_in_where screen
 * name then choose what happens: the chat list row is updated, messages are marked read, an open
 * screen is refreshed, a notification is posted or a SIP call is started. onReceive must set sp
 * and sp2 before getPush, and each database helper opens and closes the shared db field itself.
 */
package com.dorbeDor.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.mitevio.mobile.Activity_Home_new;
import com.mitevio.mobile.Home_main;
import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Activity_GoodWork;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.SIP.SIP_Start;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.SP_Setting_States;
import com.dorbeDor.global.global;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification_Service extends BroadcastReceiver
{
	int from = 0;
	SP_Mem_States sp;
	SP_Setting_States sp2;
	SQLiteDatabase db;
	DB_message helper1, helper2;
	
	@Override
	public void onReceive(Context context, Intent mIntent) 
	{
		// Both preference wrappers are rebuilt on each broadcast, before getPush, because
		// sendNotification reads the login key from sp and the notify, ring and vibration settings
		// from sp2.
		sp = new SP_Mem_States(context);
		sp2 = new SP_Setting_States(context);
		getPush(context,mIntent.getExtras().getString("Message"));
		from = mIntent.getExtras().getInt("from");
	}
	
	private void getPush(Context context,String Message)
	{
		/* showString[0]: message type / unread
		 * showString[1]: chat_id
		 * showString[2]: talk_text
		 * showString[3]: talk_message_id
		 * */
		String[] showString = Message.split("\\^\\^\\^");
		if(global.isTesting) Log.e("appdev.getPush", Message); 
		// A message such as "1^^^42^^^hi^^^900" splits into type 1, chat 42, text hi and id 900.
		// The split takes a regex, so the carets are escaped. With fewer than four fields,
		// showString[3] throws ArrayIndexOutOfBoundsException, and the catch below drops the whole
		// message.
		try
		{
			if(showString[3] != null)
			{
				// SRvsGCM returns true only while the id is not yet in MemoryNum. The id is
				// recorded only after that check; recording it first would make every message look
				// like a duplicate.
				if(SRvsGCM(context,showString) == true)
				{
					checkOneWeek(context,showString[3]);//記錄已處理的訊息id
					// One JSON row is built for every type and passed to
					// DBUtilityIMList.UpdateList. create_timestamp is the device's receive time in
					// milliseconds, not a server time.
					JSONObject update_jb = new JSONObject();
					try 
					{
						update_jb.put("chat_id", showString[1]);
						update_jb.put("unread", showString[0]);
						// Keeps the text after the first colon: "name:hello" gives "hello", and
						// "a:b:c" gives "b:c".
						update_jb.put("talk_text",(showString[2].indexOf(":")==-1)? showString[2]:showString[2].substring(showString[2].indexOf(":")+1));
						update_jb.put("create_timestamp", new Date().getTime());
					
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
					// Types 1, 4 and 5 are chat traffic, and type 4 marks messages read through
					// updateSQL instead of updating the list row. If IM_in_where matches none of
					// the branches, nothing is done beyond the duplicate record.
					if(showString[0].equals("1")||showString[0].equals("4")||showString[0].equals("5"))
					{
						if(Activity_IM.IM_in_where.equals("other")||Activity_IM.IM_in_where.equals("home"))
						{
							if(showString[0].equals("4"))
							{
								updateSQL(context,showString);
							}
							else
							{
								DBUtilityIMList  dbUtilityIMList = new DBUtilityIMList(context);
								dbUtilityIMList.UpdateList(update_jb);
								dbUtilityIMList.close();
								if(sp2.getIM_notify())sendNotification(context, showString[2],showString);
							}
							// Only this branch schedules runNotification, which runs 3000 ms later
							// on the current thread's looper.
							new Handler().postDelayed(new runNotification(context), 3000);
						}
						else if(Activity_IM.IM_in_where.equals("list"))
						{
							if(showString[0].equals("4"))
							{
								updateSQL(context,showString);
							}
							else
							{
								DBUtilityIMList  dbUtilityIMList = new DBUtilityIMList(context);
								dbUtilityIMList.UpdateList(update_jb);
								dbUtilityIMList.close();
								// The list screen reloads only after the database row is written
								// and closed, so it reads the new text.
								Activity_GoodWork.LIM.ReadData();
								if(sp2.getIM_notify())sendNotification(context, showString[2],showString);
							}
						}
						else if(Activity_IM.IM_in_where.equals("inMessage"))
						{
							// Only when the open chat is this chat_id is the conversation
							// refreshed in place. A message for any other chat raises a
							// notification instead.
							if(Activity_IM.chat_id.equals(showString[1]))
							{
								if(showString[0].equals("4"))
								{
									updateSQL(context,showString);
									Activity_IM.setDataChanged();
									Activity_IM.talkAdapter.notifyDataSetChanged();
								}
								else
								{
									Activity_IM.postDialogue_record(true);
								}
							}
							else
							{
								if(sp2.getIM_notify())sendNotification(context, showString[2],showString);
							}
							// For types 1 and 5 the list row is updated whichever chat is open;
							// type 4 skips it.
							if(showString[0].equals("4")){}
							else
							{
								DBUtilityIMList  dbUtilityIMList = new DBUtilityIMList(context);
								dbUtilityIMList.UpdateList(update_jb);
								dbUtilityIMList.close();
							}
						}
					}
					else if(showString[0].equals("2"))
					{
						 // Type 2 goes to SIP_Start. SignalR_Service puts "talk_message_id@message" in
						 // the third field, and the call message reads "recordid@target@...".
						 String[] call = showString[2].split("@");
						 new SIP_Start(context,call[0],call[2],call[1]);	
					}
					else if(showString[0].equals("8"))
					{
						if(Activity_IM.IM_in_where.equals("other")||Activity_IM.IM_in_where.equals("home"))
						{
							DBUtilityIMList dbUtilityIMList = new DBUtilityIMList(context);
							dbUtilityIMList.UpdateList(update_jb);
							dbUtilityIMList.close();
						}
						else if(Activity_IM.IM_in_where.equals("list"))
						{
							DBUtilityIMList dbUtilityIMList = new DBUtilityIMList(context);
							dbUtilityIMList.UpdateList(update_jb);
							dbUtilityIMList.close();
							Activity_GoodWork.LIM.ReadData();
						}
						else if(Activity_IM.IM_in_where.equals("inMessage"))
						{
							if(Activity_IM.chat_id.equals(showString[1]))Activity_IM.postDialogue_record(false);
						}
					}
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			// Outside testing builds a malformed message is dropped without any log.
			if(global.isTesting)
			{
				Log.i("appdev.error", Message);
				Log.e("appdev.error", e.toString());
			}
		}
	}
	/**
	 * Marks as read every unread row of chat req[1] whose TalkMessage_ID is at most req[3]. For
	 * chat 42 and id 900, all earlier unread messages in chat 42 get read_count 1 at once.
	 */
	private void updateSQL(Context context,String[] req)
	{
		helper2 = new DB_message(context);
		db = helper2.getWritableDatabase();
		ContentValues cv = new ContentValues();           
        cv.put("read_count",1);   
        db.update("TalkMessage", cv, "Chatid = ? AND TalkMessage_ID <= ? AND read_count = 0", new String[]{req[1], req[3]});   
        cv.clear();
        db.close();
        
	}
	/**
	 * Duplicate check: true means the id is new. The cursor and db are closed on both paths before
	 * returning.
	 */
	private boolean SRvsGCM(Context context,String[] showString)
	{
		helper1 = new DB_message(context);
        db = helper1.getWritableDatabase();
		
		Cursor cr1= db.query("MemoryNum", 
        		new String[]{"TalkMessage_ID"}, 
        		"TalkMessage_ID = ?", new String[]{showString[3]}, null, null,null,null );

		if(cr1.getCount() == 0)
		{
			cr1.close();
			db.close();
			return true;
		}
		else
		{
			cr1.close();
			db.close();
			return false;
		}
	}
	/**
	 * Records the id with the current time, then prunes rows older than 7*24*60*60*1000 =
	 * 604,800,000 ms. That product fits in an int, so it does not overflow. An id repeated after
	 * the pruning window passes the duplicate check again.
	 */
	public void checkOneWeek(Context context,String showString3)
	{
		helper1 = new DB_message(context);
        db = helper1.getWritableDatabase();
        
        Date nowTime = new Date();//用來判斷時間差
        ContentValues cv = new ContentValues();           
        cv.put("TalkMessage_ID", showString3);   
        cv.put("create_timestamp", nowTime.getTime());
        
        db.insert("MemoryNum", null, cv);
        
        //刪除超過七日的紀錄
        db.delete("MemoryNum", "create_timestamp <= '"+(nowTime.getTime() - (7*24*60*60*1000))+"'", null);
        
        cv.clear();
        db.close();
        
	}
	NotificationManager mNotificationManager;
	/**
	 * Does nothing while the stored key is empty. Only types 1, 5, 3 and 6 build a notification,
	 * and any other type just returns.
	 */
	private void sendNotification(Context context,String msg,String[] push)
	{
		if (!(sp.getKey().equals("")))
		{
			if (push[0].equals("1")||push[0].equals("5"))
			{
				mNotificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				PendingIntent contentIntent;
				Intent i = new Intent(context, Activity_Home_new.class);
				i.putExtra("msg", "im");	
				i.putExtra("push0", push[0]);	
				i.putExtra("push1", push[1]);	
				i.putExtra("push2", push[2]);	
				// For types 1 and 5, the PendingIntent request code and the notification id both
				// come from sp2.getNotificationManager for the chat id. FLAG_ONE_SHOT lets the
				// intent fire once, and FLAG_IMMUTABLE keeps its extras fixed.
				contentIntent = PendingIntent.getActivity(context,sp2.getNotificationManager(push[1]), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
				Notification n  = new NotificationCompat.Builder(context, Fcm_Notification.CHANNEL_ID).setSmallIcon(R.drawable.icon_96)
						.setContentTitle("JobApp找工作").setContentText(msg).setContentIntent(contentIntent).build();
				mNotificationManager.notify(sp2.getNotificationManager(push[1]), n);
				if(sp2.getIM_Ring())
				{
					// The sound is chosen by indexing global.messagedondon_id with the saved ring
					// number. Each player releases itself when playback completes.
					MediaPlayer mPlayer_ringtone = MediaPlayer.create(context,global.messagedondon_id[sp2.getIM_Ring_Num()]);
					mPlayer_ringtone.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							mp.release();
						}
					});
					mPlayer_ringtone.start();
				}
				if(sp2.getIM_Vibration())
				global.shock(context);
			}
			else if (push[0].equals("3"))
			{
				mNotificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				PendingIntent contentIntent;
				Intent i = new Intent(context, Activity_Home_new.class);
				i.putExtra("msg", "im");	
				i.putExtra("push0", "");
				i.putExtra("push1", push[1]);	
				i.putExtra("push2", push[2]);	
				// Types 3 and 6 use request code 0 for every chat, and type 3 sends an empty push0
				// extra to Activity_Home_new.
				contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
				Notification n  = new NotificationCompat.Builder(context, Fcm_Notification.CHANNEL_ID).setSmallIcon(R.drawable.icon_96)
						.setContentTitle("JobApp找工作").setContentText(msg).setContentIntent(contentIntent).build();
				mNotificationManager.notify(sp2.getNotificationManager(push[1]), n);
				if(sp2.getIM_Ring())
				{
					MediaPlayer mPlayer_ringtone = MediaPlayer.create(context,global.messagedondon_id[sp2.getIM_Ring_Num()]);
					mPlayer_ringtone.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							mp.release();
						}
					});
					mPlayer_ringtone.start();
				}
				if(sp2.getIM_Vibration())
				global.shock(context);
				
			}
			else if (push[0].equals("6"))
			{
				mNotificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				PendingIntent contentIntent;
				Intent i = new Intent(context, Activity_Home_new.class);
				i.putExtra("msg", "im");	
				i.putExtra("push0", push[0]);	
				i.putExtra("push1", push[1]);	
				i.putExtra("push2", push[2]);	
				contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
				Notification n  = new NotificationCompat.Builder(context, Fcm_Notification.CHANNEL_ID).setSmallIcon(R.drawable.icon_96)
						.setContentTitle("JobApp找工作").setContentText(msg).setContentIntent(contentIntent).build();
				mNotificationManager.notify(sp2.getNotificationManager(push[1]), n);
				if(sp2.getIM_Ring())
				{
					MediaPlayer mPlayer_ringtone = MediaPlayer.create(context,global.messagedondon_id[sp2.getIM_Ring_Num()]);
					mPlayer_ringtone.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							mp.release();
						}
					});
					mPlayer_ringtone.start();
				}
				if(sp2.getIM_Vibration())
				global.shock(context);
			}
			return;
		}
		else
		{
			return;
		}
	}
	/**
	 * Holds the receiver's context for the delayed run. run checks IM_in_where again because the
	 * user may have left the home screen during the 3-second delay.
	 */
	class runNotification implements Runnable
	{
		Context context;
		public runNotification(Context context)
		{
			this.context = context;
		}
		@Override
		public void run()
		{
			if(Activity_IM.IM_in_where.equals("home")&& Home_main.notification_and_Reply != null)
			{
				Home_main.notification_and_Reply.setLogin(global.CheckLogin(context));
			}
		}
	}

}
