package com.talravik.app.util;

/**
 * SIP account settings handed to the SDK. SettingConfig fills it and PortSipService reads it; the
 * two spell some names differently, so both spellings are kept.
 */
public class UserInfo {

    private String userName;
    private String userPassword;
    private String userDisplayName;
    private String userDomain;
    private String authName;
    private String sipServer;
    private int sipPort;
    private String stunServer;
    private int stunPort;
    private int transType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPwd(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getUserdomain() {
        return userDomain;
    }

    public void setUserDomain(String userDomain) {
        this.userDomain = userDomain;
    }

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public String getSipServer() {
        return sipServer;
    }

    public void setSipServer(String sipServer) {
        this.sipServer = sipServer;
    }

    public int getSipPort() {
        return sipPort;
    }

    public void setSipPort(int sipPort) {
        this.sipPort = sipPort;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public int getStunPort() {
        return stunPort;
    }

    public void setStunPort(int stunPort) {
        this.stunPort = stunPort;
    }

    public int getTransType() {
        return transType;
    }

    public void setTranType(int transType) {
        this.transType = transType;
    }
}
