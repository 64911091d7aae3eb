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
 * - answerCall on an offered (incoming) session reports onInviteAnswered; hangUp on any session
 *   reports onInviteClosed and ends it; sendDtmf on a session records the tone.
 * - muteMicrophone and setLoudspeakerStatus set the engine's switches; audio processing switches
 *   are accepted and have nothing to act on.
 *
 * Hooks for the start command and tests: receiveInvite(caller) offers an incoming call to the
 * registered handler (onInviteIncoming with a new positive session id); isMicrophoneMuted(),
 * isLoudspeakerOn() and getSentDtmfCodes() show what the app asked of the engine.
 */
package com.portsip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PortSipSdk {

    public static final int LICENSE_REFUSED = -60087;
    public static final int NOT_LICENSED = -1;
    public static final int NO_SUCH_SESSION = -2;

    public static final long FAILURE_DELAY_MS = 2000;
    public static final int FAILURE_CODE = 503;
    public static final String FAILURE_REASON = "Service Unavailable: the SIP engine is not licensed";

    private static PortSipSdk lastCreated;

    private OnPortSIPEvent handler;
    private Handler mainHandler;
    private long nextSessionId = 1;
    /** Live sessions: id -> whether it was offered to us (incoming). */
    private final Map<Long, Boolean> sessions = new HashMap<>();
    private final Set<Long> answered = new HashSet<>();
    private final List<Integer> audioCodecs = new ArrayList<>();
    private final List<Integer> sentDtmfCodes = new ArrayList<>();
    private boolean microphoneMuted;
    private boolean loudspeakerOn;
    private String userName;
    private String userDomain;

    public PortSipSdk() {
        lastCreated = this;
    }

    public synchronized void setOnPortSIPEvent(OnPortSIPEvent handler) {
        this.handler = handler;
    }

    private synchronized OnPortSIPEvent handler() {
        return handler;
    }

    public void CreateCallManager(Context context) {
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

    public synchronized int setUser(String userName, String displayName, String authName, String password,
                                    String localIp, int localSipPort, String userDomain, String sipServer,
                                    int sipServerPort, String stunServer, int stunServerPort,
                                    String outboundServer, int outboundServerPort) {
        this.userName = userName;
        this.userDomain = userDomain;
        return 0;
    }

    public int registerServer(int expires, int retryTimes) {
        return NOT_LICENSED;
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
            sessions.put(sessionId, false);
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean pending;
                synchronized (PortSipSdk.this) {
                    pending = sessions.remove(sessionId) != null;
                }
                OnPortSIPEvent h = handler();
                if (pending && h != null) {
                    h.onInviteFailure(sessionId, FAILURE_REASON, FAILURE_CODE);
                }
            }
        }, FAILURE_DELAY_MS);
        return sessionId;
    }

    public int answerCall(long sessionId, boolean videoCall) {
        synchronized (this) {
            // Only an offered incoming call that is still ringing can be answered.
            if (!Boolean.TRUE.equals(sessions.get(sessionId)) || answered.contains(sessionId)) {
                return NO_SUCH_SESSION;
            }
            answered.add(sessionId);
        }
        OnPortSIPEvent h = handler();
        if (h != null) {
            h.onInviteAnswered(sessionId);
        }
        return 0;
    }

    public int hangUp(long sessionId) {
        synchronized (this) {
            if (sessions.remove(sessionId) == null) {
                return NO_SUCH_SESSION;
            }
            answered.remove(sessionId);
        }
        OnPortSIPEvent h = handler();
        if (h != null) {
            h.onInviteClosed(sessionId);
        }
        return 0;
    }

    public synchronized int sendDtmf(long sessionId, int dtmfMethod, int code, int duration, boolean playTone) {
        if (!sessions.containsKey(sessionId)) {
            return NO_SUCH_SESSION;
        }
        sentDtmfCodes.add(code);
        return 0;
    }

    // region hooks for the start command and tests

    /**
     * Offers an incoming call from caller (a number or SIP user) to the handler registered on the
     * last SDK made, and returns its session id.
     */
    public static long receiveInvite(String caller) {
        PortSipSdk sdk = lastCreated;
        if (sdk == null || sdk.handler() == null) {
            throw new IllegalStateException("no SIP event handler is registered");
        }
        final long sessionId;
        final String callee;
        synchronized (sdk) {
            sessionId = sdk.nextSessionId++;
            sdk.sessions.put(sessionId, true);
            callee = sdk.toUri(sdk.userName);
        }
        sdk.handler().onInviteIncoming(sessionId, sdk.toUri(caller), callee);
        return sessionId;
    }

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

    private String toUri(String user) {
        if (user != null && user.startsWith("sip:")) {
            return user;
        }
        return "sip:" + user + "@" + (userDomain != null ? userDomain : "localhost");
    }
}
