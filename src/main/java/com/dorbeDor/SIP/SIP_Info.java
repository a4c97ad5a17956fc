/*
 * Process-wide static fields shared by the SIP classes: call-party details copied from the status
 * reply, plus isCalling, which SIP_Start uses to allow one attempt at a time.
 */
package com.dorbeDor.SIP;

public class SIP_Info {
    public static String p_id = "";
    public static String company = "";
    public static String contact_name = "";
    public static String job_name = "";
    public static String trans_typename = "";
    public static String from_type = "";
    public static String chat_id = "";
    public static String sub_id = "";
    public static String talk_message_id = "";

    public static boolean isCalling = false;
    public static boolean Video_cut= false;
}
