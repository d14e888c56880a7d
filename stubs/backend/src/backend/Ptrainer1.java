// Stand-in for the app's backend, used only for tests and local runs: the ptrainer1 module (the
// cached videos of the user's courses).
package backend;

import static backend.Backend.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Ptrainer1 {
    private final State s;

    Ptrainer1(State s) {
        this.s = s;
    }

    void routes(Map<String, Backend.Api> r) {
        r.put("ptrainer1/deletePtrainerQuestList", this::deletePtrainerQuestList);
    }

    /**
     * The caller's courses as the cached videos to delete (FileName): the course's title, its actions'
     * video files (pathNames, from the seed's courses when it has them) and the prefix that the app
     * matches the cached files by. A course without a prefix is left out, since an empty one would
     * match every file.
     */
    private Object deletePtrainerQuestList(Params p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> c : s.courses.getOrDefault(p.user(), List.of())) {
            String prefix = c.getOrDefault("video_delete_prefix", "");
            if (prefix == null || prefix.isEmpty()) continue;
            list.add(obj("name", c.getOrDefault("title", ""), "pathNames", videos(c.get("ptrainer_quest_id")),
                    "video_name_prefix", prefix));
        }
        return list;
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
