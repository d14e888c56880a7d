// Stand-in for the app's backend, used only for tests and local runs: the event module (teams).
package backend;

import static backend.Backend.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Event {
    private final State s;

    Event(State s) {
        this.s = s;
    }

    void routes(Map<String, Backend.Api> r) {
        r.put("event/userTeam", this::userTeam);
    }

    /** The teams of the event that the user has joined. */
    private Object userTeam(Params p) {
        List<Object> teams = new ArrayList<>();
        for (State.Team t : s.teams.values()) {
            if (t.eventId.equals(p.get("event_id")) && t.members.contains(p.user())) teams.add(obj("team_id", t.id));
        }
        return teams;
    }
}
