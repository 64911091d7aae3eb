package com.talravik.app.messenger;

import com.talravik.app.messenger.utils.XMPPHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration class for Talravik messenger service.
 */
public class TalravikMessengerConfig {

    /** user name key */
    public static final String KEY_USER_NAME = "user_name";
    /** phone number key */
    public static final String KEY_PHONE_NUMBER = "phone_number";
    /** communication user ID */
    public static final String KEY_COMM_USER = "comm_user";

    /** user properties */
    private final Map<String, String> userMetaData = new HashMap<>() ;
    /** user name */
    private final String userName;
    /** communication user */
    private final String commUser;
    /** user's phone number */
    private final String phoneNumber;
    /** XMPP ID */
    private final String jid;
    /** current user password */
    private final String password;
    /**
     * Constructor.
     *
     * @param userName the user's display name.
     * @param phoneNumber the user's phone number.
     * @param user the communication user.
     * @param password the password.
     */
    public TalravikMessengerConfig(String userName, String phoneNumber, String user, String password) {
        this.commUser = user;
        this.userName = userName;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.jid = XMPPHelper.getJIDFromName(user);

        // init user meta data
        userMetaData.put(KEY_USER_NAME, userName);
        userMetaData.put(KEY_COMM_USER, commUser);
        userMetaData.put(KEY_PHONE_NUMBER, phoneNumber);
    }

    /**
     * Property getter.
     *
     * @return the user's user name.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Property getter.
     *
     * @return the user's phone number.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Property getter.
     *
     * @return the user.
     */
    public String getUser() {
        return commUser;
    }

    /**
     * Property getter.
     *
     * @return the jid.
     */
    public String getJID() {
        return jid;
    }

    /**
     * Property getter.
     *
     * @return the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * User meta data getter.
     *
     * @return user meta data.
     */
    public Map<String, String> getUserMetaData() {
        return userMetaData;
    }
}
