/*
 * Stand-in for the Sinch verification SDK, not Sinch itself. There is no Sinch service here: the
 * verifications run on the device and report to their listener on the main thread, later, as the
 * SDK reports the service's answers.
 *
 * Behaviour:
 * - SMS verification: initiate() on a possible number (PhoneNumberUtils.isPossibleNumber) makes a
 *   new random code of CODE_LENGTH digits for that number, writes it to the log (android.util.Log,
 *   tag "SinchVerification", as "SMS code for <number>: <code>") and reports onInitiated; any code
 *   made earlier for the number stops being valid. An impossible number reports
 *   onInitiationFailed. verify(code) reports onVerified only for the code last made for the
 *   verification's number, otherwise onVerificationFailed.
 * - Flash-call verification: a flash call cannot ring a phone here, so initiate() reports
 *   onInitiationFailed and verify(...) reports onVerificationFailed.
 *
 * Hook for the start command and tests: getLastSmsCode() returns the code of the latest SMS
 * verification (null before any), the code a user would read from the SMS.
 */
package com.sinch.verification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SinchVerification {

    public static final int CODE_LENGTH = 4;

    private static final String TAG = "SinchVerification";
    private static final SecureRandom random = new SecureRandom();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The codes sent, by phone number; only the latest one of a number verifies.
     */
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static String lastSmsCode;

    private SinchVerification() {
    }

    public static ConfigBuilder config() {
        return new ConfigBuilder();
    }

    public static Verification createSmsVerification(Config config, String phoneNumber, VerificationListener listener) {
        return new SmsVerification(phoneNumber, listener);
    }

    public static Verification createFlashCallVerification(Config config, String phoneNumber, VerificationListener listener) {
        return new FlashCallVerification(listener);
    }

    /**
     * Stand-in hook: the code of the latest SMS verification, or null before any.
     */
    public static synchronized String getLastSmsCode() {
        return lastSmsCode;
    }

    private static synchronized String sendCode(String phoneNumber) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            code.append(random.nextInt(10));
        }
        lastSmsCode = code.toString();
        sentCodes.put(phoneNumber, lastSmsCode);
        Log.i(TAG, "SMS code for " + phoneNumber + ": " + lastSmsCode);
        return lastSmsCode;
    }

    private static synchronized boolean isSentCode(String phoneNumber, String code) {
        return code != null && code.equals(sentCodes.get(phoneNumber));
    }

    private static void report(Runnable answer) {
        mainHandler.post(answer);
    }

    public static class ConfigBuilder {
        private String applicationKey;
        private Context context;

        public ConfigBuilder applicationKey(String applicationKey) {
            this.applicationKey = applicationKey;
            return this;
        }

        public ConfigBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public Config build() {
            return new StandInConfig(applicationKey, context);
        }
    }

    private static class StandInConfig implements Config {
        private final String applicationKey;
        private final Context context;

        StandInConfig(String applicationKey, Context context) {
            this.applicationKey = applicationKey;
            this.context = context;
        }
    }

    private static class SmsVerification implements Verification {
        private final String phoneNumber;
        private final VerificationListener listener;

        SmsVerification(String phoneNumber, VerificationListener listener) {
            this.phoneNumber = phoneNumber;
            this.listener = listener;
        }

        @Override
        public void initiate() {
            if (!PhoneNumberUtils.isPossibleNumber(phoneNumber, null)) {
                report(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitiationFailed(new IllegalArgumentException("Not a possible phone number: " + phoneNumber));
                    }
                });
                return;
            }
            sendCode(phoneNumber);
            report(new Runnable() {
                @Override
                public void run() {
                    listener.onInitiated();
                }
            });
        }

        @Override
        public void verify(final String code) {
            final boolean verified = isSentCode(phoneNumber, code);
            report(new Runnable() {
                @Override
                public void run() {
                    if (verified) {
                        listener.onVerified();
                    } else {
                        listener.onVerificationFailed(new IllegalArgumentException("Wrong verification code"));
                    }
                }
            });
        }
    }

    private static class FlashCallVerification implements Verification {
        private final VerificationListener listener;

        FlashCallVerification(VerificationListener listener) {
            this.listener = listener;
        }

        @Override
        public void initiate() {
            report(new Runnable() {
                @Override
                public void run() {
                    listener.onInitiationFailed(new IllegalStateException("A flash call cannot ring a phone here"));
                }
            });
        }

        @Override
        public void verify(String code) {
            report(new Runnable() {
                @Override
                public void run() {
                    listener.onVerificationFailed(new IllegalStateException("No flash call was made"));
                }
            });
        }
    }
}
