// Stand-in for the app's backend server (test and local use only): its state. The data files in
// stubs/server/data are the start state; everything the app sends afterwards (sign-ups, codes,
// attempts, orders, posts, challenges ...) is kept here in memory. Records are plain maps so that
// they can be written out as JSON as they are.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static stubserver.Json.arr;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.str;

public final class Store {
    /** The id the app sends as its token before anyone has logged in (AppUtils.getToken). */
    static final String GUEST_ID = "1340076";

    final File dir;
    final Map<String, Object> settings;
    final List<Map<String, Object>> users;
    final List<Map<String, Object>> categories = new ArrayList<>();
    final Map<String, Map<String, Object>> tests = new LinkedHashMap<>();
    final List<Map<String, Object>> attempts = new ArrayList<>();
    final List<Map<String, Object>> owned;
    final List<Map<String, Object>> orders;
    final List<Map<String, Object>> promos;
    final Map<String, Object> community;
    final List<Map<String, Object>> challenges = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();   // path under /app/files/ -> bytes
    final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    final Set<String> resetAllowed = new LinkedHashSet<>();
    final Random random = new Random();
    private long nextId = 10000;
    boolean verbose;   // print issued codes (the stand-in for the SMS and e-mail that would carry them)

    Store(File dir) throws IOException {
        this.dir = dir;
        settings = obj(json("settings.json"));
        users = tsv("users.tsv");
        for (Object c : arr(obj(json("catalog.json")).get("categories"))) categories.add(obj(c));
        for (Object t : arr(json("tests.json"))) tests.put(str(obj(t).get("id")), obj(t));
        owned = tsv("user_products.tsv");
        orders = tsv("orders.tsv");
        promos = tsv("promos.tsv");
        community = obj(json("community.json"));
        for (Map<String, Object> a : tsv("attempts.tsv")) {
            Map<String, Object> answers = new LinkedHashMap<>();
            for (String one : str(a.get("answers")).split(";")) {
                String[] kv = one.split("[=@]");
                if (kv.length == 3) answers.put(kv[0], new String[]{kv[1], kv[2]});
            }
            a.put("answers", answers);
            a.put("status", "done");
            a.put("started", a.get("date"));
            a.put("rating", 0);
            attempts.add(a);
        }
        for (Map<String, Object> u : users) bump(u.get("id"));
        for (Map<String, Object> a : attempts) bump(a.get("ttaken_id"));
        for (Map<String, Object> o : orders) bump(o.get("orderid"));
    }

    private void bump(Object id) {
        try { nextId = Math.max(nextId, Long.parseLong(str(id)) + 1); } catch (NumberFormatException ignored) { }
    }

    String newId() { return Long.toString(nextId++); }

    // ---- files ----

    Object json(String name) throws IOException {
        File f = new File(dir, name);
        return f.exists() ? Json.parse(Files.readString(f.toPath(), StandardCharsets.UTF_8)) : null;
    }

    List<Map<String, Object>> tsv(String name) throws IOException {
        List<Map<String, Object>> rows = new ArrayList<>();
        File f = new File(dir, name);
        if (!f.exists()) return rows;
        List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        if (lines.isEmpty()) return rows;
        String[] head = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, Object> row = new LinkedHashMap<>();
            for (int k = 0; k < head.length; k++) row.put(head[k], k < cells.length ? cells[k] : "");
            rows.add(row);
        }
        return rows;
    }

    byte[] file(String rel) {
        try {
            File f = new File(dir, rel).getCanonicalFile();
            if (!f.getPath().startsWith(dir.getCanonicalPath()) || !f.isFile()) return null;
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()); }

    static String today() { return now().substring(0, 10); }

    String setting(String k) { return str(settings.get(k)); }

    // ---- users ----

    Map<String, Object> user(String id) {
        for (Map<String, Object> u : users) if (str(u.get("id")).equals(id)) return u;
        return null;
    }

    /** A user by id, e-mail, user name or mobile number (case-insensitive). */
    Map<String, Object> findUser(String who) {
        if (who == null || who.isBlank()) return null;
        String w = who.trim();
        for (Map<String, Object> u : users)
            for (String k : new String[]{"id", "email", "username", "mobile"})
                if (str(u.get(k)).equalsIgnoreCase(w)) return u;
        return null;
    }

    List<Map<String, Object>> usersByContact(String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : users)
            if (str(u.get("email")).equalsIgnoreCase(value.trim()) || str(u.get("mobile")).equals(value.trim())
                    || str(u.get("username")).equalsIgnoreCase(value.trim())) out.add(u);
        return out;
    }

    Map<String, Object> addUser(String name, String email, String mobile, String isd, String password) {
        Map<String, Object> u = Json.o("id", newId(), "name", name, "email", email, "username", email, "mobile", mobile,
                "isd_code", isd.isEmpty() ? "+91" : isd, "password", password, "mobile_verified", "0", "wallet", "0", "joined", today());
        users.add(u);
        return u;
    }

    String name(String userId) {
        Map<String, Object> u = user(userId);
        return u == null ? "" : str(u.get("name"));
    }

    /** Every identity a request token may be made from: known users, the guest id, and the names this request itself carries. */
    Set<String> identities(StubServer.Req r) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> u : users)
            for (String k : new String[]{"id", "email", "username", "mobile"}) if (!str(u.get(k)).isEmpty()) ids.add(str(u.get(k)));
        ids.add(GUEST_ID);
        for (String k : new String[]{"email", "username", "user_name"}) if (r.has(k)) ids.add(r.p(k));
        return ids;
    }

    /** When each user id last made a request (who is online). */
    final Map<String, Long> lastSeen = new HashMap<>();

    void seen(String userId) { if (userId != null && !userId.isEmpty()) lastSeen.put(userId, System.currentTimeMillis()); }

    boolean online(String userId) {
        Long t = lastSeen.get(userId);
        return t != null && System.currentTimeMillis() - t < 5 * 60_000L;
    }

    // ---- one-time codes ----

    String issueCode(String... keys) {
        int len = Math.max(4, num(settings.get("otp_length")));
        StringBuilder c = new StringBuilder();
        for (int k = 0; k < len; k++) c.append(k == 0 ? 1 + random.nextInt(9) : random.nextInt(10));
        for (String key : keys)
            if (key != null && !key.isEmpty()) {
                codes.put(key.toLowerCase(), c.toString());
                failures.remove(key.toLowerCase());
                lastCodes.put(key.substring(key.indexOf(':') + 1).toLowerCase(), c.toString());
                if (verbose) System.err.println("stubserver: code " + c + " for " + key);
            }
        return c.toString();
    }

    /** A wrong code counts against the code; the fifth wrong try voids it. */
    boolean checkCode(String key, String code) {
        String k = key.toLowerCase(), c = codes.get(k);
        if (c != null && c.equals(code.trim())) return true;
        if (c != null && failures.merge(k, 1, Integer::sum) >= 5) { codes.remove(k); failures.remove(k); }
        return false;
    }

    String lastCode(String who) { return lastCodes.get(who.toLowerCase()); }

    // ---- catalog ----

    /** Every product with its place in the catalog: category, exam level, sub category. */
    List<Map<String, Object>> products() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : categories)
            for (Object l : arr(c.get("exam_levels")))
                for (Object s : arr(obj(l).get("sub_cats")))
                    for (Object p : arr(obj(s).get("products"))) {
                        Map<String, Object> row = new LinkedHashMap<>(obj(p));
                        row.put("category_id", str(c.get("id")));
                        row.put("category_name", str(c.get("name")));
                        row.put("exam_level_id", str(obj(l).get("id")));
                        row.put("sub_cat_id", str(obj(s).get("id")));
                        out.add(row);
                    }
        return out;
    }

    Map<String, Object> product(String id) {
        for (Map<String, Object> p : products()) if (str(p.get("id")).equals(id)) return p;
        return null;
    }

    Map<String, Object> productOfTest(String testId) {
        for (Map<String, Object> p : products()) if (arr(p.get("tests")).contains(testId)) return p;
        return null;
    }

    Map<String, Object> category(String id) {
        for (Map<String, Object> c : categories) if (str(c.get("id")).equals(id)) return c;
        return null;
    }

    String categoryOfTest(String testId) {
        Map<String, Object> t = tests.get(testId);
        if (t != null && t.containsKey("category_id")) return str(t.get("category_id"));
        Map<String, Object> p = productOfTest(testId);
        return p == null ? str(categories.get(0).get("id")) : str(p.get("category_id"));
    }

    /** True while the user holds an unexpired purchase of the product. */
    boolean owns(String userId, String productId) {
        for (Map<String, Object> o : owned)
            if (str(o.get("user_id")).equals(userId) && str(o.get("product_id")).equals(productId)
                    && str(o.get("expiry_date")).compareTo(today()) >= 0) return true;
        return false;
    }

    /** A test is open to a user when its product is free or bought; generated tests belong to their maker (and challenge players). */
    boolean unlocked(String userId, String testId) {
        // A player of a challenge on the test may take it while that challenge is under way
        for (Map<String, Object> c : challenges) {
            Object p = obj(c.get("players")).get(userId);
            int status = p == null ? 0 : num(obj(p).get("status"));
            if (str(c.get("test_id")).equals(testId) && status >= 1 && status <= 3) return true;
        }
        return unlockedOwn(userId, testId);
    }

    /** The same, leaving challenges out. */
    boolean unlockedOwn(String userId, String testId) {
        Map<String, Object> t = tests.get(testId);
        if (t == null) return false;
        if (t.containsKey("owner")) return str(t.get("owner")).equals(userId) || str(t.get("shared")).contains("," + userId + ",");
        Map<String, Object> p = productOfTest(testId);
        return p != null && (num(p.get("price")) == 0 || owns(userId, str(p.get("id"))));
    }

    static List<Map<String, Object>> sections(Map<String, Object> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object s : arr(test.get("sections"))) out.add(obj(s));
        return out;
    }

    static List<Map<String, Object>> questions(Map<String, Object> section) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object q : arr(section.get("questions"))) out.add(obj(q));
        return out;
    }

    static int questionCount(Map<String, Object> test) {
        int n = 0;
        for (Map<String, Object> s : sections(test)) n += questions(s).size();
        return n;
    }

    static int totalTime(Map<String, Object> test) {
        int n = 0;
        for (Map<String, Object> s : sections(test)) n += num(s.get("time_sec"));
        return n;
    }

    // ---- attempts ----

    Map<String, Object> attempt(String ttakenId) {
        for (Map<String, Object> a : attempts) if (str(a.get("ttaken_id")).equals(ttakenId)) return a;
        return null;
    }

    Map<String, Object> openAttempt(String userId, String testId, int type, boolean reuse) {
        if (reuse)
            for (Map<String, Object> a : attempts)
                if (str(a.get("user_id")).equals(userId) && str(a.get("test_id")).equals(testId) && "open".equals(a.get("status"))
                        && num(a.get("type")) == type) return a;
        Map<String, Object> a = Json.o("ttaken_id", newId(), "user_id", userId, "test_id", testId, "type", Integer.toString(type),
                "date", "", "started", now(), "status", "open", "answers", new LinkedHashMap<String, Object>(), "rating", 0);
        attempts.add(a);
        return a;
    }

    List<Map<String, Object>> doneAttempts(String testId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : attempts) if ("done".equals(a.get("status")) && str(a.get("test_id")).equals(testId)) out.add(a);
        return out;
    }

    List<Map<String, Object>> doneAttemptsOf(String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : attempts) if ("done".equals(a.get("status")) && str(a.get("user_id")).equals(userId)) out.add(a);
        return out;
    }

    Map<String, Object> latestAttempt(String userId, String testId) {
        Map<String, Object> best = null;
        for (Map<String, Object> a : doneAttempts(testId)) if (str(a.get("user_id")).equals(userId)) best = a;
        return best;
    }

    /** One question's outcome within an attempt. */
    record Row(int no, Map<String, Object> section, int sectionNo, Map<String, Object> q, String given, String correct,
               int result, double marks, int time) { }

    /** The computed result of an attempt. */
    record Score(List<Row> rows, double score, double maxScore, int attempted, int correct, int wrong, int time) {
        String accuracy() { return attempted == 0 ? "0.00" : String.format(Locale.ENGLISH, "%.2f", 100.0 * correct / attempted); }
        String percentage() { return maxScore <= 0 ? "0.00" : String.format(Locale.ENGLISH, "%.2f", Math.max(0, 100.0 * score / maxScore)); }
        String scoreText() { return fmt(score); }
    }

    static String fmt(double d) { return d == Math.rint(d) ? Long.toString((long) d) : String.format(Locale.ENGLISH, "%.2f", d); }

    /** Scores an attempt from its stored answers against the test's answer key and marking. */
    Score score(Map<String, Object> attempt) {
        Map<String, Object> test = tests.get(str(attempt.get("test_id")));
        Map<String, Object> answers = obj(attempt.get("answers"));
        List<Row> rows = new ArrayList<>();
        double score = 0, max = 0;
        int att = 0, cor = 0, wr = 0, time = 0, no = 0, secNo = 0;
        if (test != null)
            for (Map<String, Object> s : sections(test)) {
                secNo++;
                for (Map<String, Object> q : questions(s)) {
                    no++;
                    String[] a = answers.get(str(q.get("id"))) instanceof String[] x ? x : new String[]{"u", "0"};
                    String given = a[0] == null || a[0].isBlank() ? "u" : a[0].trim();
                    int t = num(a[1]);
                    String key = str(q.get("answer"));
                    double plus = Double.parseDouble(str(s.get("correct"))), minus = Double.parseDouble(str(s.get("incorrect")));
                    max += plus;
                    int result;
                    double marks = 0;
                    if (given.equalsIgnoreCase("u")) result = 0;
                    else if (given.equalsIgnoreCase(key)) { result = 1; marks = plus; }
                    else { result = 2; marks = -minus; }
                    if (result != 0) att++;
                    if (result == 1) cor++;
                    if (result == 2) wr++;
                    score += marks;
                    time += t;
                    rows.add(new Row(no, s, secNo, q, given, key, result, marks, t));
                }
            }
        return new Score(rows, score, max, att, cor, wr, time);
    }

    /** Stores submitted answers (qid -> answer, seconds) and closes the attempt. */
    void submit(Map<String, Object> attempt, Map<String, String[]> given) {
        Map<String, Object> answers = obj(attempt.get("answers"));
        answers.putAll(given);
        attempt.put("status", "done");
        attempt.put("date", now());
    }

    // ---- community data (community.json) ----

    List<Map<String, Object>> list(String key) {
        Object v = community.get(key);
        if (!(v instanceof List)) { v = new ArrayList<>(); community.put(key, v); }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : arr(v)) out.add(obj(o));
        return out;
    }

    void add(String key, Map<String, Object> row) {
        list(key);
        arr(community.get(key)).add(row);
    }
}
