// Stand-in for the app's backend, used only for tests and local runs: the home1 module
// (language switch, version check).
package backend;

import static backend.Backend.obj;

import backend.State.User;
import com.google.gson.JsonObject;
import java.util.Map;

final class Home1 {
    private final State s;

    Home1(State s) {
        this.s = s;
    }

    void routes(Map<String, Backend.Api> r) {
        r.put("home1/switchLanguage", this::switchLanguage);
        r.put("home1/versionNew", this::versionNew);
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
