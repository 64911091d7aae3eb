package com.talravik.app.util;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.sinch.verification.Config;
import com.sinch.verification.SinchVerification;

public class PhoneNumberValidationUtil {
    /**
     * Built when the class loads, so TalraVikApp.context() must already be set on first access. One
     * shared Config.
     */
    private static final Config config = SinchVerification.config()
            .applicationKey(TalraVikApp.context().getResources().getString(R.string.sinch_key))
            .context(TalraVikApp.context())
            .build();

    public static Config getSinchConfig() {
        return config;
    }
}
