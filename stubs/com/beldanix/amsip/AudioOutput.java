/*
 * Stand-in for the native SIP engine's class AudioOutput, written for this app (the real engine is
 * not available). It only holds the flags AmsipService sets for the engine's playback side;
 * nothing is played here.
 */
package com.beldanix.amsip;

public class AudioOutput {

    public static boolean beready = false;
    public static boolean restart = false;
}
