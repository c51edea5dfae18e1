// Stand-in for the app's backend server (test and local use only): discussions (forums, questions
// and polls, answers, comments, likes), GK updates, exam alerts and their settings, and the
// notification list. Everything posted is stored and listed afterwards.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.AccountApi.fail;
import static stubserver.AccountApi.ok;
import static stubserver.Json.arr;
import static stubserver.Json.num;
import static stubserver.Json.o;
import static stubserver.Json.obj;
import static stubserver.Json.str;

final class CommunityApi {
    private CommunityApi() { }

    static void register(StubServer s) {
        Store st = s.store;
        for (Map<String, Object> g : st.list("gk_posts"))
            if (g.containsKey("days_ago")) g.put("date", LocalDate.now().minusDays(num(g.get("days_ago"))).toString());

        s.on("discussions.php", r -> discussions(st, r));

        // ---- GK updates ----

        s.on("gk-updates.php", r -> {
            switch (r.p("action")) {
                case "singlePost" -> {
                    for (Map<String, Object> g : st.list("gk_posts"))
                        if (str(g.get("id")).equals(r.p("postId")))
                            return o("success", 1, "gk_updates", o("id", str(g.get("id")), "title", str(g.get("title")), "date", str(g.get("date")),
                                    "headId", str(g.get("head_id")), "share_link", r.base + "/app/utils/gk-updates.php?action=singlePost&amp;postId=" + g.get("id"),
                                    "html", "<html><body>" + str(g.get("html")) + "</body></html>"));
                    return fail("This update is no longer available.");
                }
                case "headingWise" -> {
                    List<Object> heads = gkHeads(st, null, r.p("headId"));
                    return heads.isEmpty() ? fail("No updates under this heading yet.") : o("success", 1, "gk_updates", heads);
                }
                default -> {
                    String date = r.has("date") ? r.p("date") : Store.today();
                    List<Object> heads = gkHeads(st, date, null);
                    return heads.isEmpty() ? fail("No GK updates for " + date + ".") : o("success", 1, "date", date, "gk_updates", heads);
                }
            }
        });

        // ---- exam alerts ----

        s.on("exam_prep.php/list_notification", r -> {
            if (r.has("rid")) {
                for (Map<String, Object> a : st.list("alerts"))
                    if (str(a.get("rid")).equals(r.p("rid")))
                        return o("success", 1, "title", str(a.get("title")), "data", "<html><body>" + str(a.get("html")) + "<p>" + a.get("date") + "</p></body></html>");
                return fail("This alert is no longer available.");
            }
            String cat = r.p("category_id");
            if (cat.isEmpty() || "0".equals(cat)) {
                List<Object> result = new ArrayList<>();
                for (Map<String, Object> c : st.categories) {
                    List<Object> subs = new ArrayList<>();
                    for (Object l : arr(c.get("exam_levels"))) subs.add(o("cid", str(obj(l).get("id")), "name", str(obj(l).get("name"))));
                    result.add(o("id", str(c.get("id")), "parCatName", str(c.get("name")), "subcats", subs));
                }
                return o("success", 1, "listType", "expandable", "result", result);
            }
            List<Object> alerts = new ArrayList<>();
            for (Map<String, Object> a : st.list("alerts"))
                if (cat.equals(str(a.get("category_id"))) || cat.equals(str(a.get("exam_level_id"))))
                    alerts.add(o("rid", str(a.get("rid")), "title", str(a.get("title")), "date", str(a.get("date"))));
            if (alerts.isEmpty()) return o("success", 0, "listType", "flat", "message", "No exam alerts here yet.", "alerts", alerts, "current_page", "1", "total_pages", 1);
            int pages = (alerts.size() + TestApi.PAGE - 1) / TestApi.PAGE, pg = Math.min(Math.max(1, num(r.p("current_page"))), pages);
            return o("success", 1, "listType", "flat", "current_page", Integer.toString(pg), "total_pages", pages,
                    "alerts", alerts.subList((pg - 1) * TestApi.PAGE, Math.min(alerts.size(), pg * TestApi.PAGE)));
        });

        s.on("exam_prep.php/user_exam_alert_notification", r -> {
            if (st.user(r.uid()) == null) return fail("Please log in again.");
            Object type = obj(st.community.computeIfAbsent("alert_prefs", k -> new LinkedHashMap<String, Object>())).get(r.uid());
            return o("success", 1, "restriction_type", type == null ? "1" : str(type));
        });

        s.on("exam_prep.php/exam_alert_notification", r -> {
            if (st.user(r.uid()) == null) return fail("Please log in again.");
            if (!r.p("alert_type").matches("[123]")) return fail("Please choose an alert setting.");
            obj(st.community.computeIfAbsent("alert_prefs", k -> new LinkedHashMap<String, Object>())).put(r.uid(), r.p("alert_type"));
            return ok("Your exam alert settings have been saved.");
        });

        // ---- notifications ----

        s.on("module_notification_services.php/get_all_notification", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> n : notifications(st, r.uid())) list.add(notice(st, n, r.uid()));
            if (list.isEmpty()) return fail("You have no notifications.");
            int pages = (list.size() + TestApi.PAGE - 1) / TestApi.PAGE, pg = Math.min(Math.max(1, num(r.p("current_page"))), pages);
            return o("success", 1, "current_page", Integer.toString(pg), "total_page", pages,
                    "unread", unread(st, r.uid()), "data", list.subList((pg - 1) * TestApi.PAGE, Math.min(list.size(), pg * TestApi.PAGE)));
        });

        s.on("module_notification_services.php/get_notification_detail", r -> {
            for (Map<String, Object> n : notifications(st, r.uid()))
                if (str(n.get("notification_id")).equals(r.p("notification_id"))) {
                    if ("1".equals(r.p("read_status"))) readBy(n).put(r.uid(), true);
                    return o("success", 1, "data", Json.write(notice(st, n, r.uid())));
                }
            return fail("This notification is no longer available.");
        });

        s.on("module_notification_services.php/get_notification_counter", r -> o("success", 1, "count", unread(st, r.uid())));
    }

    // ---- discussions ----

    static Object discussions(Store st, StubServer.Req r) {
        String uid = r.has("user_id") ? r.p("user_id") : r.has("userid") ? r.p("userid") : r.p("user_idd");
        switch (r.p("action")) {
            case "discussion_listing" -> {
                List<Map<String, Object>> forums = st.list("forums");
                Collections.reverse(forums);
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> f : forums) {
                    int posts = 0;
                    String lastReply = "";
                    for (Map<String, Object> p : st.list("posts"))
                        if (str(p.get("forum_id")).equals(str(f.get("id")))) { posts++; lastReply = str(p.get("date")); }
                    String owner = str(f.get("user_id"));
                    rows.add(o("id", str(f.get("id")), "title", str(f.get("title")), "description", str(f.get("description")),
                            "total_posts", Integer.toString(posts), "date", str(f.get("date")), "share", r.base + "/discussion/" + f.get("id"),
                            "url", r.base + "/discussion/" + f.get("id"),
                            "user_info", o("user_id", owner, "name", st.name(owner), "image", TestApi.avatar(r, owner), "date", str(f.get("date")), "reply", lastReply)));
                }
                if (rows.isEmpty()) return fail("No discussions yet. Start one!");
                return page(o("success", 1), rows, r.p("current_page"), "discussion", "total_page");
            }
            case "insert_discussion" -> {
                if (st.user(uid) == null) return fail("Please log in to start a discussion.");
                if (r.p("title").isEmpty()) return fail("Please enter a title.");
                st.add("forums", o("id", st.newId(), "title", r.p("title"), "description", r.p("description"), "user_id", uid, "date", Store.now()));
                return ok("Your discussion has been created.");
            }
            case "question_listing" -> {
                List<Object> rows = new ArrayList<>();
                List<Map<String, Object>> posts = st.list("posts");
                Collections.reverse(posts);
                Map<String, Object> forum = null;
                for (Map<String, Object> f : st.list("forums")) if (str(f.get("id")).equals(r.p("forum_id"))) forum = f;
                if (forum == null) return fail("This discussion is not available.");
                for (Map<String, Object> p : posts) {
                    if (!str(p.get("forum_id")).equals(r.p("forum_id"))) continue;
                    Map<String, Object> options = new LinkedHashMap<>();
                    List<Object> opts = arr(p.get("options"));
                    for (int k = 0; k < opts.size(); k++) {
                        int votes = 0;
                        for (Map<String, Object> a : st.list("answers"))
                            if (str(a.get("post_id")).equals(str(p.get("id"))) && str(a.get("option")).equals(Integer.toString(k + 1))) votes++;
                        options.put(Integer.toString(k + 1), str(opts.get(k)) + " <small>(" + votes + (votes == 1 ? " vote" : " votes") + ")</small>");
                    }
                    String poster = str(p.get("user_id"));
                    rows.add(o("id", str(p.get("id")), "type", !str(p.get("image")).isEmpty() ? 1 : opts.isEmpty() ? 0 : 2, "question", str(p.get("question")),
                            "image", str(p.get("image")), "date", str(p.get("date")), "count", answers(st, str(p.get("id"))).size(), "options", options,
                            "user_info", o("user_id", poster, "name", st.name(poster), "image", TestApi.avatar(r, poster))));
                }
                String owner = str(forum.get("user_id"));
                Map<String, Object> head = o("success", 1, "user_id", owner, "name", str(forum.get("title")), "count", Integer.toString(rows.size()));
                if (rows.isEmpty()) return o("success", 0, "message", "No questions here yet. Ask the first one!");
                return page(head, rows, r.p("current_page"), "post_data", "total_page");
            }
            case "insert_question" -> {
                if (st.user(uid) == null) return fail("Please log in to ask a question.");
                if (r.p("question_text").isEmpty()) return fail("Please write your question.");
                boolean forum = false;
                for (Map<String, Object> f : st.list("forums")) if (str(f.get("id")).equals(r.p("forum_id"))) forum = true;
                if (!forum) return fail("This discussion is not available.");
                List<Object> options = new ArrayList<>();
                if (r.has("options")) {
                    try {
                        for (Object x : arr(Json.parse(r.p("options")))) if (!str(x).isBlank()) options.add(str(x));
                    } catch (RuntimeException e) {
                        for (String x : r.p("options").split(",")) if (!x.isBlank()) options.add(x.trim());
                    }
                }
                String id = st.newId();
                String image = r.files.containsKey("question_image") ? "/app/files/uploads/" + id + ".jpg" : "";
                if (!image.isEmpty()) st.uploads.put("uploads/" + id + ".jpg", r.files.get("question_image"));
                st.add("posts", o("id", id, "forum_id", r.p("forum_id"), "user_id", uid, "question", r.p("question_text"), "date", Store.now(),
                        "image", image, "options", options));
                return ok("Your question has been posted.");
            }
            case "answers_listing" -> { return answerList(st, r, r.p("post_id"), null); }
            case "ans_post" -> {
                Map<String, Object> post = post(st, r.has("post_id") ? r.p("post_id") : r.p("question_id"));
                if (post == null) return fail("This question is not available.");
                if (st.user(uid) == null) return fail("Please log in to answer.");
                boolean poll = !arr(post.get("options")).isEmpty();
                int option = num(r.p("option"));
                if (poll && (option < 1 || option > arr(post.get("options")).size()) && r.p("ans_txt").isEmpty()) return fail("Please choose an option.");
                if (!poll && r.p("ans_txt").isEmpty()) return fail("Please write your answer.");
                st.add("answers", o("id", st.newId(), "post_id", str(post.get("id")), "user_id", uid, "answer", r.p("ans_txt"),
                        "date", Store.now(), "option", poll && option > 0 ? Integer.toString(option) : ""));
                return answerList(st, r, str(post.get("id")), "Your answer has been posted.");
            }
            case "reply_post" -> {
                if (st.user(uid) == null) return fail("Please log in to comment.");
                if (r.p("reply_txt").isEmpty()) return fail("Please write your comment.");
                boolean found = false;
                for (Map<String, Object> a : st.list("answers")) if (str(a.get("id")).equals(r.p("ans_id"))) found = true;
                if (!found) return fail("This answer is not available.");
                st.add("comments", o("id", st.newId(), "answer_id", r.p("ans_id"), "user_id", uid, "reply", r.p("reply_txt"), "date", Store.now()));
                return ok("Your comment has been posted.");
            }
            case "like_dislike" -> {
                if (st.user(uid) == null) return fail("Please log in first.");
                String item = r.p("ansid");
                for (Map<String, Object> v : st.list("votes"))
                    if (str(v.get("item_id")).equals(item) && str(v.get("user_id")).equals(uid)) return fail("You have already voted on this.");
                st.add("votes", o("item_id", item, "user_id", uid, "status", "1".equals(r.p("status")) ? "1" : "0"));
                return ok("1".equals(r.p("status")) ? "You liked this." : "You disliked this.");
            }
            default -> { return fail("Unknown action."); }
        }
    }

    static Map<String, Object> post(Store st, String id) {
        for (Map<String, Object> p : st.list("posts")) if (str(p.get("id")).equals(id)) return p;
        return null;
    }

    static List<Map<String, Object>> answers(Store st, String postId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : st.list("answers")) if (str(a.get("post_id")).equals(postId)) out.add(a);
        return out;
    }

    static int votes(Store st, String item, String status) {
        int n = 0;
        for (Map<String, Object> v : st.list("votes")) if (str(v.get("item_id")).equals(item) && str(v.get("status")).equals(status)) n++;
        return n;
    }

    static Object answerList(Store st, StubServer.Req r, String postId, String message) {
        Map<String, Object> post = post(st, postId);
        if (post == null) return fail("This question is not available.");
        List<Object> replies = new ArrayList<>();
        for (Map<String, Object> a : answers(st, postId)) {
            List<Object> comments = new ArrayList<>();
            for (Map<String, Object> c : st.list("comments"))
                if (str(c.get("answer_id")).equals(str(a.get("id")))) {
                    String cu = str(c.get("user_id"));
                    comments.add(o("id", str(c.get("id")), "reply", str(c.get("reply")), "date", str(c.get("date")),
                            "like", Integer.toString(votes(st, str(c.get("id")), "1")), "dislike", Integer.toString(votes(st, str(c.get("id")), "0")),
                            "user_info", o("user_id", cu, "name", st.name(cu), "replier_image", TestApi.avatar(r, cu))));
                }
            String au = str(a.get("user_id"));
            String text = str(a.get("answer"));
            if (!str(a.get("option")).isEmpty()) {
                List<Object> opts = arr(post.get("options"));
                int k = num(a.get("option")) - 1;
                String choice = k >= 0 && k < opts.size() ? str(opts.get(k)) : "";
                text = text.isEmpty() ? "Voted: " + choice : "Voted: " + choice + "<br>" + text;
            }
            replies.add(o("id", str(a.get("id")), "answer", text, "date", str(a.get("date")), "count", Integer.toString(comments.size()),
                    "like", Integer.toString(votes(st, str(a.get("id")), "1")), "dislike", Integer.toString(votes(st, str(a.get("id")), "0")),
                    "user_info", o("user_id", au, "name", st.name(au), "image", TestApi.avatar(r, au)), "replies", comments));
        }
        String pu = str(post.get("user_id"));
        return o("success", 1, "message", message == null ? "" : message, "id", str(post.get("id")), "question", str(post.get("question")),
                "count", Integer.toString(replies.size()), "date", str(post.get("date")),
                "user_info", o("user_id", pu, "name", st.name(pu), "image", TestApi.avatar(r, pu)), "replies", replies);
    }

    static Map<String, Object> page(Map<String, Object> head, List<Object> rows, String pageParam, String key, String totalKey) {
        int pages = Math.max(1, (rows.size() + TestApi.PAGE - 1) / TestApi.PAGE), pg = Math.min(Math.max(1, num(pageParam)), pages);
        head.put("current_page", pg);
        head.put(totalKey, pages);
        head.put(key, rows.subList((pg - 1) * TestApi.PAGE, Math.min(rows.size(), pg * TestApi.PAGE)));
        return head;
    }

    // ---- GK ----

    static List<Object> gkHeads(Store st, String date, String headId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> h : st.list("gk_heads")) {
            if (headId != null && !str(h.get("id")).equals(headId)) continue;
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> g : st.list("gk_posts"))
                if (str(g.get("head_id")).equals(str(h.get("id"))) && (date == null || date.equals(str(g.get("date")))))
                    items.add(o("id", str(g.get("id")), "title", str(g.get("title")), "date", str(g.get("date"))));
            if (!items.isEmpty()) out.add(o("id", str(h.get("id")), "title", str(h.get("title")), "gk_updates", items));
        }
        return out;
    }

    // ---- notifications ----

    static List<Map<String, Object>> notifications(Store st, String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : st.list("notifications"))
            if ("*".equals(str(n.get("user_id"))) || str(n.get("user_id")).equals(uid)) out.add(n);
        Collections.reverse(out);
        return out;
    }

    static Map<String, Object> readBy(Map<String, Object> n) {
        if (!(n.get("read_by") instanceof Map)) n.put("read_by", new LinkedHashMap<String, Object>());
        return obj(n.get("read_by"));
    }

    static int unread(Store st, String uid) {
        int c = 0;
        for (Map<String, Object> n : notifications(st, uid)) if (!readBy(n).containsKey(uid)) c++;
        return c;
    }

    static Map<String, Object> notice(Store st, Map<String, Object> n, String uid) {
        return o("notification_id", str(n.get("notification_id")), "title", str(n.get("title")), "message", str(n.get("message")),
                "notification_type", str(n.get("notification_type")), "read_status", readBy(n).containsKey(uid) ? "1" : "0",
                "curDate", str(n.get("date")), "more_info", Json.write(n.get("more_info") == null ? o() : n.get("more_info")));
    }

    /** Adds a notification for one user (used when something happens to them, e.g. a challenge). */
    static void notify(Store st, String uid, String title, String message, String type, Map<String, Object> moreInfo) {
        st.add("notifications", o("notification_id", st.newId(), "user_id", uid, "title", title, "message", message,
                "notification_type", type, "date", Store.now(), "more_info", moreInfo));
    }
}
