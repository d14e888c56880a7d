// Stand-in for the app's backend, used only for tests and local runs: the training courses (the
// ptrainer1 module, and user1's actions on a user's courses and their statistics).
package backend;

import static backend.Backend.obj;

import backend.State.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Ptrainer1 {
    private static final String[] ACTION = {"video_name", "action_video_url", "action_picture", "action_picture_new1", "video_time"};
    private static final String[] ACTION_TEXT = {"action_name", "des", "elements"};
    private final State s;

    Ptrainer1(State s) {
        this.s = s;
    }

    void routes(Map<String, Backend.Api> r) {
        r.put("ptrainer1/sevenMinutePtrainer20150322", this::sevenMinutePtrainer);
        r.put("ptrainer1/sevenMinutePtrainerInfoAndActionList", this::infoAndActionList);
        r.put("ptrainer1/userQuickQuestAndPtrainer", this::userQuickQuestAndPtrainer);
        r.put("ptrainer1/finishPtrainer", this::finishPtrainer);
        r.put("ptrainer1/user7MinutePtrainer", this::user7MinutePtrainer);
        r.put("ptrainer1/user7MinutePtrainerFinishLog", this::finishLog);
        r.put("ptrainer1/deletePtrainerQuestList", this::deletePtrainerQuestList);
        r.put("user1/deleteMyPtrainerQuest", this::deleteMyPtrainerQuest);
        r.put("user1/userPtrainerStatistics", this::statistics);
    }

    /** The seed's courses as the library lists them (PtrainerGroupQuest); join_num counts the users who added each. */
    private Object sevenMinutePtrainer(Params p) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            String id = State.str(c, "id");
            long joined = s.courses.values().stream().filter(mine -> row(mine, id) != null).count();
            list.add(obj("id", id, "title", s.text(c, "title", p.user()), "image_url", State.str(c, "image_url"),
                    "join_num", String.valueOf(joined), "trainer", State.str(c, "trainer"), "kaluli", State.str(c, "kaluli")));
        }
        return list;
    }

    /**
     * Course ptrainer_quest_id as a one-item list: its VideoDetails fields with star, is_collect (in
     * the caller's courses), finish_num (workouts of it by anyone), action_list (VideoTask) and
     * finish_log (the users who finished it, latest first); "ERROR" when there is no such course.
     */
    private Object infoAndActionList(Params p) {
        JsonObject c = course(p);
        if (c == null) return "ERROR";
        String id = State.str(c, "id");
        List<Object> actions = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("actions")) {
            Map<String, Object> a = obj();
            for (String k : ACTION) a.put(k, State.str(e.getAsJsonObject(), k));
            for (String k : ACTION_TEXT) a.put(k, s.text(e.getAsJsonObject(), k, p.user()));
            actions.add(a);
        }
        List<Object> log = new ArrayList<>();
        for (Map<String, String> w : s.workouts) {
            if (!w.get("ptrainer_quest_id").equals(id)) continue;
            User u = s.user(w.get("user_id"));
            log.add(0, obj("user_id", u.id(), "nickname", u.s("nickname"), "picture", u.s("picture"), "signature", "",
                    "finish_time", State.date(w.get("time")), "is_friend", s.follows(p.user(), u.id()) ? "1" : "0"));
        }
        return List.of(obj("id", id, "title", s.text(c, "title", p.user()), "des", s.text(c, "des", p.user()),
                "trainer", State.str(c, "trainer"), "image_url", State.str(c, "image_url"),
                "video_start_image_url_new", State.str(c, "video_start_image_url_new"), "finish_num", String.valueOf(log.size()),
                "kaluli", State.str(c, "kaluli"), "total_video_time", State.str(c, "total_video_time"), "star", State.str(c, "star"),
                "is_collect", row(s.courses.get(p.user()), id) == null ? "0" : "1", "action_list", actions, "finish_log", log));
    }

    /** Adds the course to the caller's courses (the home page's my7minutePtrainer), once; "1" when it is there. */
    private Object userQuickQuestAndPtrainer(Params p) {
        JsonObject c = course(p);
        if (c == null || s.user(p.user()) == null) return "0";
        String id = State.str(c, "id");
        List<Map<String, String>> mine = s.courses.computeIfAbsent(p.user(), k -> new ArrayList<>());
        if (row(mine, id) == null) {
            mine.add(new HashMap<>(Map.of("ptrainer_quest_id", id, "title", s.text(c, "title", p.user()),
                    "collect_quest_id", s.collectId(), "video_delete_prefix", State.str(c, "video_delete_prefix"),
                    "image_url", State.str(c, "image_url"))));
        }
        return "1";
    }

    /**
     * Records a workout of the course and how it felt (finish_status "1" to "3"); answers the caller's
     * number of finished workouts of that course, or "ERROR".
     */
    private Object finishPtrainer(Params p) {
        JsonObject c = course(p);
        User u = s.user(p.user());
        if (c == null || u == null || !p.get("finish_status").matches("[123]")) return "ERROR";
        String id = State.str(c, "id");
        s.workouts.add(Map.of("user_id", u.id(), "ptrainer_quest_id", id, "finish_status", p.get("finish_status"), "time", State.now()));
        s.tally(u);
        return String.valueOf(workouts(u.id(), id).size());
    }

    /** The courses the caller has finished, in the order first finished, with the caller's count of each (MySeven). */
    private Object user7MinutePtrainer(Params p) {
        Map<String, Integer> done = new LinkedHashMap<>();
        for (Map<String, String> w : s.workouts) {
            if (w.get("user_id").equals(p.user())) done.merge(w.get("ptrainer_quest_id"), 1, Integer::sum);
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> d : done.entrySet()) {
            JsonObject c = s.find("courses", "id", d.getKey());
            list.add(obj("ptrainer_quest_id", d.getKey(), "quest_name", s.text(c, "title", p.user()), "des", s.text(c, "des", p.user()),
                    "image", State.str(c, "image_url"), "finish_num", String.valueOf(d.getValue())));
        }
        return list;
    }

    /**
     * The caller's workouts of the course in month date (yyyyMM), latest first: day, time, finish_status
     * and target, the easy workouts (finish_status "1") still needed after that one to finish the
     * stage it falls in, a stage taking the seed's easy_workouts_per_stage.
     */
    private Object finishLog(Params p) {
        List<Object> list = new ArrayList<>();
        int stage = s.seed.get("easy_workouts_per_stage").getAsInt(), easy = 0;
        for (Map<String, String> w : workouts(p.user(), p.get("ptrainer_quest_id"))) {
            if (w.get("finish_status").equals("1")) easy++;
            String at = State.date(w.get("time")); // yyyy-MM-dd HH:mm
            if (!at.substring(0, 7).replace("-", "").equals(p.get("date"))) continue;
            list.add(0, obj("content", "", "day", String.valueOf(Integer.parseInt(at.substring(8, 10))), "time", at.substring(11),
                    "finish_status", w.get("finish_status"), "target", String.valueOf(stage - easy % stage)));
        }
        return p.page(list);
    }

    /**
     * The caller's courses as the cached videos to delete (FileName): the course's title, its actions'
     * video files (pathNames, from the seed's courses when it has them) and the prefix that the app
     * matches the cached files by. A course without a prefix is left out, since an empty one would
     * match every file. With collect_quest_id (a home-list row), only that course.
     */
    private Object deletePtrainerQuestList(Params p) {
        List<Object> list = new ArrayList<>();
        String only = p.get("collect_quest_id");
        for (Map<String, String> c : s.courses.getOrDefault(p.user(), List.of())) {
            String prefix = c.getOrDefault("video_delete_prefix", "");
            if (prefix == null || prefix.isEmpty() || !only.isEmpty() && !only.equals(c.get("collect_quest_id"))) continue;
            list.add(obj("name", c.getOrDefault("title", ""), "pathNames", videos(c.get("ptrainer_quest_id")),
                    "video_name_prefix", prefix));
        }
        return list;
    }

    /** Takes collect_quest_id off the caller's courses; "1" done. */
    private Object deleteMyPtrainerQuest(Params p) {
        List<Map<String, String>> mine = s.courses.get(p.user());
        return mine != null && mine.removeIf(c -> c.get("collect_quest_id").equals(p.get("collect_quest_id"))) ? "1" : "0";
    }

    /**
     * The caller's workouts of the course: title, total_num and finish_logs, the number of each month
     * from six months ago to this one and of any earlier month with one ("yyyy-MM": n, numbers, as the
     * chart splits the object's text); "" when there is no such course.
     */
    private Object statistics(Params p) {
        JsonObject c = course(p);
        if (c == null) return "";
        Map<String, Integer> months = new TreeMap<>();
        for (int i = 5; i >= 0; i--) months.put(YearMonth.now().minusMonths(i).toString(), 0);
        List<Map<String, String>> done = workouts(p.user(), State.str(c, "id"));
        for (Map<String, String> w : done) months.merge(State.date(w.get("time")).substring(0, 7), 1, Integer::sum);
        return obj("title", s.text(c, "title", p.user()), "total_num", String.valueOf(done.size()), "finish_logs", months);
    }

    /** The seed course named by ptrainer_quest_id, or null. */
    private JsonObject course(Params p) {
        return s.find("courses", "id", p.get("ptrainer_quest_id"));
    }

    /** The user's workouts of the course, oldest first. */
    private List<Map<String, String>> workouts(String userId, String courseId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> w : s.workouts) {
            if (w.get("user_id").equals(userId) && w.get("ptrainer_quest_id").equals(courseId)) list.add(w);
        }
        return list;
    }

    /** The row of course id among a user's courses (null for none). */
    private static Map<String, String> row(List<Map<String, String>> mine, String id) {
        if (mine == null) return null;
        for (Map<String, String> c : mine) if (c.get("ptrainer_quest_id").equals(id)) return c;
        return null;
    }

    /** The video_name of each action of the seed course, none when the seed has no such course. */
    private List<String> videos(String courseId) {
        List<String> names = new ArrayList<>();
        JsonObject course = s.seed.has("courses") && courseId != null ? s.find("courses", "id", courseId) : null;
        if (course == null || !course.has("actions")) return names;
        for (JsonElement a : course.getAsJsonArray("actions")) names.add(State.str(a.getAsJsonObject(), "video_name"));
        return names;
    }
}
