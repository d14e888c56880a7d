// Stand-in for the app's backend, used only for tests and local runs: the sns1 module
// (notice badge, internal sharing switch, posts with pictures, praises and replies, notices, follows, topics).
package backend;

import static backend.Backend.obj;

import backend.State.Post;
import backend.State.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class Sns1 {
    /** The post fields that sns1/shareContent takes as sent. */
    private static final String[] POST = {"content", "sport_id", "duration", "kilometre", "pace", "team_id", "event_id"};
    private final State s;

    Sns1(State s) {
        this.s = s;
    }

    void routes(Map<String, Backend.Api> r) {
        r.put("sns1/noticePush", this::noticePush);
        r.put("sns1/shareInternal", this::shareInternal);
        r.put("sns1/shareContent", this::shareContent);
        r.put("sns1/uploadShareImage", this::uploadShareImage);
        r.put("sns1/shareList201507", this::shareList);
        r.put("sns1/shareInfo", this::shareInfo);
        r.put("sns1/shareReplyList", this::shareReplyList);
        r.put("sns1/replyUserShare", this::replyUserShare);
        r.put("sns1/praiseUserShare", this::praiseUserShare);
        r.put("sns1/deleteShare201507", this::deleteShare);
        r.put("sns1/myNotice", this::myNotice);
        r.put("sns1/friendShareList", this::friendShareList);
        r.put("sns1/attendOrDeleteUser", this::attendOrDeleteUser);
        r.put("sns1/shareImageList", this::shareImageList);
        r.put("sns1/fansUserList", p -> follows(p, true));
        r.put("sns1/attentionUserList", p -> follows(p, false));
        r.put("sns1/tagList", this::tagList);
        r.put("sns1/addTag", this::addTag);
        r.put("sns1/aTUserList", this::aTUserList);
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

    /** A new post (content Base64 as sent); answers its share_id. */
    private Object shareContent(Params p) {
        User u = s.user(p.user());
        if (u == null) return "0";
        Post t = s.newPost(u);
        for (String k : POST) t.put(k, p.get(k));
        s.tally(u);
        return t.s("share_id");
    }

    /** Stores picture number p of the caller's post for port 80. */
    private Object uploadShareImage(Params p) throws IOException {
        Post t = s.posts.get(p.get("share_id"));
        if (t == null || !t.s("user_id").equals(p.user()) || p.file == null) return "0";
        int n = p.number("p", 1);
        String path = "share/" + t.s("share_id") + "/" + ++s.uploads + "_" + p.fileName.replaceAll("[^A-Za-z0-9._-]", "");
        s.media.put("/" + path, p.file);
        t.images.put(n, State.IMG + path);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(p.file));
        if (image != null && t.images.firstKey() == n) {
            t.put("pic_w", String.valueOf(image.getWidth()));
            t.put("pic_h", String.valueOf(image.getHeight()));
        }
        return "1";
    }

    /** Every post the caller may see, newest first. */
    private Object shareList(Params p) {
        return s.items(p.page(s.visible(p.user())), p);
    }

    /** One post with its pictures and the users who praise it, as a one-item list (empty when gone). */
    private Object shareInfo(Params p) {
        Post t = post(p);
        if (t == null) return List.of();
        Map<String, Object> m = s.item(t, p);
        m.put("isPraise", m.get("is_praise"));
        List<Object> images = new ArrayList<>();
        for (String url : t.images.values()) {
            images.add(obj("original_url", url, "thumb_url", url, "pic_height", m.get("pic_height")));
        }
        m.put("images", images);
        m.put("imageUrls", users(new ArrayList<>(t.praises)));
        return List.of(m);
    }

    /** A post's replies, oldest first. */
    private Object shareReplyList(Params p) {
        Post t = post(p);
        return t == null ? List.of() : replies(p.page(t.replies));
    }

    /** A reply (content Base64 as sent) to the post, or to one of its repliers with to_reply_user_id. */
    private Object replyUserShare(Params p) {
        Post t = post(p);
        String to = p.get("to_reply_user_id").equals("0") ? "" : p.get("to_reply_user_id");
        if (t == null || s.user(p.user()) == null || p.get("content").isEmpty() || !to.isEmpty() && s.user(to) == null) return "0";
        t.replies.add(Map.of("user_id", p.user(), "content", p.get("content"), "to_reply_id", to, "time", State.now()));
        s.notice(t.s("user_id"), p.user(), "2", t.s("share_id"), p.get("content"));
        if (!to.isEmpty() && !to.equals(t.s("user_id"))) s.notice(to, p.user(), "2", t.s("share_id"), p.get("content"));
        return "1";
    }

    /** Praises the post, or takes the praise back. */
    private Object praiseUserShare(Params p) {
        Post t = post(p);
        if (t == null || s.user(p.user()) == null) return "0";
        if (t.praises.remove(p.user())) {
            s.withdraw(t.s("user_id"), p.user(), "1", t.s("share_id"));
        } else {
            t.praises.add(p.user());
            s.notice(t.s("user_id"), p.user(), "1", t.s("share_id"), "");
        }
        return "1";
    }

    /** Deletes the caller's own post, its pictures and the notices about it. */
    private Object deleteShare(Params p) {
        Post t = post(p);
        if (t == null || !t.s("user_id").equals(p.user())) return "0";
        s.posts.remove(t.s("share_id"));
        for (String url : t.images.values()) s.media.remove(url.substring(State.IMG.length() - 1));
        s.notices.removeIf(m -> m.get("share_id").equals(t.s("share_id")));
        s.tally(s.user(p.user()));
        return "1";
    }

    /** The caller's notices, newest first; those answered are read from now on. */
    private Object myNotice(Params p) {
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> m : s.notices) if (m.get("user_id").equals(p.user())) mine.add(0, m);
        List<Object> list = new ArrayList<>();
        for (Map<String, String> m : p.page(mine)) {
            m.put("read", "1");
            User from = s.user(m.get("from"));
            Post t = s.posts.get(m.get("share_id"));
            list.add(obj("user_id", from.id(), "nickname", from.s("nickname"), "content", m.get("content"),
                    "add_date", State.date(m.get("time")), "notice_type", m.get("notice_type"),
                    "user_head_img", from.s("picture"), "picture", from.s("picture"),
                    "image_url", t == null || t.images.isEmpty() ? "" : t.images.firstEntry().getValue(),
                    "time", m.get("time"), "friend_news_id", m.get("share_id")));
        }
        return list;
    }

    /** The posts of the caller and of the users the caller follows, with their replies and praising users. */
    private Object friendShareList(Params p) {
        List<Post> posts = new ArrayList<>();
        for (Post t : s.visible(p.user())) {
            if (t.s("user_id").equals(p.user()) || s.follows(p.user(), t.s("user_id"))) posts.add(t);
        }
        List<Object> list = new ArrayList<>();
        for (Post t : p.page(posts)) {
            Map<String, Object> m = s.item(t, p);
            m.put("reply_list", replies(t.replies));
            m.put("praise_users", users(new ArrayList<>(t.praises)));
            list.add(m);
        }
        return list;
    }

    /** Follows attention_user_id, or stops following. */
    private Object attendOrDeleteUser(Params p) {
        String me = p.user(), to = p.get("attention_user_id");
        if (s.user(me) == null || s.user(to) == null || me.equals(to)) return "0";
        if (s.follows.remove(me + ">" + to)) {
            s.withdraw(to, me, "3", "");
        } else {
            s.follows.add(me + ">" + to);
            s.notice(to, me, "3", "", "");
        }
        return "1";
    }

    /** The posts with pictures of to_user_id that the caller may see, newest first, as feed items (the photo wall reads three fields). */
    private Object shareImageList(Params p) {
        List<Object> list = new ArrayList<>();
        for (Post t : s.visible(p.user())) {
            if (t.s("user_id").equals(p.get("to_user_id")) && !t.images.isEmpty()) {
                list.add(s.item(t, p));
            }
        }
        return p.page(list);
    }

    /** The fans (or the followed users) of to_user_id (the caller when not sent); is_friend "1" when the caller follows that user. */
    private Object follows(Params p, boolean fans) {
        String of = p.get("to_user_id").isEmpty() ? p.user() : p.get("to_user_id");
        List<Object> list = new ArrayList<>();
        for (String f : s.follows) {
            String[] ab = f.split(">");
            String other = fans ? ab[0] : ab[1];
            if (!(fans ? ab[1] : ab[0]).equals(of)) continue;
            User u = s.user(other);
            boolean friend = s.follows(p.user(), other);
            list.add(obj("user_id", u.id(), "nickname", u.s("nickname"), "picture", u.s("picture"), "is_friend", friend ? "1" : "0"));
        }
        return p.page(list);
    }

    /** The seed's topics, then those added, as HotTopic rows: tag_id, tag_name, des, picture and the nickname of who added it. */
    private Object tagList(Params p) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("topics")) {
            JsonObject o = e.getAsJsonObject();
            list.add(obj("tag_id", State.str(o, "id"), "tag_name", s.text(o, "tag_name", p.user()), "des", s.text(o, "des", p.user()),
                    "picture", State.str(o, "picture"), "nickname", ""));
        }
        for (Map<String, String> t : s.topics) {
            User u = s.user(t.get("user_id"));
            list.add(obj("tag_id", t.get("tag_id"), "tag_name", t.get("tag_name"), "des", t.get("des"), "picture", t.get("picture"),
                    "nickname", u == null ? "" : u.s("nickname")));
        }
        return p.page(list);
    }

    /** Adds topic tag_name (with des); answers its tag_id, which follows every team's and topic's id, as tags share one id space. */
    private Object addTag(Params p) {
        String name = p.get("tag_name").trim();
        if (s.user(p.user()) == null || name.isEmpty()) return "0";
        String id = String.valueOf(s.teams.size() + s.seed.getAsJsonArray("topics").size() + s.topics.size() + 1);
        s.topics.add(Map.of("tag_id", id, "tag_name", name, "des", p.get("des"), "picture", "", "user_id", p.user()));
        return id;
    }

    /** The users the caller follows whose nickname holds search, as the @-mention list shows them. */
    private Object aTUserList(Params p) {
        String key = p.get("search").trim().toLowerCase();
        List<Object> list = new ArrayList<>();
        for (String f : s.follows) {
            String[] ab = f.split(">");
            User u = s.user(ab[1]);
            if (ab[0].equals(p.user()) && u.s("nickname").toLowerCase().contains(key)) {
                list.add(obj("user_id", u.id(), "nickname", u.s("nickname"), "picture", u.s("picture"), "signature", "",
                        "finish_time", "", "is_friend", "1"));
            }
        }
        return p.page(list);
    }

    /** The post named by user_friend_news_id (or friend_news_id, share_id), if the caller may see it. */
    private Post post(Params p) {
        String id = p.get("user_friend_news_id");
        if (id.isEmpty()) id = p.get("friend_news_id");
        if (id.isEmpty()) id = p.get("share_id");
        Post t = s.posts.get(id);
        return t != null && s.visible(p.user()).contains(t) ? t : null;
    }

    private List<Object> replies(List<Map<String, String>> replies) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> r : replies) {
            User u = s.user(r.get("user_id")), to = s.user(r.get("to_reply_id"));
            list.add(obj("user_id", u.id(), "nickname", u.s("nickname"), "picture", u.s("picture"), "content", r.get("content"),
                    "add_date", State.date(r.get("time")), "to_reply_id", r.get("to_reply_id"),
                    "reply_name", to == null ? "" : to.s("nickname")));
        }
        return list;
    }

    private List<Object> users(List<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) list.add(obj("user_id", id, "nickname", s.user(id).s("nickname"), "picture", s.user(id).s("picture")));
        return list;
    }
}
