// Stand-in for the app's backend, used only for tests and local runs: the home1 module
// (language switch, version check, body tests).
package backend;

import static backend.Backend.obj;

import backend.State.Fields;
import backend.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Home1 {
    private final State s;

    Home1(State s) {
        this.s = s;
    }

    void routes(Map<String, Backend.Api> r) {
        r.put("home1/switchLanguage", this::switchLanguage);
        r.put("home1/versionNew", this::versionNew);
        r.put("home1/bodyTest", this::bodyTest);
        r.put("home1/finishBodyTest", this::finishBodyTest);
        r.put("home1/bodyTestResultLog", this::bodyTestResultLog);
        r.put("home1/bodyTestResult", this::bodyTestResult);
    }

    /** Stores the user's language and echoes it. */
    private Object switchLanguage(Params p) {
        User u = s.user(p.user());
        if (u != null) u.put("language", p.get("language"));
        return p.get("language");
    }

    /** "1" up to date, "2" an update is offered, "3" below the minimum supported version. */
    private Object versionNew(Params p) {
        JsonObject v = s.seed.getAsJsonObject("version");
        String current = p.get("current_version");
        String code = compare(current, State.str(v, "minimum")) < 0 ? "3"
                : compare(current, State.str(v, "latest")) < 0 ? "2" : "1";
        return obj("version", code, "content", code.equals("1") ? "" : State.str(v, "content"));
    }

    /** The seed's six body tests (Test) in the user's language: the same six whatever age and gender are sent. */
    private Object bodyTest(Params p) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("body_tests")) {
            JsonObject t = e.getAsJsonObject();
            list.add(obj("test_name", s.text(t, "test_name", p.user()), "unit", s.text(t, "unit", p.user()),
                    "min_value", State.str(t, "min_value"), "max_value", State.str(t, "max_value"),
                    "video_url", State.str(t, "video_url"), "do_thing", s.text(t, "do_thing", p.user())));
        }
        return list;
    }

    /**
     * Stores a finished test (body_test_values "v1|...|v6", in the seed's order, with the profile sent)
     * and makes it the user's latest, as user1/userInfo reports it (body_test_id, body_test_total).
     * Answers its id, or "0" unless six values came. The rule: each value scores
     * 100 * (value - min_value) / (max_value - min_value) of its test, kept within 0..100 (value1..value6);
     * the five dimensions are balance value1, flexibility value2, core value3, power the mean of value4
     * and value5, heart and lungs value6; the total is the mean of the five dimensions. Every score
     * keeps one decimal and its ".", where the app cuts it.
     */
    private Object finishBodyTest(Params p) {
        User u = s.user(p.user());
        String[] values = p.get("body_test_values").split("\\|");
        JsonArray tests = s.seed.getAsJsonArray("body_tests");
        if (u == null || values.length != tests.size()) return "0";
        Fields t = new Fields();
        double[] v = new double[values.length];
        for (int i = 0; i < v.length; i++) {
            JsonObject test = tests.get(i).getAsJsonObject();
            double min = State.num(State.str(test, "min_value")), max = State.num(State.str(test, "max_value"));
            v[i] = Math.max(0, Math.min(100, 100 * (State.num(values[i]) - min) / (max - min)));
            t.put("value" + (i + 1), decimal(v[i]));
        }
        t.put("id", String.valueOf(s.bodyTests.size() + 1));
        t.put("user_id", u.id());
        t.put("add_date", State.now());
        t.put("total", decimal((v[0] + v[1] + v[2] + (v[3] + v[4]) / 2 + v[5]) / 5));
        for (String k : new String[] {"age", "gender", "height", "weight", "birthday", "body_test_values"}) t.put(k, p.get(k));
        s.bodyTests.add(t);
        u.put("body_test_id", t.s("id"));
        u.put("body_test_total", t.s("total"));
        return t.s("id");
    }

    /** The caller's tests (CervixHistoryInfo), newest first, the part that start and limit ask for. */
    private Object bodyTestResultLog(Params p) {
        List<Object> list = new ArrayList<>();
        for (Fields t : s.bodyTests) if (t.s("user_id").equals(p.user())) list.add(0, result(t));
        return p.page(list);
    }

    /**
     * The caller's test body_test_id (Conclusion), with what sharing it sends: a title with the whole
     * score, a line and the result's address (the stand-in serves no page there); none for another's.
     */
    private Object bodyTestResult(Params p) {
        for (Fields t : s.bodyTests) {
            if (!t.s("id").equals(p.get("body_test_id")) || !t.s("user_id").equals(p.user())) continue;
            JsonObject share = s.seed.getAsJsonObject("body_test_share");
            Map<String, Object> m = result(t);
            m.put("share_title", String.format(s.text(share, "title", p.user()), t.s("total").split("\\.")[0]));
            m.put("share_des", s.text(share, "des", p.user()));
            m.put("share_url", State.IMG + "bodytest/" + t.s("id"));
            return List.of(m);
        }
        return List.of();
    }

    private static Map<String, Object> result(Fields t) {
        Map<String, Object> m = obj("id", t.s("id"), "add_date", t.s("add_date"), "total", t.s("total"));
        for (int i = 1; i <= 6; i++) m.put("value" + i, t.s("value" + i));
        return m;
    }

    private static String decimal(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    /** Compares dotted version names number by number. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
