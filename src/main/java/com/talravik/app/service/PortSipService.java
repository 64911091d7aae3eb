package com.talravik.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.sip.SipEvent;
import com.talravik.app.util.Network;
import com.talravik.app.util.SettingConfig;
import com.talravik.app.util.UserInfo;
import com.portsip.PortSipSdk;

import java.io.File;
import java.util.Random;

/**
 * Bound service that sets up the shared PortSip SDK on creation and detaches its event handler and
 * releases the SDK on destroy.
 */
public class PortSipService extends Service {

    /**
     * Kept so onDestroy can unregister the same line object that onCreate registered on the bus.
     */
    private SipEvent sipEvent;


    /**
     * Steps run in a fixed order: handler, log cleanup, call manager, initialize, license, user,
     * AV settings, server registration. Each failing return code is only logged, and the next step
     * still runs.
     */
    @Override
    public void onCreate() {

        // Init Port SIP SDK
        PortSipSdk mPortSipSdk = TalraVikApp.sip();
        sipEvent = new SipEvent(this);
        // The event's current line is registered on the bus before the SDK starts sending events
        // to sipEvent.
        TalraVikApp.bus().register(sipEvent.getCurrentLine());
        mPortSipSdk.setOnPortSIPEvent(sipEvent);

        // Passed to initialize; the same directory is swept below for old files whose names start
        // with PortSIP_Log.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

        try {
            String PortSipLogPath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            File portSipLogDir = new File(PortSipLogPath);
            File[] voipLogFiles = portSipLogDir.listFiles();
            // A null listing or a failed delete is caught and ignored, so cleanup never stops SIP
            // setup.
            for (File f : voipLogFiles) {
                if (f.getName().startsWith("PortSIP_Log")) {
                    f.delete();
                }
            }
        } catch (Exception e) {

        }

        //get local ip address
        Network netWork = new Network(getApplicationContext());
        final String localIP = netWork.getLocalIP(false);


        Random rand = new Random();
        // nextInt(4940) yields 0 to 4939, so the local port falls between 5060 and 9999, for
        // example 5060 + 1200 = 6260.
        final int localSipPort = 5060 + rand.nextInt(4940);

        Resources res = this.getResources();
        final String portsip_licensekey = res.getString(R.string.port_sip_license);

        // create Call Manager
        mPortSipSdk.CreateCallManager(this);

        // init Call Manager
        int res1 ;
        UserInfo userInfo = SettingConfig.getUserInfo(getApplicationContext());


        mPortSipSdk.setRtpPortRange(10000, 20000, 21000, 30000);
        res1 =  mPortSipSdk.initialize(userInfo.getTransType(),
                                        -1,
                                        path,
                                        1,
                                        "TalraVik App " + TalraVikApp.appVersion(),
                                        0,
                                        1);

        if (res1 != 0) {
            Log.e("sip", "init Sdk Failed");
        }
        res1 =  mPortSipSdk.setLicenseKey(portsip_licensekey);
        // Only these two codes log the license message; any other non-zero result passes silently.
        if (res1 == -60087 || res1 == -60086)
        {
            Log.e("sip", "license error or trial license been used");
        }
        // set username,password and so on
        res1 = mPortSipSdk.setUser(userInfo.getUserName(), userInfo.getUserDisplayName(),
                                    userInfo.getAuthName(), userInfo.getUserPassword(), localIP,
                                    localSipPort,
                                    userInfo.getUserdomain(),
                                    userInfo.getSipServer(),
                                    userInfo.getSipPort(),
                                    userInfo.getStunServer(),
                                    userInfo.getStunPort(),
                                    null, 5060);

        if (res1 !=0) {
            Log.e("sip", "setUser resource failed");
        }


        // Audio and video settings are applied after setUser and before registerServer, so they
        // are in place when registration starts.
        SettingConfig.setAVArguments(getApplicationContext(), mPortSipSdk);

        res1 = mPortSipSdk.registerServer(300, 3);

        if(res1 != 0)
        {
            Log.e("sip", "register server failed");
        }

        // Checked last, after the AV settings may have added codecs.
        if(mPortSipSdk.isAudioCodecEmpty())
        {
            Log.e("sip", "Audio Codec Empty,add audio codec at first");
        }
    }

    /**
     * Returned from onBind so a client in the same process can call getService and reach this
     * instance directly.
     */
    public class MyBinder extends Binder {

        public PortSipService getService() {
            return PortSipService.this;
        }

    }

    private MyBinder myBinder=new MyBinder();

    public PortSipService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK handler is cleared so events no longer reach this service's SipEvent, and the
        // registration and call manager that onCreate set up are released.
        TalraVikApp.bus().unregister(sipEvent.getCurrentLine());
        TalraVikApp.sip().setOnPortSIPEvent(null);
        TalraVikApp.sip().unRegisterServer();
        TalraVikApp.sip().DeleteCallManager();
    }
}
