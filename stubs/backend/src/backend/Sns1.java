// Stand-in for the app's backend, used only for tests and local runs: the sns1 module
// (notice badge, internal sharing switch).
package backend;

import backend.State.User;
import java.util.Map;

final class Sns1 {
    private final State s;

    Sns1(State s) {
        this.s = s;
    }

    void routes(Map<String, Backend.Api> r) {
        r.put("sns1/noticePush", this::noticePush);
        r.put("sns1/shareInternal", this::shareInternal);
    }

    /** The number of the user's unread notices. */
    private Object noticePush(Params p) {
        long n = s.notices.stream().filter(m -> m.get("user_id").equals(p.user()) && m.get("read").equals("0")).count();
        return String.valueOf(n);
    }

    private Object shareInternal(Params p) {
        User u = s.user(p.user());
        if (u == null) return "0";
        u.put("is_internal", p.get("is_internal"));
        return "1";
    }
}
