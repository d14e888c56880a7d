// Stand-in for the app's backend, used only for tests and local runs: the event module (sport
// circles, teams and their feeds, the colleague directory, the events).
package backend;

import static backend.Backend.obj;

import backend.State.Post;
import backend.State.Team;
import backend.State.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Event {
    private final State s;

    Event(State s) {
        this.s = s;
    }

    void routes(Map<String, Backend.Api> r) {
        r.put("event/userTeam", this::userTeam);
        r.put("event/circleItems", this::circleItems);
        r.put("event/discoveryListCircle", this::discoveryListCircle);
        r.put("event/discoveryTagList201507", this::discoveryTagList);
        r.put("event/discoveryCompanyTagList", this::discoveryCompanyTagList);
        r.put("event/dayRecord", this::dayRecord);
        r.put("event/eventTeamShareList", this::eventTeamShareList);
        r.put("event/discoveryList", p -> teams(p, t -> State.str(t.seed, "company_id").equals(s.company(p.user()))));
        r.put("event/eventTeamList", p -> teams(p, t -> true));
        r.put("event/joinOrSignOutUser", this::joinOrSignOutUser);
        r.put("event/employee", this::employee);
        r.put("event/eventList", this::eventList);
        r.put("event/eventHome", this::eventHome);
        r.put("event/sportItemsPartner", this::sportItemsPartner);
    }

    /** The teams of the event that the user has joined. */
    private Object userTeam(Params p) {
        List<Object> teams = new ArrayList<>();
        for (State.Team t : s.teams.values()) {
            if (t.eventId.equals(p.get("event_id")) && t.members.contains(p.user())) teams.add(obj("team_id", t.id));
        }
        return teams;
    }

    /** The sport circles (ids are sport item ids), or with page "club" the club categories, "0" being all. */
    private Object circleItems(Params p) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray(p.get("page").equals("club") ? "clubs" : "circles")) {
            JsonObject o = e.getAsJsonObject();
            list.add(obj("id", State.str(o, "id"), "item", s.text(o, "item", p.user()), "sport_icon", State.str(o, "sport_icon")));
        }
        return list;
    }

    /** The caller's company's posts of sport sport_id, with the number of their authors. */
    private Object discoveryListCircle(Params p) {
        String company = s.company(p.user());
        List<Post> posts = posts(p, t -> t.s("sport_id").equals(p.get("sport_id")) && t.s("company_id").equals(company));
        return feed(p, posts, obj("join_num", String.valueOf(posts.stream().map(t -> t.s("user_id")).distinct().count())));
    }

    /**
     * The posts made in company team tag_id (the poster's team then), headed by the team and its member
     * count; or when tag_id is a topic, the posts that name it, headed by the topic and their authors' number.
     */
    private Object discoveryTagList(Params p) {
        Team team = s.teams.get(p.get("tag_id"));
        if (team != null) return feed(p, posts(p, t -> t.s("team_id").equals(team.id)), header(p, team.seed, "name", "img", team.members.size()));
        JsonObject topic = s.topic(p.get("tag_id"));
        if (topic == null) return "[]";
        List<Post> posts = posts(p, t -> s.mentions(t, topic));
        return feed(p, posts, header(p, topic, "tag_name", "picture", (int) posts.stream().map(t -> t.s("user_id")).distinct().count()));
    }

    /** Tag tag_id between companies is an event: the posts of its teams' members, of any company. */
    private Object discoveryCompanyTagList(Params p) {
        JsonObject event = s.find("events", "id", p.get("tag_id"));
        if (event == null) return "[]";
        Set<String> members = new HashSet<>();
        for (Team t : s.teams.values()) if (t.eventId.equals(p.get("tag_id"))) members.addAll(t.members);
        return feed(p, posts(p, t -> members.contains(t.s("user_id"))), header(p, event, "title", "event_img", members.size()));
    }

    /** Today's posts of company_id. */
    private Object dayRecord(Params p) {
        String today = LocalDate.now().toString();
        List<Post> posts = posts(p, t -> t.s("company_id").equals(p.get("company_id")) && State.date(t.s("time")).startsWith(today));
        return s.items(p.page(posts), p);
    }

    /** The posts of the members of team_id of event_id. */
    private Object eventTeamShareList(Params p) {
        Team team = s.teams.get(p.get("team_id"));
        if (team == null || !team.eventId.equals(p.get("event_id"))) return "[]";
        return s.items(p.page(posts(p, t -> team.members.contains(t.s("user_id")))), p);
    }

    /** The teams of event_id that pass the test, with members, summed vigor and whether the caller is in. */
    private Object teams(Params p, Predicate<Team> which) {
        List<Object> items = new ArrayList<>();
        for (Team t : s.teams.values()) {
            if (!t.eventId.equals(p.get("event_id")) || !which.test(t)) continue;
            double vigor = t.members.stream().mapToDouble(id -> State.num(s.user(id).s("vigor_value"))).sum();
            items.add(obj("tag_id", t.id, "tag_name", s.text(t.seed, "name", p.user()), "tag_img", State.str(t.seed, "img"),
                    "ren_num", String.valueOf(t.members.size()), "team_vigor", State.format(vigor),
                    "is_join", t.members.contains(p.user()) ? "1" : "0"));
        }
        List<Object> page = p.page(items);
        return page.isEmpty() ? "[]" : obj("company_id", s.company(p.user()), "items1", page);
    }

    /** Joins team_id of event_id or leaves it; "0" while in another team of the event, or for another company's team. */
    private Object joinOrSignOutUser(Params p) {
        Team t = s.teams.get(p.get("team_id"));
        User u = s.user(p.user());
        if (t == null || u == null || !t.eventId.equals(p.get("event_id"))) return "0";
        if (t.members.remove(u.id())) return "1";
        String company = State.str(t.seed, "company_id");
        if (s.teamOf(u.id(), t.eventId) != null || !company.isEmpty() && !company.equals(u.s("company_id"))) return "0";
        t.members.add(u.id());
        return "1";
    }

    /**
     * The users of company_id, then its seed employees who have not signed up (user_id "0", which
     * opens no profile), whose nickname or real name holds searchkey.
     */
    private Object employee(Params p) {
        String company = p.get("company_id"), key = p.get("searchkey").trim().toLowerCase();
        List<Object> list = new ArrayList<>();
        if (company.isEmpty() || company.equals("0")) return list;
        for (User u : s.users.values()) {
            if (!u.s("company_id").equals(company) || !(u.s("nickname") + "\n" + u.s("realname")).toLowerCase().contains(key)) continue;
            Team t = s.teamOf(u.id(), "0");
            list.add(obj("user_id", u.id(), "nickname", u.s("nickname"), "team_name", t == null ? "" : s.text(t.seed, "name", p.user()),
                    "realname", u.s("realname"), "picture", u.s("picture")));
        }
        for (JsonElement e : s.seed.getAsJsonArray("employees")) {
            JsonObject o = e.getAsJsonObject();
            String name = State.str(o, "realname");
            if (State.str(o, "company_id").equals(company) && s.cwidOwner(State.str(o, "cwid"), "") == null
                    && name.toLowerCase().contains(key)) {
                list.add(obj("user_id", "0", "nickname", name, "team_name", "", "realname", "", "picture", ""));
            }
        }
        return p.page(list);
    }

    /**
     * The events, latest start first, as rows of the events tab: name, banner, the members of their
     * teams, whether the caller is in one, and status "0" to come, "1" on, "2" over.
     */
    private Object eventList(Params p) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("events")) events.add(e.getAsJsonObject());
        events.sort(Comparator.comparing((JsonObject o) -> State.str(o, "start_date")).reversed());
        String today = LocalDate.now().toString();
        List<Object> list = new ArrayList<>();
        for (JsonObject o : events) {
            String id = State.str(o, "id");
            int members = s.teams.values().stream().filter(t -> t.eventId.equals(id)).mapToInt(t -> t.members.size()).sum();
            String status = today.compareTo(State.str(o, "start_date")) < 0 ? "0" : today.compareTo(State.str(o, "end_date")) > 0 ? "2" : "1";
            list.add(obj("id", id, "activity_name", s.text(o, "title", p.user()), "cover_picture", State.str(o, "cover_picture"),
                    "intro", s.text(o, "content", p.user()), "join_user_num", String.valueOf(members),
                    "is_join", s.teamOf(p.user(), id) == null ? "0" : "1", "status", status, "end_time", State.str(o, "end_date")));
        }
        return p.page(list);
    }

    /** Event event_id with what its page shows (its ranking: reward, reward_type); "0" when there is none. */
    private Object eventHome(Params p) {
        JsonObject o = s.find("events", "id", p.get("event_id"));
        if (o == null) return "0";
        return obj("id", State.str(o, "id"), "title", s.text(o, "title", p.user()), "content", s.text(o, "content", p.user()),
                "event_img", State.str(o, "event_img"), "start_date", State.str(o, "start_date"), "end_date", State.str(o, "end_date"),
                "reward", State.str(o, "reward"), "reward_type", State.str(o, "reward_type"));
    }

    /** The check-in card's sport items (SportItems), with the number of cards of each that the caller has posted. */
    private Object sportItemsPartner(Params p) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("sport_items")) {
            JsonObject o = e.getAsJsonObject();
            String id = State.str(o, "id");
            long done = s.posts.values().stream().filter(t -> t.s("user_id").equals(p.user()) && t.s("sport_id").equals(id)).count();
            list.add(obj("id", id, "user_id", p.user(), "finish_times", String.valueOf(done), "item", s.text(o, "item", p.user()),
                    "parameter", State.str(o, "parameter")));
        }
        return list;
    }

    /** The posts the caller may see that pass the test, newest first. */
    private List<Post> posts(Params p, Predicate<Post> which) {
        return s.visible(p.user()).stream().filter(which).collect(Collectors.toList());
    }

    private Map<String, Object> header(Params p, JsonObject o, String name, String picture, int joined) {
        return obj("tag_name", s.text(o, name, p.user()), "picture", State.str(o, picture), "tag_join_num", String.valueOf(joined));
    }

    /** The header with the asked page of posts as items; "[]" when that page is empty. */
    private Object feed(Params p, List<Post> posts, Map<String, Object> header) {
        List<Post> page = p.page(posts);
        if (page.isEmpty()) return "[]";
        header.put("items", s.items(page, p));
        return header;
    }
}
