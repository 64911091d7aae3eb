/*
 * Models a call line on top of Session: it turns the session, receive, hold, conference and refer
 * flags into status text and keeps the latest CallEvent. The event field is set either by the Otto
 * bus through handleCallEvent or directly through setCallEvent. getCallEvent is marked @Produce,
 * so Otto hands the stored event to subscribers as they register on a bus this object is
 * registered with.
 */
package com.talravik.app.util;

import android.util.Log;

import com.talravik.app.events.CallEvent;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

public class Line extends Session {

    String mdescriptionString = "";
    private CallEvent callEvent;

    String getStatusString() {
        String status = "";
        // The double negation means session state OR receive state. Only when both are false does
        // the status fall back to the description text.
        if (!(!getSessionState() && !getRecvCallState())) {
            if (!getSessionState()) {
                status += " idle";
            } else {
                status += " busy";

                if (getHoldState()) status += " Hold";
                else status += " UnHold";

                if (getConferenceState()) status += " conference";

                if (getReferState()) status += " refered";
            }
        } else {
            status += getDescriptionString();
        }

        return status;
    }

    public String getLineName() {
        return "line-default";
    }

    public String toString() {
        return this.getLineName() + this.getStatusString();
    }

    public String getDescriptionString() {
        return mdescriptionString;
    }

    public void setDescriptionString(String s) {
        mdescriptionString = s;
        // Each change is also written to the debug log under the sip-line tag.
        Log.d("sip-line", s);
    }

    @Produce
    public CallEvent getCallEvent() {
        return callEvent;
    }

    @Subscribe
    public void handleCallEvent(final CallEvent event) {
        callEvent = event;
    }

    public void setCallEvent(CallEvent callEvent) {
        this.callEvent = callEvent;
    }
}
