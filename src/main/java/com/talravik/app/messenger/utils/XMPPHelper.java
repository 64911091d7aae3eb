package com.talravik.app.messenger.utils;

import com.talravik.app.R;
import com.talravik.app.TalraVikApp;

/**
 * XMPP addresses of the app's users and rooms. The server's domain, host, port and the domain of
 * its multi user chat service are settings (string resources).
 */
public class XMPPHelper {

    private XMPPHelper() {
    }

    /**
     * @param name a comm user
     * @return the user's bare JID on the XMPP domain
     */
    public static String getJIDFromName(String name) {
        return name + "@" + getDomain();
    }

    /**
     * @param name a room name
     * @return the room's JID on the multi user chat (conference) domain
     */
    public static String getRoomJIDFromName(String name) {
        return name + "@" + TalraVikApp.context().getString(R.string.xmpp_conference_domain);
    }

    /**
     * @param jid a bare or full JID, or a comm user
     * @return the comm user: the part before "@", or the whole value when it has none
     */
    public static String getCommUserFromJID(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    /**
     * @return the XMPP domain (service name) of the app's users
     */
    public static String getDomain() {
        return TalraVikApp.context().getString(R.string.xmpp_domain);
    }

    /**
     * @return the host name or address of the XMPP server
     */
    public static String getHost() {
        return TalraVikApp.context().getString(R.string.xmpp_host);
    }

    /**
     * @return the client port of the XMPP server
     */
    public static int getPort() {
        return Integer.parseInt(TalraVikApp.context().getString(R.string.xmpp_port));
    }
}
