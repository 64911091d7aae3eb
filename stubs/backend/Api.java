/*
 * Backend replacement that answers each request in memory. handle picks a method by URL path and
 * runs it under the Store's monitor, and turns any Failure a method throws into the error object.
 * Sign-up is handled apart from the others so that the XMPP account can be registered between two
 * locked sections. Most methods find the account by user_id or comm_user and throw Failure 2 when
 * none matches. Phone numbers are normalized to bare digits through libphonenumber before they are
 * stored or compared.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.stripe.android.Stripe;

import java.util.Locale;
import java.util.Map;

/**
 * The endpoints of the backend replacement (part of the project's stand-in for the app's server,
 * not that server), one method per URL under /api/. Each reads the request the app's endpoint
 * class sends and answers in the shape that class reads: {"error_code":0,"result":...} on
 * success, {"error_code":n,"response_string":"..."} on failure (n: 1 bad request, 2 unknown user,
 * 3 not found, 4 not enough credits, 5 payment not accepted, 6 invalid number), except the number
 * search, which answers {"count":n,"numbers":[...]}. All state changes go through the Store under
 * its monitor.
 */
final class Api {

    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private final Store store;
    private final String baseUrl;

    Api(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /** Answers one request; path is the URL path, query the decoded query parameters. */
    JsonObject handle(String path, JsonObject req, Map<String, String> query) {
        try {
            if (path.equals("/api/auth/signup")) return ok(signup(req));
            JsonElement result;
            synchronized (store) {
                switch (path) {
                    case "/api/auth/sms-number-validation": result = numberValidation(req); break;
                    case "/api/user/update-user-info": result = updateUserInfo(req); break;
                    case "/api/user/sync-data": result = syncData(req); break;
                    case "/api/user/contact-check": result = contactCheck(req); break;
                    case "/api/auth/nexmo-number-search": return numberSearch(req);
                    case "/api/user/list-numbers": result = listNumbers(req); break;
                    case "/api/user/set-default-number": result = setDefaultNumber(req); break;
                    case "/api/credit/get-user-credit": result = userCredit(req); break;
                    case "/api/purchases/products": result = products(query); break;
                    case "/api/purchases/process": result = processPurchase(req); break;
                    case "/api/user/get-user-messages": result = userMessages(req); break;
                    case "/api/user/nexmo-send-message": result = sendMessage(req); break;
                    case "/api/transferto/check-number": result = topupCheck(req); break;
                    case "/api/transferto/process-topup": result = topupProcess(req); break;
                    case "/api/auth/change-lock-screen-status": result = lockscreen(req); break;
                    case "/api/user/impressions-counter": result = impression(req); break;
                    case "/api/credit/social-share": result = socialShare(req); break;
                    case "/api/credit/get-country-rates": result = countryRates(req); break;
                    default: return null;
                }
            }
            return ok(result);
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", f.code);
            error.addProperty("response_string", f.getMessage());
            return error;
        }
    }

    // ---- account ----------------------------------------------------------------------------

    private JsonObject signup(JsonObject req) {
        String fbUserId = str(req, "fb_user_id");
        String email = str(req, "email");
        if (fbUserId == null && email == null) throw new Failure(1, "A Facebook id or an e-mail is required");
        Store.Account a;
        boolean created = false;
        synchronized (store) {
            a = store.byFacebookOrEmail(fbUserId, email);
            if (a == null) {
                a = store.create();
                created = true;
                a.fbUserId = fbUserId;
                a.email = email;
                a.password = str(req, "password");
                a.firstName = str(req, "first_name");
                a.dateOfBirth = str(req, "date_of_birth");
                a.gender = str(req, "gender");
                a.countryId = str(req, "country_id");
                a.referrerCode = str(req, "referrer_code");
            }
            if (a.fbUserId == null) a.fbUserId = fbUserId;
            if (a.email == null) a.email = email;
            if (str(req, "fb_token") != null) a.fbToken = str(req, "fb_token");
            if (str(req, "user_device_token") != null) a.deviceToken = str(req, "user_device_token");
            if (str(req, "version") != null) a.version = str(req, "version");
        }
        // Outside the lock: the XMPP server may take a while or not answer at all.
        if (created) XmppAccounts.register(a.commUser, a.commSecurity);
        synchronized (store) {
            JsonObject r = new JsonObject();
            r.addProperty("user_id", String.valueOf(a.userId));
            r.addProperty("first_name", orEmpty(a.firstName));
            r.addProperty("email", orEmpty(a.email));
            r.addProperty("date_of_birth", orEmpty(a.dateOfBirth));
            r.addProperty("gender", orEmpty(a.gender));
            r.addProperty("country_code", countryCode(a));
            r.addProperty("referral_code", a.referralCode);
            r.addProperty("comm_user", a.commUser);
            r.addProperty("comm_security", a.commSecurity);
            r.addProperty("is_lockscreen_active", a.lockscreen);
            r.addProperty("is_active", a.active ? "1" : "0");
            Phonenumber.PhoneNumber phone = a.phone == null ? null : parse(a.phone);
            r.add("country_id", phone == null ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(phone.getCountryCode())));
            r.add("phone", phone == null ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(phone.getNationalNumber())));
            return r;
        }
    }

    private JsonObject numberValidation(JsonObject req) {
        Store.Account a = userById(req);
        // The SMS code itself is checked by the verification service on the phone; this server
        // only takes a request that carries one.
        if (str(req, "pin") == null) throw new Failure(1, "The confirmation code is missing");
        Phonenumber.PhoneNumber phone = parse(str(req, "phone_number"));
        if (phone == null) throw new Failure(6, "The phone number is not valid");
        String digits = digits(phone);
        a.phone = digits;
        a.active = true;
        a.countryId = String.valueOf(phone.getCountryCode());
        a.addNumber(digits, Store.NATIVE);
        if (a.referrerCode == null) a.referrerCode = str(req, "referrer_code");
        if (str(req, "device_token") != null) a.deviceToken = str(req, "device_token");
        JsonObject r = new JsonObject();
        r.addProperty("user_id", String.valueOf(a.userId));
        r.addProperty("country_id", String.valueOf(phone.getCountryCode()));
        r.addProperty("phone", String.valueOf(phone.getNationalNumber()));
        r.addProperty("is_active", "1");
        return r;
    }

    private JsonObject updateUserInfo(JsonObject req) {
        Store.Account a = userByCommUser(str(req, "comm_user"));
        String email = str(req, "email");
        // Sign-up finds an account by its e-mail, so no two accounts may share one.
        Store.Account holder = store.byFacebookOrEmail(null, email);
        if (holder != null && holder != a) throw new Failure(1, "This e-mail is used by another account");
        if (email != null) a.email = email;
        if (str(req, "name") != null) a.firstName = str(req, "name");
        if (str(req, "birthday") != null) a.dateOfBirth = str(req, "birthday");
        if (str(req, "gender") != null) a.gender = str(req, "gender");
        JsonObject r = new JsonObject();
        r.addProperty("user_id", String.valueOf(a.userId));
        r.addProperty("first_name", orEmpty(a.firstName));
        r.addProperty("email", orEmpty(a.email));
        r.addProperty("date_of_birth", orEmpty(a.dateOfBirth));
        r.addProperty("gender", orEmpty(a.gender));
        return r;
    }

    private JsonObject syncData(JsonObject req) {
        Store.Account a = userById(req);
        if (str(req, "user_device_token") != null) a.deviceToken = str(req, "user_device_token");
        if (str(req, "version") != null) a.version = str(req, "version");
        JsonObject r = new JsonObject();
        r.addProperty("user_id", String.valueOf(a.userId));
        r.addProperty("comm_user", a.commUser);
        r.addProperty("comm_security", a.commSecurity);
        JsonObject settings = new JsonObject();
        settings.addProperty("referral_code", a.referralCode);
        settings.addProperty("is_lockscreen_active", a.lockscreen);
        r.add("settings", settings);
        JsonArray numbers = new JsonArray();
        for (Map.Entry<String, String> n : a.numbers.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("number", n.getKey());
            o.addProperty("is_native", Store.NATIVE.equals(n.getValue()));
            o.addProperty("is_default", n.getKey().equals(a.defaultNumber));
            numbers.add(o);
        }
        r.add("numbers", numbers);
        r.addProperty("total_credit", a.credits);
        return r;
    }

    private JsonArray contactCheck(JsonObject req) {
        userById(str(req, "userId"));
        JsonArray r = new JsonArray();
        JsonElement phoneSet = req.get("phoneSet");
        if (phoneSet == null || !phoneSet.isJsonArray()) return r;
        for (JsonElement e : phoneSet.getAsJsonArray()) {
            if (e.isJsonNull()) continue;
            String phone = e.getAsString();
            Store.Account owner = store.ownerOf(digits(phone));
            if (owner == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("phone", phone);
            o.addProperty("comm_user", owner.commUser);
            JsonArray talravik = new JsonArray();
            for (Map.Entry<String, String> n : owner.numbers.entrySet()) {
                if (Store.TALRAVIK.equals(n.getValue())) talravik.add(n.getKey());
            }
            o.add("ciao_number", talravik);
            r.add(o);
        }
        return r;
    }

    // ---- numbers ----------------------------------------------------------------------------

    private JsonObject numberSearch(JsonObject req) {
        String country = str(req, "country");
        String pattern = str(req, "pattern") == null ? "" : str(req, "pattern").replaceAll("\\D", "");
        String features = str(req, "features");
        JsonArray found = new JsonArray();
        JsonElement list = country == null ? null : store.numberCatalogue.get(country.toLowerCase(Locale.ROOT));
        if (list != null) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject n = e.getAsJsonObject();
                String msisdn = n.get("msisdn").getAsString();
                if (store.takenNumbers.contains(msisdn) || !msisdn.contains(pattern)) continue;
                if (!hasFeatures(n.get("features").getAsString(), features)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("country", country.toUpperCase(Locale.ROOT));
                o.addProperty("msisdn", msisdn);
                o.addProperty("cost", n.get("cost").getAsString());
                o.addProperty("type", Store.TALRAVIK);
                o.addProperty("features", n.get("features").getAsString());
                found.add(o);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", found.size());
        r.add("numbers", found);
        return r;
    }

    private JsonObject listNumbers(JsonObject req) {
        Store.Account a = userByCommUser(str(req, "comm_user"));
        JsonArray numbers = new JsonArray();
        for (Map.Entry<String, String> n : a.numbers.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("number", n.getKey());
            o.addProperty("type", n.getValue());
            o.addProperty("is_default", n.getKey().equals(a.defaultNumber));
            numbers.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("numbers", numbers);
        return r;
    }

    private JsonObject setDefaultNumber(JsonObject req) {
        Store.Account a = userById(req);
        String number = ownNumber(a, str(req, "number"));
        if (number == null) throw new Failure(3, "This number is not one of yours");
        a.defaultNumber = number;
        JsonObject r = new JsonObject();
        r.addProperty("number", number);
        return r;
    }

    // ---- credits, purchases -----------------------------------------------------------------

    private JsonObject userCredit(JsonObject req) {
        Store.Account a = userById(req);
        JsonObject r = new JsonObject();
        r.addProperty("total_credit", a.credits);
        return r;
    }

    private JsonArray products(Map<String, String> query) {
        userByCommUser(query.get("user"));
        String type = query.get("type");
        JsonArray r = new JsonArray();
        for (JsonElement p : store.products) {
            if (type == null || type.equals(p.getAsJsonObject().get("type").getAsString())) r.add(p.deepCopy());
        }
        return r;
    }

    private JsonObject processPurchase(JsonObject req) {
        Store.Account a = userByCommUserOrId(str(req, "user"));
        JsonObject product = store.product(str(req, "product"));
        if (product == null) throw new Failure(3, "Unknown product");
        String token = str(req, "token");
        if (!product.get("free").getAsBoolean() && (token == null || !Stripe.isPaidToken(token))) {
            throw new Failure(5, "The payment was not accepted");
        }
        JsonObject r = new JsonObject();
        r.addProperty("product", product.get("code").getAsString());
        if ("subscription".equals(product.get("type").getAsString())) {
            String number = catalogueNumber(product.get("country_code").getAsString(), str(req, "number"));
            if (number == null) throw new Failure(3, "This number is not available");
            store.takenNumbers.add(number);
            a.addNumber(number, Store.TALRAVIK);
            r.addProperty("number", number);
        } else {
            a.credits += product.get("credits").getAsLong();
        }
        r.addProperty("total_credit", a.credits);
        return r;
    }

    private JsonObject socialShare(JsonObject req) {
        Store.Account a = userById(req);
        String network = str(req, "network") == null ? "" : str(req, "network");
        a.shares.merge(network, 1, Integer::sum);
        a.credits += Store.SOCIAL_SHARE_CREDITS;
        JsonObject r = new JsonObject();
        r.addProperty("credits_added", Store.SOCIAL_SHARE_CREDITS);
        r.addProperty("total_credit", a.credits);
        return r;
    }

    private JsonObject countryRates(JsonObject req) {
        String prefix = str(req, "prefix");
        JsonElement rates = prefix == null ? null : store.countryRates.get(prefix.replaceAll("\\D", ""));
        if (rates == null) throw new Failure(3, "No rates for this country");
        return rates.getAsJsonObject().deepCopy();
    }

    // ---- SMS --------------------------------------------------------------------------------

    private JsonArray userMessages(JsonObject req) {
        Store.Account a = userById(req);
        JsonArray r = new JsonArray();
        // Each message is handed out once: the app stores every message it gets as a new one.
        for (String[] m : a.inbox) {
            JsonObject o = new JsonObject();
            o.addProperty("sender_number", m[0]);
            o.addProperty("message", m[1]);
            r.add(o);
        }
        a.inbox.clear();
        return r;
    }

    private JsonArray sendMessage(JsonObject req) {
        Store.Account a = userById(req);
        String to = str(req, "to") == null ? "" : str(req, "to").replaceAll("\\D", "");
        String from = str(req, "from") == null ? "" : str(req, "from").replaceAll("\\D", "");
        String text = orEmpty(str(req, "text"));
        JsonObject rates = to.isEmpty() ? null : store.ratesFor(to);
        if (rates == null) throw new Failure(6, "SMS cannot be sent to this number");
        long cost = Long.parseLong(rates.get("sms_credits").getAsString());
        if (a.credits < cost) throw new Failure(4, "Not enough credits to send this SMS");
        a.credits -= cost;
        Store.Account recipient = store.ownerOf(to);
        if (recipient != null) recipient.inbox.add(new String[]{from, text});
        JsonObject o = new JsonObject();
        o.addProperty("to", to);
        o.addProperty("message_id", store.nextTransactionId());
        o.addProperty("status", "0");
        o.addProperty("credits_remain", a.credits);
        JsonArray r = new JsonArray();
        r.add(o);
        return r;
    }

    // ---- top-up -----------------------------------------------------------------------------

    private JsonObject topupCheck(JsonObject req) {
        Store.Account a = userByCommUser(str(req, "user"));
        Phonenumber.PhoneNumber phone = parse(str(req, "msisdn"));
        if (phone == null) throw new Failure(6, "The phone number is not valid");
        JsonObject offer = topupOffer(phone);
        JsonObject r = new JsonObject();
        r.addProperty("destination_msisdn", digits(phone));
        r.addProperty("country", new Locale("", region(phone)).getDisplayCountry(Locale.ENGLISH));
        r.addProperty("country_id", String.valueOf(phone.getCountryCode()));
        r.addProperty("destination_currency", offer.get("destination_currency").getAsString());
        r.addProperty("operator", offer.get("operator").getAsString());
        r.addProperty("operator_logo", baseUrl + "/topup/operator.png");
        JsonArray products = new JsonArray();
        for (JsonElement e : offer.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("has_enough_credits", a.credits >= Long.parseLong(p.get("retail_price").getAsString()) ? 1 : 0);
            products.add(p);
        }
        r.add("products", products);
        return r;
    }

    private JsonObject topupProcess(JsonObject req) {
        Store.Account a = userByCommUser(str(req, "user"));
        Phonenumber.PhoneNumber phone = parse(str(req, "number"));
        if (phone == null) throw new Failure(6, "The phone number is not valid");
        JsonObject product = null;
        for (JsonElement e : topupOffer(phone).getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("skuid").getAsString().equals(str(req, "skuid"))) product = e.getAsJsonObject();
        }
        if (product == null) throw new Failure(3, "This top-up option is not available");
        if ("credits".equals(str(req, "type"))) {
            long price = Long.parseLong(product.get("retail_price").getAsString());
            if (a.credits < price) throw new Failure(4, "Not enough credits for this top-up");
            a.credits -= price;
        } else {
            String cardToken = str(req, "card_token");
            if (cardToken == null || !Stripe.isPaidToken(cardToken)) throw new Failure(5, "The card payment was not accepted");
        }
        JsonObject r = new JsonObject();
        r.addProperty("transaction_id", store.nextTransactionId());
        r.addProperty("destination_msisdn", digits(phone));
        r.addProperty("skuid", product.get("skuid").getAsString());
        r.addProperty("local_info_amount", product.get("local_info_amount").getAsString());
        r.addProperty("credits_remain", a.credits);
        a.topups.add(r);
        return r;
    }

    // ---- lockscreen, ads --------------------------------------------------------------------

    private JsonObject lockscreen(JsonObject req) {
        Store.Account a = userById(req);
        String status = str(req, "is_lockscreen_active");
        if (status == null || !status.matches("[012]")) throw new Failure(1, "The lockscreen status must be 0, 1 or 2");
        a.lockscreen = Integer.parseInt(status);
        JsonObject r = new JsonObject();
        r.addProperty("is_lockscreen_active", a.lockscreen);
        return r;
    }

    private JsonObject impression(JsonObject req) {
        Store.Account a = userById(req);
        String network = str(req, "network") == null ? "" : str(req, "network");
        a.impressions.merge(network, 1, Integer::sum);
        JsonObject r = new JsonObject();
        r.addProperty("network", network);
        r.addProperty("impressions", a.impressions.get(network));
        return r;
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static JsonObject ok(JsonElement result) {
        JsonObject r = new JsonObject();
        r.addProperty("error_code", 0);
        r.add("result", result);
        return r;
    }

    /** The member as text; null when it is missing, JSON null or blank. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private Store.Account userById(JsonObject req) {
        return userById(str(req, "user_id"));
    }

    private Store.Account userById(String userId) {
        Store.Account a = store.byUserId(userId);
        if (a == null) throw new Failure(2, "Unknown user");
        return a;
    }

    private Store.Account userByCommUser(String commUser) {
        Store.Account a = store.byCommUser(commUser);
        if (a == null) throw new Failure(2, "Unknown user");
        return a;
    }

    private Store.Account userByCommUserOrId(String user) {
        Store.Account a = store.byCommUser(user);
        return a != null ? a : userById(user);
    }

    /** A number given as digits with country code, or "+" and those digits; null if not valid. */
    private static Phonenumber.PhoneNumber parse(String number) {
        if (number == null) return null;
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber p = util.parse("+" + number.replaceAll("\\D", ""), "ZZ");
            return util.isValidNumber(p) ? p : null;
        } catch (NumberParseException e) {
            return null;
        }
    }

    private static String digits(Phonenumber.PhoneNumber p) {
        return p.getCountryCode() + String.valueOf(p.getNationalNumber());
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    private static String region(Phonenumber.PhoneNumber p) {
        return PhoneNumberUtil.getInstance().getRegionCodeForNumber(p);
    }

    private String countryCode(Store.Account a) {
        if (a.countryId == null || !a.countryId.matches("\\d{1,3}")) return "";
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(a.countryId));
        return "ZZ".equals(region) ? "" : region.toLowerCase(Locale.ROOT);
    }

    private JsonObject topupOffer(Phonenumber.PhoneNumber phone) {
        String region = region(phone);
        JsonElement offer = region == null ? null : store.topupCatalogue.get(region.toLowerCase(Locale.ROOT));
        if (offer == null) throw new Failure(3, "No top-up is offered for this country");
        return offer.getAsJsonObject();
    }

    private static boolean hasFeatures(String offered, String wanted) {
        if (wanted == null) return true;
        for (String f : wanted.split(",")) {
            if (!f.trim().isEmpty() && !("," + offered + ",").contains("," + f.trim().toUpperCase(Locale.ROOT) + ",")) return false;
        }
        return true;
    }

    /**
     * One of the user's numbers: the same digits, or at least seven digits the number ends with
     * (the app may hold a number without its country code).
     */
    private static String ownNumber(Store.Account a, String given) {
        String d = given == null ? "" : digits(given);
        if (d.isEmpty()) return null;
        if (a.numbers.containsKey(d)) return d;
        if (d.length() < 7) return null;
        for (String n : a.numbers.keySet()) if (n.endsWith(d)) return n;
        return null;
    }

    /** A free number of the country's catalogue, matched the same way as ownNumber. */
    private String catalogueNumber(String country, String given) {
        String d = given == null ? "" : digits(given);
        JsonElement list = store.numberCatalogue.get(country.toLowerCase(Locale.ROOT));
        if (d.length() < 7 || list == null) return null;
        for (JsonElement e : list.getAsJsonArray()) {
            String msisdn = e.getAsJsonObject().get("msisdn").getAsString();
            if ((msisdn.equals(d) || msisdn.endsWith(d)) && !store.takenNumbers.contains(msisdn)) return msisdn;
        }
        return null;
    }
}
