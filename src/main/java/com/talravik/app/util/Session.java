package com.talravik.app.util;

/**
 * State of one SIP session: its id and the flags Line reports as its status. The SIP event
 * handler keeps them up to date.
 */
public class Session {

    private long sessionId;
    private boolean sessionState;
    private boolean recvCallState;
    private boolean holdState;
    private boolean conferenceState;
    private boolean referState;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * True while a call is set up on this session.
     */
    public boolean getSessionState() {
        return sessionState;
    }

    public void setSessionState(boolean sessionState) {
        this.sessionState = sessionState;
    }

    /**
     * True while an incoming call is ringing on this session.
     */
    public boolean getRecvCallState() {
        return recvCallState;
    }

    public void setRecvCallState(boolean recvCallState) {
        this.recvCallState = recvCallState;
    }

    public boolean getHoldState() {
        return holdState;
    }

    public void setHoldState(boolean holdState) {
        this.holdState = holdState;
    }

    public boolean getConferenceState() {
        return conferenceState;
    }

    public void setConferenceState(boolean conferenceState) {
        this.conferenceState = conferenceState;
    }

    public boolean getReferState() {
        return referState;
    }

    public void setReferState(boolean referState) {
        this.referState = referState;
    }

    /**
     * Back to an idle session once its call is over.
     */
    public void reset() {
        sessionId = 0;
        sessionState = false;
        recvCallState = false;
        holdState = false;
        conferenceState = false;
        referState = false;
    }
}
