/*
 * Keypad message. The no-argument form opens the pad, the string form adds that key with
 * ADD_DIGIT, and the int form sets any status. Only the string form sets key.
 */
package com.talravik.app.events;

public class KeyPadEvent {
	
	public static final int OPEN 		=  0;
	public static final int ADD_DIGIT 	=  1;
	public static final int BACKSPACE	=  2;
	
	private int status = OPEN;
	private String key;
	
	public KeyPadEvent() { }
	
	public KeyPadEvent(int status) {
		this.status = status;
	}
	
	public KeyPadEvent(String key) {
		this.key = key;
		this.status = ADD_DIGIT;
	}
	
	public String getKey() {
		return key;
	}
	
	public int getStatus() {
		return status;
	}
	
	public KeyPadEvent changeStatus(int status) {
		this.status = status;
		return this;
	}
}
