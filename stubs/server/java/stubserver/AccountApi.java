// Stand-in for the app's backend server (test and local use only): start-up and account services
// (common_url, sign-up, log-in, social log-in, mobile codes, forgot password, change password).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Json.o;
import static stubserver.Json.str;

final class AccountApi {
    private AccountApi() { }

    static Map<String, Object> fail(String message) { return o("success", 0, "message", message); }

    static Map<String, Object> ok(String message) { return o("success", 1, "message", message); }

    static void register(StubServer s) {
        Store st = s.store;

        s.on("module_common_services.php/common_url", r -> {
            // Every domain is this server; the version offered is the app's own unless settings raise it
            int version = Math.max(Json.num(st.settings.get("version_code")), Json.num(r.p("version")));
            return o("success", 1, "message", "", "version_code", version, "domain1", r.base, "domain2", r.base,
                    "domain3", r.base, "domain4", r.base, "wallet_link", r.base + "/app/exam_prep_app_upgraded/connection/pay.php?action=wallet",
                    "platform", r.p("platform"));
        });

        s.on("exam_prep.php/chkLoginScreen", r -> o("success", 1, "disable_social_login", 0, "disable_signup", 0,
                "client_name", st.setting("client_name"), "client_id", "0", "type", "b2c", "logo", r.base + st.setting("logo")));

        s.on("mode_test_questions.php/username_check", r -> {
            String name = r.p("username");
            Map<String, Object> u = st.findUser(name);
            if (u == null) return fail("No account was found for <b>" + name + "</b>. Please sign up to continue.");
            String type = name.contains("@") ? "email" : name.matches("\\d{10}") ? "mobile" : "username";
            return o("success", 1, "username", name, "type", type, "message", "Welcome back, " + u.get("name") + ". Please enter your password.");
        });

        s.on("exam_prep.php/login", r -> {
            Map<String, Object> u = st.findUser(r.p("user_name"));
            if (u == null || r.p("password").isEmpty() || !str(u.get("password")).equals(r.p("password")))
                return fail("Invalid username/password");
            r.answerFor = str(u.get("id"));
            if (r.has("regId")) u.put("reg_id", r.p("regId"));
            return loginAnswer(st, u, false);
        });

        s.on("exam_prep.php/signup", r -> {
            String email = r.p("email"), mobile = r.p("mobile");
            if (r.p("name").isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.p("password").length() < 6)
                return fail("Please fill in your name, a valid e-mail address and a password of at least 6 characters.");
            if (!mobile.matches("\\d{10}")) return fail("Please enter a valid 10 digit mobile number.");
            if (st.findUser(email) != null) return fail("The e-mail address <b>" + email + "</b> is already registered. Please log in.");
            if (st.findUser(mobile) != null) return fail("The mobile number " + mobile + " is already registered.");
            Map<String, Object> u = st.addUser(r.p("name"), email, mobile, r.p("isd_code"), r.p("password"));
            u.put("refer_id", r.p("refer_id"));
            u.put("pending_mobile", mobile);
            String uid = str(u.get("id"));
            st.issueCode("v:" + uid, "v:" + mobile);
            r.answerFor = uid;
            return o("success", 1, "message", "Registered. A verification code has been sent to " + u.get("isd_code") + mobile + ".",
                    "user_id", uid, "mobile_verification", 0);
        });

        s.on("exam_prep.php/social_login", r -> {
            String email = r.p("email"), socialId = r.p("social_id"), type = r.p("social_type");
            if (socialId.isEmpty() || type.isEmpty()) return fail("Invalid Argument");
            Map<String, Object> u = null;
            for (Map<String, Object> x : st.users)
                if (socialId.equals(str(x.get("social_" + type)))) u = x;
            if (u == null && !email.isEmpty()) u = st.findUser(email);
            if (u == null) {
                if (email.isEmpty()) return fail("Your " + type + " account did not share an e-mail address. Please sign up with e-mail.");
                // A new account: its password is a random one, handed back for the app's auto-login
                u = st.addUser(r.p("name").isEmpty() ? email : r.p("name"), email, "", "", "s" + Long.toHexString(st.random.nextLong()));
                u.put("refer_id", r.p("refer_id"));
            }
            u.put("social_" + type, socialId);
            r.answerFor = str(u.get("id"));
            return loginAnswer(st, u, true);
        });

        // Mobile verification after sign-up (MBA_OTP): a code per user and number
        s.on("exam_prep.php/send_code", r -> {
            Map<String, Object> u = st.user(r.p("user_id"));
            if (u == null) return fail("Please log in again.");
            String phone = r.p("phone");
            if (!phone.matches("\\d{10}")) return fail("Please enter a valid mobile number.");
            Map<String, Object> other = st.findUser(phone);
            if (other != null && other != u) return fail("The mobile number " + phone + " is registered to another account.");
            u.put("pending_mobile", phone);
            if (r.has("isd_code")) u.put("isd_code", r.p("isd_code"));
            st.issueCode("v:" + u.get("id"), "v:" + phone);
            return ok("A verification code has been sent to " + str(u.get("isd_code")) + phone + ".");
        });

        s.on("exam_prep.php/verify_resend_code", r -> {
            Map<String, Object> u = st.user(r.p("user_id"));
            if (u == null) return fail("Please log in again.");
            if (r.p("code").isEmpty() || !st.checkCode("v:" + u.get("id"), r.p("code"))) return fail("The verification code is incorrect.");
            String phone = str(u.get("pending_mobile")).isEmpty() ? r.p("phone") : str(u.get("pending_mobile"));
            u.put("mobile", phone);
            u.put("mobile_verified", "1");
            u.remove("pending_mobile");
            st.codes.remove("v:" + u.get("id"));
            st.codes.remove("v:" + phone);
            return ok("Your mobile number is verified.");
        });

        // Forgot password: a code to the e-mail address or number, then the accounts it opens
        s.on("module_forgot_password.php/forgot_password", r -> {
            String value = r.p("username");
            List<Map<String, Object>> found = st.usersByContact(value);
            if (found.isEmpty()) return fail("No account is registered with " + value + ".");
            st.issueCode("r:" + value);
            String how = value.contains("@") ? "e-mail address" : "mobile number";
            return o("success", 1, "message", "A code has been sent to your " + how + ".", "user_id", Json.num(found.get(0).get("id")));
        });

        s.on("module_forgot_password.php/send_code", r -> {
            String value = r.p("phone");
            if (st.usersByContact(value).isEmpty()) return fail("No account is registered with " + value + ".");
            st.issueCode("r:" + value);
            return ok("The code has been sent again.");
        });

        s.on("module_forgot_password.php/verify_resend_code", r -> {
            String value = r.has("username") ? r.p("username") : r.p("phone");
            if (r.p("code").isEmpty() || !st.checkCode("r:" + value, r.p("code"))) return fail("The code is incorrect.");
            st.codes.remove("r:" + value);
            return accounts(st, r, value);
        });

        s.on("module_forgot_password.php/mobile_verify_fcm", r -> {
            // Phone sign-in happens on the device; only numbers already cleared by a code here are accepted
            String value = r.p("username");
            for (Map<String, Object> u : st.usersByContact(value))
                if (st.resetAllowed.contains(str(u.get("id")))) return accounts(st, r, value);
            return fail("The number could not be verified. Please use the code sent to it.");
        });

        s.on("module_forgot_password.php/change_password", r -> {
            Map<String, Object> u = st.user(r.p("beta_id"));
            if (u == null || !st.resetAllowed.contains(str(u.get("id")))) return fail("Please verify the code again before changing the password.");
            if (r.p("password").length() < 6) return fail("Password should be minimum of 6 characters.");
            u.put("password", r.p("password"));
            st.resetAllowed.remove(str(u.get("id")));
            return ok("Your password has been changed. Please log in with the new password.");
        });

        s.on("exam_prep.php/change_pass", r -> {
            Map<String, Object> u = st.user(r.uid());
            if (u == null) return fail("Please log in again.");
            if (!str(u.get("password")).equals(r.p("o_pass"))) return fail("The current password is incorrect.");
            if (r.p("c_pass").length() < 6) return fail("Password should be minimum of 6 characters.");
            u.put("password", r.p("c_pass"));
            return ok("Your password has been changed successfully.");
        });

        // The web-page log-in link: credentials come encVal-encoded as b (user id), u, p and l (the link)
        s.on("exam_prep.php/userLoginLink", r -> {
            String id = StubServer.decVal(r.p("b")), name = StubServer.decVal(r.p("u")), pass = StubServer.decVal(r.p("p")), link = StubServer.decVal(r.p("l"));
            Map<String, Object> u = st.findUser(name);
            if (u == null || !str(u.get("id")).equals(id) || !str(u.get("password")).equals(pass) || link == null)
                return fail("Please log in again.");
            return o("success", 1, "link", link, "is_header", 0);
        });

        s.on("exam_prep.php/crash_report", r -> {
            st.feedback.add(o("kind", "crash", "type", r.p("type"), "result", r.p("result"), "date", Store.now()));
            return ok("Report received.");
        });
    }

    /** The fields the app's log-in handlers (splash, log-in, social log-in) read. */
    static Map<String, Object> loginAnswer(Store st, Map<String, Object> u, boolean withPassword) {
        Map<String, Object> a = o("success", 1, "message", "Logged in successfully.", "module_type", st.setting("module_type"),
                "user_id", str(u.get("id")), "beta_id", str(u.get("id")), "name", str(u.get("name")), "email", str(u.get("email")),
                "phone", str(u.get("mobile")), "profile_pic", str(u.get("profile_pic")),
                "mobile_verification", "1".equals(str(u.get("mobile_verified"))) ? 1 : 0,
                "jsoncount", Json.num(st.settings.get("jsoncount")), "update_category", st.setting("update_category"),
                "show_refer", Json.num(st.settings.get("show_refer")), "image", "", "description", "",
                "currency_symbol", st.setting("currency_symbol"), "currency_type", Json.num(st.settings.get("currency_type")));
        if (withPassword) a.put("password", str(u.get("password")));
        return a;
    }

    /** The accounts a verified e-mail address or number opens (forgot password). */
    static Map<String, Object> accounts(Store st, StubServer.Req r, String value) {
        List<Object> details = new ArrayList<>();
        for (Map<String, Object> u : st.usersByContact(value)) {
            st.resetAllowed.add(str(u.get("id")));
            boolean paid = false;
            for (Map<String, Object> o : st.owned) if (str(o.get("user_id")).equals(str(u.get("id")))) paid = true;
            details.add(o("username", str(u.get("email")), "name", str(u.get("name")), "logo", r.base + st.setting("logo"),
                    "beta_id", str(u.get("id")), "paid", paid ? 1 : 0));
        }
        return o("success", 1, "message", "Verified.", "logos", List.of(o("image", r.base + st.setting("logo"))), "details", details);
    }
}
