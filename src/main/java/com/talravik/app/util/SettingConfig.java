package com.talravik.app.util;

import android.content.Context;

import com.talravik.app.preferences.Preferences;
import com.portsip.PortSipSdk;

public class SettingConfig {

    public static UserInfo getUserInfo(Context context){
        UserInfo infor = new UserInfo();
        // COMM_USER is used both as user name and as auth name.
        infor.setUserName(Preferences.COMM_USER.get());
        infor.setUserPwd(Preferences.COMM_SECURITY.get());

        infor.setSipServer("sip.example");
        // 5060 and 3478 are the standard SIP and STUN ports.
        infor.setSipPort(5060);
        infor.setUserDisplayName(Preferences.USER_NAME.get());
        infor.setUserDomain("sip.example");
        infor.setAuthName(Preferences.COMM_USER.get());
        infor.setStunServer("stun.iptel.org");
        infor.setStunPort(3478);

        infor.setTranType(2);

        return infor;
    }


    public static void setAVArguments(Context context, PortSipSdk portSipLib) {

        // Codecs
        portSipLib.clearAudioCodec();
        portSipLib.addAudioCodec(0);
        portSipLib.addAudioCodec(101);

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
