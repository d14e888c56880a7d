// Stand-in for the app's backend, used only for tests and local runs: the user1 module
// (sign-in, profile, avatar, company binding by mailed access code).
package backend;

import static backend.Backend.obj;

import backend.State.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class User1 {
    private static final String[] PROFILE = {"nickname", "cwid", "picture", "age", "gender", "birthday", "phone",
        "zipcode", "realname", "weight", "height", "company_name", "company_id", "office"};
    private static final String[] COUNTS = {"current_month_finish_times", "kaluli", "vigor_value", "finish_times",
        "body_test_id", "body_test_total", "paoliang"};
    private static final String[] EDITABLE = {"height", "weight", "nickname", "birthday", "realname", "office",
        "office_address", "zipcode", "gender", "phone"};
    private final SecureRandom random = new SecureRandom();
    private final State s;

    User1(State s) {
        this.s = s;
    }

    void routes(Map<String, Backend.Api> r) {
        r.put("user1/weixinLogin", this::weixinLogin);
        r.put("user1/userInfo", this::userInfo);
        r.put("user1/userDetailInfo", this::userDetailInfo);
        r.put("user1/editUserPicture", this::editUserPicture);
        r.put("user1/editUserInfo", this::editUserInfo);
        r.put("user1/officeOrAddress", this::officeOrAddress);
        r.put("user1/sendAccessKey", this::sendAccessKey);
        r.put("user1/validAccessKey", this::validAccessKey);
        r.put("user1/userChoosePurpose", this::userChoosePurpose);
    }

    /** Finds the user by unionid, or creates one from the WeChat profile. */
    private Object weixinLogin(Params p) {
        String unionid = p.get("unionid");
        if (unionid.isEmpty()) return "0";
        User u = null;
        for (User x : s.users.values()) if (x.s("unionid").equals(unionid)) u = x;
        boolean first = u == null;
        if (first) {
            u = s.newUser();
            u.put("unionid", unionid);
            u.put("nickname", p.get("nickname"));
            u.put("picture", p.get("headimgurl"));
        }
        u.put("openid", p.get("openid"));
        u.put("push_device", p.get("push_device"));
        return obj("user_id", u.id(), "is_first", first ? "1" : "0");
    }

    private Object userInfo(Params p) {
        User u = s.user(p.user());
        if (u == null) return List.of();
        Map<String, Object> m = obj();
        for (String k : PROFILE) m.put(k, u.s(k));
        m.put("office_en", english("offices", u.s("office")));
        m.put("office_address", u.s("office_address"));
        m.put("office_addess_en", english("addresses", u.s("office_address")));
        for (String k : COUNTS) m.put(k, u.s(k));
        List<Map<String, String>> courses = s.courses.get(u.id());
        m.put("my7minutePtrainer", courses == null || courses.isEmpty() ? null : courses);
        return List.of(m);
    }

    /** The English name of a seed office or address, given its item. */
    private String english(String list, String item) {
        JsonObject o = s.find(list, "item", item);
        return o == null ? item : State.str(o, "item_en");
    }

    private Object userDetailInfo(Params p) {
        User u = s.user(p.get("to_user_id"));
        if (u == null) return List.of();
        String me = p.user(), id = u.id();
        String attention = s.follows(me, id) ? s.follows(id, me) ? "2" : "1" : "0";
        return List.of(obj("fans_num", String.valueOf(s.fans(id)), "attention_num", String.valueOf(s.attentions(id)),
                "user_id", id, "nickname", u.s("nickname"), "picture", u.s("picture"), "is_attention", attention,
                "realname", u.s("realname"), "vigor_value", u.s("vigor_value")));
    }

    /** Stores the uploaded avatar for port 80 and makes it the user's picture. */
    private Object editUserPicture(Params p) {
        User u = s.user(p.user());
        if (u == null || p.file == null) return "0";
        String name = p.fileName.replaceAll("[^A-Za-z0-9._-]", "");
        String path = "user/" + u.id() + "/" + ++s.uploads + "_" + (name.isEmpty() ? "head.png" : name);
        s.media.put("/" + path, p.file);
        u.put("picture", State.IMG + path);
        return "1";
    }

    private Object editUserInfo(Params p) {
        User u = s.user(p.user());
        if (u == null) return "0";
        for (String k : EDITABLE) if (p.values.containsKey(k)) u.put(k, p.get(k));
        try {
            LocalDate birthday = LocalDate.parse(u.s("birthday"), DateTimeFormatter.ofPattern("yyyy-M-d"));
            u.put("age", String.valueOf(Period.between(birthday, LocalDate.now()).getYears()));
        } catch (DateTimeParseException e) {
            u.put("age", "");
        }
        return "1";
    }

    private Object officeOrAddress(Params p) {
        List<Object> items = new ArrayList<>();
        String list = p.get("type").equals("1") ? "offices" : p.get("type").equals("2") ? "addresses" : null;
        if (list != null) {
            for (JsonElement e : s.seed.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                items.add(obj("code", State.str(o, "code"), "item", State.str(o, "item")));
            }
        }
        return items;
    }

    /** "1" mailed, "0" no such employee (or another email), "2" cwid bound to another user. */
    private Object sendAccessKey(Params p) throws IOException {
        String cwid = p.get("cwid").trim(), email = p.get("email").trim();
        JsonObject employee = s.find("employees", "cwid", cwid);
        if (employee == null || !State.str(employee, "email").equalsIgnoreCase(email)) return "0";
        if (s.cwidOwner(cwid, p.user()) != null) return "2";
        String code = String.format("%06d", random.nextInt(1_000_000));
        s.accessKeys.put(cwid, code);
        s.mail(email + " " + cwid + " " + code);
        return "1";
    }

    /** Binds the employee's cwid and company to the user when the code is the one last mailed. */
    private Object validAccessKey(Params p) {
        String cwid = p.get("cwid").trim(), code = p.get("accesskey").trim();
        User u = s.user(p.user());
        JsonObject employee = s.find("employees", "cwid", cwid);
        if (u == null || employee == null || !code.equals(s.accessKeys.get(cwid)) || s.cwidOwner(cwid, u.id()) != null) {
            return "0";
        }
        s.accessKeys.remove(cwid);
        u.put("cwid", cwid);
        u.put("company_id", State.str(employee, "company_id"));
        u.put("company_name", State.str(employee, "company_name"));
        if (u.s("realname").isEmpty()) u.put("realname", State.str(employee, "realname"));
        return "1";
    }

    private Object userChoosePurpose(Params p) {
        User u = s.user(p.user());
        if (u == null) return "0";
        u.put("purpose", p.get("purpose"));
        return "1";
    }
}
