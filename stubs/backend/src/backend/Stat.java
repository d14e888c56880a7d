// Stand-in for the app's backend, used only for tests and local runs: the stat module (ranking
// boards computed from the users' posts and numbers).
package backend;

import static backend.Backend.obj;

import backend.State.Post;
import backend.State.Team;
import backend.State.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

final class Stat {
    /** One ranked row: a user, or a team or company (then user_id holds its id). */
    private record Row(String id, String name, String picture, double val) {
    }

    private final State s;

    Stat(State s) {
        this.s = s;
    }

    void routes(Map<String, Backend.Api> r) {
        r.put("stat/rankingList", this::rankingList);
        r.put("stat/teamRankingList", this::teamRankingList);
        r.put("stat/companySelfRankingList", this::companySelfRankingList);
        r.put("stat/companyRankingList", this::companyRankingList);
        r.put("stat/eventRankingList", this::eventRankingList);
    }

    /** The boards of type "1" (team), "2" (within the company) or "3" (between companies). */
    private Object rankingList(Params p) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("boards")) {
            JsonObject o = e.getAsJsonObject();
            if (o.getAsJsonArray("types").contains(new JsonPrimitive(p.get("type")))) {
                list.add(obj("id", State.str(o, "id"), "title", s.text(o, "title", p.user())));
            }
        }
        return list;
    }

    /** The members of team_id. */
    private Object teamRankingList(Params p) {
        Team t = s.teams.get(p.get("team_id"));
        return t == null ? "[]" : ranking(p, what -> users(t.members, what));
    }

    /** The users of the caller's company. */
    private Object companySelfRankingList(Params p) {
        String company = s.company(p.user());
        List<String> ids = new ArrayList<>();
        for (User u : s.users.values()) if (u.s("company_id").equals(company)) ids.add(u.id());
        return company.equals("0") ? "[]" : ranking(p, what -> users(ids, what));
    }

    /** The companies, each by the summed values of its users. */
    private Object companyRankingList(Params p) {
        return ranking(p, what -> {
            Map<String, Row> rows = new LinkedHashMap<>();
            for (User u : s.users.values()) {
                if (u.s("company_id").equals("0")) continue;
                rows.merge(u.s("company_id"), new Row(u.s("company_id"), u.s("company_name"), "", value(u.id(), what)),
                        (a, b) -> new Row(a.id(), a.name(), a.picture(), a.val() + b.val()));
            }
            return new ArrayList<>(rows.values());
        });
    }

    /** With reward "1" the members of event_id's teams, otherwise its teams by their members' summed values. */
    private Object eventRankingList(Params p) {
        return ranking(p, what -> {
            List<Row> rows = new ArrayList<>();
            for (Team t : s.teams.values()) {
                if (!t.eventId.equals(p.get("event_id"))) continue;
                if (p.get("reward").equals("1")) {
                    rows.addAll(users(t.members, what));
                } else {
                    rows.add(new Row(t.id, s.text(t.seed, "name", p.user()), State.str(t.seed, "img"),
                            t.members.stream().mapToDouble(id -> value(id, what)).sum()));
                }
            }
            return rows;
        });
    }

    /**
     * Board rank_id over the rows made for what it ranks, highest first, as {title, list:[{user_id,
     * nickname, picture, val}]} with the totals in the title; "[]" when the page is empty.
     */
    private Object ranking(Params p, Function<String, List<Row>> rowsFor) {
        JsonObject board = s.find("boards", "id", p.get("rank_id"));
        if (board == null) return "[]";
        List<Row> rows = rowsFor.apply(State.str(board, "ranks"));
        rows.sort(Comparator.comparingDouble(Row::val).reversed());
        String unit = s.text(board, "unit", p.user());
        List<Object> list = new ArrayList<>();
        for (Row r : p.page(rows)) {
            list.add(obj("user_id", r.id(), "nickname", r.name(), "picture", r.picture(), "val", State.format(r.val()) + unit));
        }
        if (list.isEmpty()) return "[]";
        String total = State.format(rows.stream().mapToDouble(Row::val).sum()) + unit;
        String title = s.text(board, "title", p.user()) + (s.english(p.user())
                ? ": " + rows.size() + " ranked, " + total + " in all" : "：共" + rows.size() + "名，合计" + total);
        return obj("title", title, "list", list);
    }

    private List<Row> users(Collection<String> ids, String what) {
        List<Row> rows = new ArrayList<>();
        for (String id : ids) rows.add(new Row(id, s.user(id).s("nickname"), s.user(id).s("picture"), value(id, what)));
        return rows;
    }

    /** The user's kilometres, minutes or check-ins from all their posts, or else the user's number field {@code what}. */
    private double value(String userId, String what) {
        switch (what) {
            case "kilometre": return sum(userId, t -> State.num(t.s("kilometre")));
            case "duration": return sum(userId, Stat::minutes);
            case "checkins": return sum(userId, t -> t.s("sport_id").matches("0?") ? 0 : 1);
            default: return State.num(s.user(userId).s(what));
        }
    }

    private double sum(String userId, ToDoubleFunction<Post> f) {
        return s.posts.values().stream().filter(t -> t.s("user_id").equals(userId)).mapToDouble(f).sum();
    }

    /** A post's duration "HH:MM" in minutes; with a pace "M'SS" instead, pace times distance. */
    private static double minutes(Post t) {
        String[] hm = t.s("duration").split(":"), pace = t.s("pace").split("'");
        if (hm.length == 2) return State.num(hm[0]) * 60 + State.num(hm[1]);
        return pace.length == 2 ? (State.num(pace[0]) + State.num(pace[1]) / 60) * State.num(t.s("kilometre")) : 0;
    }
}
