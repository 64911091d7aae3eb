package com.talravik.app.db;

/**
 * A phone number offered by the number search or owned by the user. The field names are those of
 * the number search's JSON (msisdn: the digits with the country code; type: "Native" for the
 * user's own phone number). Two numbers are equal when their msisdn is.
 */
public class PhoneNumber {

	private String msisdn;
	private String type;

	public static PhoneNumber create() {
		return new PhoneNumber();
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The user's own phone number, as opposed to a number of the app.
	 */
	public boolean isNative() {
		return TalravikNumbers.NATIVE_TYPE.equals(type);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PhoneNumber that = (PhoneNumber) o;
		return msisdn != null ? msisdn.equals(that.msisdn) : that.msisdn == null;
	}

	@Override
	public int hashCode() {
		return msisdn != null ? msisdn.hashCode() : 0;
	}
}
