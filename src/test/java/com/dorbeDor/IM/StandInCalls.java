package com.dorbeDor.IM;
class StandInCalls { static java.util.List<String> calls; static android.app.Activity a;
 static String screen() { return a == null ? "" : ChatRoomTest.screen(a) + org.robolectric.shadows.ShadowLog.getLogs().toString().substring(0, 0); } }
