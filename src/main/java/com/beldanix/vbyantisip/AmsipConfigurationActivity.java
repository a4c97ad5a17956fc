/*
 * Builds the settings screen from two XML preference resources and adds a category of hardware
 * H264 encoder and decoder pickers filled from the lists in AmsipMediaCodecFinder. It keeps each
 * preference's summary line in step with its stored value. onCreate looks up every preference by
 * key and writes the first summaries. onSharedPreferenceChanged redoes the same formatting for the
 * one key that changed, so the two paths must agree on keys, defaults and accepted values. Both
 * paths, and the displayIntegerSummary and displayFloatSummary helpers, read from the shared
 * preferences of mPS_main. The listener is active only between onResume and onPause, and a
 * finishing onPause stops and restarts the layer held by AmsipService.
 */
package com.beldanix.vbyantisip;

import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.beldanix.amsip.AmsipMediaCodecFinder;
import com.beldanix.amsip.AmsipMediaCodecInfo;
import com.mitevio.mobile.R;

// this class displays the UI to let the user configure preferences
public class AmsipConfigurationActivity extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Account and network preferences declared in the XML resources, bound by key in onCreate. They
   * stay null until then, and onSharedPreferenceChanged dereferences them, which works because the
   * listener is only registered later, in onResume.
   */
  EditTextPreference mETP_domain;
  EditTextPreference mETP_username;
  EditTextPreference mETP_password;
  EditTextPreference mETP_ringerduration;
  EditTextPreference mETP_localsipport;
  EditTextPreference mETP_rtpportrange;
  EditTextPreference mETP_identity;
  EditTextPreference mETP_outboundproxy;
  EditTextPreference mETP_stunserver;
  /**
   * Its summary only ever shows UDP, TCP or TLS; any other stored value is shown as UDP.
   */
  ListPreference mETP_transport;

  /**
   * Shows RTP, optional SRTP or SRTP as stored, and any other value as RTP.
   */
  ListPreference mETP_encryption;
  EditTextPreference mETP_interval;

  // webrtc
  ListPreference mLP_audiomodule;
  /**
   * These three are enabled only while key_apm_alternative holds "0" (case-insensitive), and
   * disabled for every other value.
   */
  CheckBoxPreference mCBP_agc;
  CheckBoxPreference mCBP_ns;
  CheckBoxPreference mCBP_hpf;
  CheckBoxPreference mCBP_echocancellation;

  /**
   * The checkbox and the nested screen both show the key_echo_limiter boolean. The screen is
   * enabled only when key_apm_alternative is not "0".
   */
  CheckBoxPreference mCBP_el;
  PreferenceScreen mPS_el;
  /**
   * Gain values are stored as strings and shown only if they parse as a float; otherwise "1.0" is
   * shown.
   */
  EditTextPreference mETP_outputgain_speakeroff;
  EditTextPreference mETP_outputgain_speakeron;

  EditTextPreference mETP_inputgain_speakeroff;
  EditTextPreference mETP_inputgain_speakeron;
  /**
   * Summaries for these show the stored string. Legacy video sizes "0" and "1" are rewritten to
   * "default" in onCreate.
   */
  ListPreference mETP_camerafps;
  ListPreference mETP_videosize;

  /**
   * Threshold, speed and force are float-validated with defaults 0.02, 0.02 and 50.0; sustain is
   * integer-validated with default 300.
   */
  EditTextPreference mETP_threshold;
  EditTextPreference mETP_speed;
  EditTextPreference mETP_force;
  EditTextPreference mETP_sustain;
  
  /**
   * Created in code rather than from XML, then attached to hardwareCategory. Their entries come
   * from the codec lists found at runtime.
   */
  ListPreference mLP_h264d;
  ListPreference mLP_h264e;

  /**
   * Root screen holding both XML resources; every lookup and every stored value read in this class
   * goes through it.
   */
  PreferenceScreen mPS_main;
  /**
   * Nested screen under key_videocodec_advanced; the hardware codec category is appended to it.
   */
  PreferenceScreen mPS_videocodec;
  
  /**
   * Each checkbox enables or disables the matching codec list, both in onCreate and when its key
   * changes.
   */
  CheckBoxPreference mCBP_h264hw_decoder;
  CheckBoxPreference mCBP_h264hw_encoder;
    
  
  static final String mTag = "AmsipConfigurationActivity";

  /**
   * Loads both preference resources and adds the hardware codec lists. It then binds every field
   * and writes each summary from the stored value, falling back to a fixed default when a value is
   * missing or does not parse.
   */
  @SuppressWarnings("deprecation")
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.account_pref);
      // The second resource is merged into the same root screen, so all later findPreference calls
      // can reach keys from either file.
      addPreferencesFromResource(R.xml.advanced_pref);

      mPS_main = getPreferenceScreen();
      // A key absent from both resources makes findPreference return null, and the next method
      // call on that field throws NullPointerException.
      mPS_videocodec =
              (PreferenceScreen) mPS_main.findPreference("key_videocodec_advanced");
      mCBP_h264hw_decoder =
              (CheckBoxPreference) mPS_main
                      .findPreference("key_videocodec_h264_hw_decoder");
      // A missing boolean counts as false, so the summary reads OFF.
      mCBP_h264hw_decoder.setSummary(mPS_main.getSharedPreferences().getBoolean(
              "key_videocodec_h264_hw_decoder", false) == true ? "ON" : "OFF");

      mCBP_h264hw_encoder =
              (CheckBoxPreference) mPS_main
                      .findPreference("key_videocodec_h264_hw_encoder");
      mCBP_h264hw_encoder.setSummary(mPS_main.getSharedPreferences().getBoolean(
    		  "key_videocodec_h264_hw_encoder", false) == true ? "ON" : "OFF");

      // The category exists only in memory and is rebuilt on every onCreate; only the values
      // chosen in its lists are stored.
      PreferenceCategory hardwareCategory = new PreferenceCategory(this);
      hardwareCategory.setTitle("Hardware Codecs");
      mPS_videocodec.addPreference(hardwareCategory);
      
      mLP_h264e = new ListPreference(this);
      mLP_h264e.setTitle("H264 Hardware Encoders");
      mLP_h264e.setDialogTitle("H264 Hardware Encoders");
      
      // A null or empty encoder list takes the else branch, which offers one entry named
      // "default".
      if (AmsipMediaCodecFinder.AvcEncoders != null
              && AmsipMediaCodecFinder.AvcEncoders.size() > 0) {
          // The first encoder found becomes the default value, which only applies when nothing is
          // stored yet under the key.
          AmsipMediaCodecInfo h264e = AmsipMediaCodecFinder.AvcEncoders
                  .get(0);
          // Labels the encoder's color format with a short tag. Any format not matched below keeps
          // "?". One format is matched by its raw numeric value instead of a named constant.
          String cformat = "?";
          if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
              cformat = "YUV";
          else if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
              cformat = "YUVPP";
          else if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
              cformat = "NV12";
          else if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
              cformat = "YUVPPS";
          else if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
              cformat = "TIYUVPSP";
          else if (h264e.mColorFormat == 2130706433)
              cformat = "TIYUVPSPI";
          else if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
              cformat = "QYUVSP";
          // The default is built in exactly the same "name(tag)" form as the entries below, so it
          // matches entry 0. For example, an encoder named X with the semi-planar format gives
          // "X(NV12)".
          mLP_h264e
                  .setDefaultValue(h264e.info.getName() + "(" + cformat + ")");
          // Builds two parallel arrays of equal size. The shown entry and the stored value are the
          // same string, so the stored value can be shown directly as the summary.
          int size = AmsipMediaCodecFinder.AvcEncoders.size();
          CharSequence[] entryNames = new CharSequence[size];
          CharSequence[] entryValues = new CharSequence[size];
          for (int i = 0; i < size; i++) {
              h264e = AmsipMediaCodecFinder.AvcEncoders.get(i);
              cformat = "?";
              // Same color-format mapping as above, repeated per encoder; a change to one mapping
              // must be copied to all four copies in this method.
              if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                  cformat = "YUV";
              else if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
                  cformat = "YUVPP";
              else if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                  cformat = "NV12";
              else if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
                  cformat = "YUVPPS";
              else if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
                  cformat = "TIYUVPSP";
              else if (h264e.mColorFormat == 2130706433)
                  cformat = "TIYUVPSPI";
              else if (h264e.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
                  cformat = "QYUVSP";
              entryNames[i] = h264e.info.getName() + "(" + cformat
                      + ")";
              entryValues[i] = h264e.info.getName() + "(" + cformat
                      + ")";
          }
          mLP_h264e.setEntries(entryNames);
          mLP_h264e.setEntryValues(entryValues);
      } else {
          // Fallback for no detected encoders. No default value is set here, so a missing stored
          // value is later shown as "default" by the summary code.
          int size = 1;
          CharSequence[] entryNames = new CharSequence[size];
          CharSequence[] entryValues = new CharSequence[size];
          entryNames[0] = "default";
          entryValues[0] = "default";
          mLP_h264e.setEntries(entryNames);
          mLP_h264e.setEntryValues(entryValues);
      }
      // The key under which the chosen "name(tag)" string is stored and which
      // onSharedPreferenceChanged matches.
      mLP_h264e.setKey("key_h264_hardware_encoder_name");
      hardwareCategory.addPreference(mLP_h264e);

      // Decoder list built the same way as the encoder list, from AvcDecoders.
      mLP_h264d = new ListPreference(this);
      mLP_h264d.setTitle("H264 Hardware Decoders");
      mLP_h264d.setDialogTitle("H264 Hardware Decoders");
      if (AmsipMediaCodecFinder.AvcDecoders != null
              && AmsipMediaCodecFinder.AvcDecoders.size() > 0) {
          // The first decoder found supplies the default value, formatted with the same
          // color-format tags as the encoders.
          AmsipMediaCodecInfo h264d = AmsipMediaCodecFinder.AvcDecoders
                  .get(0);
          String cformat = "?";
          if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
              cformat = "YUV";
          else if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
              cformat = "YUVPP";
          else if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
              cformat = "NV12";
          else if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
              cformat = "YUVPPS";
          else if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
              cformat = "TIYUVPSP";
          else if (h264d.mColorFormat == 2130706433)
              cformat = "TIYUVPSPI";
          else if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
              cformat = "QYUVSP";
          mLP_h264d
                  .setDefaultValue(h264d.info.getName() + "(" + cformat + ")");

          // One entry per decoder, with identical display and stored strings.
          int size = AmsipMediaCodecFinder.AvcDecoders.size();
          CharSequence[] entryNames = new CharSequence[size];
          CharSequence[] entryValues = new CharSequence[size];
          for (int i = 0; i < size; i++) {
              h264d = AmsipMediaCodecFinder.AvcDecoders.get(i);
              cformat = "?";
              if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                  cformat = "YUV";
              else if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
                  cformat = "YUVPP";
              else if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                  cformat = "NV12";
              else if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
                  cformat = "YUVPPS";
              else if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
                  cformat = "TIYUVPSP";
              else if (h264d.mColorFormat == 2130706433)
                  cformat = "TIYUVPSPI";
              else if (h264d.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
                  cformat = "QYUVSP";
              entryNames[i] = h264d.info.getName() + "(" + cformat
                      + ")";
              entryValues[i] = h264d.info.getName() + "(" + cformat
                      + ")";
          }
          mLP_h264d.setEntries(entryNames);
          mLP_h264d.setEntryValues(entryValues);
      } else {
          // With no detected decoders, the single entry is "default".
          int size = 1;
          CharSequence[] entryNames = new CharSequence[size];
          CharSequence[] entryValues = new CharSequence[size];
          entryNames[0] = "default";
          entryValues[0] = "default";
          mLP_h264d.setEntries(entryNames);
          mLP_h264d.setEntryValues(entryValues);
      }
      mLP_h264d.setKey("key_h264_hardware_decoder_name");
      // Each list starts enabled only if its matching hardware checkbox is stored as true; the
      // listener toggles it later.
      mLP_h264e.setEnabled(mPS_main.getSharedPreferences().getBoolean(
              "key_videocodec_h264_hw_encoder", false));
      mLP_h264d.setEnabled(mPS_main.getSharedPreferences().getBoolean(
              "key_videocodec_h264_hw_decoder", false));

      hardwareCategory.addPreference(mLP_h264d);

      // Binds the remaining XML preferences by key. Each cast requires the element declared under
      // that key to be of the cast type.
      mETP_domain = (EditTextPreference) mPS_main
              .findPreference("key_domain");
      mETP_username = (EditTextPreference) mPS_main
              .findPreference("key_username");
      mETP_password = (EditTextPreference) mPS_main
              .findPreference("key_password");
      mETP_ringerduration = (EditTextPreference) mPS_main
              .findPreference("key_ringer_duration");
      mETP_localsipport = (EditTextPreference) mPS_main
              .findPreference("key_local_sip_port");
      mETP_rtpportrange = (EditTextPreference) mPS_main
              .findPreference("key_rtp_port_range");
      mETP_identity = (EditTextPreference) mPS_main
              .findPreference("key_identity");
      mETP_outboundproxy = (EditTextPreference) mPS_main
              .findPreference("key_outboundproxy");
      mETP_stunserver = (EditTextPreference) mPS_main
              .findPreference("key_stunserver");

      mETP_transport = (ListPreference) mPS_main
              .findPreference("key_protocol");
      mETP_interval = (EditTextPreference) mPS_main
              .findPreference("key_interval");
      mLP_audiomodule = (ListPreference) mPS_main
              .findPreference("key_apm_alternative");
      mCBP_agc = (CheckBoxPreference) mPS_main.findPreference("key_agc");
      mCBP_ns = (CheckBoxPreference) mPS_main
              .findPreference("key_noisesuppression");
      mCBP_hpf = (CheckBoxPreference) mPS_main
              .findPreference("key_highpassfilter");
      mCBP_echocancellation = (CheckBoxPreference) mPS_main
              .findPreference("key_echocancellation");

      mCBP_el = (CheckBoxPreference) mPS_main
              .findPreference("key_echo_limiter");
      mPS_el = (PreferenceScreen) mPS_main
              .findPreference("key_ps_echo_limiter");
      mETP_outputgain_speakeroff = (EditTextPreference) mPS_main
              .findPreference("key_outputgain_speakeroff");
      mETP_inputgain_speakeroff = (EditTextPreference) mPS_main
              .findPreference("key_inputgain_speakeroff");
      mETP_outputgain_speakeron = (EditTextPreference) mPS_main
              .findPreference("key_outputgain_speakeron");
      mETP_inputgain_speakeron = (EditTextPreference) mPS_main
              .findPreference("key_inputgain_speakeron");
      mETP_camerafps = (ListPreference) mPS_main
              .findPreference("key_video_fps");
      mETP_videosize = (ListPreference) mPS_main
              .findPreference("key_video_size");
      mETP_encryption = (ListPreference) mPS_main
              .findPreference("key_encryption");

      mETP_threshold = (EditTextPreference) mPS_main
              .findPreference("key_threshold");
      mETP_speed = (EditTextPreference) mPS_main.findPreference("key_speed");
      mETP_force = (EditTextPreference) mPS_main.findPreference("key_force");
      mETP_sustain = (EditTextPreference) mPS_main
              .findPreference("key_sustain");

      // Text values show "--" when nothing is stored.
      mETP_domain.setSummary(mPS_main.getSharedPreferences().getString(
              "key_domain", "--"));
      mETP_username.setSummary(mPS_main.getSharedPreferences()
              .getString("key_username", "--"));
      // The password is never shown; its summary is one asterisk per character. For example, a
      // 5-character password shows "*****" and an empty one shows nothing.
      if (mPS_main.getSharedPreferences()
              .getString("key_password", "") == null) {
          mETP_password.setSummary("");
      } else {
          String encoded = "";
          int len = mPS_main.getSharedPreferences()
                  .getString("key_password", "").length();
          for (int i = 0; i < len; i++) {
              encoded = encoded.concat("*");
          }
          mETP_password.setSummary(encoded);
      }
      // Shows the stored number only if it parses as an integer, otherwise the given default: 40
      // for the ringer and 0 for the local SIP port.
      displayIntegerSummary("key_ringer_duration", mETP_ringerduration, "40");
      displayIntegerSummary("key_local_sip_port", mETP_localsipport, "0");
      // Only the first port is stored; the summary shows a range of 80 above it. For example,
      // "40100" gives "[40100:40180]", and a non-integer such as "abc" shows the same fixed range.
      String val2 = mPS_main.getSharedPreferences().getString(
              "key_rtp_port_range", "40100");
      if (val2 == null) {
          mETP_rtpportrange.setSummary("[40100:40180]");
      } else if (val2 != null) {
          Integer range;
          try {
              range = Integer.valueOf(val2);
              mETP_rtpportrange.setSummary("[" + range + ":"
                      + (range.intValue() + 80) + "]");
          } catch (Exception e) {
              mETP_rtpportrange.setSummary("[40100:40180]");
          }
      }

      mETP_identity.setSummary(mPS_main.getSharedPreferences().getString(
              "key_identity", "--"));

      mETP_outboundproxy.setSummary(mPS_main.getSharedPreferences()
              .getString("key_outboundproxy", "--"));

      mETP_stunserver.setSummary(mPS_main.getSharedPreferences().getString(
              "key_stunserver", "--"));

      // The comparison ignores case, but the summary keeps the stored spelling, so "tcp" is shown
      // as "tcp".
      String val3 = mPS_main.getSharedPreferences().getString("key_protocol",
              "UDP");
      if (val3 == null) {
          mETP_transport.setSummary("UDP");
      } else {
          if (val3.compareToIgnoreCase("UDP") != 0
                  && val3.compareToIgnoreCase("TCP") != 0
                  && val3.compareToIgnoreCase("TLS") != 0) {
              mETP_transport.setSummary("UDP");
          } else {
              mETP_transport.setSummary(val3);
          }
      }

      displayIntegerSummary("key_interval", mETP_interval, "600");

      // "0" selects the first audio module and enables its three checkboxes while disabling the
      // echo limiter screen. Any other value inverts all four enabled states.
      String val4 = mPS_main.getSharedPreferences().getString(
              "key_apm_alternative", "0");
      if (val4 != null && val4.compareToIgnoreCase("0") == 0) {
          mLP_audiomodule.setSummary("webrtc audio processing");
          mCBP_agc.setEnabled(true);
          mCBP_ns.setEnabled(true);
          mCBP_hpf.setEnabled(true);
          mPS_el.setEnabled(false);
      } else {
          // unknown value or value 1:
          mLP_audiomodule.setSummary("speex audio processing");
          mCBP_agc.setEnabled(false);
          mCBP_ns.setEnabled(false);
          mCBP_hpf.setEnabled(false);
          mPS_el.setEnabled(true);
      }

      // Each audio option shows ON or OFF from its stored boolean; a missing value counts as OFF.
      mCBP_agc.setSummary(mPS_main.getSharedPreferences().getBoolean(
              "key_agc", false) == true ? "ON" : "OFF");

      mCBP_ns.setSummary(mPS_main.getSharedPreferences().getBoolean(
              "key_noisesuppression", false) == true ? "ON" : "OFF");

      mCBP_hpf.setSummary(mPS_main.getSharedPreferences().getBoolean(
              "key_highpassfilter", false) == true ? "ON" : "OFF");

      mCBP_echocancellation.setSummary(mPS_main.getSharedPreferences()
              .getBoolean("key_echocancellation", false) == true ? "ON"
              : "OFF");

      mCBP_el.setSummary(mPS_main.getSharedPreferences().getBoolean(
              "key_echo_limiter", false) == true ? "ON" : "OFF");

      // The nested screen mirrors the same key_echo_limiter value as its checkbox.
      mPS_el.setSummary(mPS_main.getSharedPreferences().getBoolean(
              "key_echo_limiter", false) == true ? "ON" : "OFF");

      // The four gain fields share the float check and the default "1.0".
      displayFloatSummary("key_outputgain_speakeroff",
              mETP_outputgain_speakeroff, "1.0");

      displayFloatSummary("key_inputgain_speakeroff",
              mETP_inputgain_speakeroff, "1.0");

      displayFloatSummary("key_outputgain_speakeron",
              mETP_outputgain_speakeron, "1.0");
      displayFloatSummary("key_inputgain_speakeron", mETP_inputgain_speakeron,
              "1.0");

      // The fps summary is the stored list value, or "default" when none is stored.
      String camera_fps = mPS_main.getSharedPreferences().getString(
              "key_video_fps", "default");
      if (camera_fps == null) {
          mETP_camerafps.setSummary("15");
      } else {
          mETP_camerafps.setSummary(camera_fps);
      }

      // Stored values "0" and "1" are treated as an old format and replaced by "default".
      // ListPreference.setValue persists the new value, and the change listener is not yet
      // registered at this point, so no callback runs.
      String val8 = mPS_main.getSharedPreferences().getString(
              "key_video_size", "default");
      if (val8 == null) {
          mETP_videosize.setSummary("default");
      } else {
          if (val8.compareToIgnoreCase("0") == 0) {
              Log.w("AmsipService", "old config found");
              mETP_videosize.setSummary("default");
              mETP_videosize.setValue("default");
          } else if (val8.compareToIgnoreCase("1") == 0) {
              Log.w("AmsipService", "old config found");
              mETP_videosize.setSummary("default");
              mETP_videosize.setValue("default");
          } else {
              mETP_videosize.setSummary(val8);
          }
      }

      // The default is RTP when no encryption value is stored.
      String val9 = mPS_main.getSharedPreferences().getString("key_encryption",
              "RTP");
      if (val9 == null) {
          mETP_encryption.setSummary("RTP");
      } else {
          // Only RTP, optional SRTP and SRTP, in any case, are shown as stored. Any other stored
          // value is shown as "RTP" here.
          if (val9.compareToIgnoreCase("RTP") != 0
                  && val9.compareToIgnoreCase("optional SRTP") != 0
                  && val9.compareToIgnoreCase("SRTP") != 0) {
              mETP_encryption.setSummary("RTP");
          } else {
              mETP_encryption.setSummary(val9);
          }
      }

      // Defaults for the echo limiter tuning values; threshold, speed and force must parse as
      // floats.
      displayFloatSummary("key_threshold", mETP_threshold, "0.02");
      displayFloatSummary("key_speed", mETP_speed, "0.02");
      displayFloatSummary("key_force", mETP_force, "50.0");

      // Sustain must parse as an integer, with 300 as the fallback.
      displayIntegerSummary("key_sustain", mETP_sustain, "300");

      // Shows the stored "name(tag)" string of the chosen encoder, or "default" when none is
      // stored.
      String h264e_setting =
              mPS_main.getSharedPreferences().getString(
                      "key_h264_hardware_encoder_name", "default");
      if (h264e_setting == null) {
          mLP_h264e.setSummary("default");
      } else {
          mLP_h264e.setSummary(h264e_setting);
      }

      // Same for the chosen decoder.
      String h264d_setting =
              mPS_main.getSharedPreferences().getString(
                      "key_h264_hardware_decoder_name", "default");
      if (h264d_setting == null) {
          mLP_h264d.setSummary("default");
      } else {
          mLP_h264d.setSummary(h264d_setting);
      }
  }

  /**
   * Reads the string stored under id and shows it unchanged if Float.valueOf accepts it, otherwise
   * shows default_val. For example, "0.5" shows "0.5" and "x" shows the default. Nothing is
   * written back, so an invalid value stays stored.
   */
  private void displayFloatSummary(String id,
          EditTextPreference editTextPreference, String default_val) {
      String stored_summary = mPS_main.getSharedPreferences().getString(id,
              default_val);

      if (stored_summary == null) {
          editTextPreference.setSummary(default_val);
          return;
      }
      if (stored_summary != null) {
          try {
              // The parsed value is discarded; the call serves only as a validity test that throws
              // on bad input.
              Float.valueOf(stored_summary);
              editTextPreference.setSummary(stored_summary);
          } catch (Exception e) {
              editTextPreference.setSummary(default_val);
          }
      }
  }

  /**
   * Same as displayFloatSummary but validates with Integer.valueOf. For example, "600" is shown,
   * while "6.5" or a value beyond the int range falls back to default_val.
   */
  private void displayIntegerSummary(String id,
          EditTextPreference editTextPreference, String default_val) {
      String stored_summary = mPS_main.getSharedPreferences().getString(id,
              default_val);

      if (stored_summary == null) {
          editTextPreference.setSummary(default_val);
          return;
      }
      if (stored_summary != null) {
          try {
              Integer.valueOf(stored_summary);
              editTextPreference.setSummary(stored_summary);
          } catch (Exception e) {
              editTextPreference.setSummary(default_val);
          }
      }
  }

  /**
   * Registering here, and not in onCreate, keeps summary updates limited to when the screen is
   * visible.
   */
  public void onResume() {
      super.onResume();
      // Listen for preference changes
      mPS_main.getSharedPreferences().registerOnSharedPreferenceChangeListener(
              this);
  }

  /**
   * Unregisters the listener registered in onResume. When the activity is finishing, it also
   * restarts the layer so it reads the current settings.
   */
  public void onPause() {
      super.onPause();
      // Stop listening for preference changes
      mPS_main.getSharedPreferences()
              .unregisterOnSharedPreferenceChangeListener(this);

      // restart amsip only when leaving the configuration
      final boolean finishing = isFinishing();
      // isFinishing is false when the activity is only paused behind another screen, so the
      // restart happens only on leaving.
      if (finishing) {
          IAmsipService is;
          is = AmsipService.getService();
          // With no service instance, nothing is restarted.
          if (is != null) {
              // Stop runs before start. The start call reuses the id, pw and callback held by the
              // service, and a negative result is only logged.
              is.StopAmsipLayer();
              if (is.StartAmsipLayer(AmsipService.getService().id,
                      AmsipService.getService().pw,
                      AmsipService.getService().callback) < 0)
                  Log.e("AmsipService", "Unable to restart AmsipService");
          }
      }
  }

  /**
   * Updates the summary, and where needed the enabled state, for the single key that changed. Each
   * branch must use the same defaults and checks as onCreate, and keys with no branch are ignored.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
          String key) {

      // Keys are compared exactly, so they must match the keys used in the XML resources and in
      // setKey.
      if (key.equals("key_domain")) {
          mETP_domain.setSummary(sharedPreferences.getString(key, "--"));
      } else if (key.equals("key_username")) {
          mETP_username.setSummary(sharedPreferences
                  .getString(key, "--"));
      } else if (key.equals("key_password")) {
          // Re-masks the password with one asterisk per character, as in onCreate.
          if (sharedPreferences.getString("key_password", "") == null) {
              mETP_password.setSummary("");
          } else {
              String encoded = "";
              int len = sharedPreferences.getString("key_password", "")
                      .length();
              for (int i = 0; i < len; i++) {
                  encoded = encoded.concat("*");
              }
              mETP_password.setSummary(encoded);
          }
      } else if (key.equals("key_ringer_duration")) {
          displayIntegerSummary(key, mETP_ringerduration, "40");
      } else if (key.equals("key_local_sip_port")) {
          displayIntegerSummary(key, mETP_localsipport, "0");
      } else if (key.equals("key_rtp_port_range")) {
          // Same range display as onCreate: the stored start and start plus 80, or the fixed range
          // when the value does not parse.
          String val = mPS_main.getSharedPreferences().getString(
                  "key_rtp_port_range", "40100");
          if (val == null) {
              mETP_rtpportrange.setSummary("[40100:40180]");
          } else if (val != null) {
              Integer range;
              try {
                  range = Integer.valueOf(val);
                  mETP_rtpportrange.setSummary("[" + range + ":"
                          + (range.intValue() + 80) + "]");
              } catch (Exception e) {
                  mETP_rtpportrange.setSummary("[40100:40180]");
              }
          }
      } else if (key.equals("key_identity")) {
          mETP_identity.setSummary(sharedPreferences.getString(key,
                  "--"));
      } else if (key.equals("key_outboundproxy")) {
          mETP_outboundproxy.setSummary(sharedPreferences.getString(key,
                  "--"));
      } else if (key.equals("key_stunserver")) {
          mETP_stunserver.setSummary(sharedPreferences
                  .getString(key, "--"));
      } else if (key.equals("key_protocol")) {
          // Summary shows the stored transport if it is UDP, TCP or TLS in any case, and UDP
          // otherwise.
          String val = sharedPreferences.getString(key, "UDP");
          if (val == null) {
              mETP_transport.setSummary("UDP");
          } else {
              if (val.compareToIgnoreCase("UDP") != 0
                      && val.compareToIgnoreCase("TCP") != 0
                      && val.compareToIgnoreCase("TLS") != 0) {
                  mETP_transport.setSummary("UDP");
              } else {
                  mETP_transport.setSummary(val);
              }
          }
      } else if (key.equals("key_interval")) {
          displayIntegerSummary(key, mETP_interval, "600");
      } else if (key.equals("key_apm_alternative")) {
          // Re-applies the enabled states for the chosen audio module, using the same rule as
          // onCreate.
          String val4 = mPS_main.getSharedPreferences().getString(
                  "key_apm_alternative", "0");
          if (val4 != null && val4.compareToIgnoreCase("0") == 0) {
              mLP_audiomodule.setSummary("webrtc audio processing");
              mCBP_agc.setEnabled(true);
              mCBP_ns.setEnabled(true);
              mCBP_hpf.setEnabled(true);
              mPS_el.setEnabled(false);
          } else {
              // unknown value or value 1:
              mLP_audiomodule.setSummary("speex audio processing");
              mCBP_agc.setEnabled(false);
              mCBP_ns.setEnabled(false);
              mCBP_hpf.setEnabled(false);
              mPS_el.setEnabled(true);
          }
      } else if (key.equals("key_agc")) {
          // Each boolean option's summary flips between ON and OFF as it changes.
          mCBP_agc.setSummary(sharedPreferences.getBoolean(key, false) == true ? "ON"
                  : "OFF");
      } else if (key.equals("key_noisesuppression")) {
          mCBP_ns.setSummary(sharedPreferences.getBoolean(key, false) == true ? "ON"
                  : "OFF");
      } else if (key.equals("key_highpassfilter")) {
          mCBP_hpf.setSummary(sharedPreferences.getBoolean(key, false) == true ? "ON"
                  : "OFF");
      } else if (key.equals("key_echocancellation")) {
          mCBP_echocancellation.setSummary(sharedPreferences.getBoolean(
                  key, false) == true ? "ON" : "OFF");
      } else if (key.equals("key_echo_limiter")) {
          // speex:
          boolean val = sharedPreferences.getBoolean(key, false);
          // Updates both the checkbox and the nested screen summary from the same key, then calls
          // onContentChanged so the activity rebinds its displayed content.
          mCBP_el.setSummary(val == true ? "ON" : "OFF");
          boolean val2 = mPS_main.getSharedPreferences().getBoolean(
                  "key_echo_limiter", false);
          mPS_el.setSummary(val2 == true ? "ON" : "OFF");
          onContentChanged();
      } else if (key.equals("key_outputgain_speakeroff")) {
          // The gain fields use the same float check and "1.0" default as onCreate.
          displayFloatSummary("key_outputgain_speakeroff",
                  mETP_outputgain_speakeroff, "1.0");
      } else if (key.equals("key_inputgain_speakeroff")) {
          displayFloatSummary("key_inputgain_speakeroff",
                  mETP_inputgain_speakeroff, "1.0");
      } else if (key.equals("key_outputgain_speakeron")) {
          displayFloatSummary("key_outputgain_speakeron",
                  mETP_outputgain_speakeron, "1.0");
      } else if (key.equals("key_inputgain_speakeron")) {
          displayFloatSummary("key_inputgain_speakeron",
                  mETP_inputgain_speakeron, "1.0");
      } else if (key.equals("key_video_fps")) {
          // An fps value shows as stored, or "default" when none is stored.
          String val7 = sharedPreferences.getString(key, "default");
          if (val7 == null) {
              mETP_camerafps.setSummary("default");
          } else {
              mETP_camerafps.setSummary(val7);
          }
      } else if (key.equals("key_video_size")) {
          // Shows the stored size as it is; the rewrite of "0" and "1" happens only in onCreate.
          String val8 = sharedPreferences.getString(key, "default");
          if (val8 == null) {
              mETP_videosize.setSummary("default");
          } else {
              mETP_videosize.setSummary(val8);
          }
      } else if (key.equals("key_encryption")) {
          // Encryption summary uses the same accepted values as onCreate; anything else is shown
          // as RTP.
          String val = sharedPreferences.getString(key, "RTP");
          if (val == null) {
              mETP_encryption.setSummary("RTP");
          } else {
              if (val.compareToIgnoreCase("RTP") != 0
                      && val.compareToIgnoreCase("optional SRTP") != 0
                      && val.compareToIgnoreCase("SRTP") != 0) {
                  mETP_encryption.setSummary("RTP");
              } else {
                  mETP_encryption.setSummary(val);
              }
          }
      } else if (key.equals("key_threshold")) {
          // 0.02
          displayFloatSummary("key_threshold", mETP_threshold, "0.02");
      } else if (key.equals("key_speed")) {
          // 0.02
          displayFloatSummary("key_speed", mETP_speed, "0.02");
      } else if (key.equals("key_force")) {
          // 50.0
          displayFloatSummary("key_force", mETP_force, "50.0");
      } else if (key.equals("key_sustain")) {
          // 300
          displayIntegerSummary("key_sustain", mETP_sustain, "300");
      } else if (key.equals("key_videocodec_h264_hw_decoder")) {
          // Toggling the hardware decoder checkbox updates its ON/OFF summary and enables or
          // disables the decoder list to match.
          mCBP_h264hw_decoder
                  .setSummary(sharedPreferences.getBoolean(key, false) == true ? "ON"
                          : "OFF");
          this.mLP_h264d.setEnabled(sharedPreferences.getBoolean(key, false));
      } else if (key.equals("key_videocodec_h264_hw_encoder")) {
          mCBP_h264hw_encoder
                  .setSummary(sharedPreferences.getBoolean(key, false) == true ? "ON"
                          : "OFF");
          // Same for the encoder checkbox and the encoder list.
          this.mLP_h264e.setEnabled(sharedPreferences.getBoolean(key, false));
      } else if (key.equals("key_h264_hardware_encoder_name")) {
          // The stored "name(tag)" choice becomes the summary, with "default" when none is stored.
          String val9 =
                  sharedPreferences.getString("key_h264_hardware_encoder_name",
                          "default");
          if (val9 == null) {
              mLP_h264e.setSummary("default");
          } else {
              mLP_h264e.setSummary(val9);
          }
      } else if (key.equals("key_h264_hardware_decoder_name")) {
          // Same for the chosen decoder name.
          String val9 =
                  sharedPreferences.getString("key_h264_hardware_decoder_name",
                          "default");
          if (val9 == null) {
              mLP_h264d.setSummary("default");
          } else {
              mLP_h264d.setSummary(val9);
          }
      }
  }

}
