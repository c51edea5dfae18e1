// Stand-in for the app's backend server (test and local use only): the catalog (exam levels, sub
// categories, products, test lists, search), test papers (test_json, the images zip, the web test
// page html.php), submitting answers, the score card and analyses, test history, remedial tests and
// the test generator. Every score is computed from the answers stored for the attempt.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.AccountApi.fail;
import static stubserver.AccountApi.ok;
import static stubserver.Json.arr;
import static stubserver.Json.num;
import static stubserver.Json.o;
import static stubserver.Json.obj;
import static stubserver.Json.str;

final class TestApi {
    private TestApi() { }

    static final int PAGE = 10;

    static void register(StubServer s) {
        Store st = s.store;

        // ---- catalog ----

        s.on("exam_prep.php/exam_levels", r -> {
            boolean ch = "true".equals(r.p("ischallenge"));
            List<Object> cats = new ArrayList<>();
            for (Map<String, Object> c : st.categories) {
                if (r.has("category_id") && !str(c.get("id")).equals(r.p("category_id"))) continue;
                List<Object> levels = new ArrayList<>();
                for (Object l : arr(c.get("exam_levels"))) {
                    List<String> ids = testsUnder(st, obj(l), ch);
                    levels.add(o("id", str(obj(l).get("id")), "name", str(obj(l).get("name")),
                            "total_attempted", attemptedCount(st, r.uid(), ids), "total_tests", ids.size()));
                }
                cats.add(o("category_id", str(c.get("id")), "category_name", str(c.get("name")), "exam_levels", levels));
            }
            return cats.isEmpty() ? fail("No exam levels are available for this category yet.") : o("success", 1, "category_exam", cats);
        });

        s.on("exam_prep.php/sub_cats", r -> {
            Map<String, Object> level = level(st, r.p("category_id"), r.p("exam_level_id"));
            if (level == null) return fail("No sub categories found.");
            List<Object> subs = new ArrayList<>();
            for (Object sc : arr(level.get("sub_cats"))) subs.add(o("id", num(obj(sc).get("id")), "name", str(obj(sc).get("name"))));
            return subs.isEmpty() ? fail("No sub categories found.") : o("success", 1, "sub_categories", subs);
        });

        s.on("exam_prep.php/exam_level_products", r -> {
            boolean ch = "true".equals(r.p("ischallenge"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : st.products()) {
                if (!str(p.get("category_id")).equals(r.p("category_id")) || !str(p.get("exam_level_id")).equals(r.p("exam_level_id"))
                        || !str(p.get("sub_cat_id")).equals(r.p("sub_cat_id"))) continue;
                List<String> ids = new ArrayList<>();
                for (Object t : arr(p.get("tests"))) if (!ch || num(st.tests.get(str(t)).get("play_as_challenge")) == 1) ids.add(str(t));
                if (ch && ids.isEmpty()) continue;
                list.add(o("id", str(p.get("id")), "name", str(p.get("name")), "total_attempted", attemptedCount(st, r.uid(), ids),
                        "total_tests", ids.size(), "test_count", ids.size(), "pdf_count", arr(p.get("notes")).size(),
                        "video_count", arr(p.get("videos")).size(), "objective_count", ids.size(), "objective_test_type", 1,
                        "subjective_test_type", 0, "price", num(p.get("price"))));
            }
            return list.isEmpty() ? fail("No products are available here yet.") : o("success", 1, "product_list", list);
        });

        s.on("exam_prep.php/test_list", r -> {
            Map<String, Object> p = st.product(r.p("prod_id"));
            if (p == null) return fail("No tests found.");
            String uid = r.uid();
            boolean open = num(p.get("price")) == 0 || st.owns(uid, str(p.get("id")));
            List<Object> list = new ArrayList<>();
            switch (r.p("feature_type")) {
                case "1" -> {
                    for (Object v : arr(p.get("videos")))
                        list.add(o("id", str(obj(v).get("id")), "name", str(obj(v).get("name")), "unlocked", open ? 1 : 0,
                                "link", !open ? "" : obj(v).containsKey("file") ? r.secureBase + "/app/files/" + str(obj(v).get("file")) : str(obj(v).get("link")),
                                "author_name", str(obj(v).get("author_name"))));
                }
                case "2" -> {
                    for (Object n : arr(p.get("notes")))
                        list.add(o("id", str(obj(n).get("id")), "name", str(obj(n).get("name")), "unlocked", open ? 1 : 0,
                                "link", open ? r.secureBase + "/app/files/" + str(obj(n).get("file")) : ""));
                }
                default -> {
                    boolean ch = "true".equals(r.p("ischallenge"));
                    for (Object id : arr(p.get("tests"))) {
                        Map<String, Object> t = st.tests.get(str(id));
                        if (t != null && (!ch || num(t.get("play_as_challenge")) == 1)) list.add(testRow(st, r, t));
                    }
                }
            }
            if (list.isEmpty()) return fail("Nothing has been added here yet.");
            return o("success", 1, "show_k12_banner", 0, "test_list", list);
        });

        s.on("exam_prep.php/search_test", r -> {
            String uid = r.uid(), kw = r.p("keyword").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> p : st.products()) {
                if (r.has("cid") && st.category(r.p("cid")) != null && !str(p.get("category_id")).equals(r.p("cid"))) continue;
                for (Object id : arr(p.get("tests"))) {
                    Map<String, Object> t = st.tests.get(str(id));
                    if (t != null && str(t.get("name")).toLowerCase(Locale.ROOT).contains(kw) && !found.contains(t)) found.add(t);
                }
            }
            Comparator<Map<String, Object>> order = switch (r.p("filter")) {
                case "rating" -> Comparator.comparingDouble(t -> rating(st, str(t.get("id"))));
                case "attempts" -> Comparator.comparingInt(t -> st.doneAttempts(str(t.get("id"))).size());
                case "latest" -> Comparator.comparing(t -> str(t.get("date")));
                default -> Comparator.comparing(t -> str(t.get("name")).toLowerCase(Locale.ROOT));
            };
            found.sort("desc".equals(r.p("list_order")) ? order.reversed() : order);
            if (found.isEmpty()) return fail("No tests match <b>" + r.p("keyword") + "</b>.");
            int pages = (found.size() + PAGE - 1) / PAGE, pg = Math.min(Math.max(1, num(r.p("pg"))), pages);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> t : found.subList((pg - 1) * PAGE, Math.min(found.size(), pg * PAGE))) {
                String tid = str(t.get("id"));
                Map<String, Object> last = st.latestAttempt(uid, tid);
                list.add(o("testId", tid, "testName", str(t.get("name")), "rating", String.format(Locale.ENGLISH, "%.1f", rating(st, tid)),
                        "comments", Integer.toString(comments(st, tid).size()), "totalQues", Integer.toString(Store.questionCount(t)),
                        "totalTime", Integer.toString(Store.totalTime(t)), "totalAttempts", Integer.toString(st.doneAttempts(tid).size()),
                        "is_attempt", last == null ? 0 : 1, "ttaken", last == null ? "" : str(last.get("ttaken_id")),
                        "handle", handle(t), "lock_type", st.unlocked(uid, tid) ? "1" : "0", "date", str(t.get("date")),
                        "play_as_challange", num(t.get("play_as_challenge")), "section_cnt", Store.sections(t).size(),
                        "isMock", num(t.get("isMock")), "lang", num(t.get("lang"))));
            }
            return o("success", 1, "current_page", Integer.toString(pg), "totalPages", Integer.toString(pages), "test_list", list);
        });

        s.on("module_userdetails_services.php/user_categories", r -> {
            List<Object> courses = new ArrayList<>();
            for (Map<String, Object> c : st.categories) {
                List<Object> subs = new ArrayList<>();
                for (Object l : arr(c.get("exam_levels")))
                    for (Object sc : arr(obj(l).get("sub_cats")))
                        subs.add(o("course_sub_id", str(obj(sc).get("id")), "course_sub_name", str(obj(l).get("name")) + " - " + str(obj(sc).get("name"))));
                courses.add(o("course_id", str(c.get("id")), "course_name", str(c.get("name")), "course_detail", subs));
            }
            return o("success", 1, "courses", courses);
        });

        // ---- the paper ----

        s.on("exam_prep.php/test_json", r -> {
            Map<String, Object> t = st.tests.get(r.p("test_id"));
            String uid = r.uid();
            if (t == null) return fail("Invalid testid.");
            Map<String, Object> a;
            if (r.has("testtaken_id")) {
                a = st.attempt(r.p("testtaken_id"));
                if (a == null || !str(a.get("user_id")).equals(uid)) return fail("No such attempt.");
            } else {
                if (!st.unlocked(uid, str(t.get("id")))) return fail("This test is locked. Please buy the pack to unlock it.");
                if (st.user(uid) == null) return fail("Please log in to take this test.");
                Map<String, Object> seat = "true".equals(r.p("isChallenge")) ? ChallengeApi.activeSeat(st, uid, str(t.get("id"))) : null;
                a = seat == null ? null : st.attempt(str(seat.get("ttaken_id")));
                if (a == null) a = st.openAttempt(uid, str(t.get("id")), seat != null ? 4 : typeOf(t), true);
                if (seat != null) seat.put("ttaken_id", str(a.get("ttaken_id")));
            }
            return paper(st, r, t, str(a.get("ttaken_id")));
        });

        s.on("exam_prep.php/generate_ttaken", r -> {
            Map<String, Object> t = st.tests.get(r.p("test_id"));
            String uid = r.uid();
            if (t == null) return fail("Invalid testid.");
            if (st.user(uid) == null) return fail("Please log in to take this test.");
            if (!st.unlocked(uid, str(t.get("id")))) return fail("This test is locked. Please buy the pack to unlock it.");
            Map<String, Object> seat = ChallengeApi.activeSeat(st, uid, str(t.get("id")));
            Map<String, Object> a = st.openAttempt(uid, str(t.get("id")), seat != null ? 4 : typeOf(t), false);
            if (seat != null) seat.put("ttaken_id", str(a.get("ttaken_id")));
            return o("success", 1, "status", "success", "message", "", "test_taken_id", str(a.get("ttaken_id")),
                    "isMock", num(t.get("isMock")), "lang", num(t.get("lang")));
        });

        s.on("exam_prep.php/zip_images", r -> {
            String id = r.rest.replaceAll("\\.zip$", "");
            byte[] zip = imagesZip(st, id);
            if (zip == null) return StubServer.Raw.text(404, "No images for test " + id);
            String etag = "\"" + StubServer.hex(StubServer.hmac(new String(zip, StandardCharsets.ISO_8859_1))).substring(0, 16) + "\"";
            String range = r.header("range");
            if (range != null && range.startsWith("bytes=") && (r.header("if-range") == null || etag.equals(r.header("if-range")))) {
                int from = num(range.substring(6).split("-")[0]);
                if (from > 0 && from < zip.length) {
                    byte[] part = java.util.Arrays.copyOfRange(zip, from, zip.length);
                    return new StubServer.Raw(206, "application/zip", part, Map.of("ETag", etag,
                            "Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length, "Accept-Ranges", "bytes"));
                }
            }
            return new StubServer.Raw(200, "application/zip", zip, Map.of("ETag", etag, "Accept-Ranges", "bytes"));
        });

        s.on("exam_prep.php/upload_test_result", r -> {
            String uid = r.uid();
            Map<String, Object> t = st.tests.get(r.p("test_id"));
            if (t == null || st.user(uid) == null) return fail("Invalid test or user.");
            Map<String, Object> a = st.attempt(r.p("ttaken_id"));
            if (a != null && !(str(a.get("user_id")).equals(uid) && str(a.get("test_id")).equals(str(t.get("id")))))
                return fail("The attempt does not belong to this test.");
            if (a != null && "done".equals(a.get("status"))) return o("success", 1, "message", "Result already recorded.", "test_taken_id", str(a.get("ttaken_id")));
            if (a == null) a = st.openAttempt(uid, str(t.get("id")), typeOf(t), false);
            String xml = r.p("result_xml");
            Map<String, String[]> given = new LinkedHashMap<>();
            Matcher m = Pattern.compile("<question[^>]*qid\\s*=\\s*\"([^\"]*)\"[^>]*>(.*?)</question>", Pattern.DOTALL).matcher(xml);
            while (m.find()) given.put(m.group(1), new String[]{tag(m.group(2), "useranswer"), tag(m.group(2), "time")});
            if (given.isEmpty()) return fail("No answers were found in the result.");
            Matcher rate = Pattern.compile("<rating>(.*?)</rating>", Pattern.DOTALL).matcher(xml);
            if (rate.find()) rateTest(st, a, tag(xml, "rating"), tag(xml, "comment"));
            st.submit(a, given);
            Store.Score sc = st.score(a);
            return o("success", 1, "message", "Your result has been saved.", "test_taken_id", str(a.get("ttaken_id")), "score", sc.scoreText());
        });

        s.on("html.php", r -> webTest(st, r));

        // ---- analysis ----

        s.on("exam_prep.php/score_card", r -> {
            Map<String, Object> a = ownAttempt(st, r, "test_taken_id");
            if (a == null) return fail("No result was found for this attempt.");
            if (!"done".equals(a.get("status"))) return o("success", 2, "message", "Submit the test to see its score card.");
            Store.Score sc = st.score(a);
            return o("success", 1, "score", sc.scoreText() + "/" + Store.fmt(sc.maxScore()), "accuracy", sc.accuracy() + "%",
                    "percentage", sc.percentage() + "%", "correct", sc.correct(), "total_que", sc.rows().size(), "attempt", sc.attempted(),
                    "avg_time_per_que", duration(sc.attempted() == 0 ? 0 : sc.time() / sc.attempted()), "rating", num(a.get("rating")),
                    "rank", rank(st, a), "percentile", percentile(st, a));
        });

        s.on("exam_prep.php/score_card_gmat", r -> {
            Map<String, Object> a = ownAttempt(st, r, "ttaken_id");
            if (a == null || !"done".equals(a.get("status"))) return fail("No result was found for this attempt.");
            Store.Score sc = st.score(a);
            int[] v = new int[3], q = new int[3];   // attempted, correct, total
            for (Store.Row row : sc.rows()) {
                int[] x = str(row.section().get("name")).toLowerCase(Locale.ROOT).contains("verbal") ? v : q;
                x[2]++;
                if (row.result() != 0) x[0]++;
                if (row.result() == 1) x[1]++;
            }
            int vs = scaled(v), qs = scaled(q);
            return o("success", 1, "score", List.of(o("total", 200 + Math.round((vs + qs) * 600f / 102), "verbal_score", v[1], "quantitative_score", q[1],
                    "verbal_attempted", v[0], "quantitative_attempted", q[0], "verbal_correct", v[1], "quantitative_correct", q[1],
                    "verbal_scaled_score", vs, "quantitative_scaled_score", qs)));
        });

        s.on("exam_prep.php/section_wise_analysis", r -> {
            Map<String, Object> a = ownAttempt(st, r, "testtaken_id");
            if (a == null) return fail("No result was found for this attempt.");
            if (!"done".equals(a.get("status"))) return o("success", 2, "user_subscribed", 1, "message", "Submit the test to see its analysis.");
            List<Object> secs = new ArrayList<>();
            Store.Score sc = st.score(a);
            int no = 0;
            for (Map<String, Object> sec : Store.sections(st.tests.get(str(a.get("test_id"))))) {
                no++;
                int att = 0, cor = 0, time = 0, n = 0;
                double score = 0;
                for (Store.Row row : sc.rows())
                    if (row.sectionNo() == no) {
                        n++;
                        time += row.time();
                        score += row.marks();
                        if (row.result() != 0) att++;
                        if (row.result() == 1) cor++;
                    }
                secs.add(o("sec_num", Integer.toString(no), "sec_name", str(sec.get("name")), "sec_ques", Integer.toString(n),
                        "sec_attempt", Integer.toString(att), "sec_correct", Integer.toString(cor), "sec_score", Store.fmt(score),
                        "sec_timetaken", duration(time)));
            }
            return o("success", 1, "user_subscribed", 1, "message", "", "sections", secs);
        });

        s.on("exam_prep.php/time_wise_analysis", r -> {
            Map<String, Object> a = ownAttempt(st, r, "ttakenid");
            if (a == null) return fail("No result was found for this attempt.");
            if (!"done".equals(a.get("status"))) return o("success", 2, "user_subscribed", 1, "message", "Submit the test to see its analysis.");
            List<Object> rows = new ArrayList<>();
            int saved = 0;
            for (Store.Row row : st.score(a).rows()) {
                int ideal = num(row.q().get("ideal_time"));
                int flag = row.result() == 0 ? 2 : row.time() <= ideal ? 1 : 0;
                if (row.result() != 0) saved += ideal - row.time();
                rows.add(o("que_no", row.no(), "topic_name", str(row.q().get("topic")), "time", duration(row.time()), "saved", flag,
                        "ideal_time", duration(ideal)));
            }
            return o("success", 1, "user_subscribed", 1, "message", "",
                    "saved_time", (saved < 0 ? "-" : "") + duration(Math.abs(saved)), "time_analysis", rows);
        });

        s.on("exam_prep.php/friendsInCommon", r -> {
            String uid = r.uid(), tid = r.p("test_id");
            Map<String, Object> mine = st.latestAttempt(uid, tid);
            if (mine == null) return fail("Take this test to compare yourself with its topper.");
            Map<String, Object> top = topper(st, tid);
            Store.Score you = st.score(mine), best = st.score(top);
            String topName = st.name(str(top.get("user_id")));
            return o("success", 1, "user_subscribed", 1, "message", "", "topper_name", topName,
                    "image", o("you", avatar(r, uid), "topper", avatar(r, str(top.get("user_id")))),
                    "percentile", o("you", percentile(st, mine), "topper", percentile(st, top)),
                    "score", o("you", you.scoreText(), "topper", best.scoreText()),
                    "avg_time", o("you", duration(you.attempted() == 0 ? 0 : you.time() / you.attempted()), "topper", duration(best.attempted() == 0 ? 0 : best.time() / best.attempted())),
                    "accuracy", o("you", you.accuracy() + "%", "topper", best.accuracy() + "%"),
                    "graph", o("you", Json.write("You") + "," + you.attempted() + "," + you.correct() + "," + Store.fmt(you.score()),
                            "topper", Json.write(topName) + "," + best.attempted() + "," + best.correct() + "," + Store.fmt(best.score())));
        });

        s.on("exam_prep.php/get_user_answers", r -> {
            Map<String, Object> a = ownAttempt(st, r, "ttakenid");
            if (a == null) return fail("No result was found for this attempt.");
            Map<String, Object> resume = new LinkedHashMap<>();
            for (Store.Row row : st.score(a).rows())
                resume.put(str(row.q().get("id")), o("answer", row.given(), "answered", Integer.toString(row.result()),
                        "correct_ans", row.correct(), "time", Integer.toString(row.time())));
            return o("success", 1, "user_subscribed", 1, "lang_id", 1, "message", "", "resume", resume);
        });

        s.on("exam_prep.php/markUrCorrect", r -> {
            Map<String, Object> a = ownAttempt(st, r, "ttaken_id");
            if (a == null) return fail("No result was found for this attempt.");
            // A claim goes to review; it does not change the score
            st.feedback.add(o("kind", "mark_correct", "ttaken_id", str(a.get("ttaken_id")), "question_id", r.p("question_id"), "user_id", r.uid(), "date", Store.now()));
            return ok("Your request has been sent for review.");
        });

        s.on("mode_test_questions.php/mark_error_ques", r -> {
            if (r.p("comment").isEmpty()) return fail("Please describe the error.");
            st.feedback.add(o("kind", "question_error", "question_id", r.p("ques_id"), "comment", r.p("comment"), "user_id", r.has("beta_id") ? r.p("beta_id") : r.uid(), "date", Store.now()));
            return ok("Thank you. The question has been reported.");
        });

        s.on("exam_prep.php/test_history", r -> {
            String uid = r.uid();
            List<Map<String, Object>> mine = st.doneAttemptsOf(uid);
            Collections.reverse(mine);
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> a : mine) {
                Map<String, Object> t = st.tests.get(str(a.get("test_id")));
                if (t == null) continue;
                String cat = st.categoryOfTest(str(t.get("id"))), type = str(a.get("type")), day = str(a.get("date")).substring(0, 10);
                Map<String, Object> p = st.productOfTest(str(t.get("id")));
                if (r.has("category_id") && !cat.equals(r.p("category_id"))) continue;
                if (r.has("sub_cat_id") && (p == null || !str(p.get("sub_cat_id")).equals(r.p("sub_cat_id")))) continue;
                if (num(r.p("test_type")) != 0 && num(type) != num(r.p("test_type"))) continue;
                if (r.has("from_date") && day.compareTo(r.p("from_date")) < 0) continue;
                if (r.has("to_date") && day.compareTo(r.p("to_date")) > 0) continue;
                Store.Score sc = st.score(a);
                Map<String, Object> c = st.category(cat);
                String ttaken = str(a.get("ttaken_id"));
                rows.add(o("testid", str(t.get("id")), "ttakenid", ttaken, "test_name", str(t.get("name")), "added_date", str(a.get("date")),
                        "tot_attempt", countAttempts(st, uid, str(t.get("id"))), "percentage", sc.percentage(), "score", sc.scoreText(),
                        "category_id", cat, "category_name", c == null ? "" : str(c.get("name")), "link", "",
                        "analysis_link", handle(t) == 0 ? webLink(r, str(t.get("id")), uid, ttaken, true) : "", "test_type", typeName(type),
                        "is_header", 0, "take_similar", t.containsKey("owner") ? 0 : 1, "handle", handle(t), "isMock", num(t.get("isMock")),
                        "lang", num(t.get("lang")), "section_cnt", Store.sections(t).size(),
                        "graph_data", str(t.get("name")) + "<br>Score: " + sc.scoreText() + " (" + sc.percentage() + "%)"));
            }
            if (rows.isEmpty()) return fail("You have not taken any test yet.");
            int pages = (rows.size() + PAGE - 1) / PAGE, pg = Math.min(Math.max(1, num(r.p("current_page"))), pages);
            return o("success", 1, "current_page", pg, "total_pages", pages, "test_history", rows.subList((pg - 1) * PAGE, Math.min(rows.size(), pg * PAGE)));
        });

        s.on("mobapp_search.php", r -> {
            String tid = r.has("testId") ? r.p("testId") : r.p("test_id");
            if ("comment_list".equals(r.p("action"))) {
                List<Map<String, Object>> all = comments(st, tid);
                int pages = Math.max(1, (all.size() + PAGE - 1) / PAGE), pg = Math.min(Math.max(1, num(r.p("pg"))), pages);
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> c : all.subList(Math.min(all.size(), (pg - 1) * PAGE), Math.min(all.size(), pg * PAGE)))
                    list.add(o("uid", str(c.get("user_id")), "image", avatar(r, str(c.get("user_id"))), "uname", st.name(str(c.get("user_id"))),
                            "postedon", str(c.get("date")), "comment", str(c.get("comment"))));
                String uid = r.has("uId") ? r.p("uId") : r.uid();
                Map<String, Object> mine = st.latestAttempt(uid, tid);
                return o("success", 1, "testId", tid, "current_page", pg, "total_pages", pages, "total_comments", Integer.toString(all.size()),
                        "attempted", mine != null, "rated", mine != null && num(mine.get("rating")) > 0, "comments", list);
            }
            Map<String, Object> t = st.tests.get(tid);
            return o("status", t == null ? 0 : 1, "hindi", t != null && num(t.get("lang")) == 2);
        });

        s.on("exam_prep.php/test_rating", r -> {
            Map<String, Object> a = ownAttempt(st, r, "ttakenid");
            if (a == null) a = st.latestAttempt(r.uid(), r.p("test_id"));
            if (a == null) return fail("Take the test before rating it.");
            if (Math.round(Double.parseDouble(r.p("rating").isEmpty() ? "0" : r.p("rating"))) <= 0) return fail("Please rate this test to continue");
            rateTest(st, a, r.p("rating"), r.p("comment"));
            return ok("Thank you for rating this test.");
        });

        s.on("module_rating_services.php/submit_feedback", r -> {
            Map<String, Object> a = ownAttempt(st, r, "ttakenid");
            if (a == null) return fail("Take the test before rating it.");
            if (num(r.p("rating")) <= 0) return fail("Please choose a rating.");
            rateTest(st, a, r.p("rating"), r.p("comment"));
            a.put("feedback_ids", r.p("feedback_id"));
            return ok("Thank you for your feedback.");
        });

        s.on("module_rating_services.php/feedback_options", r -> o("success", 1, "rating_data", arr(st.settings.get("rating_options"))));

        // ---- remedial tests ----

        s.on("remedial_test_services.php", r -> {
            String uid = r.uid();
            switch (r.p("action")) {
                case "remedial_tab_list" -> {
                    Set<String> cats = new LinkedHashSet<>();
                    for (Map<String, Object> a : st.doneAttemptsOf(uid)) if (!weak(st, List.of(a)).isEmpty()) cats.add(st.categoryOfTest(str(a.get("test_id"))));
                    List<Object> data = new ArrayList<>();
                    for (String c : cats) if (st.category(c) != null) data.add(o("category_id", c, "category_name", str(st.category(c).get("name"))));
                    return data.isEmpty() ? fail("You have no weak areas yet. Take a test to find them.") : o("success", 1, "data", data);
                }
                case "remedial_overall", "remedial_testwise" -> {
                    List<Map<String, Object>> from = new ArrayList<>();
                    if ("remedial_testwise".equals(r.p("action"))) {
                        Map<String, Object> a = ownAttempt(st, r, "ttakenid");
                        if (a != null && "done".equals(a.get("status"))) from.add(a);
                    } else for (Map<String, Object> a : st.doneAttemptsOf(uid))
                        if (!r.has("category_id") || st.categoryOfTest(str(a.get("test_id"))).equals(r.p("category_id"))) from.add(a);
                    List<Object> data = new ArrayList<>();
                    String of = "remedial_testwise".equals(r.p("action")) ? r.p("ttakenid") : "";
                    for (Map.Entry<String, Set<String>> w : weak(st, from).entrySet()) {
                        int n = Math.min(5, pool(st, uid, Set.of(w.getKey())).size());
                        Map<String, Object> taken = remedialTaken(st, uid, w.getKey(), of);
                        data.add(o("test_name", subjectName(st, w.getKey()) + " - remedial", "subject_id", w.getKey(),
                                "weak_topics", Json.write(new ArrayList<Object>(w.getValue())), "total_questions", n, "total_time", n * 60,
                                "test_id", taken == null ? "" : str(taken.get("test_id")), "ttakenid", taken == null ? "0" : str(taken.get("ttaken_id")), "section_count", 1,
                                "category_name", str(st.category(st.categoryOfTest(str(from.get(0).get("test_id")))).get("name")),
                                "lang", 1, "isMock", 0, "date", Store.today()));
                    }
                    if (data.isEmpty()) return fail("No weak areas were found. Well done!");
                    int pages = (data.size() + PAGE - 1) / PAGE, pg = Math.min(Math.max(1, num(r.p("current_page"))), pages);
                    return o("success", 1, "current_page", pg, "total_pages", pages, "data", data.subList((pg - 1) * PAGE, Math.min(data.size(), pg * PAGE)));
                }
                case "remedial_generate" -> {
                    String subject = r.p("subject_id");
                    List<Map<String, Object>> from = new ArrayList<>();
                    Map<String, Object> a = ownAttempt(st, r, "ttakenid");
                    if ("1".equals(r.p("type")) && a != null) from.add(a); else from.addAll(st.doneAttemptsOf(uid));
                    Set<String> wrongIds = new LinkedHashSet<>();
                    for (Map<String, Object> x : from)
                        for (Store.Row row : st.score(x).rows())
                            if (row.result() != 1 && subject.equals(str(row.section().get("subject_id")))) wrongIds.add(str(row.q().get("id")));
                    List<Map<String, Object>> qs = new ArrayList<>();
                    for (Map<String, Object> q : pool(st, uid, Set.of(subject))) if (wrongIds.contains(str(q.get("id")))) qs.add(q);
                    for (Map<String, Object> q : pool(st, uid, Set.of(subject))) if (qs.size() < 5 && !qs.contains(q)) qs.add(q);
                    if (qs.isEmpty()) return fail("No questions are available for this subject.");
                    String cat = from.isEmpty() ? str(st.categories.get(0).get("id")) : st.categoryOfTest(str(from.get(0).get("test_id")));
                    Map<String, Object> t = makeTest(st, uid, subjectName(st, subject) + " - remedial", cat, 2,
                            List.of(o("name", subjectName(st, subject), "subject_id", subject, "correct", 1, "incorrect", 0, "time_sec", qs.size() * 60, "questions", qs)));
                    t.put("remedial_subject", subject);
                    t.put("remedial_of", "1".equals(r.p("type")) && a != null ? str(a.get("ttaken_id")) : "");
                    Map<String, Object> na = st.openAttempt(uid, str(t.get("id")), 2, false);
                    return o("success", 1, "handle", 1, "test_id", str(t.get("id")), "ttaken_id", str(na.get("ttaken_id")),
                            "html_link", webLink(r, str(t.get("id")), uid, str(na.get("ttaken_id")), false), "is_header", 0,
                            "category_name", str(st.category(cat).get("name")), "isMock", 0, "lang", 1);
                }
                default -> { return fail("Unknown action."); }
            }
        });

        // ---- test generator ----

        s.on("exam_prep.php/writeCatJson", r -> {
            String cat = r.has("category_id") ? r.p("category_id") : str(st.categories.get(0).get("id"));
            Map<String, Map<String, Object>> subjects = new LinkedHashMap<>();
            for (Map<String, Object> q : pool(st, r.uid(), null)) {
                Map<String, Object> sj = subjects.computeIfAbsent(str(q.get("subject_id")), k -> o("id", k, "name", subjectName(st, k), "sub_categories", new ArrayList<>()));
                String topicId = str(q.get("subject_id")) + "." + str(q.get("topic")).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
                boolean seen = false;
                for (Object x : arr(sj.get("sub_categories"))) if (str(obj(x).get("id")).equals(topicId)) seen = true;
                if (!seen) arr(sj.get("sub_categories")).add(o("id", topicId, "name", str(q.get("topic")), "sub_categories", new ArrayList<>()));
            }
            if (subjects.isEmpty()) return fail("No questions are available to generate tests from.");
            return o("success", 1, "category_id", cat, "details", o("sub_categories", new ArrayList<>(subjects.values())));
        });

        s.on("mobapp_tg.php", r -> generate(st, r));

        s.on("exam_prep.php/my_generated_tests", r -> {
            String uid = r.uid();
            List<Object> rows = new ArrayList<>();
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> t : st.tests.values()) if (uid.equals(str(t.get("owner"))) && num(t.get("gen_type")) == 3) mine.add(t);
            Collections.reverse(mine);
            for (Map<String, Object> t : mine) {
                Map<String, Object> last = st.latestAttempt(uid, str(t.get("id")));
                if ("1".equals(r.p("attempt")) && last == null || "2".equals(r.p("attempt")) && last != null) continue;
                // play_as_challange 1 (with its challenge_id) marks a test the user played in a challenge: its analysis is the score card
                Map<String, Object> played = null;
                for (Map<String, Object> c : st.challenges)
                    if (str(c.get("test_id")).equals(str(t.get("id"))) && obj(c.get("players")).containsKey(uid)) played = c;
                Map<String, Object> row = o("id", str(t.get("id")), "ttakenid", last == null ? "" : str(last.get("ttaken_id")), "name", str(t.get("name")),
                        "time", Integer.toString(Store.totalTime(t)), "gen_date", str(t.get("date")), "questions", Integer.toString(Store.questionCount(t)),
                        "attempted", last == null ? 0 : 1, "handle", 1, "date", str(t.get("date")), "play_as_challange", played == null ? 0 : 1,
                        "section_cnt", Store.sections(t).size(), "unlocked", 1, "gen_similar", 1, "gen_cat", arr(t.get("gen_cat")),
                        "isMock", 0, "lang", 1);
                if (played != null) row.put("challenge_id", str(played.get("challenge_id")));
                rows.add(row);
            }
            int premium = premium(st, uid, r.p("category_id")) ? 1 : 0;
            if (rows.isEmpty()) return o("success", 0, "premiumUser", premium, "message", "1".equals(r.p("attempt")) ? "You have not attempted any generated test yet."
                    : "2".equals(r.p("attempt")) ? "You have attempted all your generated tests." : "You have not generated any test yet.");
            int pages = (rows.size() + PAGE - 1) / PAGE, pg = Math.min(Math.max(1, num(r.p("page"))), pages);
            return o("success", 1, "premiumUser", premium, "current_page", pg, "total_pages", pages, "test_list", rows.subList((pg - 1) * PAGE, Math.min(rows.size(), pg * PAGE)));
        });

        s.on("gensetSimilarSoftware.php", r -> similar(st, r, false));
        s.on("exam_prep.php/Create_SimilarTest", r -> similar(st, r, true));
    }

    // ---- helpers: catalog ----

    static Map<String, Object> level(Store st, String cat, String level) {
        Map<String, Object> c = st.category(cat);
        if (c == null) return null;
        for (Object l : arr(c.get("exam_levels"))) if (str(obj(l).get("id")).equals(level)) return obj(l);
        return null;
    }

    static List<String> testsUnder(Store st, Map<String, Object> level, boolean challengeOnly) {
        List<String> ids = new ArrayList<>();
        for (Object sc : arr(level.get("sub_cats")))
            for (Object p : arr(obj(sc).get("products")))
                for (Object t : arr(obj(p).get("tests")))
                    if (st.tests.containsKey(str(t)) && (!challengeOnly || num(st.tests.get(str(t)).get("play_as_challenge")) == 1)) ids.add(str(t));
        return ids;
    }

    static int attemptedCount(Store st, String uid, List<String> ids) {
        int n = 0;
        for (String id : ids) if (st.latestAttempt(uid, id) != null) n++;
        return n;
    }

    static int countAttempts(Store st, String uid, String tid) {
        int n = 0;
        for (Map<String, Object> a : st.doneAttempts(tid)) if (str(a.get("user_id")).equals(uid)) n++;
        return n;
    }

    static int handle(Map<String, Object> t) { return "html".equals(str(t.get("mode"))) ? 0 : 1; }

    /** The name the history row shows for an attempt type (the filter's 1 normal, 2 remedial, 3 generated, 4 challenge). */
    static String typeName(String type) {
        return switch (num(type)) { case 2 -> "Remedial"; case 3 -> "Generated"; case 4 -> "Challenge"; default -> "Normal"; };
    }

    static int typeOf(Map<String, Object> t) { return t.containsKey("gen_type") ? num(t.get("gen_type")) : 1; }

    static String webLink(StubServer.Req r, String tid, String uid, String ttaken, boolean analysis) {
        return r.base + "/app/test_platform/html.php?test_id=" + tid + "&user_id=" + uid + "&t_taken_id=" + ttaken + "&analysis=" + analysis;
    }

    static String avatar(StubServer.Req r, String uid) { return r.base + "/app/files/avatar.png?user=" + uid; }

    static Map<String, Object> testRow(Store st, StubServer.Req r, Map<String, Object> t) {
        String uid = r.uid(), tid = str(t.get("id"));
        Map<String, Object> last = st.latestAttempt(uid, tid);
        Map<String, Object> row = o("id", tid, "name", str(t.get("name")), "unlocked", st.unlocked(uid, tid) ? 1 : 0,
                "total_time", Store.totalTime(t), "isMock", num(t.get("isMock")), "lang", num(t.get("lang")), "is_header", 0,
                "analysis_link", last != null && handle(t) == 0 ? webLink(r, tid, uid, str(last.get("ttaken_id")), true) : "",
                "date", str(t.get("date")), "section_cnt", Store.sections(t).size(), "play_as_challange", num(t.get("play_as_challenge")),
                "offline_online", "1", "link", "", "attempted", last == null ? 0 : 1, "num_ques", Store.questionCount(t), "handle", handle(t));
        if (last != null) row.put("test_taken_id", str(last.get("ttaken_id")));
        return row;
    }

    static double rating(Store st, String tid) {
        double sum = 0;
        int n = 0;
        for (Map<String, Object> a : st.doneAttempts(tid))
            if (num(a.get("rating")) > 0) { sum += Double.parseDouble(str(a.get("rating_value"))); n++; }
        return n == 0 ? 0 : sum / n;
    }

    static List<Map<String, Object>> comments(Store st, String tid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : st.doneAttempts(tid))
            if (!str(a.get("comment")).isEmpty())
                out.add(o("user_id", str(a.get("user_id")), "comment", str(a.get("comment")), "date", str(a.get("rated_on"))));
        Collections.reverse(out);
        return out;
    }

    static void rateTest(Store st, Map<String, Object> a, String rating, String comment) {
        if (rating == null || rating.isEmpty() || "NA".equalsIgnoreCase(rating)) return;
        double v = Double.parseDouble(rating);
        a.put("rating", Math.max(1, (int) Math.round(v)));
        a.put("rating_value", Double.toString(v));
        if (comment != null && !"NA".equalsIgnoreCase(comment)) a.put("comment", comment);
        a.put("rated_on", Store.now());
    }

    // ---- helpers: the paper ----

    static Map<String, Object> paper(Store st, StubServer.Req r, Map<String, Object> t, String ttaken) {
        String tid = str(t.get("id"));
        List<Object> secs = new ArrayList<>();
        int no = 0;
        for (Map<String, Object> s : Store.sections(t)) {
            no++;
            List<Object> qs = new ArrayList<>();
            for (Map<String, Object> q : Store.questions(s)) {
                List<Object> opts = new ArrayList<>();
                int k = 0;
                for (Object text : arr(q.get("options"))) opts.add(o("value", String.valueOf((char) ('A' + k++)), "text", str(text)));
                qs.add(o("question_id", str(q.get("id")), "ques_type", "1", "question", str(q.get("question")), "options", opts,
                        "answer", Base64.getEncoder().encodeToString(str(q.get("answer")).getBytes(StandardCharsets.UTF_8)),
                        "topic_name", str(q.get("topic")), "explanation", str(q.get("explanation")), "passage", ""));
            }
            double plus = Double.parseDouble(str(s.get("correct")));
            secs.add(o("section_no", no, "name", str(s.get("name")), "subject_id", str(s.get("subject_id")), "questions", qs.size(),
                    "section_marks", Store.fmt(plus * qs.size()), "negative_marking", Store.fmt(Double.parseDouble(str(s.get("incorrect")))),
                    "time_sec", num(s.get("time_sec")), "correct", plus, "incorrect", Double.parseDouble(str(s.get("incorrect"))), "question_array", qs));
        }
        boolean images = new File(st.dir, "images/" + tid).isDirectory();
        return o("success", 1, "test_id", tid, "test_name", str(t.get("name")), "test_taken_id", ttaken,
                "totalquestions", Integer.toString(Store.questionCount(t)), "totalsections", Integer.toString(secs.size()),
                "total_time_in_sec", Store.totalTime(t), "allow_section_switch", num(t.get("allow_section_switch")),
                "isMock", num(t.get("isMock")), "lang", num(t.get("lang")), "handle", handle(t),
                "test_info", str(t.get("test_info")), "instruction", str(t.get("instruction")),
                "test_images_link", images ? r.base + "/app/exam_prep_app_upgraded/exam_prep.php/zip_images/" + tid + ".zip" : "",
                "sections", secs);
    }

    /** The test's images (data/images/<test id>/...) as a zip laid out as images/<test id>/<file>. */
    static byte[] imagesZip(Store st, String tid) {
        File dir = new File(st.dir, "images/" + tid);
        File[] files = dir.listFiles();
        if (!st.tests.containsKey(tid) || files == null) return null;
        java.util.Arrays.sort(files);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File f : files) {
                if (!f.isFile()) continue;
                ZipEntry e = new ZipEntry("images/" + tid + "/" + f.getName());
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(java.nio.file.Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&") : "";
    }

    static Map<String, Object> ownAttempt(Store st, StubServer.Req r, String key) {
        Map<String, Object> a = st.attempt(r.p(key));
        return a != null && str(a.get("user_id")).equals(r.uid()) ? a : null;
    }

    static String duration(int sec) {
        return sec >= 60 ? (sec / 60) + " min " + (sec % 60) + " sec" : sec + " sec";
    }

    static int scaled(int[] x) { return x[2] == 0 ? 0 : Math.round(6 + 45f * x[1] / x[2]); }

    /** The best done attempt of a test (highest score, then least time, then earliest). */
    static Map<String, Object> topper(Store st, String tid) {
        Map<String, Object> best = null;
        Store.Score bs = null;
        for (Map<String, Object> a : st.doneAttempts(tid)) {
            Store.Score sc = st.score(a);
            if (best == null || sc.score() > bs.score() || sc.score() == bs.score() && sc.time() < bs.time()) { best = a; bs = sc; }
        }
        return best;
    }

    static int rank(Store st, Map<String, Object> a) {
        double mine = st.score(a).score();
        int rank = 1;
        for (Map<String, Object> x : st.doneAttempts(str(a.get("test_id")))) if (st.score(x).score() > mine) rank++;
        return rank;
    }

    /** Share of the test's other done attempts that scored below this one, 0-100. */
    static int percentile(Store st, Map<String, Object> a) {
        List<Map<String, Object>> all = st.doneAttempts(str(a.get("test_id")));
        if (all.size() <= 1) return 100;
        double mine = st.score(a).score();
        int below = 0;
        for (Map<String, Object> x : all) if (x != a && st.score(x).score() < mine) below++;
        return Math.round(100f * below / (all.size() - 1));
    }

    // ---- helpers: remedial and generated tests ----

    /** Subject id -> topics of the questions answered wrong or left out in these attempts. */
    static Map<String, Set<String>> weak(Store st, List<Map<String, Object>> attempts) {
        Map<String, Set<String>> out = new LinkedHashMap<>();
        for (Map<String, Object> a : attempts)
            for (Store.Row row : st.score(a).rows())
                if (row.result() != 1) out.computeIfAbsent(str(row.section().get("subject_id")), k -> new LinkedHashSet<>()).add(str(row.q().get("topic")));
        return out;
    }

    /** Questions of catalog tests the user may open, tagged with their subject; null subjects = all. */
    static List<Map<String, Object>> pool(Store st, String uid, Set<String> subjects) {
        List<Map<String, Object>> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Map<String, Object> t : st.tests.values()) {
            if (t.containsKey("owner") || !st.unlocked(uid, str(t.get("id")))) continue;
            for (Map<String, Object> s : Store.sections(t))
                for (Map<String, Object> q : Store.questions(s))
                    if ((subjects == null || subjects.contains(str(s.get("subject_id")))) && seen.add(str(q.get("id")))) {
                        Map<String, Object> c = new LinkedHashMap<>(q);
                        c.put("subject_id", str(s.get("subject_id")));
                        c.put("subject", str(s.get("name")));
                        out.add(c);
                    }
        }
        return out;
    }

    /** The user's latest done attempt of a remedial test made for this subject (from this attempt, when given). */
    static Map<String, Object> remedialTaken(Store st, String uid, String subject, String of) {
        Map<String, Object> last = null;
        for (Map<String, Object> t : st.tests.values())
            if (uid.equals(str(t.get("owner"))) && subject.equals(str(t.get("remedial_subject"))) && (of.isEmpty() || of.equals(str(t.get("remedial_of"))))) {
                Map<String, Object> a = st.latestAttempt(uid, str(t.get("id")));
                if (a != null) last = a;
            }
        return last;
    }

    static String subjectName(Store st, String subject) {
        for (Map<String, Object> t : st.tests.values())
            for (Map<String, Object> s : Store.sections(t)) if (str(s.get("subject_id")).equals(subject)) return str(s.get("name"));
        return "Subject " + subject;
    }

    static boolean premium(Store st, String uid, String cat) {
        for (Map<String, Object> p : st.products())
            if (num(p.get("price")) > 0 && (cat.isEmpty() || str(p.get("category_id")).equals(cat)) && st.owns(uid, str(p.get("id")))) return true;
        return false;
    }

    static Map<String, Object> makeTest(Store st, String owner, String name, String cat, int type, List<Map<String, Object>> sections) {
        String id = "gen" + st.newId();
        Map<String, Object> t = o("id", id, "name", name, "mode", "native", "isMock", 0, "lang", 1, "date", Store.today(),
                "play_as_challenge", 1, "allow_section_switch", 1, "test_info", "A test made for you from the question bank.",
                "instruction", "<p>Answer every question; marks are shown for each section.</p>", "sections", new ArrayList<Object>(sections),
                "owner", owner, "shared", ",", "gen_type", type, "category_id", cat);
        st.tests.put(id, t);
        return t;
    }

    static Object generate(Store st, StubServer.Req r) {
        String uid = r.has("userid") ? r.p("userid") : r.uid();
        boolean challenge = "true".equals(r.p("ischallenge"));
        String cat = st.category(r.p("cids")) != null ? r.p("cids") : str(st.categories.get(0).get("id"));
        if (st.user(uid) == null) return o("success", 0, "handle", 1, "message", "Please log in to generate a test.");
        if (!challenge && !premium(st, uid, "")) return o("success", 0, "handle", 1, "message", "Your package is expired. Please subscribe to generate tests.");
        // One section per chosen category (a subject, a subject's topic or a whole catalog category), each
        // drawn at random from the bank's questions of that category: the count the user typed for it, or 5
        Set<String> picked = new LinkedHashSet<>(List.of(r.p("cids").split(",")));
        picked.remove("");
        boolean custom = "customize_test".equals(r.p("action"));
        String[] counts = r.p("numques").split(",");
        List<Map<String, Object>> all = pool(st, uid, null), secs = new ArrayList<>();
        List<Object> genCat = new ArrayList<>();
        Set<String> used = new LinkedHashSet<>();
        int k = 0, total = 0;
        for (String c : picked) {
            int want = custom && k < counts.length ? num(counts[k]) : 5;
            k++;
            List<Map<String, Object>> qs = new ArrayList<>();
            for (Map<String, Object> q : all) if (inCategory(st, q, c) && !used.contains(str(q.get("id")))) qs.add(q);
            Collections.shuffle(qs, st.random);
            qs = new ArrayList<>(qs.subList(0, Math.min(Math.max(want, 0), qs.size())));
            genCat.add(o("id", c, "name", categoryName(st, c)));
            if (qs.isEmpty()) continue;
            for (Map<String, Object> q : qs) used.add(str(q.get("id")));
            total += qs.size();
            secs.add(o("name", categoryName(st, c), "cat_id", c, "subject_id", c.split("\\.")[0], "questions", qs));
        }
        if (secs.isEmpty()) return o("success", 0, "handle", 1, "message", "Error generating xml: no questions match the chosen categories.");
        double plus = custom && !r.p("mrkpq").isEmpty() ? Double.parseDouble(r.p("mrkpq")) : 1;
        double minus = custom && !r.p("negmrk").isEmpty() ? Double.parseDouble(r.p("negmrk")) : 0;
        int time = custom && num(r.p("testtime")) > 0 ? num(r.p("testtime")) * 60 : total * 60;
        for (Map<String, Object> sec : secs) {
            sec.put("correct", plus);
            sec.put("incorrect", minus);
            sec.put("time_sec", time * Store.questions(sec).size() / total);
        }
        String name = custom && r.has("testname") ? r.p("testname") : "Generated test " + Store.today();
        Map<String, Object> t = makeTest(st, uid, name, cat, challenge ? 4 : 3, secs);
        t.put("gen_cat", genCat);
        // "success" is the one message the app's generator screens show no dialog for
        return o("success", 1, "message", "success", "handle", 1, "newtestid", str(t.get("id")),
                "isMock", 0, "lang", 1, "test_name", name);
    }

    /** A bank question is in a subject ("31"), in a subject's topic ("31.percentages") or in a whole catalog category. */
    static boolean inCategory(Store st, Map<String, Object> q, String c) {
        String topicId = str(q.get("subject_id")) + "." + str(q.get("topic")).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        return c.equals(str(q.get("subject_id"))) || c.equals(topicId) || st.category(c) != null;
    }

    static String categoryName(Store st, String c) {
        if (st.category(c) != null) return str(st.category(c).get("name"));
        if (!c.contains(".")) return subjectName(st, c);
        for (Map<String, Object> t : st.tests.values())
            for (Map<String, Object> s : Store.sections(t))
                for (Map<String, Object> q : Store.questions(s))
                    if (c.equals(str(s.get("subject_id")) + "." + str(q.get("topic")).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_"))) return str(q.get("topic"));
        return c;
    }

    /** A new test shaped like the given one (same sections), drawn from the same subjects' questions. */
    static Object similar(Store st, StubServer.Req r, boolean challenge) {
        String uid = r.uid();
        Map<String, Object> src = st.tests.get(r.p("testids").split(",")[0].trim());
        if (src == null || st.user(uid) == null) return o("success", 0, "handle", 1, "msg", "Invalid testid.", "message", "Invalid testid.");
        if (!challenge && !st.unlocked(uid, str(src.get("id")))) return o("success", 0, "handle", 1, "msg", "This test is locked.", "message", "This test is locked.");
        List<Map<String, Object>> secs = new ArrayList<>();
        for (Map<String, Object> s : Store.sections(src)) {
            Set<String> own = new LinkedHashSet<>();
            for (Map<String, Object> q : Store.questions(s)) own.add(str(q.get("id")));
            // a generated test's section holds one category's questions: its similar section draws from that category
            List<Map<String, Object>> cand = pool(st, uid, s.containsKey("cat_id") ? null : Set.of(str(s.get("subject_id"))));
            if (s.containsKey("cat_id")) cand.removeIf(q -> !inCategory(st, q, str(s.get("cat_id"))));
            Collections.shuffle(cand, st.random);
            cand.sort(Comparator.comparing(q -> own.contains(str(q.get("id")))));   // new questions first
            List<Map<String, Object>> qs = new ArrayList<>(cand.subList(0, Math.min(own.size(), cand.size())));
            if (qs.isEmpty()) qs = Store.questions(s);
            Map<String, Object> ns = new LinkedHashMap<>(s);
            ns.put("questions", qs);
            secs.add(ns);
        }
        Map<String, Object> t = makeTest(st, uid, str(src.get("name")) + " - similar", st.categoryOfTest(str(src.get("id"))), challenge ? 4 : 3, secs);
        t.put("gen_cat", new ArrayList<Object>(arr(src.get("gen_cat"))));
        String tid = str(t.get("id"));
        return o("success", 1, "handle", 1, "testid", tid, "testId", tid, "newtestid", tid, "isMock", 0, "lang", 1, "is_header", 0,
                "msg", "A similar test has been generated.", "message", "A similar test has been generated.");
    }

    // ---- the web test page (html.php) ----

    static Object webTest(Store st, StubServer.Req r) {
        String tid = r.p("test_id"), uid = r.uid();
        Map<String, Object> t = st.tests.get(tid);
        if (t == null || st.user(uid) == null) return page("Test", "<p>This test could not be found.</p>");
        Map<String, Object> a = st.attempt(r.p("t_taken_id"));
        if (a != null && !(str(a.get("user_id")).equals(uid) && str(a.get("test_id")).equals(tid))) a = null;
        if ("submit".equals(r.p("action"))) {
            if (!st.unlocked(uid, tid)) return page(str(t.get("name")), "<p>This test is locked. Please buy the pack to unlock it.</p>");
            if (a == null || "done".equals(a.get("status"))) a = st.openAttempt(uid, tid, typeOf(t), false);
            Map<String, String[]> given = new LinkedHashMap<>();
            int n = Store.questionCount(t), each = n == 0 ? 0 : num(r.p("elapsed")) / n;
            for (Map<String, Object> s : Store.sections(t))
                for (Map<String, Object> q : Store.questions(s)) {
                    String v = r.p("a_" + q.get("id"));
                    given.put(str(q.get("id")), new String[]{v.isEmpty() ? "u" : v, Integer.toString(v.isEmpty() ? 0 : each)});
                }
            st.submit(a, given);
            return analysisPage(st, t, a);
        }
        if ("true".equals(r.p("analysis")) || a != null && "done".equals(a.get("status"))) {
            if (a == null) a = st.latestAttempt(uid, tid);
            if (a == null || !"done".equals(a.get("status"))) return page(str(t.get("name")), "<p>You have not submitted this test yet.</p>");
            return analysisPage(st, t, a);
        }
        if (!st.unlocked(uid, tid)) return page(str(t.get("name")), "<p>This test is locked. Please buy the pack to unlock it.</p>");
        if (a == null) a = st.openAttempt(uid, tid, typeOf(t), true);
        StringBuilder b = new StringBuilder(str(t.get("instruction")) + "<form method=\"post\" action=\"/app/test_platform/html.php\" "
                + "onsubmit=\"document.getElementById('elapsed').value=Math.round((Date.now()-window.t0)/1000)\">");
        b.append(hidden("action", "submit")).append(hidden("test_id", tid)).append(hidden("user_id", uid))
                .append(hidden("t_taken_id", str(a.get("ttaken_id")))).append("<input type=\"hidden\" id=\"elapsed\" name=\"elapsed\" value=\"0\">");
        int no = 0;
        for (Map<String, Object> s : Store.sections(t)) {
            b.append("<h3>").append(esc(str(s.get("name")))).append("</h3>");
            for (Map<String, Object> q : Store.questions(s)) {
                b.append("<div class=\"q\"><p><b>Q").append(++no).append(".</b> ").append(str(q.get("question"))).append("</p>");
                int k = 0;
                for (Object opt : arr(q.get("options"))) {
                    String v = String.valueOf((char) ('A' + k++));
                    b.append("<label><input type=\"radio\" name=\"a_").append(esc(str(q.get("id")))).append("\" value=\"").append(v).append("\"> ")
                            .append(v).append(". ").append(str(opt)).append("</label><br>");
                }
                b.append("</div>");
            }
        }
        b.append("<button type=\"submit\">Submit test</button></form><script>window.t0=Date.now();</script>");
        return page(str(t.get("name")), b.toString());
    }

    static String analysisPage(Store st, Map<String, Object> t, Map<String, Object> a) {
        Store.Score sc = st.score(a);
        StringBuilder b = new StringBuilder("<table><tr><td>Score</td><td id=\"score\">" + sc.scoreText() + " / " + Store.fmt(sc.maxScore()) + "</td></tr>"
                + "<tr><td>Attempted</td><td>" + sc.attempted() + " of " + sc.rows().size() + "</td></tr><tr><td>Correct</td><td>" + sc.correct()
                + "</td></tr><tr><td>Accuracy</td><td>" + sc.accuracy() + "%</td></tr><tr><td>Rank</td><td>" + rank(st, a) + "</td></tr></table><ol>");
        for (Store.Row row : sc.rows())
            b.append("<li class=\"").append(row.result() == 1 ? "right" : row.result() == 2 ? "wrong" : "skipped").append("\">").append(str(row.q().get("question")))
                    .append("<br>Your answer: ").append(esc(row.given().equals("u") ? "not answered" : row.given())).append(", correct answer: ")
                    .append(esc(row.correct())).append("<br><i>").append(str(row.q().get("explanation"))).append("</i></li>");
        return page(str(t.get("name")) + " - analysis", b.append("</ol>").toString());
    }

    static String hidden(String k, String v) { return "<input type=\"hidden\" name=\"" + esc(k) + "\" value=\"" + esc(v) + "\">"; }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}.q{margin:10px 0}.right{color:#2a7}.wrong{color:#c33}</style></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }
}
