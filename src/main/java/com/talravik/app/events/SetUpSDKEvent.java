/*
 * Request to set up an SDK of the given type with the given context; OFFERWALL (0) is the only
 * named type.
 */
package com.talravik.app.events;

import android.content.Context;

public class SetUpSDKEvent {

	public static final int OFFERWALL = 0;

	private int sdkType;
	private Context mContext;
	
	public SetUpSDKEvent(Context context, int sdkType) {
		this.mContext = context;
		this.sdkType = sdkType;
	}
	
	public int getSdkType() {
		return sdkType;
	}
	
	public Context getContext() {
		return mContext;
	}
}
