// Stand-in for the app's backend, used only for tests and local runs: its in-memory state and seed.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Everything the app's calls create, plus the seed's reference data. */
final class State {
    /** Base of the URLs of media served on port 80. */
    static final String IMG = "http://img.sportsapp.example/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    final JsonObject seed;
    private final Path mailbox;
    final Map<String, User> users = new LinkedHashMap<>();
    /** "from>to": from follows to, in the order made. */
    final Set<String> follows = new LinkedHashSet<>();
    /**
     * Notices for users: user_id (the receiver), read ("0"/"1"), and what they tell: from (the user
     * acting), notice_type ("1" praise, "2" comment, "3" follow), share_id, content, time.
     */
    final List<Map<String, String>> notices = new ArrayList<>();
    /** The seed's teams, by id. */
    final Map<String, Team> teams = new LinkedHashMap<>();
    /** Posts by share_id, oldest first. */
    final Map<String, Post> posts = new LinkedHashMap<>();
    /** A user's training courses (the home page's my7minutePtrainer items), by user_id. */
    final Map<String, List<Map<String, String>>> courses = new HashMap<>();
    /** Finished workouts: user_id, ptrainer_quest_id, finish_status ("1" relaxed, "2" so-so, "3" hard), time; oldest first. */
    final List<Map<String, String>> workouts = new ArrayList<>();
    /** The last access code mailed for each cwid. */
    final Map<String, String> accessKeys = new HashMap<>();
    /** Uploaded files by URL path on port 80. */
    final Map<String, byte[]> media = new HashMap<>();
    /** The seed's clubs, by id. */
    final Map<String, Club> clubs = new LinkedHashMap<>();
    /** Club and company notices by notice id, oldest first. */
    final Map<String, Announcement> announcements = new LinkedHashMap<>();
    /** Topics the app adds after the seed's (tag_id, tag_name, des, picture, user_id), oldest first. */
    final List<Map<String, String>> topics = new ArrayList<>();
    /** Finished body tests (id, user_id, add_date, total, value1..value6 and what was sent), oldest first. */
    final List<Fields> bodyTests = new ArrayList<>();
    int uploads;
    private int lastUserId, lastPostId, lastAnnouncementId, lastNoticeImageId, lastCollectId;

    /** Fields that are all strings; unset ones read as "". */
    static class Fields extends LinkedHashMap<String, String> {
        String s(String key) {
            return getOrDefault(key, "");
        }
    }

    static final class User extends Fields {
        String id() {
            return s("user_id");
        }
    }

    /** A post's fields (share_id, user_id, company_id, company, time, ...), pictures, praises and replies. */
    static final class Post extends Fields {
        /** Picture URLs by their number p. */
        final TreeMap<Integer, String> images = new TreeMap<>();
        /** The ids of the users who praise it. */
        final Set<String> praises = new LinkedHashSet<>();
        /** Each: user_id, content, to_reply_id ("" when it answers the post), time. */
        final List<Map<String, String>> replies = new ArrayList<>();
    }

    /** A seed team (its id, event_id, company_id, name, img) and its members. */
    static final class Team {
        final String id, eventId;
        final JsonObject seed;
        final Set<String> members = new LinkedHashSet<>();

        Team(JsonObject seed) {
            this.seed = seed;
            id = str(seed, "id");
            eventId = str(seed, "event_id");
        }
    }

    /** A seed club (its id, sport_id, company_id, name, logo, admin_cwid) and who applied ("1") or belongs ("2"), by user_id. */
    static final class Club {
        final String id;
        final JsonObject seed;
        final Map<String, String> members = new LinkedHashMap<>();

        Club(JsonObject seed) {
            this.seed = seed;
            id = str(seed, "id");
        }
    }

    /**
     * A notice's fields: notice_id, user_id (its author), company_id, club_id ("0" for the company's own),
     * type ("1" for the club's members, "0" for everyone in the company), content (Base64 as sent), time;
     * and its pictures by image id, in the order sent.
     */
    static final class Announcement extends Fields {
        final Map<String, String> images = new LinkedHashMap<>();
    }

    State(Path seedFile, Path mailbox) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        this.mailbox = mailbox.toAbsolutePath();
        for (JsonElement e : seed.getAsJsonArray("teams")) teams.put(str(e.getAsJsonObject(), "id"), new Team(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("club_list")) clubs.put(str(e.getAsJsonObject(), "id"), new Club(e.getAsJsonObject()));
    }

    User user(String id) {
        return users.get(id);
    }

    User newUser() {
        User u = new User();
        u.put("user_id", String.valueOf(++lastUserId));
        for (String k : new String[] {"company_id", "vigor_value", "finish_times", "current_month_finish_times",
                "kaluli", "paoliang", "body_test_id"}) u.put(k, "0");
        u.put("body_test_total", "0.0");
        users.put(u.id(), u);
        return u;
    }

    /** The user other than {@code except} bound to this cwid, or null. */
    User cwidOwner(String cwid, String except) {
        for (User u : users.values()) if (u.s("cwid").equals(cwid) && !u.id().equals(except)) return u;
        return null;
    }

    boolean follows(String from, String to) {
        return follows.contains(from + ">" + to);
    }

    long fans(String id) {
        return follows.stream().filter(f -> f.endsWith(">" + id)).count();
    }

    long attentions(String id) {
        return follows.stream().filter(f -> f.startsWith(id + ">")).count();
    }

    /** A new post by the author, of the author's company at this time. */
    Post newPost(User author) {
        Post t = new Post();
        t.put("share_id", String.valueOf(++lastPostId));
        t.put("user_id", author.id());
        t.put("company_id", author.s("company_id"));
        t.put("company", author.s("company_name"));
        t.put("time", now());
        posts.put(t.s("share_id"), t);
        return t;
    }

    /**
     * The posts the viewer may see, newest first. An author who shares internally only (the menu
     * switch sends is_internal "0") shows company posts to the same company's users alone.
     */
    List<Post> visible(String viewer) {
        String company = company(viewer);
        List<Post> list = new ArrayList<>();
        for (Post t : posts.values()) {
            boolean internal = user(t.s("user_id")).s("is_internal").equals("0") && !t.s("company_id").equals("0");
            if (!internal || t.s("company_id").equals(company) || t.s("user_id").equals(viewer)) list.add(0, t);
        }
        return list;
    }

    /** A post as the feeds show it; its first picture's height is scaled to the asked pic_width. */
    Map<String, Object> item(Post t, Params p) {
        User a = user(t.s("user_id"));
        String image = t.images.isEmpty() ? "" : t.images.firstEntry().getValue();
        double w = num(t.s("pic_w")), width = p.number("pic_width", 240);
        return Backend.obj("share_id", t.s("share_id"), "user_friend_news_id", t.s("share_id"), "user_id", a.id(),
                "nickname", a.s("nickname"), "picture", a.s("picture"), "company", t.s("company"),
                "content", t.s("content"), "image_url", image, "orginal_url", image,
                "pic_height", String.valueOf(w > 0 ? Math.round(num(t.s("pic_h")) * width / w) : 0),
                "praise_num", String.valueOf(t.praises.size()), "reply_num", String.valueOf(t.replies.size()),
                "is_praise", t.praises.contains(p.user()) ? "1" : "0", "add_date", date(t.s("time")));
    }

    List<Object> items(List<Post> posts, Params p) {
        List<Object> list = new ArrayList<>();
        for (Post t : posts) list.add(item(t, p));
        return list;
    }

    /** Tells {@code to} what {@code from} did ("1" praise, "2" comment, "3" follow), unless it is the same user. */
    void notice(String to, String from, String type, String shareId, String content) {
        if (to.equals(from)) return;
        notices.add(new HashMap<>(Map.of("user_id", to, "read", "0", "from", from, "notice_type", type,
                "share_id", shareId, "content", content, "time", now())));
    }

    /** Takes back such a notice (a praise or follow undone). */
    void withdraw(String to, String from, String type, String shareId) {
        notices.removeIf(m -> m.get("user_id").equals(to) && m.get("from").equals(from) && m.get("notice_type").equals(type)
                && m.get("share_id").equals(shareId));
    }

    /** Whether the user is the employee who runs the club. */
    boolean clubAdmin(Club c, String userId) {
        User u = user(userId);
        return u != null && !u.s("cwid").isEmpty() && u.s("cwid").equals(str(c.seed, "admin_cwid"));
    }

    /** The user in the club: "2" a member (its admin always), "1" applied, "0" neither. */
    String clubStatus(Club c, String userId) {
        return clubAdmin(c, userId) ? "2" : c.members.getOrDefault(userId, "0");
    }

    /** The club the user runs, or null. */
    Club clubOf(String userId) {
        for (Club c : clubs.values()) if (clubAdmin(c, userId)) return c;
        return null;
    }

    /** Whether the user is an employee who posts the company's notices. */
    boolean appAdmin(String userId) {
        User u = user(userId);
        JsonObject employee = u == null || u.s("cwid").isEmpty() ? null : find("employees", "cwid", u.s("cwid"));
        return employee != null && str(employee, "app_admin").equals("1");
    }

    /** A new notice of the author's company at this time. */
    Announcement newAnnouncement(User author) {
        Announcement a = new Announcement();
        a.put("notice_id", String.valueOf(++lastAnnouncementId));
        a.put("user_id", author.id());
        a.put("company_id", author.s("company_id"));
        a.put("time", now());
        announcements.put(a.s("notice_id"), a);
        return a;
    }

    /** A new id for a notice picture. */
    String noticeImageId() {
        return String.valueOf(++lastNoticeImageId);
    }

    /** A new id for a course added to a user's courses. */
    String collectId() {
        return String.valueOf(++lastCollectId);
    }

    /**
     * Counts the user's check-ins (finished workouts and check-in cards of a sport item) into the
     * numbers that userInfo, the teams and the boards read: finish_times, those of this month,
     * kaluli (the courses' kilocalories), vigor_value (10 a check-in) and paoliang (the cards'
     * kilometres).
     */
    void tally(User u) {
        String month = LocalDate.now().toString().substring(0, 7);
        int all = 0, monthly = 0;
        double kcal = 0, km = 0;
        for (Map<String, String> w : workouts) {
            if (!w.get("user_id").equals(u.id())) continue;
            all++;
            if (date(w.get("time")).startsWith(month)) monthly++;
            kcal += num(str(find("courses", "id", w.get("ptrainer_quest_id")), "kaluli"));
        }
        for (Post t : posts.values()) {
            if (!t.s("user_id").equals(u.id()) || find("sport_items", "id", t.s("sport_id")) == null) continue;
            all++;
            if (date(t.s("time")).startsWith(month)) monthly++;
            km += num(t.s("kilometre"));
        }
        u.put("finish_times", String.valueOf(all));
        u.put("current_month_finish_times", String.valueOf(monthly));
        u.put("kaluli", format(kcal));
        u.put("vigor_value", String.valueOf(10 * all));
        u.put("paoliang", format(km));
    }

    /** Topic id of the seed or one added (tag_id, tag_name, des, picture), or null. */
    JsonObject topic(String id) {
        JsonObject o = find("topics", "id", id);
        for (Map<String, String> t : topics) if (t.get("tag_id").equals(id)) o = Backend.GSON.toJsonTree(t).getAsJsonObject();
        return o;
    }

    /** Whether the post's text (Base64 as sent) names the topic as #name# in either language. */
    boolean mentions(Post t, JsonObject topic) {
        String text;
        try {
            text = new String(Base64.getDecoder().decode(t.s("content")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            text = t.s("content");
        }
        for (String name : new String[] {str(topic, "tag_name"), str(topic, "tag_name_en")}) {
            if (!name.isEmpty() && text.contains("#" + name + "#")) return true;
        }
        return false;
    }

    /** The user's team in the event, or null. */
    Team teamOf(String userId, String eventId) {
        for (Team t : teams.values()) if (t.eventId.equals(eventId) && t.members.contains(userId)) return t;
        return null;
    }

    /** The user's company_id, "0" for none. */
    String company(String userId) {
        User u = user(userId);
        return u == null ? "0" : u.s("company_id");
    }

    boolean english(String userId) {
        User u = user(userId);
        return u != null && u.s("language").equals("en");
    }

    /** The seed object's text {@code key}, or its {@code key_en} for a user who chose English. */
    String text(JsonObject o, String key, String userId) {
        String en = str(o, key + "_en");
        return english(userId) && !en.isEmpty() ? en : str(o, key);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Unix seconds as the app shows dates. */
    static String date(String seconds) {
        return DATE.format(Instant.ofEpochSecond((long) num(seconds)).atZone(ZoneId.systemDefault()));
    }

    /** A number as the app shows it: whole, or with one decimal. */
    static String format(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    /** A decimal number, 0 when it is none. */
    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The object of a seed list whose field {@code key} equals {@code value}, or null. */
    JsonObject find(String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** "Mails" one line to the stand-in mailbox file. */
    void mail(String line) throws IOException {
        Files.createDirectories(mailbox.getParent());
        Files.writeString(mailbox, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
