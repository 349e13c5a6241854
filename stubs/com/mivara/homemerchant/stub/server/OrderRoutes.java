// Stand-in for the app's API server (which cannot be had here): projects (orders) with their stages, the bills of an
// order, finishing an order, the live-case view of an order, and the option lists used when creating one.
package com.mivara.homemerchant.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.mivara.homemerchant.stub.server.ApiServer.ApiError;
import com.mivara.homemerchant.stub.server.ApiServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static com.mivara.homemerchant.stub.server.Store.all;
import static com.mivara.homemerchant.stub.server.Store.money;
import static com.mivara.homemerchant.stub.server.Store.num;
import static com.mivara.homemerchant.stub.server.Store.obj;
import static com.mivara.homemerchant.stub.server.Store.s;
import static com.mivara.homemerchant.stub.server.Store.strings;

class OrderRoutes {

    static void register(ApiServer api, Store st) {
        api.route("/apiv1/def-deploy-order-progress/list", req -> all(st.list("deploy_progress")));
        api.route("/apiv1/def-design-order-progress/list", req -> all(st.list("design_progress")));
        api.route("/apiv1/order/getDesignType", req -> all(st.list("design_types")));
        api.route("/apiv1/order/getDeployType", req -> all(st.list("deploy_types")));
        api.route("/apiv1/def-style/list", req -> all(st.list("def_styles")));
        api.route("/apiv1/def-goodat-style/list", req -> all(st.list("goodat_styles")));
        api.route("/apiv1/order/getOrderProgressRatio", req -> st.data.get("progress_ratio"));

        api.route("/apiv1/order/getNewOrderUniqId", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            String uniq;
            do {
                uniq = new java.text.SimpleDateFormat("yyMMdd").format(new Date()) + (100000 + (int) (Math.random() * 900000));
            } while (uniqTaken(st, uniq));
            st.add("reserved_uniqids", obj("order_uniqid", uniq, "uid", s(a, "uid")));
            return strings(uniq);
        });

        api.route("/apiv1/order/create", req -> {
            JsonObject company = st.account(req.need("company_uid", "缺少公司参数"), req.get("order_type"));
            String uniq = req.need("order_uniqid", "缺少合同号");
            if (st.first("orders", o -> s(o, "order_uniqid").equals(uniq)) != null) throw new ApiError(400, "合同号已被使用");
            JsonObject owner = st.accountOrNull(req.need("uid", "请选择业主"), "1");
            if (owner == null) throw new ApiError(404, "业主不存在");
            double price = num(req.need("price", "请输入合同金额"));
            if (price <= 0) throw new ApiError(400, "合同金额不正确");
            JsonObject o = obj("order_uniqid", uniq, "order_type", s(company, "roleid"), "company_uid", s(company, "uid"),
                    "company_name", s(company, "company_name"), "uid", s(owner, "uid"), "username", req.get("username", s(owner, "username")),
                    "realname", s(owner, "realname"), "title", req.get("title", ""), "price", money(price),
                    "community", req.get("community", ""), "house_type_id", req.get("house_type_id", ""), "area", req.get("area", ""),
                    "house_style_id", req.get("house_style_id", ""), "deploy_type", req.get("deploy_type", ""),
                    "cover", req.get("cover", ""), "progress_id", "1", "status", "1", "can_request_pay", "1",
                    "is_order_complete", "0", "company_finish", "0", "begin_time", Store.now(), "auto_complete_time", "", "alias_name", "");
            for (String fee : new String[]{"init_fee", "progress_fee1", "progress_fee2", "progress_fee3", "progress_fee4"}) {
                o.addProperty(fee, req.get(fee, "0"));
            }
            o.addProperty("order_current_status", 1);
            st.add("orders", o);
            return "[1]";
        });

        api.route("/apiv1/order/list", req -> {
            List<JsonObject> orders = st.find("orders", o -> matches(st, o, req));
            orders.sort(Comparator.comparing((JsonObject o) -> s(o, "create_time")).reversed());
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject o : orders) shown.add(view(st, o));
            return Store.page(shown, req, 20);
        });

        api.route("/apiv1/order/edit", req -> {
            JsonObject o = st.need("orders", req.get("id"), "合同不存在");
            o.addProperty("alias_name", req.get("alias_name", ""));
            return "[1]";
        });

        api.route("/apiv1/order/finishorder", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            String key = req.need("order_id", "缺少合同参数");
            JsonObject o = st.first("orders", x -> s(x, "id").equals(key) || s(x, "order_uniqid").equals(key));
            if (o == null) throw new ApiError(404, "合同不存在");
            if (!s(o, "company_uid").equals(s(a, "uid"))) throw new ApiError(403, "不是您的合同");
            if ("1".equals(s(o, "is_order_complete")) || "1".equals(s(o, "company_finish"))) throw new ApiError(400, "该合同已申请竣工");
            if ((int) num(o, "progress_id") < stages(st, o).size()) throw new ApiError(400, "合同尚未进入竣工阶段");
            String time = Store.format(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
            o.addProperty("company_finish", "1");
            o.addProperty("auto_complete_time", time);
            o.addProperty("order_complete_time", time);
            o.addProperty("order_current_status", 5);
            return obj("auto_complete_time", time);
        });

        api.route("/apiv1/order/company-orders", req -> {
            List<JsonObject> orders = st.find("orders", o -> (req.get("company_uid") == null || s(o, "company_uid").equals(req.get("company_uid")))
                    && (req.get("order_type") == null || s(o, "order_type").equals(req.get("order_type"))));
            JsonArray result = new JsonArray();
            for (int i = 0; i < orders.size(); i++) {
                JsonObject o = orders.get(i);
                result.add(obj("id", s(o, "id"), "uid", s(o, "uid"), "username", s(o, "username"), "order_uniqid", s(o, "order_uniqid"),
                        "title", s(o, "title"), "position", String.valueOf(i)));
            }
            return result;
        });

        api.route("/apiv1/order/order-invoices", req -> {
            String uniq = req.need("order_id", "缺少合同参数");
            JsonObject o = st.first("orders", x -> s(x, "order_uniqid").equals(uniq) || s(x, "id").equals(uniq));
            if (o == null) throw new ApiError(404, "合同不存在");
            List<JsonObject> stages = stages(st, o);
            int current = (int) num(o, "progress_id");
            JsonArray rows = new JsonArray();
            for (int i = 1; i <= stages.size(); i++) {
                String p = String.valueOf(i);
                JsonObject row = obj("progress_id", p, "title", s(stages.get(i - 1), "title"), "charge_amount", money(stageFee(o, p)),
                        "order_uniqid", s(o, "order_uniqid"), "auto_complete_time", s(o, "auto_complete_time"));
                JsonObject bill = st.first("funds", f -> s(f, "order_id").equals(s(o, "order_uniqid")) && s(f, "progress_id").equals(p)
                        && !"withdraw".equals(s(f, "kind")));
                int status;
                if (i == stages.size()) {
                    status = "1".equals(s(o, "is_order_complete")) ? 6 : "1".equals(s(o, "company_finish")) ? 5 : current == i ? 4 : -2;
                } else if (bill != null) {
                    int v2 = bill.get("statusv2").getAsInt();
                    status = v2 == 1 ? 0 : v2 == 2 ? 2 : v2 == 6 ? 3 : 1;
                    row.addProperty("id", s(bill, "id"));
                    row.addProperty("charge_amount", s(bill, "charge_amount"));
                    row.addProperty("trans_id", s(bill, "trans_id"));
                    row.addProperty("create_time", s(bill, "create_time"));
                } else {
                    status = i == current && "1".equals(s(o, "can_request_pay")) ? -1 : -2;
                }
                row.addProperty("status", String.valueOf(status));
                rows.add(row);
            }
            return rows;
        });

        api.route("/apiv1/livecase/read", req -> liveCase(st, st.need("orders", req.get("id"), "案例不存在")));
        api.route("/apiv1/livecase/readorderuniq", req -> {
            String uniq = req.need("order_uniqid", "缺少合同号");
            JsonObject o = st.first("orders", x -> s(x, "order_uniqid").equals(uniq));
            if (o == null) throw new ApiError(404, "案例不存在");
            return liveCase(st, o);
        });
    }

    static boolean uniqTaken(Store st, String uniq) {
        return st.first("orders", o -> s(o, "order_uniqid").equals(uniq)) != null
                || st.first("reserved_uniqids", o -> s(o, "order_uniqid").equals(uniq)) != null;
    }

    /** Whether the order passes the list filters the request sends. */
    static boolean matches(Store st, JsonObject o, Req req) {
        String[][] equal = {{"order_type", "order_type"}, {"company_uid", "company_uid"}, {"order_uniqid", "order_uniqid"},
                {"status", "status"}, {"can_request_pay", "can_request_pay"}};
        for (String[] f : equal) {
            String want = req.get(f[0]);
            if (want != null && !want.isEmpty() && !s(o, f[1]).equals(want)) return false;
        }
        String id = req.get("order_id");
        if (id != null && !id.isEmpty() && !s(o, "id").equals(id) && !s(o, "order_uniqid").equals(id)) return false;
        List<String> progress = req.all("progress_id");
        if (!progress.isEmpty() && !s(o, "progress_id").equals(progress.get(progress.size() - 1))) return false;
        String complete = req.get("order_complete_status");
        if ("1".equals(complete) && !"1".equals(s(o, "is_order_complete"))) return false;
        if ("-1".equals(complete) && "1".equals(s(o, "is_order_complete"))) return false;
        if ("1".equals(req.get("can_finish_order")) && "1".equals(s(o, "company_finish"))) return false;
        return true;
    }

    /** The order as the lists show it: with its stage name, the fee of its current stage, and its display price. */
    static JsonObject view(Store st, JsonObject o) {
        JsonObject v = o.deepCopy();
        String p = s(o, "progress_id");
        v.addProperty("progress_name", stageTitle(st, o, p));
        v.addProperty("payment_title", stageTitle(st, o, p));
        v.addProperty("payment_price", money(stageFee(o, p)));
        double price = num(o, "price");
        v.addProperty("payment_ratio", price > 0 ? String.valueOf(Math.round(stageFee(o, p) * 100 / price)) : "0");
        v.addProperty("payment_availible", s(o, "can_request_pay"));
        v.addProperty("display_price", money(price));
        v.addProperty("init_fee", s(o, "init_fee"));
        return v;
    }

    static List<JsonObject> stages(Store st, JsonObject order) {
        return st.list("2".equals(s(order, "order_type")) ? "design_progress" : "deploy_progress");
    }

    static String stageTitle(Store st, JsonObject order, String progressId) {
        List<JsonObject> stages = stages(st, order);
        int i = (int) num(progressId);
        return i >= 1 && i <= stages.size() ? s(stages.get(i - 1), "title") : "";
    }

    /** The fee of stage n: stage 1 is init_fee, stage n > 1 is progress_fee(n-1). */
    static double stageFee(JsonObject order, String progressId) {
        int i = (int) num(progressId);
        return num(order, i <= 1 ? "init_fee" : "progress_fee" + (i - 1));
    }

    static JsonObject liveCase(Store st, JsonObject o) {
        JsonObject c = obj("id", s(o, "id"), "order_uniqid", s(o, "order_uniqid"), "title", s(o, "title"),
                "longTitle", s(o, "community") + " " + s(o, "title"), "cover_img", s(o, "cover"), "display_price", money(num(o, "price")),
                "is_deleted", "1".equals(s(o, "status")) ? "0" : "1", "order_progress_id", s(o, "progress_id"),
                "order_progress", stageTitle(st, o, s(o, "progress_id")), "suid", s(o, "company_uid"), "sroleid", s(o, "order_type"),
                "uid", s(o, "uid"), "username", s(o, "username"), "company_name", s(o, "company_name"));
        return c;
    }
}
