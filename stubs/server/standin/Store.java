/*
 * Stand-in for appstore.example, update.example and feedback.example (part of WebStandIn), over
 * the "apps" of web.json: store lists filtered by platform, album and app type in album order or
 * rank order, cut to the size asked; app details; the apps installed per user and headset, kept
 * from the install and delete reports; the update check against the catalog's versions; the APKs
 * it names (bytes made from the package and version, served with ranges); feedback tickets and
 * posts, kept and printed.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Store {

    private static final String STORE = "appstore.example/apis/";
    private static final String APK_URL = "http://update.example/apk/";
    private static final String IMAGE_URL = "http://appstore.example/img/";
    private static final String[] BASIC = {"app_name", "app_package_name", "app_type", "latest_version",
            "app_ver_name", "app_package_size", "developer_name", "app_desc", "vr_interactive_ways", "total_download"};

    private final List<JSONObject> apps = new ArrayList<>();
    /** user id -> headset id -> app id -> installed version */
    private final Map<String, Map<String, Map<Long, Integer>>> installed = new LinkedHashMap<>();
    private final Map<String, byte[]> apks = new HashMap<>();
    private final Set<String> tickets = new HashSet<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();

    Store(JSONObject data) throws JSONException {
        JSONArray list = data.getJSONArray("apps");
        for (int i = 0; i < list.length(); i++) {
            apps.add(list.getJSONObject(i));
        }
    }

    synchronized WebStandIn.Reply answer(String host, String path, Map<String, String> p, String range) throws Exception {
        switch (host + path) {
            case STORE + "vr/app/my_apps.action":
                return ok(new JSONObject().put("list", myApps(p.get("user_id"))));
            case STORE + "vr/app/all_rank.action":
                return ok(new JSONObject().put("list", rank(p)));
            case STORE + "vr/app/getAppFromAlbumsByAppType.action":
            case STORE + "vr/app/app_album.action":
                return ok(new JSONObject().put("list", album(p)));
            case STORE + "app/info.action":
                return info(p);
            case STORE + "vr/app/install.action":
                return install(p);
            case STORE + "vr/app/delete.action":
                return delete(p);
            case "update.example/apis/vr/app/check_update.action":
                return checkUpdate(p);
            case "feedback.example/f/b/p.html":
                return ticket();
            case "feedback.example/f/b/s.html":
                return feedback(p);
            default:
                return host.equals("update.example") && path.startsWith("/apk/") ? apk(path.substring(5), range) : null;
        }
    }

    private static WebStandIn.Reply ok(Object data) throws JSONException {
        return WebStandIn.Reply.json(200, new JSONObject().put("code", "A00000").put("msg", "success").put("data", data));
    }

    private static WebStandIn.Reply fail(int status, String msg) throws JSONException {
        return WebStandIn.Reply.json(status, new JSONObject().put("code", "E00001").put("msg", msg));
    }

    private JSONArray myApps(String user) throws JSONException {
        JSONArray list = new JSONArray();
        Map<String, Map<Long, Integer>> devices = installed.get(user);
        if (devices != null) {
            for (Map.Entry<String, Map<Long, Integer>> device : devices.entrySet()) {
                JSONArray apps = new JSONArray();
                for (Map.Entry<Long, Integer> app : device.getValue().entrySet()) {
                    apps.put(new JSONObject().put("appId", app.getKey()).put("appVerCode", app.getValue()));
                }
                list.put(new JSONObject().put("deviceId", device.getKey()).put("vrDeviceAppList", apps));
            }
        }
        return list;
    }

    /** The platform's apps (of every album) in rank order. */
    private JSONArray rank(Map<String, String> p) throws JSONException {
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject app : apps) {
            if (has(app.optJSONArray("platforms"), p.get("platform"))) {
                ranked.add(app);
            }
        }
        Collections.sort(ranked, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("rank") - b.optInt("rank");
            }
        });
        return list(ranked, p);
    }

    /** The album's apps on the platform, of the app type if one is asked, in album order. */
    private JSONArray album(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject app : apps) {
            if (has(app.optJSONArray("platforms"), p.get("platform")) && has(app.optJSONArray("albums"), p.get("album_id"))
                    && (p.get("app_type") == null || p.get("app_type").equals(app.optString("app_type")))) {
                found.add(app);
            }
        }
        return list(found, p);
    }

    private JSONArray list(List<JSONObject> found, Map<String, String> p) throws JSONException {
        int size = p.containsKey("size") ? Integer.parseInt(p.get("size")) : found.size();
        JSONArray list = new JSONArray();
        for (int i = 0; i < found.size() && i < size; i++) {
            list.put(basic(found.get(i)));
        }
        return list;
    }

    /** Whether the value is asked for nothing or is one of the values. */
    private static boolean has(JSONArray values, String wanted) {
        for (int i = 0; wanted != null && values != null && i < values.length(); i++) {
            if (wanted.equals(values.optString(i))) {
                return true;
            }
        }
        return wanted == null;
    }

    private JSONObject basic(JSONObject app) throws JSONException {
        JSONObject basic = new JSONObject();
        for (String key : BASIC) {
            basic.put(key, app.opt(key));
        }
        long id = app.getLong("qipu_id");
        return basic.put("qipu_id", id).put("app_id", id)
                .put("app_logo", IMAGE_URL + "logo-" + id + ".png")
                .put("app_download_url", APK_URL + apkName(app))
                .put("platforms", app.getJSONArray("platforms").join(","));
    }

    private JSONObject find(String key, String value) {
        for (JSONObject app : apps) {
            if (app.optString(key).equals(value)) {
                return app;
            }
        }
        return null;
    }

    private WebStandIn.Reply info(Map<String, String> p) throws JSONException {
        JSONObject app = find("qipu_id", p.get("app_id"));
        if (app == null) {
            return fail(200, "no app " + p.get("app_id"));
        }
        String fields = p.containsKey("fields") ? p.get("fields") : "basic";
        JSONObject data = new JSONObject();
        if (fields.contains("basic")) {
            data.put("basic", basic(app));
        }
        if (fields.contains("res")) {
            JSONArray res = new JSONArray();
            for (int i = 1; i <= app.optInt("screenshots"); i++) {
                res.put(new JSONObject().put("media_url", IMAGE_URL + "shot-" + app.getLong("qipu_id") + "-" + i + ".png"));
            }
            data.put("res", res);
        }
        return ok(data);
    }

    private WebStandIn.Reply install(Map<String, String> p) throws JSONException {
        if (find("qipu_id", p.get("app_id")) == null) {
            return fail(200, "no app " + p.get("app_id"));
        }
        Map<String, Map<Long, Integer>> devices = installed.get(p.get("user_id"));
        if (devices == null) {
            installed.put(p.get("user_id"), devices = new LinkedHashMap<>());
        }
        Map<Long, Integer> versions = devices.get(p.get("device_id"));
        if (versions == null) {
            devices.put(p.get("device_id"), versions = new LinkedHashMap<>());
        }
        versions.put(Long.valueOf(p.get("app_id")), Integer.valueOf(p.get("app_ver_code")));
        return ok("");
    }

    /** A removal names no user: the app leaves that headset for every user. */
    private WebStandIn.Reply delete(Map<String, String> p) throws JSONException {
        for (Map<String, Map<Long, Integer>> devices : installed.values()) {
            Map<Long, Integer> versions = devices.get(p.get("device_id"));
            if (versions != null) {
                versions.remove(Long.valueOf(p.get("app_id")));
            }
        }
        return ok("");
    }

    /** "app_list": [{"package", "version"}]; answers the catalog apps with a higher version. */
    private WebStandIn.Reply checkUpdate(Map<String, String> p) throws Exception {
        JSONArray asked = new JSONArray(p.containsKey("app_list") ? p.get("app_list") : "[]");
        JSONArray updates = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject app = find("app_package_name", asked.getJSONObject(i).optString("package"));
            if (app != null && app.getInt("latest_version") > asked.getJSONObject(i).optInt("version")) {
                updates.put(basic(app).put("md5", md5(apk(app))));
            }
        }
        return ok(updates);
    }

    private static String apkName(JSONObject app) {
        return app.optString("app_package_name") + "-" + app.optInt("latest_version") + ".apk";
    }

    /** The APK's bytes: its catalog size, made from its name, the same on every run. */
    private byte[] apk(JSONObject app) {
        String name = apkName(app);
        byte[] bytes = apks.get(name);
        if (bytes == null) {
            bytes = new byte[(int) app.optLong("app_package_size")];
            // These bytes are pseudo-random, seeded from the file name's hash, so unlike a real
            // APK they are not a ZIP archive. They serve only for download sizes, byte ranges and
            // the MD5 that checkUpdate reports, not for anything that opens them as a package.
            new Random(name.hashCode()).nextBytes(bytes);
            apks.put(name, bytes);
        }
        return bytes;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The whole APK, or the range "bytes=first-[last]" with 206. */
    private WebStandIn.Reply apk(String name, String range) {
        JSONObject found = find("app_package_name", name.replaceFirst("-\\d+\\.apk$", ""));
        if (found == null || !apkName(found).equals(name)) {
            return null;
        }
        byte[] bytes = apk(found);
        String type = "application/vnd.android.package-archive";
        if (range == null || !range.startsWith("bytes=")) {
            return new WebStandIn.Reply(200, type, bytes);
        }
        String[] ends = range.substring(6).split("-", -1);
        int first = Integer.parseInt(ends[0]);
        int last = ends[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ends[1]), bytes.length - 1);
        if (first > last) {
            WebStandIn.Reply reply = new WebStandIn.Reply(416, "text/plain", new byte[0]);
            reply.contentRange = "bytes */" + bytes.length;
            return reply;
        }
        byte[] part = new byte[last - first + 1];
        System.arraycopy(bytes, first, part, 0, part.length);
        WebStandIn.Reply reply = new WebStandIn.Reply(206, type, part);
        reply.contentRange = "bytes " + first + "-" + last + "/" + bytes.length;
        return reply;
    }

    private WebStandIn.Reply ticket() {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.add(ticket);
        return new WebStandIn.Reply(200, "text/plain; charset=utf-8", ticket.getBytes(StandardCharsets.UTF_8));
    }

    /** A post needs a ticket handed out and not used yet, and a message. */
    private WebStandIn.Reply feedback(Map<String, String> p) throws JSONException {
        if (!tickets.remove(p.get("ticket"))) {
            return fail(403, "bad ticket");
        }
        if (p.get("content") == null || p.get("content").isEmpty()) {
            return fail(400, "empty content");
        }
        feedback.add(p);
        System.out.println("FEEDBACK " + feedback.size() + ": " + new JSONObject(p));
        return ok("");
    }
}
