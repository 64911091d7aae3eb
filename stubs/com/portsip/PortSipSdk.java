/*
 * Stand-in for the PortSIP VoIP SDK, not the SDK. There is no SIP stack and no audio engine here;
 * it keeps the state of its sessions and reports their life to the registered OnPortSIPEvent.
 *
 * Behaviour:
 * - It holds no licence: setLicenseKey refuses every key (LICENSE_REFUSED, the value the app's
 *   PortSipService checks for), so registerServer fails (NOT_LICENSED) and call(...) places no
 *   call: it returns a negative session id and, FAILURE_DELAY_MS later on the main thread (as an
 *   engine reports from its own event loop), reports onInviteFailure for it. Until then the
 *   session exists, so hangUp on it reports onInviteClosed instead.
 * - No incoming call can reach it: an unlicensed engine registered nowhere, so none is offered
 *   and answerCall refuses every session (NO_SUCH_SESSION). hangUp on a session reports
 *   onInviteClosed and ends it; sendDtmf on a session records the tone.
 * - muteMicrophone and setLoudspeakerStatus set the engine's switches; audio processing switches
 *   are accepted and have nothing to act on.
 *
 * Hooks for tests: isMicrophoneMuted(), isLoudspeakerOn() and getSentDtmfCodes() show what the
 * app asked of the engine.
 */
package com.portsip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PortSipSdk {

    public static final int LICENSE_REFUSED = -60087;
    public static final int NOT_LICENSED = -1;
    public static final int NO_SUCH_SESSION = -2;

    public static final long FAILURE_DELAY_MS = 2000;
    public static final int FAILURE_CODE = 503;
    public static final String FAILURE_REASON = "Service Unavailable: the SIP engine is not licensed";

    private OnPortSIPEvent handler;
    private Handler mainHandler;
    private long nextSessionId = 1;
    /** Live sessions (outgoing calls not yet failed or hung up). */
    private final Set<Long> sessions = new HashSet<>();
    private final List<Integer> audioCodecs = new ArrayList<>();
    private final List<Integer> sentDtmfCodes = new ArrayList<>();
    private boolean microphoneMuted;
    private boolean loudspeakerOn;

    public synchronized void setOnPortSIPEvent(OnPortSIPEvent handler) {
        this.handler = handler;
    }

    private synchronized OnPortSIPEvent handler() {
        return handler;
    }

    public void CreateCallManager(Context context) {
    }

    public void DeleteCallManager() {
    }

    public int setRtpPortRange(int audioMin, int audioMax, int videoMin, int videoMax) {
        return 0;
    }

    public int initialize(int transport, int logLevel, String logPath, int maxLines, String agent,
                          int audioDeviceLayer, int videoDeviceLayer) {
        return 0;
    }

    public int setLicenseKey(String key) {
        return LICENSE_REFUSED;
    }

    public int setUser(String userName, String displayName, String authName, String password,
                       String localIp, int localSipPort, String userDomain, String sipServer,
                       int sipServerPort, String stunServer, int stunServerPort,
                       String outboundServer, int outboundServerPort) {
        return 0;
    }

    public int registerServer(int expires, int retryTimes) {
        return NOT_LICENSED;
    }

    /** Nothing was registered, so there is nothing to undo. */
    public int unRegisterServer() {
        return 0;
    }

    public synchronized void clearAudioCodec() {
        audioCodecs.clear();
    }

    public synchronized int addAudioCodec(int codec) {
        audioCodecs.add(codec);
        return 0;
    }

    public synchronized boolean isAudioCodecEmpty() {
        return audioCodecs.isEmpty();
    }

    public void clearVideoCodec() {
    }

    public void enableAEC(int mode) {
    }

    public void enableVAD(boolean enable) {
    }

    public void enableCNG(boolean enable) {
    }

    public void enableAGC(int mode) {
    }

    public void enableANS(int mode) {
    }

    public void enableReliableProvisional(boolean enable) {
    }

    public synchronized int setLoudspeakerStatus(boolean enable) {
        loudspeakerOn = enable;
        return 0;
    }

    public synchronized int muteMicrophone(boolean mute) {
        microphoneMuted = mute;
        return 0;
    }

    /**
     * Places no call (unlicensed): the negative session id is failed FAILURE_DELAY_MS later.
     */
    public long call(String callee, boolean sendSdp, boolean videoCall) {
        final long sessionId;
        synchronized (this) {
            sessionId = -(nextSessionId++);
            sessions.add(sessionId);
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean pending;
                synchronized (PortSipSdk.this) {
                    pending = sessions.remove(sessionId);
                }
                OnPortSIPEvent h = handler();
                if (pending && h != null) {
                    h.onInviteFailure(sessionId, FAILURE_REASON, FAILURE_CODE);
                }
            }
        }, FAILURE_DELAY_MS);
        return sessionId;
    }

    /** No call is ever offered to the unlicensed engine, so there is none to answer. */
    public int answerCall(long sessionId, boolean videoCall) {
        return NO_SUCH_SESSION;
    }

    public int hangUp(long sessionId) {
        synchronized (this) {
            if (!sessions.remove(sessionId)) {
                return NO_SUCH_SESSION;
            }
        }
        OnPortSIPEvent h = handler();
        if (h != null) {
            h.onInviteClosed(sessionId);
        }
        return 0;
    }

    public synchronized int sendDtmf(long sessionId, int dtmfMethod, int code, int duration, boolean playTone) {
        if (!sessions.contains(sessionId)) {
            return NO_SUCH_SESSION;
        }
        sentDtmfCodes.add(code);
        return 0;
    }

    // region hooks for tests

    public synchronized boolean isMicrophoneMuted() {
        return microphoneMuted;
    }

    public synchronized boolean isLoudspeakerOn() {
        return loudspeakerOn;
    }

    public synchronized List<Integer> getSentDtmfCodes() {
        return new ArrayList<>(sentDtmfCodes);
    }

    // endregion
}
