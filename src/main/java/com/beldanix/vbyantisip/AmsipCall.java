package com.beldanix.vbyantisip;

import com.beldanix.amsip.AmsipTask;

import java.util.GregorianCalendar;

/**
 * One call tracked by AmsipService. mState: 0 new, 1 ringing, 2 established, 3 ended. The call
 * log finds a call's row by mRemoteUri and start_date, which is stamped when the call is made.
 */
public class AmsipCall {

	public int tid;
	public int cid;
	public int did;
	public int mState;

	public String mRemoteUri;
	public String mDisplayName;
	// the call log column is NOT NULL
	public String description = "";

	public boolean mIncomingCall;
	public boolean mVideoStarted;
	public boolean mOnHold;

	public long start_date;
	public long end_date;
	// elapsedRealtime of the answer, the base of the in-call timer
	public long established_date;

	public AmsipCall() {
		start_date = new GregorianCalendar().getTime().getTime();
	}

	public boolean isIncomingCall() {
		return mIncomingCall;
	}

	public boolean isOnHold() {
		return mOnHold;
	}

	/** A final answer: 200 takes the call, 4xx..6xx refuse it. Negative when it was not sent. */
	public int answer(int code, int video) {
		AmsipTask task = task();
		if (task == null)
			return -1;
		return task.amsessionanswer(tid, did, code, video);
	}

	/** Hangs up; the engine then reports the call closed (21) and released (22). */
	public int stop() {
		AmsipTask task = task();
		if (task == null)
			return -1;
		return task.amsessionstop(cid, did);
	}

	public int hold(String musicFile) {
		AmsipTask task = task();
		if (task == null)
			return -1;
		return task.amsessionhold(did, musicFile);
	}

	public int offhold() {
		AmsipTask task = task();
		if (task == null)
			return -1;
		return task.amsessionoffhold(did);
	}

	/** Sets mVideoStarted when the engine starts the video stream. */
	public int startvideo() {
		AmsipTask task = task();
		if (task == null)
			return -1;
		int i = task.amsessionstartvideo(did);
		if (i == 0)
			mVideoStarted = true;
		return i;
	}

	private static AmsipTask task() {
		AmsipService service = AmsipService.getService();
		return service == null ? null : service.getAmsipTask();
	}
}
