// Stand-in for the app's API server (which cannot be had here): accounts (login, registration, SMS codes, phone
// binding, passwords), profiles and certification, bank cards and the pay password, balance, bills and payments,
// withdrawals, uploads, the app-version check and the fixed option lists.
package com.mivara.homemerchant.stub.server;

import com.google.gson.JsonObject;

import com.mivara.homemerchant.stub.server.ApiServer.ApiError;
import com.mivara.homemerchant.stub.server.ApiServer.Req;

import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.mivara.homemerchant.stub.server.Store.all;
import static com.mivara.homemerchant.stub.server.Store.money;
import static com.mivara.homemerchant.stub.server.Store.now;
import static com.mivara.homemerchant.stub.server.Store.num;
import static com.mivara.homemerchant.stub.server.Store.obj;
import static com.mivara.homemerchant.stub.server.Store.s;
import static com.mivara.homemerchant.stub.server.Store.strings;

/**
 * Registers request handlers on the ApiServer. Each is a lambda that reads form fields through Req
 * and reads or changes the shared Store's lists (accounts, cards, funds, notifies, orders, joins),
 * then returns a JSON body or throws ApiError with a status and a message. Accounts are matched by
 * uid together with roleid, and owns decides whose card, fund or notice a record is, preferring
 * incoming_uid and incoming_role when a record has them. pay/create opens an invoice at statusv2
 * 1, records at status 3 count towards the balance, and both withdrawal routes set status 5 and
 * leave a finance notice.
 */
class AccountRoutes {

    static final String OK = "[1]";

    static void register(ApiServer api, Store st) {
        api.route("/apiv1/companylogin/login", req -> {
            String name = req.need("username", "请输入用户名");
            String role = req.get("roleid", "3");
            JsonObject a = st.first("accounts", o -> s(o, "roleid").equals(role)
                    && (s(o, "username").equals(name) || s(o, "mobile").equals(name)));
            if (a == null) throw new ApiError(404, "用户不存在");
            if (!s(a, "password").equals(req.get("password", ""))) throw new ApiError(401, "密码错误");
            return obj("uid", s(a, "uid"), "roleid", s(a, "roleid"), "mobile", s(a, "mobile"), "username", s(a, "username"));
        });

        api.route("/apiv1/companyaccount/createverifycode", req -> {
            String mobile = mobile(req);
            boolean reg = "reg".equals(req.get("act"));
            if (reg && st.accountByMobile(mobile) != null) throw new ApiError(400, "该手机号已被使用");
            if (!reg && st.accountByMobile(mobile) == null) throw new ApiError(404, "该手机号未注册");
            st.makeCode(mobile, reg ? "reg" : "reset");
            return OK;
        });

        api.route("/apiv1/companyaccount/register", req -> {
            String name = req.need("username", "请输入用户名");
            String role = req.get("roleid", "3");
            String mobile = mobile(req);
            String password = req.need("password", "请输入密码");
            if (!password.equals(req.get("confirm_password"))) throw new ApiError(400, "两次输入的密码不一致");
            if (st.first("accounts", o -> s(o, "username").equals(name)) != null) throw new ApiError(400, "用户名已存在");
            if (st.accountByMobile(mobile) != null) throw new ApiError(400, "该手机号已被使用");
            st.useCode(mobile, req.get("verification", ""), "reg");
            JsonObject a = obj("uid", st.newId("accounts"), "roleid", role, "username", name, "password", password,
                    "mobile", mobile, "company_name", req.get("company_name", ""), "logo", "", "intro", "", "qq", "",
                    "weixin", "", "special_url", "", "insurance_order_number", "", "ach_next_month", "", "price_range", "",
                    "pay_password", "");
            a.addProperty("id", s(a, "uid"));
            a.addProperty("p_status", 0);
            a.add("wwhot", new JsonObject());
            st.add("accounts", a);
            return obj("uid", s(a, "uid"));
        });

        api.route("/apiv1/companyaccount/bind", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            String mobile = mobile(req);
            JsonObject other = st.accountByMobile(mobile);
            if (other != null && other != a) throw new ApiError(400, "该手机号已被使用");
            st.useCode(mobile, req.get("verification", ""), "reg");
            a.addProperty("mobile", mobile);
            return "[" + s(a, "uid") + "]";
        });

        api.route("/apiv1/companyaccount/resetpassword", req -> {
            String mobile = mobile(req);
            String password = req.need("password", "请输入新密码");
            if (!password.equals(req.get("confirm_password"))) throw new ApiError(400, "两次输入的密码不一致");
            st.useCode(mobile, req.get("verification", ""), "reset");
            List<JsonObject> owners = st.find("accounts", o -> s(o, "mobile").equals(mobile));
            if (owners.isEmpty()) throw new ApiError(404, "该手机号未注册");
            for (JsonObject a : owners) a.addProperty("password", password);
            return "[" + s(owners.get(0), "uid") + "]";
        });

        for (String kind : new String[]{"roledeployer", "roledesigner"}) {
            api.route("/apiv1/" + kind + "/readfore", req -> profile(st, roleAccount(st, req, kind)));
            api.route("/apiv1/" + kind + "/editprofile", req -> {
                JsonObject a = roleAccount(st, req, kind);
                for (String field : new String[]{"logo", "price_range", "intro", "qq", "weixin", "special_url",
                        "insurance_order_number", "ach_next_month", "company_name"}) {
                    if (req.get(field) != null) a.addProperty(field, req.get(field));
                }
                JsonObject range = st.byId("def_price_ranges", req.get("price_range", ""));   // the form sends the id, readfore shows the title
                if (range != null) a.addProperty("price_range", s(range, "title"));
                return OK;
            });
            api.route("/apiv1/" + kind + "/changepassword", req -> {
                JsonObject a = roleAccount(st, req, kind);
                if (!s(a, "password").equals(req.get("oldpassword", ""))) throw new ApiError(400, "原密码错误");
                a.addProperty("password", req.need("newpassword", "请输入新密码"));
                return OK;
            });
        }

        api.route("/apiv1/wwhot/options", req -> st.data.get("certify_options"));
        api.route("/apiv1/wwhot/create", req -> {
            String company = req.need("company_name", "请输入公司名称");
            String mobile = mobile(req);
            if (req.get("uid") == null) {   // an application to join, from the login screen
                st.add("joins", obj("company_name", company, "mobile", mobile, "roleid", req.get("roleid", "")));
                return OK;
            }
            JsonObject a = st.account(req, "uid", "roleid");
            JsonObject wwhot = obj("scale", req.need("scale", "请选择公司规模"), "mainservice", req.need("mainservice", "请选择主营业务"),
                    "username", req.need("username", "请输入联系人"), "mobile", mobile);
            a.add("wwhot", wwhot);
            a.addProperty("company_name", company);
            return OK;
        });

        // ---- bank cards and pay password

        api.route("/apiv1/def-bank/list", req -> all(st.list("def_banks")));
        api.route("/apiv1/company-bank/list", req -> {
            JsonObject a = st.account(req.need("uid", "缺少用户参数"), req.get("roleId", req.get("roleid")));
            return all(st.find("cards", c -> owns(c, a)));
        });
        api.route("/apiv1/company-bank/binding", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            JsonObject bank = st.need("def_banks", req.get("bank"), "请选择银行");
            JsonObject card = obj("uid", s(a, "uid"), "roleid", s(a, "roleid"), "bank", s(bank, "id"), "title", s(bank, "title"),
                    "subbranch", req.need("subbranch", "请输入开户支行"), "account_number", req.need("account_number", "请输入卡号"),
                    "realname", req.need("realname", "请输入开户名"));
            for (JsonObject old : st.find("cards", c -> owns(c, a))) st.remove("cards", old);
            st.add("cards", card);
            return OK;
        });
        api.route("/apiv1/company-bank/payhash-validate", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            if (s(a, "pay_password").isEmpty()) throw new ApiError(400, "请先设置支付密码");
            return s(a, "pay_password").equals(req.get("paypassword", "")) ? OK : "[0]";
        });
        api.route("/apiv1/company-bank/code", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            String mobile = mobile(req);
            if (!mobile.equals(s(a, "mobile"))) throw new ApiError(400, "请使用绑定的手机号");
            st.makeCode(mobile, "pay");
            return OK;
        });
        api.route("/apiv1/company-bank/validate", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            st.useCode(mobile(req), req.get("code", ""), "pay");
            a.addProperty("pay_verified", true);
            return OK;
        });
        api.route("/apiv1/company-bank/payhash", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            if (!a.has("pay_verified")) throw new ApiError(400, "请先验证手机");
            if (!s(a, "password").equals(req.get("password", ""))) throw new ApiError(400, "登录密码错误");
            String pay = req.need("payhash1", "请输入支付密码");
            if (!pay.equals(req.get("payhash2"))) throw new ApiError(400, "两次输入的密码不一致");
            if (!pay.matches("\\d{6}")) throw new ApiError(400, "支付密码为6位数字");
            a.addProperty("pay_password", pay);
            a.remove("pay_verified");
            return OK;
        });

        // ---- balance, bills, withdrawals

        api.route("/apiv1/finance/get-my-balance", req -> {
            JsonObject a = st.account(req.need("user_id", "缺少用户参数"), req.get("roleid"));
            return obj("balance", money(balance(st, a)), "in_amount", money(income(st, a)));
        });
        api.route("/apiv1/finance/create2", req -> {
            JsonObject a = st.account(req, "incoming_uid", "incoming_role");
            double amount = amount(req);
            if (amount > balance(st, a) + 1e-9) throw new ApiError(400, "提现金额超过余额");
            JsonObject card = st.first("cards", c -> owns(c, a));
            if (card == null) throw new ApiError(400, "请先绑定银行卡");
            JsonObject w = fund(a, "withdraw", amount);
            w.addProperty("statusv2", 5);
            w.addProperty("withdraw_apply_time", now());
            bank(w, card);
            st.add("funds", w);
            notify(st, a, "提现申请已提交", "您申请提现" + money(amount) + "元，正在处理");
            return OK;
        });
        api.route("/apiv1/finance/create", req -> {
            JsonObject a = st.account(req, "incoming_uid", "incoming_role");
            JsonObject f = st.need("funds", req.get("invoice_id"), "款项不存在");
            if (!owns(f, a) || f.get("statusv2").getAsInt() != 3) throw new ApiError(400, "该款项不可提现");
            JsonObject card = st.first("cards", c -> owns(c, a));
            if (card == null) throw new ApiError(400, "请先绑定银行卡");
            f.addProperty("statusv2", 5);
            f.addProperty("is_withdrawed", "1");
            f.addProperty("withdraw_apply_time", now());
            bank(f, card);
            notify(st, a, "提现申请已提交", "合同" + s(f, "order_id") + "的款项正在提现");
            return OK;
        });
        api.route("/apiv1/pay/read", req -> {
            JsonObject f = st.need("funds", req.get("id"), "款项不存在");
            JsonObject a = st.accountOrNull(s(f, "incoming_uid"), s(f, "incoming_role"));
            JsonObject card = a == null ? null : st.first("cards", c -> owns(c, a));
            JsonObject copy = f.deepCopy();
            if (card != null && !copy.has("account_number")) bank(copy, card);
            copy.addProperty("is_binding", card != null ? "1" : "0");
            return copy;
        });
        api.route("/apiv1/pay/list", req -> {
            JsonObject a = st.account(req, "incoming_uid", "incoming_role");
            String status = req.get("statusv2", "");
            List<JsonObject> funds = st.find("funds", f -> owns(f, a) && !"1".equals(s(f, "is_deleted"))
                    && (status.isEmpty() || s(f, "statusv2").equals(status)));
            funds.sort(Comparator.comparing((JsonObject f) -> s(f, "create_time")).reversed());
            return Store.page(funds, req, 10);
        });
        api.route("/apiv1/pay/create", req -> {
            JsonObject a = st.account(req, "incoming_uid", "incoming_role");
            String uniq = req.need("order_id", "请选择合同");
            JsonObject order = st.first("orders", o -> s(o, "order_uniqid").equals(uniq));
            if (order == null) throw new ApiError(404, "合同不存在");
            if (!s(order, "company_uid").equals(s(a, "uid"))) throw new ApiError(403, "不是您的合同");
            if (!"1".equals(s(order, "can_request_pay"))) throw new ApiError(400, "该合同当前不能发起账单");
            String progress = req.get("progress_id", s(order, "progress_id"));
            double amount = req.get("charge_amount") != null ? num(req.get("charge_amount"))
                    : OrderRoutes.stageFee(order, progress);
            JsonObject f = fund(a, "invoice", amount);
            f.addProperty("statusv2", 1);
            f.addProperty("order_id", uniq);
            f.addProperty("progress_id", progress);
            f.addProperty("progress_name", OrderRoutes.stageTitle(st, order, progress));
            f.addProperty("alias_name", s(order, "alias_name"));
            f.addProperty("payout_uid", s(order, "uid"));
            f.addProperty("payout_role", "1");
            f.addProperty("payout_username", s(order, "username"));
            f.addProperty("uid", req.get("uid", s(order, "uid")));   // the payer, as the app sends it (roleid "1")
            f.addProperty("roleid", req.get("roleid", "1"));
            f.addProperty("username", s(order, "username"));
            f.addProperty("addition_msg", req.get("addition_msg", ""));
            f.addProperty("pay_log", req.get("pay_log", ""));
            f.addProperty("invoice_time", now());
            f.addProperty("trans_id", "T" + System.currentTimeMillis());
            st.add("funds", f);
            order.addProperty("can_request_pay", "0");
            order.addProperty("order_current_status", 2);
            return strings(s(f, "id"));
        });
        api.route("/apiv1/notify/companyasread", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            for (JsonObject n : st.find("notifies", n -> SocialRoutes.to(n, a) && "finance".equals(s(n, "kind")))) n.addProperty("is_read", "1");
            return OK;
        });

        // ---- uploads, version, option lists

        api.route("/apiv1/storage/upload", req -> {
            String name;
            if (!req.files.isEmpty()) {   // multipart file part, or a raw body
                Map.Entry<String, byte[]> file = req.files.entrySet().iterator().next();
                name = st.saveUpload(file.getValue(), req.fileNames.get(file.getKey()));
            } else {                      // form field "file": the image as Base64 text (what ImageUploader sends)
                String text = req.need("file", "没有上传文件");
                try {
                    name = st.saveUpload(Base64.getMimeDecoder().decode(text.substring(text.indexOf(',') + 1)), "image.jpg");
                } catch (IllegalArgumentException e) {
                    throw new ApiError(400, "文件内容不正确");
                }
            }
            return obj("url", req.baseUrl + "/uploads/" + name, "name", name);
        });
        api.route("/apiv1/appversion/checkupdate", req -> {
            JsonObject latest = st.data.getAsJsonObject("app_version").deepCopy();
            int build = (int) num(req.get("user_build", "0"));
            latest.addProperty("update", build < (int) num(latest, "new_build") ? "1" : "0");
            return latest;
        });
        api.route("/apiv1/def-price-range/list", req -> all(st.list("def_price_ranges")));
    }

    // ---- helpers

    static String mobile(Req req) throws ApiError {
        String mobile = req.need("mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) throw new ApiError(400, "手机号格式不正确");
        return mobile;
    }

    /** The account of a role path: roledeployer is role 3, roledesigner any other role (2 first). */
    static JsonObject roleAccount(Store st, Req req, String kind) throws ApiError {
        String uid = req.need("uid", "缺少用户参数");
        JsonObject a = "roledeployer".equals(kind) ? st.accountOrNull(uid, "3")
                : st.first("accounts", o -> s(o, "uid").equals(uid) && !s(o, "roleid").equals("3"));
        if (a == null) throw new ApiError(404, "用户不存在");
        return a;
    }

    /** The profile (readfore) of an account: its public fields, paypassword 1 when set, wwhot always an object. */
    static JsonObject profile(Store st, JsonObject a) {
        JsonObject p = a.deepCopy();
        p.remove("password");
        p.remove("pay_password");
        p.remove("pay_verified");
        p.addProperty("paypassword", s(a, "pay_password").isEmpty() ? 0 : 1);
        p.addProperty("order_nums", String.valueOf(st.find("orders", o -> s(o, "company_uid").equals(s(a, "uid"))).size()));
        if (!p.has("wwhot")) p.add("wwhot", new JsonObject());
        return p;
    }

    static boolean owns(JsonObject item, JsonObject account) {
        String uid = item.has("incoming_uid") ? s(item, "incoming_uid") : s(item, "uid");
        String role = item.has("incoming_role") ? s(item, "incoming_role") : s(item, "roleid");
        return uid.equals(s(account, "uid")) && role.equals(s(account, "roleid"));
    }

    static double amount(Req req) throws ApiError {
        try {
            double amount = Double.parseDouble(req.need("charge_amount", "请输入金额"));
            if (amount <= 0) throw new ApiError(400, "金额必须大于0");
            return amount;
        } catch (NumberFormatException e) {
            throw new ApiError(400, "金额格式不正确");
        }
    }

    /** Received money still in the account (records arrived, status 3) less the free-amount withdrawals. */
    static double balance(Store st, JsonObject a) {
        double sum = 0;
        for (JsonObject f : st.find("funds", f -> owns(f, a))) {
            if ("withdraw".equals(s(f, "kind"))) sum -= num(f, "withdraw_amount");
            else if (f.get("statusv2").getAsInt() == 3) sum += num(f, "charge_company_amount");
        }
        return sum;
    }

    /** All money received: records arrived, being withdrawn or withdrawn. */
    static double income(Store st, JsonObject a) {
        double sum = 0;
        for (JsonObject f : st.find("funds", f -> owns(f, a) && !"withdraw".equals(s(f, "kind")))) {
            int status = f.get("statusv2").getAsInt();
            if (status >= 3 && status <= 5) sum += num(f, "charge_company_amount");
        }
        return sum;
    }

    /** A new fund record of the account; every amount field filled (the app reads them as non-empty strings). */
    static JsonObject fund(JsonObject a, String kind, double amount) {
        String m = money(amount);
        JsonObject f = obj("kind", kind, "incoming_uid", s(a, "uid"), "incoming_role", s(a, "roleid"), "roleid", s(a, "roleid"),
                "incoming_username", s(a, "username"), "uid", s(a, "uid"), "username", s(a, "username"),
                "charge_amount", m, "paid_amount", m, "review_amount", m, "withdraw_amount", m, "charge_company_amount", m,
                "status", "0", "is_withdrawed", "0", "is_deleted", "0", "order_id", "", "progress_name",
                "withdraw".equals(kind) ? "提现" : "", "sn", "SN" + System.currentTimeMillis());
        f.addProperty("company_status", 0);
        return f;
    }

    static void bank(JsonObject f, JsonObject card) {
        f.addProperty("bank", s(card, "title"));
        f.addProperty("bank_id", s(card, "bank"));
        f.addProperty("account_number", s(card, "account_number"));
        f.addProperty("realname", s(card, "realname"));
        f.addProperty("subbranch", s(card, "subbranch"));
    }

    /** A finance notice to the account. */
    static void notify(Store st, JsonObject a, String title, String text) {
        JsonObject n = obj("to_uid", s(a, "uid"), "to_roleid", s(a, "roleid"), "title", title, "kind", "finance", "fromwhere", "",
                "is_read", "0", "is_deleted", "0", "send_time", now());
        n.add("content", strings(text));
        st.add("notifies", n);
    }
}
