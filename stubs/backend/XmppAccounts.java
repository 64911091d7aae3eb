package backend;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smackx.iqregister.AccountManager;

/**
 * Part of the backend replacement (the project's stand-in for the app's server, not that server):
 * registers a new user's comm_user / comm_security on the XMPP server by in-band registration
 * (XEP-0077). Host, port and domain come from the system properties xmpp.host (127.0.0.1),
 * xmpp.port (5222) and xmpp.domain (localhost). When the XMPP server cannot be reached or refuses,
 * this logs it and returns, so a signup still succeeds.
 */
final class XmppAccounts {

    private XmppAccounts() {
    }

    static void register(String user, String password) {
        String host = System.getProperty("xmpp.host", "127.0.0.1");
        int port = Integer.getInteger("xmpp.port", 5222);
        String domain = System.getProperty("xmpp.domain", "localhost");
        XMPPTCPConnection connection = null;
        try {
            installBase64();
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setServiceName(domain)
                    .setHost(host)
                    .setPort(port)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setConnectTimeout(5000)
                    .build();
            connection = new XMPPTCPConnection(config);
            connection.setPacketReplyTimeout(5000);
            connection.connect();
            AccountManager accounts = AccountManager.getInstance(connection);
            accounts.sensitiveOperationOverInsecureConnection(true);
            accounts.createAccount(user, password);
            System.out.println("backend: registered XMPP account " + user + "@" + domain);
        } catch (Exception e) {
            System.err.println("backend: could not register XMPP account " + user + "@" + domain
                    + " on " + host + ":" + port + ": " + e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Smack needs a Base64 encoder, which its Android or Java 7 initializer installs. Where
     * neither ran (a plain JVM without them), this installs one on java.util.Base64.
     */
    private static synchronized void installBase64() {
        SmackConfiguration.getVersion();
        try {
            Base64.encode(new byte[]{0});
            return;
        } catch (NullPointerException noEncoder) {
            // none installed
        }
        Base64.setEncoder(new Base64.Encoder() {
            @Override
            public byte[] decode(String string) {
                return java.util.Base64.getDecoder().decode(string);
            }

            @Override
            public byte[] decode(byte[] input, int offset, int length) {
                return java.util.Base64.getDecoder().decode(java.util.Arrays.copyOfRange(input, offset, offset + length));
            }

            @Override
            public String encodeToString(byte[] input, int offset, int length) {
                return java.util.Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(input, offset, offset + length));
            }

            @Override
            public byte[] encode(byte[] input, int offset, int length) {
                return java.util.Base64.getEncoder().encode(java.util.Arrays.copyOfRange(input, offset, offset + length));
            }
        });
    }
}
