/*
 * Stand-in for the app maker's panel (activation and update servers, update.example and
 * updates.example), which can't be had here. Like a licence server that knows no device, activation
 * always refuses: no key, PIN, username or setting gets past it. The rest answers from the "maker" part
 * of panel.json:
 *  - /api/lookup (mac=) first server lookup (POST or GET): {"login","url"} of a registered device (devices), else null;
 *  - /api/config        server config: the JSON array of {"login","url"} (config);
 *  - /api/domains       the list of lookup URLs (domains);
 *  - /api/background    {"back": image url} (background);
 *  - /api/contact       {"info","email","phone"} (contact);
 *  - /api/activate      the PIN or username activation (any method, any fields): a refusal,
 *                       {"status":"0","message":refusal,"key":""}, with HTTP 200 as the panel sends it;
 *  - /panel/update/request/<version> (GET) and /panel/update/request/ by POST with
 *                       mode=get_update and ver=<version>: "[]" when latest.ver is not newer than
 *                       <version>, else {"ver","file"}, XORed with update_key when one is set;
 *                       another mode gets "Error: mode (<mode>) not defined.";
 *  - /api/app/apk/version/<version>: "[]", or {"file"} of a newer version;
 *  - /apk/<name>        the file named in latest.file (a few placeholder bytes).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MakerPanel extends StandIn {
    private final JSONObject maker;

    /** Activation requests seen (their form fields), for tests to look at. */
    public final JSONArray activationRequests = new JSONArray();

    public MakerPanel(JSONObject data) {
        super("maker", data);
        this.maker = data.optJSONObject("maker");
    }

    @Override
    protected void answer(Request r) throws Exception {
        String path = r.path;
        if (path.equals("/api/lookup")) {
            JSONObject device = maker.optJSONObject("devices").optJSONObject(r.param("mac").replace("%3A", ":"));
            r.text(200, "application/json", device == null ? "null" : device.toString());
        } else if (path.equals("/api/config")) {
            r.json(200, maker.optJSONArray("config"));
        } else if (path.equals("/api/domains")) {
            r.json(200, maker.optJSONArray("domains"));
        } else if (path.equals("/api/background")) {
            r.json(200, new JSONObject().put("back", maker.optString("background")));
        } else if (path.equals("/api/contact")) {
            r.json(200, maker.optJSONObject("contact"));
        } else if (path.equals("/api/activate")) {
            synchronized (activationRequests) {
                activationRequests.put(new JSONObject(r.params));
            }
            r.json(200, new JSONObject().put("status", "0").put("message", maker.optString("refusal")).put("key", ""));
        } else if (path.startsWith("/panel/update/request/")) {
            String mode = r.param("mode");
            if (r.method.equals("POST") && !mode.equals("get_update")) {
                r.text(200, "text/html", "Error: mode (" + mode + ") not defined.");
                return;
            }
            String version = path.substring("/panel/update/request/".length());
            JSONObject latest = maker.optJSONObject("latest");
            if (newer(latest.optString("ver"), version.isEmpty() ? r.param("ver") : version)) {
                String reply = expand(new JSONObject().put("ver", latest.optString("ver")).put("file", latest.optString("file")).toString());
                r.bytes(200, "text/plain; charset=utf-8", xor(reply, maker.optString("update_key")).getBytes("UTF-8"));
            } else {
                r.text(200, "application/json", "[]");
            }
        } else if (path.startsWith("/api/app/apk/version/")) {
            JSONObject latest = maker.optJSONObject("latest");
            if (newer(latest.optString("ver"), path.substring("/api/app/apk/version/".length()))) {
                r.json(200, new JSONObject().put("file", latest.optString("file")));
            } else {
                r.text(200, "application/json", "[]");
            }
        } else if (path.startsWith("/apk/") && expand(maker.optJSONObject("latest").optString("file")).endsWith(path)) {
            r.bytes(200, "application/vnd.android.package-archive", "PK\u0003\u0004".getBytes("ISO-8859-1"));
        } else {
            r.text(404, "text/html", "<!DOCTYPE html><html><body>Not found</body></html>");
        }
    }

    /** The update reply XORed with the panel's key, char by char (an empty key leaves it as it is). */
    static String xor(String text, String key) {
        if (key.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return sb.toString();
    }

    /** True when version a is above version b (both "1.2" style; unreadable = not newer). */
    static boolean newer(String a, String b) {
        try {
            return Float.parseFloat(a) > Float.parseFloat(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
