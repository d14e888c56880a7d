// Stand-in for WeChat's sign-in web API (code -> access token -> user info), served over HTTPS on
// port 443 for the app's sign-in. Used only for tests and local runs; its accounts come from the seed.
package backend;

import static backend.Backend.obj;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A code names its account: {@code <openid>:<anything>} picks that seed account, any other code
 * the first one. Each code works once and yields fresh tokens, which the later calls check.
 */
final class WeChat {
    private final State s;
    private final Set<String> usedCodes = new HashSet<>();
    /** token -> openid */
    private final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();

    WeChat(State s) {
        this.s = s;
    }

    void handle(HttpExchange ex) throws IOException {
        Params p = Params.read(ex);
        Object r;
        switch (ex.getRequestURI().getPath()) {
            case "/sns/oauth2/access_token": r = accessToken(p); break;
            case "/sns/oauth2/refresh_token": r = refreshToken(p); break;
            case "/sns/userinfo": r = userInfo(p); break;
            default: r = null;
        }
        Backend.answer(ex, r);
    }

    private Object accessToken(Params p) {
        if (p.get("appid").isEmpty()) return error(41002, "appid missing");
        if (!p.get("grant_type").equals("authorization_code")) return error(40002, "invalid grant_type");
        String code = p.get("code");
        int i = code.indexOf(':');
        JsonObject account = code.isEmpty() ? null
                : i < 0 ? s.seed.getAsJsonArray("wechat").get(0).getAsJsonObject()
                : s.find("wechat", "openid", code.substring(0, i));
        // WeChat's codes also lapse five minutes after issue; here a code stays good until used.
        if (account == null || !usedCodes.add(code)) return error(40029, "invalid code");
        return tokens(State.str(account, "openid"), newToken(refreshTokens, State.str(account, "openid")));
    }

    private Object refreshToken(Params p) {
        if (p.get("appid").isEmpty()) return error(41002, "appid missing");
        if (!p.get("grant_type").equals("refresh_token")) return error(40002, "invalid grant_type");
        String openid = refreshTokens.get(p.get("refresh_token"));
        return openid == null ? error(40030, "invalid refresh_token") : tokens(openid, p.get("refresh_token"));
    }

    private Object userInfo(Params p) {
        String openid = accessTokens.get(p.get("access_token"));
        if (openid == null) return error(40001, "invalid credential, access_token is invalid");
        if (!openid.equals(p.get("openid"))) return error(40003, "invalid openid");
        return s.find("wechat", "openid", openid);
    }

    private Object tokens(String openid, String refreshToken) {
        // WeChat's access tokens lapse after the 7200 seconds given here; this stub never expires
        // them.
        return obj("access_token", newToken(accessTokens, openid), "expires_in", 7200, "refresh_token", refreshToken,
                "openid", openid, "scope", "snsapi_userinfo");
    }

    private static String newToken(Map<String, String> tokens, String openid) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, openid);
        return t;
    }

    private static Object error(int code, String message) {
        return obj("errcode", code, "errmsg", message);
    }
}
