/*
 * Stand-in for the native SIP engine's class AmsipAccount, written for this app (the real engine
 * is not available). It holds the SIP account settings AmsipService fills in from preferences.
 * When no identity is set, the identity is built as "sip:<userid>@<domain>".
 */
package com.beldanix.amsip;

public class AmsipAccount {

    private String mDomain;
    private String mUserid;
    private String mPasswd;
    private String mIdentity;
    private String mOutboundProxy;
    private String mTransport = "udp";
    private int mRegisterInterval = 600;
    private boolean mEchoCancellation;

    public AmsipAccount() {
    }

    /** An account needs a domain and either an identity or a user id. */
    public boolean isDefined() {
        return !isEmpty(mDomain) && (!isEmpty(mIdentity) || !isEmpty(mUserid));
    }

    public String getIdentity() {
        if (isEmpty(mIdentity) && !isEmpty(mUserid) && !isEmpty(mDomain)) {
            return "sip:" + mUserid + "@" + mDomain;
        }
        return mIdentity;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public String getDomain() { return mDomain; }
    public void setDomain(String domain) { mDomain = domain; }

    public String getUserid() { return mUserid; }
    public void setUserid(String userid) { mUserid = userid; }

    public String getPasswd() { return mPasswd; }
    public void setPasswd(String passwd) { mPasswd = passwd; }

    public void setIdentity(String identity) { mIdentity = identity; }

    public String getOutboundProxy() { return mOutboundProxy; }
    public void setOutboundProxy(String outboundProxy) { mOutboundProxy = outboundProxy; }

    public String getTransport() { return mTransport; }
    public void setTransport(String transport) { mTransport = transport; }

    public int getRegisterInterval() { return mRegisterInterval; }
    public void setRegisterInterval(int registerInterval) { mRegisterInterval = registerInterval; }

    public boolean isEchoCancellation() { return mEchoCancellation; }
    public void setEchoCancellation(boolean echoCancellation) { mEchoCancellation = echoCancellation; }
}
