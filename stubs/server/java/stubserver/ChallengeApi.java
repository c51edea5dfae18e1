// Stand-in for the app's backend server (test and local use only): the challenge zone. A challenge
// is a test played by a host and the opponents it invites (real users, who see it in their upcoming
// challenges and join it), computer avatars or a topper's recorded attempt. Live and final scores
// come from the answers each player sends; computer and topper players answer as their level or
// recorded attempt dictates, paced by the time since the challenge started.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.AccountApi.fail;
import static stubserver.AccountApi.ok;
import static stubserver.Json.arr;
import static stubserver.Json.num;
import static stubserver.Json.o;
import static stubserver.Json.obj;
import static stubserver.Json.str;

final class ChallengeApi {
    private ChallengeApi() { }

    static final int PENDING = 1, JOINED = 2, PLAYING = 3, FINISHED = 4, LEFT = 0;
    static final String[] BOTS = {"", "Rookie Bot", "Steady Bot", "Ace Bot"};

    static void register(StubServer s) {
        Store st = s.store;

        // ---- creating a challenge ----

        s.on("exam_prep.php/send_challenge_invitation", r -> r.has("mobile_numbers") ? invite(st, r)
                : create(st, r, r.uid(), r.p("test_id"), r.p("pid"), ids(r.p("invited_users")), "normal", 0));
        s.on("sendChallenge.php", r -> create(st, r, r.uid(), r.p("tid"), r.p("pid"), ids(r.p("ideez")), "normal", 0));
        s.on("top_scorer.php", r -> create(st, r, r.uid(), r.p("tid"), r.p("pid"), ids(r.p("challangeuid")), "topper", 0));
        s.on("exam_prep.php/top_scorer", r -> {
            Map<String, Object> top = TestApi.topper(st, r.p("tid"));
            if (top == null) return fail("This test has no topper yet.");
            return create(st, r, r.uid(), r.p("tid"), r.p("pid"), List.of(str(top.get("user_id"))), "topper", 0);
        });
        s.on("sendChallengecom.php", r -> create(st, r, r.uid(), r.p("tidChallCom"), r.p("pid"), List.of(), "computer", level(r.p("level"))));

        // ---- choosing opponents ----

        s.on("choose_opponents.php", r -> {
            String uid = r.has("uId") ? r.q("uId") : r.uid(), tid = r.q("testId"), action = r.q("action"), type = r.q("member_list_type");
            String search = r.q("searchtext").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> rows = new ArrayList<>();
            if ("computer".equals(action)) {
                for (int l = 1; l <= 3; l++) {
                    String id = "c" + l + "=" + l;
                    rows.add(o("uid", id, "userid", id, "name", BOTS[l], "image", r.base + "/app/files/avatar.png?bot=" + l, "picture", r.base + "/app/files/avatar.png?bot=" + l,
                            "status", 1, "success", Integer.toString(botRate(l)), "level", Integer.toString(l)));
                }
            } else if ("toppers".equals(action)) {
                Map<String, Double> best = new LinkedHashMap<>();
                for (Map<String, Object> a : st.doneAttempts(tid)) {
                    String u = str(a.get("user_id"));
                    double pct = Double.parseDouble(st.score(a).percentage());
                    if (!u.equals(uid) && pct > best.getOrDefault(u, -1.0)) best.put(u, pct);
                }
                List<String> order = new ArrayList<>(best.keySet());
                order.sort((a, b) -> Double.compare(best.get(b), best.get(a)));
                for (String u : order) rows.add(member(st, r, u, o("success", Store.fmt(best.get(u)), "level", "2")));
            } else {
                Set<String> ids = new LinkedHashSet<>();
                if ("previous_opponents".equals(type) || "friend_list".equals(type)) ids.addAll(previousOpponents(st, uid));
                else for (Map<String, Object> u : st.users) ids.add(str(u.get("id")));
                ids.remove(uid);
                for (String u : ids) {
                    if (!search.isEmpty() && !st.name(u).toLowerCase(Locale.ROOT).contains(search)) continue;
                    if (!"all".equals(type) && !"previous_opponents".equals(type) && !"friend_list".equals(type) && !st.online(u)) continue;
                    rows.add(member(st, r, u, o()));
                }
            }
            if (rows.isEmpty()) return o("status", "error", "success", 0, "message", "No one is available right now.");
            int pages = (rows.size() + TestApi.PAGE - 1) / TestApi.PAGE, pg = Math.min(Math.max(1, num(r.q("pageNo"))), pages);
            return o("status", "success", "success", 1, "total_pages", pages, "pageNo", pg, "current_page", pg,
                    "data_list", rows.subList((pg - 1) * TestApi.PAGE, Math.min(rows.size(), pg * TestApi.PAGE)));
        });

        // ---- invited players ----

        s.on("upcoming-chalnge.php", r -> {
            String uid = r.uid();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : st.challenges) {
                Map<String, Object> me = player(c, uid);
                if (me == null || num(me.get("status")) != PENDING || timeLeft(st, c) <= 0) continue;
                Map<String, Object> t = st.tests.get(str(c.get("test_id")));
                List<Object> tags = new ArrayList<>();
                for (Map<String, Object> p : players(c)) if (num(p.get("status")) != LEFT) tags.add(name(st, p));
                Map<String, Object> cat = st.category(str(c.get("category_id")));
                list.add(o("chlng_id", str(c.get("challenge_id")), "test_id", str(c.get("test_id")), "test_name", str(t.get("name")),
                        "hosted_id", str(c.get("host")), "hosted_name", st.name(str(c.get("host"))), "cat_id", str(c.get("category_id")),
                        "cat_name", cat == null ? "" : str(cat.get("name")), "questions", Store.questionCount(t),
                        "time", Integer.toString(Store.totalTime(t)), "tag", tags));
            }
            if (list.isEmpty()) return o("success", 0, "message", "You have no challenges waiting for you.");
            return o("success", 1, "totalPage", 1, "currentPage", 1, "upcoming_challenges", list);
        });

        s.on("join_challenge.php", r -> {
            String uid = r.uid();
            Map<String, Object> c = challenge(st, r.p("id"));
            Map<String, Object> me = c == null ? null : player(c, uid);
            if (me == null) return o("success", 1, "status", "error", "message", "You are not invited to this challenge.");
            if (timeLeft(st, c) <= 0 || Boolean.TRUE.equals(c.get("started"))) return o("success", 1, "status", "expired", "message", "This challenge has already started or expired.");
            if ("1".equals(r.p("type"))) {
                me.put("status", LEFT);
                return o("success", 1, "status", "rejected", "message", "You declined the challenge.", "challenge_id", str(c.get("challenge_id")));
            }
            me.put("status", JOINED);
            Map<String, Object> t = st.tests.get(str(c.get("test_id")));
            return o("success", 1, "status", "success", "message", "You joined the challenge.", "challenge_id", str(c.get("challenge_id")),
                    "test_id", str(c.get("test_id")), "isMock", num(t.get("isMock")), "lang", num(t.get("lang")));
        });

        // ---- the waiting room ----

        s.on("alert.php", r -> {
            Map<String, Object> c = challenge(st, r.p("id"));
            if (c == null || player(c, r.uid()) == null) return fail("This challenge is not available.");
            int left = timeLeft(st, c), joined = 0;
            List<Object> accepters = new ArrayList<>();
            Map<String, Object> names = new LinkedHashMap<>(), images = new LinkedHashMap<>();
            for (Map<String, Object> p : players(c)) {
                if (num(p.get("status")) == LEFT) continue;
                if (num(p.get("status")) >= JOINED) joined++;
                String id = str(p.get("user_id"));
                accepters.add(o("challenger", str(c.get("host")), "accepter", id, "status", num(p.get("status"))));
                names.put(id, name(st, p));
                images.put(id, TestApi.avatar(r, id));
            }
            int mode = left > 0 ? 0 : joined > 1 ? 3 : 2;
            return o("success", 1, "message", left > 0 ? "Waiting for opponents to join." : joined > 1 ? "Time is up. The challenge can start." : "No one has joined your challenge.",
                    "mode", mode, "time_left_seconds", left, "time_left", String.format(Locale.ENGLISH, "%02d:%02d", left / 60, left % 60),
                    "accepters", accepters, "accepters_name", names, "accepters_image", images);
        });

        s.on("updateChallenge.php", r -> {
            Map<String, Object> c = challenge(st, r.p("chlng_id"));
            String uid = r.has("user_id") ? r.p("user_id") : r.p("userid");
            if (c == null) return fail("This challenge is not available.");
            switch (r.p("action")) {
                case "updateHeartBeat" -> {
                    if (player(c, uid) == null) return fail("You are no longer part of this challenge.");
                    st.seen(uid);
                    return ok("");
                }
                case "rejectUser" -> {
                    if (!str(c.get("host")).equals(r.uid())) return fail("Only the host can remove a player.");
                    Map<String, Object> p = player(c, uid);
                    if (p == null || uid.equals(str(c.get("host")))) return fail("No such player.");
                    p.put("status", LEFT);
                    return ok(st.name(uid) + " was removed from the challenge.");
                }
                case "StartWithComputer" -> {
                    if (!str(c.get("host")).equals(uid)) return fail("Only the host can change the challenge.");
                    int level = level(r.p("level"));
                    c.put("type", "computer");
                    players(c).forEach(p -> { if (!str(p.get("user_id")).equals(uid) && num(p.get("status")) == PENDING) p.put("status", LEFT); });
                    addBot(c, level);
                    return ok("You will play against " + BOTS[level] + ".");
                }
                case "playWithPrevious" -> {
                    if (!str(c.get("host")).equals(uid)) return fail("Only the host can change the challenge.");
                    c.put("type", "topper");
                    for (String id : ids(r.p("id"))) addRecorded(st, c, id);
                    return ok("You will play against the recorded attempts.");
                }
                default -> { return fail("Unknown action."); }
            }
        });

        s.on("difficult_level.php", r -> {
            Map<String, Object> c = challenge(st, r.p("chlng_id"));
            if (c == null || player(c, r.uid()) == null) return fail("This challenge is not available.");
            start(c);
            int level = 0, n = 0;
            for (Map<String, Object> p : players(c)) if (num(p.get("level")) > 0) { level += num(p.get("level")); n++; }
            return o("success", 1, "message", "", "level", n == 0 ? 2 : Math.round((float) level / n));
        });

        // ---- playing ----

        s.on("challenge_scores.php", r -> {
            String uid = r.uid();
            Map<String, Object> c = challenge(st, r.p("chId"));
            Map<String, Object> me = c == null ? null : player(c, uid);
            if (me == null) return fail("This challenge is not available.");
            Map<String, Object> a = attemptFor(st, c, me, r.p("ttakenid"));
            switch (r.p("set")) {
                case "firstscore" -> { return ok(""); }
                case "answer" -> {
                    start(c);
                    if (num(me.get("status")) < PLAYING) me.put("status", PLAYING);
                    if (!"done".equals(a.get("status")) && r.has("qid")) obj(a.get("answers")).put(r.p("qid"), new String[]{r.p("answer").isEmpty() ? "u" : r.p("answer"), "0"});
                    return scores(st, r, c);
                }
                case "score" -> { return scores(st, r, c); }
                case "finish" -> {
                    Map<String, String[]> given = new LinkedHashMap<>();
                    try {
                        for (Object x : arr(Json.parse(r.p("answers")))) given.put(str(obj(x).get("qid")), new String[]{str(obj(x).get("answer")), "0"});
                    } catch (RuntimeException e) {
                        return fail("The answers could not be read.");
                    }
                    if (!"done".equals(a.get("status"))) {
                        Map<String, Object> kept = obj(a.get("answers"));
                        for (Map.Entry<String, String[]> e : given.entrySet())
                            if ((e.getValue()[0].isEmpty() || "u".equals(e.getValue()[0])) && kept.get(e.getKey()) instanceof String[] old) e.setValue(old);
                        st.submit(a, given);
                    }
                    me.put("status", FINISHED);
                    Map<String, Object> res = scores(st, r, c);
                    res.put("message", "Your answers have been submitted.");
                    return res;
                }
                default -> { }
            }
            if ("status".equals(r.p("get"))) {
                int joined = 0, pending = 0;
                for (Map<String, Object> p : players(c)) if (num(p.get("status")) >= JOINED) joined++; else if (num(p.get("status")) == PENDING) pending++;
                // the challenge may start once every invited player has answered the invitation, or when the wait is over
                int status = Boolean.TRUE.equals(c.get("started")) || !"normal".equals(c.get("type")) || (pending == 0 && joined > 1) ? 2 : timeLeft(st, c) > 0 ? 1 : joined > 1 ? 2 : 0;
                return o("success", 1, "challenge_status", status, "joined", joined);
            }
            return scores(st, r, c);
        });

        // ---- results ----

        s.on("scorecard.php", r -> scoreCard(st, r, r.p("chlng_id")));
        s.on("exam_prep.php/score_cards", r -> scoreCard(st, r, r.p("chlng_id")));

        s.on("exam_prep.php/chlng_result", r -> {
            String uid = r.uid();
            int played = 0, won = 0;
            for (Map<String, Object> c : st.challenges) {
                Map<String, Object> me = player(c, uid);
                if (me == null || num(me.get("status")) != FINISHED) continue;
                played++;
                if (rankOf(st, c, uid) == 1 && allFinished(c)) won++;
            }
            return o("success", 1, "message", "", "challenge_played", played, "challenge_won", won);
        });

        s.on("exam_prep.php/challenge_history", r -> {
            String uid = r.uid();
            List<Object> rows = new ArrayList<>();
            List<Map<String, Object>> mine = new ArrayList<>(st.challenges);
            Collections.reverse(mine);
            for (Map<String, Object> c : mine) {
                Map<String, Object> me = player(c, uid);
                if (me == null || num(me.get("status")) == LEFT || !Boolean.TRUE.equals(c.get("started"))) continue;
                if (r.has("category_id") && !r.p("category_id").equals(str(c.get("category_id")))) continue;
                Map<String, Object> t = st.tests.get(str(c.get("test_id")));
                List<String> others = new ArrayList<>();
                for (Map<String, Object> p : players(c)) if (!str(p.get("user_id")).equals(uid) && num(p.get("status")) != LEFT) others.add(name(st, p));
                Map<String, Object> cat = st.category(str(c.get("category_id")));
                rows.add(o("challenge_id", str(c.get("challenge_id")), "test_taken_id", str(me.get("ttaken_id")), "rank", rankOf(st, c, uid),
                        "test_id", str(c.get("test_id")), "test_name", str(t.get("name")), "challengers", String.join(", ", others),
                        "play_again", others.isEmpty() ? 0 : 1, "category_id", str(c.get("category_id")),
                        "category_name", cat == null ? "" : str(cat.get("name")), "date", str(c.get("date"))));
            }
            if (rows.isEmpty()) return fail("You have not played any challenge yet.");
            int pages = (rows.size() + TestApi.PAGE - 1) / TestApi.PAGE, pg = Math.min(Math.max(1, num(r.p("current_page"))), pages);
            return o("success", 1, "current_page", Integer.toString(pg), "total_pages", Integer.toString(pages),
                    "challenge_history", rows.subList((pg - 1) * TestApi.PAGE, Math.min(rows.size(), pg * TestApi.PAGE)));
        });

        s.on("exam_prep.php/play_again", r -> {
            Map<String, Object> c = challenge(st, r.p("chlng_id"));
            if (c == null || player(c, r.uid()) == null) return o("success", 0, "test_type", "normal", "message", "This challenge is not available.");
            boolean anyOnline = false;
            for (Map<String, Object> p : players(c))
                if (!Boolean.TRUE.equals(p.get("virtual")) && !str(p.get("user_id")).equals(r.uid()) && st.online(str(p.get("user_id")))) anyOnline = true;
            return o("success", anyOnline || !"normal".equals(c.get("type")) ? 1 : 0, "test_type", "topper".equals(c.get("type")) ? "topper" : "normal",
                    "test_id", str(c.get("test_id")), "message", "");
        });

        s.on("exam_prep.php/beat_toppers", r -> {
            String uid = r.uid();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> t : st.tests.values()) {
                String tid = str(t.get("id"));
                if (t.containsKey("owner") || num(t.get("play_as_challenge")) != 1 || !st.unlocked(uid, tid)) continue;
                if (r.has("category_id") && !st.categoryOfTest(tid).equals(r.p("category_id"))) continue;
                Map<String, Object> top = TestApi.topper(st, tid);
                if (top == null || str(top.get("user_id")).equals(uid)) continue;
                String topId = str(top.get("user_id"));
                Set<String> takers = new LinkedHashSet<>();
                for (Map<String, Object> a : st.doneAttempts(tid)) takers.add(str(a.get("user_id")));
                list.add(o("test_id", tid, "test_name", str(t.get("name")), "topper_id", topId, "topper_name", st.name(topId),
                        "topper_image", TestApi.avatar(r, topId), "score", (int) Math.round(st.score(top).score()),
                        "accepters", topId, "challengeId", str(top.get("ttaken_id")), "opponents", takers.size(), "whichCat", st.categoryOfTest(tid)));
            }
            return list.isEmpty() ? o("success", 1, "message", "No toppers to beat yet.", "upcoming", list) : o("success", 1, "message", "", "upcoming", list);
        });
    }

    // ---- helpers ----

    static List<String> ids(String encoded) {
        String text = encoded;
        try {
            if (!encoded.contains(",") && !encoded.matches("\\d+")) text = new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) { }
        List<String> out = new ArrayList<>();
        for (String id : text.split(",")) if (!id.isBlank()) out.add(id.trim());
        return out;
    }

    static int level(String s) {
        String d = s.replaceAll("^\\D*(\\d+).*$", "$1");
        int l = d.matches("\\d+") ? Integer.parseInt(d) : 2;
        return Math.max(1, Math.min(3, l));
    }

    static int botRate(int level) { return 30 + 20 * level; }

    static Map<String, Object> challenge(Store st, String id) {
        for (Map<String, Object> c : st.challenges) if (str(c.get("challenge_id")).equals(id)) return c;
        return null;
    }

    static List<Map<String, Object>> players(Map<String, Object> c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object p : obj(c.get("players")).values()) out.add(obj(p));
        return out;
    }

    static Map<String, Object> player(Map<String, Object> c, String uid) {
        Object p = obj(c.get("players")).get(uid);
        return p == null ? null : obj(p);
    }

    static String name(Store st, Map<String, Object> p) {
        return p.containsKey("bot") ? BOTS[num(p.get("level"))] : st.name(str(p.get("user_id")));
    }

    static int waitSeconds(Store st) {
        int w = num(st.settings.get("challenge_wait_sec"));
        return w > 0 ? w : 120;
    }

    static int timeLeft(Store st, Map<String, Object> c) {
        long gone = (System.currentTimeMillis() - ((Number) c.get("created")).longValue()) / 1000;
        return (int) Math.max(0, waitSeconds(st) - gone);
    }

    static void start(Map<String, Object> c) {
        if (Boolean.TRUE.equals(c.get("started"))) return;
        c.put("started", true);
        c.put("started_at", System.currentTimeMillis());
        for (Map<String, Object> p : players(c)) {
            if (num(p.get("status")) == PENDING) p.put("status", LEFT);
            else if (num(p.get("status")) == JOINED) p.put("status", PLAYING);
        }
    }

    static Set<String> previousOpponents(Store st, String uid) {
        Set<String> out = new LinkedHashSet<>();
        for (Map<String, Object> c : st.challenges)
            if (player(c, uid) != null)
                for (Map<String, Object> p : players(c)) if (!Boolean.TRUE.equals(p.get("virtual"))) out.add(str(p.get("user_id")));
        out.remove(uid);
        return out;
    }

    static Map<String, Object> member(Store st, StubServer.Req r, String uid, Map<String, Object> extra) {
        // status as the app reads it: 0 available, 1 busy in another challenge, 2 has already attempted the test
        int status = 0;
        for (Map<String, Object> c : st.challenges) {
            Map<String, Object> p = player(c, uid);
            int ps = p == null ? LEFT : num(p.get("status"));
            if (ps == PLAYING || ps == JOINED && !Boolean.TRUE.equals(c.get("started")) && timeLeft(st, c) > 0) status = 1;
        }
        if (!"toppers".equals(r.q("action")))
            for (Map<String, Object> a : st.doneAttempts(r.q("testId"))) if (status == 0 && str(a.get("user_id")).equals(uid)) status = 2;
        Map<String, Object> m = o("uid", uid, "userid", uid, "name", st.name(uid), "status", status,
                "image", TestApi.avatar(r, uid), "picture", TestApi.avatar(r, uid));
        m.putAll(extra);
        return m;
    }

    static void addBot(Map<String, Object> c, int level) {
        String id = "c" + level + "=" + level;
        obj(c.get("players")).put(id, o("user_id", id, "status", JOINED, "virtual", true, "bot", true, "level", level));
    }

    /** A topper or earlier player joins as their best recorded attempt of the test. */
    static void addRecorded(Store st, Map<String, Object> c, String uid) {
        Map<String, Object> best = null;
        for (Map<String, Object> a : st.doneAttempts(str(c.get("test_id"))))
            if (str(a.get("user_id")).equals(uid) && (best == null || st.score(a).score() > st.score(best).score())) best = a;
        if (best == null || str(c.get("host")).equals(uid)) return;
        obj(c.get("players")).put(uid, o("user_id", uid, "status", JOINED, "virtual", true, "recorded", str(best.get("ttaken_id")), "level", 0));
    }

    static Object create(Store st, StubServer.Req r, String host, String tid, String pid, List<String> invitees, String type, int level) {
        Map<String, Object> t = st.tests.get(tid);
        if (t == null) return o("success", 0, "status", "error", "message", "Invalid Test Id");
        if (st.user(host) == null) return o("success", 0, "status", "error", "message", "Please log in to host a challenge.");
        if (!st.unlockedOwn(host, tid)) return o("success", 0, "status", "error", "message", "This test is locked. Please buy the pack to unlock it.");
        if ("normal".equals(type) && invitees.isEmpty()) return o("success", 0, "status", "error", "message", "Please select at least one opponent.");
        if (invitees.size() > 5) return o("success", 0, "status", "error", "message", "You can select maximum 5 opponents.");
        Map<String, Object> a = st.openAttempt(host, tid, 4, false);
        Map<String, Object> c = o("challenge_id", st.newId(), "test_id", tid, "host", host, "type", type,
                "category_id", st.category(pid) != null ? pid : st.categoryOfTest(tid), "created", System.currentTimeMillis(),
                "date", Store.now(), "started", false, "players", new LinkedHashMap<String, Object>());
        obj(c.get("players")).put(host, o("user_id", host, "status", JOINED, "ttaken_id", str(a.get("ttaken_id")), "level", 0));
        switch (type) {
            case "computer" -> addBot(c, level);
            case "topper" -> { for (String id : invitees) addRecorded(st, c, id); }
            default -> {
                for (String id : invitees)
                    if (st.user(id) != null && !id.equals(host)) {
                        obj(c.get("players")).put(id, o("user_id", id, "status", PENDING, "level", 0));
                        CommunityApi.notify(st, id, "New challenge", st.name(host) + " challenged you on " + str(t.get("name")) + ".", "0", o());
                    }
            }
        }
        if (players(c).size() < 2) return o("success", 0, "status", "error", "message", "None of the chosen opponents can play this test.");
        st.challenges.add(c);
        return o("success", 1, "status", "success", "message", "Challenge sent.", "challenge_id", str(c.get("challenge_id")),
                "test_taken", str(a.get("ttaken_id")), "test_id", tid, "isMock", num(t.get("isMock")), "lang", num(t.get("lang")),
                "handle", 1, "cat_id", str(c.get("category_id")));
    }

    /** Invites the users with the sent mobile numbers (country code and spacing aside) to a challenge on the test; tells who was invited and which numbers have no account. */
    static Object invite(Store st, StubServer.Req r) {
        List<String> ids = new ArrayList<>(), names = new ArrayList<>(), unknown = new ArrayList<>();
        for (String number : r.p("mobile_numbers").split(",")) {
            String digits = number.replaceAll("\\D", "");
            Map<String, Object> u = digits.length() < 10 ? null : st.findUser(digits.substring(digits.length() - 10));
            if (u == null) unknown.add(number.trim());
            else if (!ids.contains(str(u.get("id")))) { ids.add(str(u.get("id"))); names.add(str(u.get("name"))); }
        }
        Map<String, Object> made = ids.isEmpty() ? o("success", 0) : obj(create(st, r, r.uid(), r.p("test_id"), "", ids, "normal", 0));
        if (!ids.isEmpty() && num(made.get("success")) == 0) return made;
        return o("success", made.get("success"), "message", (ids.isEmpty() ? "No one was invited." : "Invited " + String.join(", ", names) + ".")
                + (unknown.isEmpty() ? "" : " No account for " + String.join(", ", unknown) + "."));
    }

    /** The user's seat in a challenge on this test that has not finished for them (status 1-3), or null. */
    static Map<String, Object> activeSeat(Store st, String uid, String tid) {
        Map<String, Object> seat = null;
        for (Map<String, Object> c : st.challenges) {
            Map<String, Object> p = player(c, uid);
            if (p != null && str(c.get("test_id")).equals(tid) && num(p.get("status")) >= PENDING && num(p.get("status")) <= PLAYING) seat = p;
        }
        return seat;
    }

    /** The player's attempt in this challenge, created on first use from the ttaken id the app holds. */
    static Map<String, Object> attemptFor(Store st, Map<String, Object> c, Map<String, Object> me, String ttaken) {
        Map<String, Object> a = st.attempt(str(me.get("ttaken_id")));
        if (a == null) {
            Map<String, Object> given = st.attempt(ttaken);
            a = given != null && str(given.get("user_id")).equals(str(me.get("user_id"))) && str(given.get("test_id")).equals(str(c.get("test_id")))
                    ? given : st.openAttempt(str(me.get("user_id")), str(c.get("test_id")), 4, false);
            a.put("type", "4");
            me.put("ttaken_id", str(a.get("ttaken_id")));
        }
        return a;
    }

    /** A player's current result: {score, attempted, correct, accuracy, finished}. */
    static double[] result(Store st, Map<String, Object> c, Map<String, Object> p) {
        Map<String, Object> t = st.tests.get(str(c.get("test_id")));
        long since = Boolean.TRUE.equals(c.get("started")) ? (System.currentTimeMillis() - ((Number) c.get("started_at")).longValue()) / 1000 : 0;
        Map<String, Object> a;
        if (p.containsKey("bot") || p.containsKey("recorded")) {
            // A virtual player: answers follow its level or recorded attempt, one per 20 seconds of play
            Map<String, Object> rec = p.containsKey("recorded") ? st.attempt(str(p.get("recorded"))) : null;
            Map<String, Object> answers = new LinkedHashMap<>();
            int i = 0, upTo = (int) (since / 20);
            for (Map<String, Object> sec : Store.sections(t))
                for (Map<String, Object> q : Store.questions(sec)) {
                    if (i++ >= upTo) continue;
                    String qid = str(q.get("id"));
                    if (rec != null) { if (obj(rec.get("answers")).get(qid) instanceof String[] x) answers.put(qid, x); }
                    else {
                        boolean right = Math.floorMod((qid + c.get("challenge_id")).hashCode(), 100) < botRate(num(p.get("level")));
                        answers.put(qid, new String[]{right ? str(q.get("answer")) : wrong(str(q.get("answer"))), "20"});
                    }
                }
            a = o("test_id", str(c.get("test_id")), "answers", answers);
            Store.Score sc = st.score(a);
            return new double[]{sc.score(), sc.attempted(), sc.correct(), sc.attempted() == 0 ? 0 : 100.0 * sc.correct() / sc.attempted(), upTo >= sc.rows().size() ? 1 : 0};
        }
        a = st.attempt(str(p.get("ttaken_id")));
        if (a == null) return new double[]{0, 0, 0, 0, 0};
        Store.Score sc = st.score(a);
        return new double[]{sc.score(), sc.attempted(), sc.correct(), sc.attempted() == 0 ? 0 : 100.0 * sc.correct() / sc.attempted(), num(p.get("status")) == FINISHED ? 1 : 0};
    }

    static String wrong(String key) { return "A".equals(key) ? "B" : "A"; }

    static Map<String, Object> scores(Store st, StubServer.Req r, Map<String, Object> c) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : players(c)) {
            if (num(p.get("status")) == LEFT) continue;
            double[] x = result(st, c, p);
            String id = str(p.get("user_id"));
            list.add(o("userid", id, "name", name(st, p), "image", TestApi.avatar(r, id), "score", Store.fmt(x[0]), "attempted", x[1], "correct", (int) x[2]));
        }
        return o("success", 1, "message", "", "scores", list);
    }

    static boolean allFinished(Map<String, Object> c) {
        for (Map<String, Object> p : players(c))
            if (!Boolean.TRUE.equals(p.get("virtual")) && num(p.get("status")) != LEFT && num(p.get("status")) != FINISHED) return false;
        return true;
    }

    static int rankOf(Store st, Map<String, Object> c, String uid) {
        Map<String, Object> me = player(c, uid);
        if (me == null) return 0;
        double mine = result(st, c, me)[0];
        int rank = 1;
        for (Map<String, Object> p : players(c))
            if (num(p.get("status")) != LEFT && p != me && result(st, c, p)[0] > mine) rank++;
        return rank;
    }

    static Object scoreCard(Store st, StubServer.Req r, String id) {
        Map<String, Object> c = challenge(st, id);
        if (c == null || player(c, r.uid()) == null) return fail("This challenge is not available.");
        List<Map<String, Object>> ps = new ArrayList<>();
        for (Map<String, Object> p : players(c)) if (num(p.get("status")) != LEFT) ps.add(p);
        ps.sort((a, b) -> Double.compare(result(st, c, b)[0], result(st, c, a)[0]));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> p : ps) {
            double[] x = result(st, c, p);
            String pid = str(p.get("user_id"));
            rows.add(o("userid", pid, "name", name(st, p), "image", TestApi.avatar(r, pid), "rank", !allFinished(c) ? "wait" : rankOf(st, c, pid) == 1 ? "winner" : Integer.toString(rankOf(st, c, pid)),
                    "score", Store.fmt(x[0]), "attempt", Integer.toString((int) x[1]), "correct", Integer.toString((int) x[2]),
                    "accuracy", String.format(Locale.ENGLISH, "%.2f", x[3]), "online_status", Boolean.TRUE.equals(p.get("virtual")) ? 0 : st.online(pid) ? 1 : 0));
        }
        Map<String, Object> t = st.tests.get(str(c.get("test_id")));
        return o("success", 1, "message", "", "test_name", str(t.get("name")), "accepters", rows);
    }
}
