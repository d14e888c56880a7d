// Stand-in for the app's backend, used only for tests and local runs: the event module's clubs
// (lists, joining, members) and the club and company notices.
package backend;

import static backend.Backend.obj;

import backend.State.Announcement;
import backend.State.Club;
import backend.State.User;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Clubs {
    private final State s;

    Clubs(State s) {
        this.s = s;
    }

    void routes(Map<String, Backend.Api> r) {
        r.put("event/club", this::club);
        r.put("event/joinOrSignOutClub", this::joinOrSignOutClub);
        r.put("event/clubUser", this::clubUser);
        r.put("event/updateClubStatus", this::updateClubStatus);
        r.put("event/adminInfo", this::adminInfo);
        r.put("event/noticeList", this::noticeList);
        r.put("event/editNotice", this::editNotice);
        r.put("event/uploadNoticeImage", this::uploadNoticeImage);
        r.put("event/delNotice", this::delNotice);
        r.put("event/delNoticeImage", this::delNoticeImage);
        r.put("event/tongGaoPush", this::tongGaoPush);
    }

    /**
     * The clubs of the caller's company: with my_club "1" those the caller belongs or applied to,
     * otherwise those of category sport_id ("0" all). is_join is the caller's status in each.
     */
    private Object club(Params p) {
        String company = s.company(p.user()), sport = p.get("sport_id");
        List<Object> list = new ArrayList<>();
        for (Club c : s.clubs.values()) {
            String status = s.clubStatus(c, p.user());
            if (!State.str(c.seed, "company_id").equals(company)) continue;
            if (p.get("my_club").equals("1") ? status.equals("0") : !sport.equals("0") && !sport.equals(State.str(c.seed, "sport_id"))) continue;
            User admin = s.cwidOwner(State.str(c.seed, "admin_cwid"), "");
            JsonObject employee = s.find("employees", "cwid", State.str(c.seed, "admin_cwid"));
            long members = c.members.values().stream().filter("2"::equals).count() + (admin == null ? 0 : 1);
            list.add(obj("id", c.id, "club_name", s.text(c.seed, "club_name", p.user()), "club_logo", State.str(c.seed, "club_logo"),
                    "admin_realname", admin != null ? admin.s("realname") : employee == null ? "" : State.str(employee, "realname"),
                    "is_join", status, "ren_num", String.valueOf(members),
                    "tonggao_num", String.valueOf(notices(p.user(), n -> n.s("club_id").equals(c.id)).size()),
                    "is_club_admin", s.clubAdmin(c, p.user()) ? "1" : "0", "des_url", State.IMG + "club/" + c.id + ".html"));
        }
        return p.page(list);
    }

    /** Applies to club_id, or leaves it (or takes the application back); "0" for its admin or another company's club. */
    private Object joinOrSignOutClub(Params p) {
        Club c = s.clubs.get(p.get("club_id"));
        User u = s.user(p.user());
        if (c == null || u == null || s.clubAdmin(c, u.id())) return "0";
        if (c.members.remove(u.id()) != null) return "1";
        if (!State.str(c.seed, "company_id").equals(u.s("company_id"))) return "0";
        c.members.put(u.id(), "1");
        return "1";
    }

    /** Those who applied to club_id (status "1"), then its members ("2"), without its admin. */
    private Object clubUser(Params p) {
        Club c = s.clubs.get(p.get("club_id"));
        List<Object> list = new ArrayList<>();
        if (c == null) return list;
        for (String status : new String[] {"1", "2"}) {
            for (Map.Entry<String, String> m : c.members.entrySet()) {
                if (!m.getValue().equals(status)) continue;
                User u = s.user(m.getKey());
                list.add(obj("user_id", u.id(), "nickname", u.s("nickname"), "realname", u.s("realname"), "picture", u.s("picture"),
                        "status", status));
            }
        }
        return p.page(list);
    }

    /** The club's admin takes in club_user_id (status "2") or turns away or removes them ("0"). */
    private Object updateClubStatus(Params p) {
        Club c = s.clubs.get(p.get("club_id"));
        String who = p.get("club_user_id");
        if (c == null || !s.clubAdmin(c, p.user()) || !c.members.containsKey(who)) return "0";
        if (p.get("status").equals("2")) {
            c.members.put(who, "2");
        } else if (p.get("status").equals("0")) {
            c.members.remove(who);
        } else {
            return "0";
        }
        return "1";
    }

    /** "0" for a user who posts no notices, else the club the caller runs ("0" none) and whether the caller posts the company's. */
    private Object adminInfo(Params p) {
        Club c = s.clubOf(p.user());
        boolean app = s.appAdmin(p.user());
        if (c == null && !app) return "0";
        return obj("company_id", s.company(p.user()), "is_club_admin", c == null ? "0" : "1", "is_app_admin", app ? "1" : "0",
                "club_id", c == null ? "0" : c.id);
    }

    /**
     * With type "1" the notices of club_id, otherwise the notices of the caller's company for everyone
     * (type "0"), newest first; the pictures' thumbnails are the pictures themselves.
     */
    private Object noticeList(Params p) {
        boolean ofClub = p.get("type").equals("1");
        List<Announcement> list = notices(p.user(), n -> ofClub ? n.s("club_id").equals(p.get("club_id")) : n.s("type").equals("0"));
        List<Object> items = new ArrayList<>();
        for (Announcement n : p.page(list)) {
            Club c = s.clubs.get(n.s("club_id"));
            List<Object> images = new ArrayList<>();
            for (Map.Entry<String, String> i : n.images.entrySet()) {
                images.add(obj("id", i.getKey(), "notice_image", i.getValue(), "thumb_url", i.getValue()));
            }
            JsonObject employee = s.find("employees", "company_id", n.s("company_id"));
            items.add(obj("id", n.s("notice_id"), "content", decode(n.s("content")),
                    "ntype", c != null ? s.text(c.seed, "club_name", p.user()) : employee == null ? "" : State.str(employee, "company_name"),
                    "ntype_img", c != null ? State.str(c.seed, "club_logo") : State.IMG + "icon/event.png",
                    "add_date", State.date(n.s("time")), "base64_content", n.s("content"), "club_id", n.s("club_id"),
                    "notice_image", images, "operation", mayEdit(n, p.user()) ? "1" : "0"));
        }
        return items;
    }

    /**
     * A new notice (notice_id "0") of club_id ("0" the company's own), for its members (type "1") or
     * everyone; or the edited text and type of notice_id. Answers the notice_id, "0" when not allowed.
     */
    private Object editNotice(Params p) {
        User u = s.user(p.user());
        if (u == null || p.get("content").isEmpty()) return "0";
        Announcement n;
        if (p.get("notice_id").equals("0") || p.get("notice_id").isEmpty()) {
            Club c = s.clubs.get(p.get("club_id"));
            if (c == null ? !s.appAdmin(u.id()) : !s.clubAdmin(c, u.id())) return "0";
            n = s.newAnnouncement(u);
            n.put("club_id", c == null ? "0" : c.id);
        } else {
            n = s.announcements.get(p.get("notice_id"));
            if (n == null || !mayEdit(n, u.id())) return "0";
        }
        n.put("type", n.s("club_id").equals("0") || !p.get("type").equals("1") ? "0" : "1");
        n.put("content", p.get("content"));
        return n.s("notice_id");
    }

    /** Stores picture number p of notice_id for port 80. */
    private Object uploadNoticeImage(Params p) {
        Announcement n = s.announcements.get(p.get("notice_id"));
        if (n == null || p.file == null || !mayEdit(n, p.user())) return "0";
        String path = "notice/" + n.s("notice_id") + "/" + ++s.uploads + "_" + p.fileName.replaceAll("[^A-Za-z0-9._-]", "");
        s.media.put("/" + path, p.file);
        n.images.put(s.noticeImageId(), State.IMG + path);
        return "1";
    }

    private Object delNotice(Params p) {
        Announcement n = s.announcements.get(p.get("notice_id"));
        if (n == null || !mayEdit(n, p.user())) return "0";
        s.announcements.remove(n.s("notice_id"));
        for (String url : n.images.values()) s.media.remove(url.substring(State.IMG.length() - 1));
        return "1";
    }

    private Object delNoticeImage(Params p) {
        for (Announcement n : s.announcements.values()) {
            String url = n.images.get(p.get("notice_image_id"));
            if (url == null) continue;
            if (!mayEdit(n, p.user())) return "0";
            n.images.remove(p.get("notice_image_id"));
            s.media.remove(url.substring(State.IMG.length() - 1));
            return "1";
        }
        return "0";
    }

    /** After a push: how many notices the caller may read, of the company (type "0") or of clubs ("1"). */
    private Object tongGaoPush(Params p) {
        boolean ofClubs = p.get("type").equals("1");
        return String.valueOf(notices(p.user(), n -> ofClubs != n.s("club_id").equals("0")).size());
    }

    /**
     * The notices of the caller's company that pass the test and that the caller may read, newest
     * first: those for a club's members only to its members.
     */
    private List<Announcement> notices(String userId, Predicate<Announcement> which) {
        List<Announcement> list = new ArrayList<>();
        for (Announcement n : s.announcements.values()) {
            Club c = s.clubs.get(n.s("club_id"));
            boolean readable = n.s("type").equals("0") || c != null && s.clubStatus(c, userId).equals("2");
            if (n.s("company_id").equals(s.company(userId)) && readable && which.test(n)) list.add(0, n);
        }
        return list;
    }

    /** The author, the admin of the notice's club and the company's notice poster may change it. */
    private boolean mayEdit(Announcement n, String userId) {
        Club c = s.clubs.get(n.s("club_id"));
        return n.s("user_id").equals(userId) || c != null && s.clubAdmin(c, userId)
                || s.appAdmin(userId) && n.s("company_id").equals(s.company(userId));
    }

    /** Base64 text as sent, decoded; text that is not Base64 as it is. */
    private static String decode(String content) {
        try {
            return new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return content;
        }
    }
}
