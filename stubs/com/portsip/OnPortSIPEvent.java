/*
 * Stand-in for the PortSIP SDK's event handler interface, not the SDK's own: the callbacks the
 * stand-in PortSipSdk reports a session's life with. Written from the app's callers; the names
 * are plain descriptions of the SIP events.
 */
package com.portsip;

public interface OnPortSIPEvent {

    /**
     * A call is offered to this user. caller and callee are SIP URIs ("sip:user@domain").
     */
    void onInviteIncoming(long sessionId, String caller, String callee);

    /**
     * The call was answered: the remote party took our call, or we answered theirs.
     */
    void onInviteAnswered(long sessionId);

    /**
     * The call was set up but has ended (hung up on either side, or declined before answer).
     */
    void onInviteClosed(long sessionId);

    /**
     * The call could not be set up. code is a SIP status code.
     */
    void onInviteFailure(long sessionId, String reason, int code);
}
