package com.talravik.app.messenger;

/**
 * Constants.
 */
public class Constants {

	/** Image transfer extension*/
	public static final String IMAGES_TRANSFER_EXTENSTION = ".png";

	public static final int XMPP_SERVER_PORT = 5222;
	public static final long XMPP_SERVER_PACKET_REPLY_TIMEOUT = 30 * 1000;
	public static final String PROTOCOL_RESOURCE = "/Smack";

	/**
	 * Constructor that prevents a default instantiation
	 */
	private Constants() {
	}


}
