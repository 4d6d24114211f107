/*
 * Stand-in for the passport (sign-in) hosts, PPApis.HOST_URL's and passport.example (part of
 * WebStandIn), over the "accounts" and "area_codes" of web.json: account check, image captcha,
 * SMS codes (printed, never sent; numbers marked "captcha" get P00107 until a captcha is solved),
 * login by SMS code (unknown numbers are registered), user info, logout, opt keys. VIP is unpaid
 * for everyone; only in test mode (--test) does GET /test/vip?area_code=&phone=&level= make a
 * user paid at that level.
 */
package standin;

import com.iqiyi.passportsdk.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Answers the passport paths under one lock over the shared account, code, captcha and session
 * maps. Encrypted numbers are keyed by area plus token, the hex of the RSA value, so a plain
 * number from web.json and its encrypted form share a key; the area defaults to 86, with any plus
 * sign dropped. Calls go in order: a captcha stores its text per device id, and the next code
 * request for a due number uses it up; login uses up the code and hands out a random 128-bit
 * cookie, which user info, logout and opt keys look up. Unknown paths give null.
 */
class Passport {

    private static final String API = "/apis/";
    private static final BigInteger MODULUS = new BigInteger(Constants.PASSPORT_RSA_ANDROID_PUBLIC_KEY);
    private static final BigInteger EXPONENT = new BigInteger(Constants.PASSPORT_RSA_ANDROID_EXPONENT);
    private static final String CAPTCHA_LETTERS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    private final boolean test;
    private final JSONObject areaCodes;
    private final SecureRandom random = new SecureRandom();
    /** "area:phone" -> account; "area:phone" numbers seen by the account check */
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Set<String> checked = new HashSet<>();
    /** "area:token" (the number as the SDK encrypts it) -> captcha due, SMS code */
    private final Set<String> captchaDue = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    /** device id -> captcha text; authcookie -> account */
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private long nextUid;

    Passport(JSONObject data, boolean test) throws JSONException {
        this.test = test;
        areaCodes = data.getJSONObject("area_codes");
        for (int i = 0; i < data.getJSONArray("accounts").length(); i++) {
            JSONObject account = data.getJSONArray("accounts").getJSONObject(i);
            String area = account.getString("area_code");
            accounts.put(area + ":" + account.getString("phone"), account);
            if (account.optBoolean("captcha")) {
                captchaDue.add(area + ":" + token(account.getString("phone")));
            }
            nextUid = Math.max(nextUid, account.getLong("uid") + 1);
        }
    }

    synchronized WebStandIn.Reply answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case API + "user/check_account.action":
                checked.add(area(p) + ":" + p.get("account"));
                return ok(accounts.containsKey(area(p) + ":" + p.get("account")));
            case API + "register/vcode.action":
                return captcha(p);
            case API + "phone/secure_send_cellphone_authcode.action":
                return sendCode(p);
            case API + "reglogin/cellphone_authcode_login.action":
                return login(p);
            case API + "user/info.action":
                return userInfo(p.get("authcookie"));
            case API + "user/logout.action":
                return sessions.remove(String.valueOf(p.get("authcookie"))) != null ? ok("") : expired();
            case API + "user/generate_opt.action":
                return optKey(p);
            case API + "phone/get_support_areacode.action":
                return ok(areaCodes);
            case "/test/vip":
                return test ? setVip(p) : null;
            default:
                return null;
        }
    }

    private static WebStandIn.Reply ok(Object data) throws JSONException {
        return reply(result("A00000", "").put("data", data));
    }

    private static JSONObject result(String code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static WebStandIn.Reply reply(JSONObject json) {
        return WebStandIn.Reply.json(200, json);
    }

    private static WebStandIn.Reply expired() throws JSONException {
        return reply(result("A00005", "登录已失效，请重新登录"));
    }

    private static String area(Map<String, String> p) {
        return p.containsKey("area_code") ? p.get("area_code").replace("+", "") : "86";
    }

    /** The number as the SDK sends it encrypted (RSA without padding, public exponent): a plain
     *  number is encrypted the same way, an encrypted one is read from its Base64. */
    private static String token(String number) {
        BigInteger value = number.matches("\\d+")
                ? new BigInteger(1, number.getBytes(StandardCharsets.UTF_8)).modPow(EXPONENT, MODULUS)
                : new BigInteger(1, Base64.getMimeDecoder().decode(number));
        return value.toString(16);
    }

    /** The plain number behind a token, among the accounts and the numbers checked so far. */
    private String phone(String area, String token) {
        Set<String> known = new HashSet<>(checked);
        known.addAll(accounts.keySet());
        for (String key : known) {
            if (key.startsWith(area + ":") && token(key.substring(area.length() + 1)).equals(token)) {
                return key.substring(area.length() + 1);
            }
        }
        return "(a number not seen before)";
    }

    private WebStandIn.Reply captcha(Map<String, String> p) throws Exception {
        int width = p.containsKey("width") ? Integer.parseInt(p.get("width")) : 120;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
        }
        captchas.put(String.valueOf(p.get("QC005")), text.toString());
        System.out.println("CAPTCHA for device " + p.get("QC005") + ": " + text);
        BufferedImage image = new BufferedImage(width, width * 2 / 5, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, image.getHeight() * 3 / 4));
        graphics.drawString(text.toString(), width / 10, image.getHeight() * 3 / 4);
        return new WebStandIn.Reply(200, "image/jpeg", WebStandIn.encode(image, "jpg"));
    }

    private WebStandIn.Reply sendCode(Map<String, String> p) throws JSONException {
        String area = area(p);
        String token = token(p.get("cellphoneNumber"));
        if (captchaDue.contains(area + ":" + token)) {
            if (p.get("vcode") == null) {
                return reply(result("P00107", "请输入图片验证码"));
            }
            if (!p.get("vcode").equalsIgnoreCase(captchas.remove(String.valueOf(p.get("QC005"))))) {
                return reply(result("P00108", "图片验证码错误"));
            }
            captchaDue.remove(area + ":" + token);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(area + ":" + token, code);
        System.out.println("SMS to +" + area + " " + phone(area, token) + ": " + code);
        return ok("");
    }

    /** The code must be the one last sent to the number; it is used up. */
    private WebStandIn.Reply login(Map<String, String> p) throws JSONException {
        String area = area(p);
        String phone = p.get("cellphoneNumber");
        String key = area + ":" + token(phone);
        if (!codes.containsKey(key) || !codes.get(key).equals(p.get("authCode"))) {
            return reply(result("P00159", "验证码错误"));
        }
        codes.remove(key);
        JSONObject account = accounts.get(area + ":" + phone);
        boolean newUser = account == null;
        if (newUser) {
            account = new JSONObject().put("area_code", area).put("phone", phone)
                    .put("uid", String.valueOf(nextUid++)).put("nickname", "user" + phone.substring(phone.length() - 4));
            accounts.put(area + ":" + phone, account);
        }
        String cookie = new BigInteger(128, random).toString(16);
        sessions.put(cookie, account);
        return ok(new JSONObject().put("authcookie", cookie).put("isNewUser", newUser));
    }

    private WebStandIn.Reply userInfo(String cookie) throws JSONException {
        JSONObject account = sessions.get(String.valueOf(cookie));
        if (account == null) {
            return expired();
        }
        JSONObject vip = new JSONObject();
        if (account.has("vip_level")) {
            vip.put("level", account.getString("vip_level"));
        }
        String uid = account.getString("uid");
        return ok(new JSONObject().put("qiyi_vip_info", vip).put("userinfo", new JSONObject()
                .put("uid", uid).put("nickname", account.getString("nickname"))
                .put("icon", "http://passport.example/img/avatar-" + uid + ".png").put("phone", account.getString("phone"))));
    }

    private WebStandIn.Reply optKey(Map<String, String> p) throws JSONException {
        JSONObject account = sessions.get(String.valueOf(p.get("authcookie")));
        if (account == null) {
            return expired();
        }
        return ok(new JSONObject().put("opt_key", new BigInteger(64, random).toString(16)).put("expire", System.currentTimeMillis() / 1000 + 300));
    }

    private WebStandIn.Reply setVip(Map<String, String> p) throws JSONException {
        JSONObject account = accounts.get(area(p) + ":" + p.get("phone"));
        if (account == null) {
            return reply(result("P00101", "no account"));
        }
        account.put("vip_level", p.get("level"));
        return ok("");
    }
}
