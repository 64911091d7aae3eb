package com.talravik.app.sip;

import android.content.Context;

import com.portsip.OnPortSIPEvent;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.CallEvent;
import com.talravik.app.events.InCallEvent;
import com.talravik.app.util.Line;
import com.talravik.app.util.RingToneVibrateUtil;

/**
 * Handler of the SIP SDK's events. It keeps the current call on its Line and turns the SDK's
 * session events into the bus events the broker and the in-call screen act on: an offered call
 * becomes CallEvent INCOMING, an answered one gets its start time and InCallEvent E_ESTABLISHED,
 * and an ended or failed one sends the line's CallEvent on as ENDING.
 */
public class SipEvent implements OnPortSIPEvent {

    private final Context context;
    private final Line currentLine = new Line();

    public SipEvent(Context context) {
        this.context = context;
    }

    public Line getCurrentLine() {
        return currentLine;
    }

    @Override
    public void onInviteIncoming(long sessionId, String caller, String callee) {
        String number = userOf(caller);
        CallEvent event = new CallEvent(context, CallEvent.INCOMING, number);
        event.setSessionId(sessionId);

        currentLine.reset();
        currentLine.setSessionId(sessionId);
        currentLine.setRecvCallState(true);
        currentLine.setDescriptionString("incoming call from " + number);
        currentLine.setCallEvent(event);

        TalraVikApp.bus().post(event);
    }

    @Override
    public void onInviteAnswered(long sessionId) {
        CallEvent event = callEventOf(sessionId);
        if (event == null) {
            return;
        }
        // The duration of the stored call counts from here.
        if (event.getStartTime() == null) {
            event.setStartTime(System.currentTimeMillis());
        }
        currentLine.setSessionId(sessionId);
        currentLine.setRecvCallState(false);
        currentLine.setSessionState(true);
        currentLine.setDescriptionString("call established");

        TalraVikApp.bus().post(new InCallEvent(sessionId, InCallEvent.E_ESTABLISHED));
    }

    @Override
    public void onInviteClosed(long sessionId) {
        endCall(sessionId, "call closed");
    }

    @Override
    public void onInviteFailure(long sessionId, String reason, int code) {
        endCall(sessionId, "call failed: " + code + " " + reason);
    }

    /**
     * The same CallEvent that started the call goes on as ENDING, so the broker stores it with
     * the type set at the start and the in-call screen closes.
     */
    private void endCall(long sessionId, String description) {
        RingToneVibrateUtil.getInstance(context).onAcceptedOrEndCall();

        CallEvent event = callEventOf(sessionId);
        currentLine.reset();
        currentLine.setDescriptionString(description);

        if (event != null && event.getStatus() != CallEvent.ENDING) {
            TalraVikApp.bus().post(event.changeStatus(CallEvent.ENDING));
        }
    }

    /**
     * The line's call if it is the given session, else null.
     */
    private CallEvent callEventOf(long sessionId) {
        CallEvent event = currentLine.getCallEvent();
        if (event != null && Long.valueOf(sessionId).equals(event.getSessionId())) {
            return event;
        }
        return null;
    }

    /**
     * "sip:15551234567@domain" -> "15551234567".
     */
    private static String userOf(String uri) {
        if (uri == null) {
            return null;
        }
        String user = uri.replaceFirst("^sips?:", "");
        int at = user.indexOf('@');
        return at < 0 ? user : user.substring(0, at);
    }
}
