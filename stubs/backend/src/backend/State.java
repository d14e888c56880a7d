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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the app's calls create, plus the seed's reference data. */
final class State {
    /** Base of the URLs of media served on port 80. */
    static final String IMG = "http://img.sportsapp.example/";

    final JsonObject seed;
    private final Path mailbox;
    final Map<String, User> users = new LinkedHashMap<>();
    /** "from>to": from follows to. */
    final Set<String> follows = new HashSet<>();
    /** Notices for users: user_id (the receiver), read ("0"/"1"), and what they tell. */
    final List<Map<String, String>> notices = new ArrayList<>();
    final Map<String, Team> teams = new LinkedHashMap<>();
    /** A user's training courses (the home page's my7minutePtrainer items), by user_id. */
    final Map<String, List<Map<String, String>>> courses = new HashMap<>();
    /** The last access code mailed for each cwid. */
    final Map<String, String> accessKeys = new HashMap<>();
    /** Uploaded files by URL path on port 80. */
    final Map<String, byte[]> media = new HashMap<>();
    int uploads;
    private int lastUserId;

    /** A user's fields, all strings; unset ones read as "". */
    static final class User extends LinkedHashMap<String, String> {
        String s(String key) {
            return getOrDefault(key, "");
        }

        String id() {
            return s("user_id");
        }
    }

    static final class Team {
        final String id, eventId;
        final Set<String> members = new LinkedHashSet<>();

        Team(String id, String eventId) {
            this.id = id;
            this.eventId = eventId;
        }
    }

    State(Path seedFile, Path mailbox) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        this.mailbox = mailbox.toAbsolutePath();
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
