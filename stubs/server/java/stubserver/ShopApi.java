// Stand-in for the app's backend server (test and local use only): products, packs, promo codes,
// the wallet, orders and the payment page, plus refer-a-friend, contact us, feedback and uploads.
// There is no payment gateway here: the payment page records the order and it stays pending.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.AccountApi.fail;
import static stubserver.AccountApi.ok;
import static stubserver.Json.arr;
import static stubserver.Json.num;
import static stubserver.Json.o;
import static stubserver.Json.str;

final class ShopApi {
    private ShopApi() { }

    static void register(StubServer s) {
        Store st = s.store;

        s.on("exam_prep.php/my_products", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> own : st.owned) {
                if (!str(own.get("user_id")).equals(r.uid())) continue;
                Map<String, Object> p = st.product(str(own.get("product_id")));
                if (p == null) continue;
                Map<String, Object> cat = st.category(str(p.get("category_id")));
                list.add(o("product_id", str(p.get("id")), "name", str(p.get("name")), "price", str(own.get("price")), "details", str(p.get("details")),
                        "order_date", str(own.get("order_date")), "activation_date", str(own.get("activation_date")),
                        "expiry_date", str(own.get("expiry_date")), "expired", str(own.get("expiry_date")).compareTo(Store.today()) < 0 ? 1 : 0,
                        "exam_categories", List.of(o("cat_id", str(p.get("category_id")), "name", cat == null ? "" : str(cat.get("name"))))));
            }
            if (list.isEmpty()) return fail("You have not bought any pack yet. Buy a pack to unlock mock tests and analysis.");
            return o("success", 1, "products", list);
        });

        s.on("exam_prep.php/my_pending_order", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> ord : st.orders) {
                if (!str(ord.get("user_id")).equals(r.uid()) || !"pending".equals(ord.get("status"))) continue;
                List<Object> packs = new ArrayList<>();
                StringBuilder names = new StringBuilder();
                for (String pid : str(ord.get("product_id")).split(",")) {
                    Map<String, Object> p = st.product(pid.trim());
                    if (p == null) continue;
                    names.append(names.length() == 0 ? "" : ", ").append(p.get("name"));
                    packs.add(o("product_name", str(p.get("name")), "pack_date", str(ord.get("order_date")), "product_amount", Integer.toString(num(p.get("price"))),
                            "product_id", str(p.get("id")), "product_group_id", str(p.get("group_id")), "product_month", str(ord.get("month"))));
                }
                list.add(o("orderid", str(ord.get("orderid")), "name", names.toString(), "amount", str(ord.get("amount")),
                        "payment_mode", str(ord.get("payment_mode")), "order_date", str(ord.get("order_date")), "status", "pending", "products", packs));
            }
            if (list.isEmpty()) return fail("You have no pending orders.");
            return o("success", 1, "orderdetail", list);
        });

        // The packs on sale (PacksActivity): one pack per exam level, its paid products as plans
        s.on("exam_prep.php/plan_price", r -> {
            List<Object> packs = new ArrayList<>();
            for (Map<String, Object> c : st.categories) {
                if (r.has("category_id") && !str(c.get("id")).equals(r.p("category_id"))) continue;
                for (Object l : arr(c.get("exam_levels"))) {
                    List<Object> plans = new ArrayList<>();
                    for (Map<String, Object> p : st.products())
                        if (num(p.get("price")) > 0 && str(p.get("exam_level_id")).equals(str(Json.obj(l).get("id"))))
                            plans.add(o("product_id", str(p.get("id")), "group_id", str(p.get("group_id")), "name", str(p.get("name")),
                                    "months", str(p.get("months")), "price", Integer.toString(num(p.get("price"))), "pack_date", num(p.get("months")) + " months",
                                    "desc", str(p.get("details")), "pro_desc", str(p.get("details")), "owned", st.owns(r.uid(), str(p.get("id"))) ? 1 : 0));
                    if (!plans.isEmpty())
                        packs.add(o("pack_name", str(Json.obj(l).get("name")), "description", "Packs for " + Json.obj(l).get("name") + " in " + c.get("name") + ".",
                                "footer", "Each plan runs from the day it is bought.", "plan_type", 1, "plans", plans));
                }
            }
            if (packs.isEmpty()) return fail("No plans are available for this category.");
            return o("success", 1, "currency_type", num(st.settings.get("currency_type")), "packs", packs);
        });

        s.on("exam_prep.php/check_promocode", r -> {
            String code = r.p("promocode").toUpperCase(Locale.ROOT);
            double total = r.p("total_amount").isEmpty() ? 0 : Double.parseDouble(r.p("total_amount"));
            for (Map<String, Object> pr : st.promos) {
                if (!str(pr.get("code")).equalsIgnoreCase(code)) continue;
                if (str(pr.get("valid_until")).compareTo(Store.today()) < 0) return fail("The promo code " + code + " has expired.");
                String only = str(pr.get("product_id"));
                if (!"*".equals(only) && !List.of(r.p("product_id").split(",")).contains(only)) return fail("The promo code " + code + " does not apply to these packs.");
                double off = Math.min(total * num(pr.get("percent")) / 100.0, num(pr.get("max_discount")));
                String fmt = String.format(Locale.ENGLISH, "%.2f", total - off);
                return o("success", 1, "message", "Promo code <b>" + code + "</b> applied: you save " + String.format(Locale.ENGLISH, "%.2f", off) + ".",
                        "total_amount", String.format(Locale.ENGLISH, "%.2f", total), "discount", String.format(Locale.ENGLISH, "%.2f", off), "final_amount", fmt);
            }
            return fail("Invalid promo code.");
        });

        s.on("exam_prep.php/check_wallet", r -> {
            Map<String, Object> u = st.user(r.uid());
            if (u == null) return fail("Please log in again.");
            List<Object> entries = new ArrayList<>();
            if (num(u.get("wallet")) != 0) entries.add(o("balance", str(u.get("wallet"))));
            return o("success", 1, "currency_type", num(st.settings.get("currency_type")), "myWalletArr", entries);
        });

        s.on("pay.php", r -> pay(st, r));

        // ---- refer, contact, feedback ----

        s.on("exam_prep.php/refer_link", r -> {
            Map<String, Object> u = st.user(r.uid());
            if (u == null) return fail("Please log in to refer your friends.");
            int joined = 0;
            for (Map<String, Object> x : st.users) if (str(u.get("id")).equals(str(x.get("refer_id")))) joined++;
            int amount = num(st.settings.get("refer_amount"));
            String link = r.base + "/r/" + u.get("id");
            return o("success", 1, "url", link, "msg", "Join me on Exam Prep and practise for free: " + link,
                    "image", r.base + st.setting("logo"), "days", Integer.toString(7 * joined),
                    "description", "Each friend who joins with your link earns you " + amount + " in your wallet. <b>" + joined + "</b> joined so far.",
                    "progress", Math.min(100, joined * 20), "joined", joined);
        });

        s.on("exam_prep.php/contactus", r -> {
            if (r.p("contact_name").isEmpty() || !r.p("contact_number").matches("\\+?\\d{7,15}")) return fail("Please enter your name and a valid phone number.");
            st.feedback.add(o("kind", "contact", "user_id", r.uid(), "name", r.p("contact_name"), "number", r.p("contact_number"), "email", r.p("email"), "date", Store.now()));
            return ok("Thank you, " + r.p("contact_name") + ". Our team will call you on " + r.p("contact_number") + ".");
        });

        s.on("exam_prep.php/mobile_feedback", r -> {
            if (r.p("comment").isEmpty()) return fail("Please write your feedback.");
            st.feedback.add(o("kind", "feedback", "user_id", r.uid(), "subject", r.p("subject"), "comment", r.p("comment"),
                    "app_version", r.p("app_version"), "date", Store.now()));
            return ok("Thank you for your feedback.");
        });

        // Uploads: profile picture (exam_prep_app/exam_prep.php?action=browse_image) and recorded answers
        s.on("exam_prep.php", r -> {
            if (!"browse_image".equals(r.p("action"))) return fail("Unknown action.");
            Map<String, Object> u = st.user(r.uid());
            if (u == null || r.files.isEmpty()) return fail("No image was received.");
            String path = "/app/files/uploads/profile_" + u.get("id") + ".jpg";
            u.put("profile_pic", r.base + path);
            st.uploads.put(path.substring("/app/files/".length()), r.files.values().iterator().next());
            // The app reads this answer with Scanner.next(), so it must hold no whitespace
            return o("success", 1, "img_src", r.base + path);
        });

        s.on("pte_recordings.php", r -> {
            if (r.files.isEmpty()) return fail("No recording was received.");
            st.uploads.put("uploads/pte_" + r.uid() + "_" + st.newId() + ".zip", r.files.values().iterator().next());
            return ok("Recording received.");
        });

        // Files (notes, videos, logo, avatars) from data/files
        s.on("files", r -> {
            byte[] b = st.uploads.containsKey(r.rest) ? st.uploads.get(r.rest) : st.file("files/" + r.rest);
            if (b == null && r.rest.startsWith("avatar")) b = st.file("files/avatar.png");
            if (b == null) return StubServer.Raw.text(404, "No such file");
            String type = r.rest.endsWith(".pdf") ? "application/pdf" : r.rest.endsWith(".png") ? "image/png" : r.rest.endsWith(".jpg") ? "image/jpeg" : r.rest.endsWith(".svg") ? "image/svg+xml" : r.rest.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            return new StubServer.Raw(200, type, b, Map.of());
        });
    }

    /** The payment page: it records the order and answers that it is unpaid; the order stays pending. */
    static Object pay(Store st, StubServer.Req r) {
        Map<String, Object> u = st.user(r.p("user_id"));
        if (u == null) return TestApi.page("Payment", "<p>Please log in again.</p>");
        switch (r.p("action")) {
            case "payment" -> {
                List<String> names = new ArrayList<>();
                double total = 0;
                for (String pid : r.p("product_id").split(",")) {
                    Map<String, Object> p = st.product(pid.trim());
                    if (p == null || num(p.get("price")) <= 0) return TestApi.page("Payment", "<p>This pack cannot be bought.</p>");
                    names.add(str(p.get("name")));
                    total += num(p.get("price"));
                }
                // The amount due, from the packs' own prices: less a valid promo code, then at most 100 from the wallet
                double off = 0;
                for (Map<String, Object> pr : st.promos)
                    if (str(pr.get("code")).equalsIgnoreCase(r.p("promocode")) && str(pr.get("valid_until")).compareTo(Store.today()) >= 0
                            && ("*".equals(str(pr.get("product_id"))) || List.of(r.p("product_id").split(",")).contains(str(pr.get("product_id")))))
                        off = Math.min(total * num(pr.get("percent")) / 100.0, num(pr.get("max_discount")));
                double wallet = "1".equals(r.p("use_wallet")) ? Math.max(0, Math.min(Math.min(100, num(u.get("wallet"))), total - off)) : 0;
                String due = String.format(Locale.ENGLISH, "%.2f", total - off - wallet);
                String id = st.newId();
                st.orders.add(o("orderid", id, "user_id", str(u.get("id")), "product_id", r.p("product_id"), "month", r.p("month"),
                        "amount", due, "promocode", r.p("promocode"), "payment_mode", "Online", "order_date", Store.now(), "status", "pending"));
                return TestApi.page("Payment", "<p id=\"status\">pending</p><p>Order <b>" + id + "</b> for " + TestApi.esc(String.join(", ", names))
                        + " (" + due + ") has been recorded.</p><p>Payment could not be completed: no payment gateway is connected. "
                        + "The order stays pending and nothing has been unlocked.</p>");
            }
            case "activate_order" -> {
                for (Map<String, Object> ord : st.orders)
                    if (str(ord.get("orderid")).equals(r.p("orderid")) && str(ord.get("user_id")).equals(str(u.get("id"))))
                        return TestApi.page("Payment", "<p id=\"status\">" + TestApi.esc(str(ord.get("status"))) + "</p><p>Order <b>" + ord.get("orderid")
                                + "</b> is still unpaid. Payment could not be completed: no payment gateway is connected.</p>");
                return TestApi.page("Payment", "<p>No such order.</p>");
            }
            case "wallet" -> {
                return TestApi.page("Wallet", "<p>Your wallet balance is <b id=\"balance\">" + TestApi.esc(str(u.get("wallet"))) + "</b>.</p>");
            }
            default -> { return TestApi.page("Payment", "<p>Unknown action.</p>"); }
        }
    }
}
