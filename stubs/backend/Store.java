package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state of the backend replacement (part of the project's stand-in for the app's server, not
 * that server): accounts with their numbers, credits, inbox, counters and top-ups, kept in memory
 * for the life of one BackendServer, plus the read-only catalogues loaded from the data files
 * under /backend/data/ on the class path. Not thread-safe by itself: callers hold the store's
 * monitor (Api does).
 */
final class Store {

    static final int STARTING_CREDITS = 100;
    static final int SOCIAL_SHARE_CREDITS = 10;
    static final String NATIVE = "Native";
    static final String TALRAVIK = "Talravik";

    static final class Account {
        final long userId;
        final String commUser;
        final String commSecurity;
        final String referralCode;
        String password, fbUserId, fbToken, email, firstName, dateOfBirth, gender, countryId;
        String deviceToken, version, referrerCode;
        /** The confirmed phone, digits with country code; null until number validation. */
        String phone;
        boolean active;
        int lockscreen = 1;
        long credits = STARTING_CREDITS;
        /** digits with country code -> NATIVE or TALRAVIK, in the order they became the user's */
        final Map<String, String> numbers = new LinkedHashMap<>();
        String defaultNumber;
        /** messages not yet handed out: {sender_number, message} */
        final List<String[]> inbox = new ArrayList<>();
        final Map<String, Integer> impressions = new HashMap<>();
        final Map<String, Integer> shares = new HashMap<>();
        final List<JsonObject> topups = new ArrayList<>();

        Account(long userId, String commUser, String commSecurity, String referralCode) {
            this.userId = userId;
            this.commUser = commUser;
            this.commSecurity = commSecurity;
            this.referralCode = referralCode;
        }

        /** The number becomes the user's; it becomes the default when the user has none. */
        void addNumber(String number, String type) {
            numbers.put(number, type);
            if (defaultNumber == null) defaultNumber = number;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private long nextUserId = 100001;
    private long nextTransaction = 1;

    /** iso (lower case) -> numbers to buy: {msisdn, cost, features} */
    final JsonObject numberCatalogue = data("numbers.json").getAsJsonObject();
    final Set<String> takenNumbers = new HashSet<>();
    final JsonArray products = data("products.json").getAsJsonArray();
    /** dialling prefix -> {landline_credits, sms_credits, call_credits} */
    final JsonObject countryRates = data("country-rates.json").getAsJsonObject();
    /** iso (lower case) -> {destination_currency, operator, products: [{skuid, local_info_amount, retail_price}]} */
    final JsonObject topupCatalogue = data("topup.json").getAsJsonObject();

    Account create() {
        String commUser;
        do {
            commUser = "u" + nextUserId + token("abcdefghijklmnopqrstuvwxyz0123456789", 6);
        } while (byCommUser(commUser) != null);
        String referral;
        do {
            referral = "TV" + token("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (byReferralCode(referral) != null);
        Account a = new Account(nextUserId++, commUser,
                token("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 16), referral);
        accounts.add(a);
        return a;
    }

    String nextTransactionId() {
        return "T" + (nextTransaction++);
    }

    Account byUserId(String userId) {
        if (userId == null) return null;
        for (Account a : accounts) if (String.valueOf(a.userId).equals(userId.trim())) return a;
        return null;
    }

    Account byCommUser(String commUser) {
        if (commUser == null) return null;
        for (Account a : accounts) if (a.commUser.equals(commUser)) return a;
        return null;
    }

    Account byReferralCode(String code) {
        if (code == null) return null;
        for (Account a : accounts) if (a.referralCode.equalsIgnoreCase(code)) return a;
        return null;
    }

    /** The account with this Facebook id, else the one with this e-mail (either may be null). */
    Account byFacebookOrEmail(String fbUserId, String email) {
        for (Account a : accounts) if (fbUserId != null && fbUserId.equals(a.fbUserId)) return a;
        for (Account a : accounts) if (email != null && email.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    /** The account that holds this number (digits with country code), or null. */
    Account ownerOf(String number) {
        for (Account a : accounts) if (a.numbers.containsKey(number)) return a;
        return null;
    }

    /** The product of the catalogue with this code, or null. */
    JsonObject product(String code) {
        for (JsonElement p : products) {
            if (p.getAsJsonObject().get("code").getAsString().equals(code)) return p.getAsJsonObject();
        }
        return null;
    }

    /** Rates of the longest dialling prefix that starts the given digits, or null. */
    JsonObject ratesFor(String digits) {
        for (int n = Math.min(4, digits.length()); n > 0; n--) {
            JsonElement r = countryRates.get(digits.substring(0, n));
            if (r != null) return r.getAsJsonObject();
        }
        return null;
    }

    private String token(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    static JsonElement data(String file) {
        return new JsonParser().parse(new String(resource("/backend/data/" + file), StandardCharsets.UTF_8));
    }

    static byte[] resource(String path) {
        try (InputStream in = Store.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("missing on the class path: " + path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
