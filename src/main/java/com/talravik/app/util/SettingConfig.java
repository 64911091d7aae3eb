/*
 * Supplies SIP account settings and audio setup for the PortSip SDK. getUserInfo combines the
 * stored login, password and display name with a fixed server, domain, port, STUN host and
 * transport type. setAVArguments resets the codec lists and sets the audio processing flags.
 */
package com.talravik.app.util;

import android.content.Context;

import com.talravik.app.preferences.Preferences;
import com.portsip.PortSipSdk;

public class SettingConfig {

    public static UserInfo getUserInfo(Context context){
        UserInfo userInfo = new UserInfo();
        userInfo.setUserName(Preferences.COMM_USER.get());
        userInfo.setUserPwd(Preferences.COMM_SECURITY.get());

        userInfo.setSipServer("sip.example");
        userInfo.setSipPort(5060);
        userInfo.setUserDisplayName(Preferences.USER_NAME.get());
        userInfo.setUserDomain("sip.example");
        // The authentication name reuses the stored login name.
        userInfo.setAuthName(Preferences.COMM_USER.get());
        userInfo.setStunServer("stun.iptel.org");
        userInfo.setStunPort(3478);

        userInfo.setTranType(2);

        return userInfo;
    }


    public static void setAVArguments(Context context, PortSipSdk portSipLib) {

        // Codecs
        portSipLib.clearAudioCodec();
        portSipLib.addAudioCodec(0);
        portSipLib.addAudioCodec(101);

        // The video list is cleared and nothing is added, so only the audio codecs above are
        // configured here.
        portSipLib.clearVideoCodec();

        // Audio Aarguement
        // AEC
        portSipLib.enableAEC(1);
        // VAD
        portSipLib.enableVAD(true);
        // CNG
        portSipLib.enableCNG(true);
        // AGC
        portSipLib.enableAGC(1);
        // ANS
        portSipLib.enableANS(0);
        // Is enable 100rel
        portSipLib.enableReliableProvisional(false);
        // Set speaker
        portSipLib.setLoudspeakerStatus(false);
    }
}
