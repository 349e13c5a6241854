// Stand-in for the app's API server (which cannot be had here): trends (streams) with praises and comments, topics and
// tags, notices, announcements and help articles with unread counts, chats and their messages, contacts, push devices, view
// counts, and the map web service's place search (/v3/place/around, /v3/place/text) over the seed's place list.
package com.mivara.homemerchant.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.mivara.homemerchant.stub.server.ApiServer.ApiError;
import com.mivara.homemerchant.stub.server.ApiServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.mivara.homemerchant.stub.server.Store.all;
import static com.mivara.homemerchant.stub.server.Store.array;
import static com.mivara.homemerchant.stub.server.Store.now;
import static com.mivara.homemerchant.stub.server.Store.num;
import static com.mivara.homemerchant.stub.server.Store.obj;
import static com.mivara.homemerchant.stub.server.Store.s;

class SocialRoutes {

    static final String OK = "[1]";
    static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject o) -> s(o, "create_time"))
            .thenComparing(o -> num(o, "id")).reversed();

    static void register(ApiServer api, Store st) {
        // ---- trends

        api.route("/apiv1/stream/list", req -> {
            JsonObject me = st.accountOrNull(req.get("uid", ""), req.get("roleid"));
            List<JsonObject> streams = st.find("streams", o -> !"1".equals(s(o, "is_deleted")) && streamMatches(st, o, req));
            streams.sort(NEWEST);
            JsonObject page = Store.page(streams, req, 10);
            JsonArray shown = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("data")) shown.add(streamView(st, e.getAsJsonObject(), me));
            page.add("data", shown);
            return page;
        });
        api.route("/apiv1/stream/read", req -> {
            JsonObject stream = st.need("streams", req.get("id"), "动态不存在");
            if ("1".equals(s(stream, "is_deleted"))) throw new ApiError(404, "动态已删除");
            JsonObject view = streamView(st, stream, st.accountOrNull(req.get("uid", ""), req.get("roleid")));
            // The detail screen reads the same answer as an envelope {"status":200,"body":{...}}; the other readers
            // read the trend's own fields. One answer carries both.
            view.addProperty("status", 200);
            view.addProperty("new_session_status", 1);
            view.add("body", view.deepCopy());
            // The detail screen shows these as they come: the text with its stage, the time and the praisers' names.
            JsonObject body = view.getAsJsonObject("body");
            String kind = "3".equals(s(stream, "roleid")) ? "deploy" : "design";
            body.addProperty("dealContent", s(view, kind + "_order_progress") + s(view, "content"));
            body.addProperty("dealCreateTime", s(view, "create_time"));
            body.addProperty(kind + "_order_progressName", s(view, kind + "_order_progress"));
            List<String> praisers = new ArrayList<>();
            for (JsonElement p : view.getAsJsonArray("supports")) praisers.add(s(p.getAsJsonObject(), "name"));
            body.addProperty("supportsString", String.join("、", praisers));
            return view;
        });
        api.route("/apiv1/stream/create", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            List<String> images = req.indexed("images");
            String content = req.get("content", "").trim();
            if (content.isEmpty() && images.isEmpty()) throw new ApiError(400, "请输入内容");
            JsonObject stream = obj("uid", s(a, "uid"), "roleid", s(a, "roleid"), "content", content, "topic_id", req.get("topic_id", ""),
                    "is_deleted", "0", "is_digest", "0", "is_top", "0");
            for (String kind : new String[]{"design", "deploy"}) {
                for (String f : new String[]{"_order_id", "_order_progress", "_order_progress_id"}) {
                    if (req.get(kind + f) != null) stream.addProperty(kind + f, req.get(kind + f));
                }
                advanceOrder(st, req.get(kind + "_order_id"), req.get(kind + "_order_progress_id"));
            }
            stream.add("images", Store.strings(images.toArray(new String[0])));
            stream.add("tags", Store.strings(req.indexed("tags").toArray(new String[0])));
            st.add("streams", stream);
            List<String> remindRoles = req.indexed("remind_roleid"), remindUids = req.indexed("remind_uid");
            for (int i = 0; i < remindUids.size() && i < remindRoles.size(); i++) {   // contacts reminded of the post
                notifyAuthor(st, obj("uid", remindUids.get(i), "roleid", remindRoles.get(i), "id", s(stream, "id")), a, s(a, "username") + "提醒你查看动态");
            }
            return OK;
        });
        api.route("/apiv1/stream/delete", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            JsonObject stream = st.need("streams", req.get("id"), "动态不存在");
            if (!s(stream, "uid").equals(s(a, "uid")) || !s(stream, "roleid").equals(s(a, "roleid"))) throw new ApiError(403, "只能删除自己的动态");
            stream.addProperty("is_deleted", "1");
            return OK;
        });
        api.route("/apiv1/praise/create", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            JsonObject stream = streamOf(st, req.get("uniform_loc", ""));
            if (praiseOf(st, stream, a) != null) throw new ApiError(400, "已经赞过了");
            st.add("praises", obj("stream_id", s(stream, "id"), "uid", s(a, "uid"), "roleid", s(a, "roleid"), "username", s(a, "username")));
            notifyAuthor(st, stream, a, s(a, "username") + "赞了你的动态");
            return OK;
        });
        api.route("/apiv1/praise/cancel", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            JsonObject praise = st.need("praises", req.get("id"), "赞不存在");
            if (!s(praise, "uid").equals(s(a, "uid")) || !s(praise, "roleid").equals(s(a, "roleid"))) throw new ApiError(403, "不能取消别人的赞");
            st.remove("praises", praise);
            return OK;
        });
        api.route("/apiv1/comment/create", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            JsonObject stream = streamOf(st, req.get("uniform_loc", ""));
            JsonObject c = obj("stream_id", s(stream, "id"), "uid", s(a, "uid"), "roleid", s(a, "roleid"), "username", s(a, "username"),
                    "content", req.need("content", "请输入评论内容"), "union_id", s(a, "roleid") + "_" + s(a, "uid"));
            JsonObject to = req.get("reply_to_uid") == null ? null : st.accountOrNull(req.get("reply_to_uid"), req.get("reply_to_roleid"));
            if (to != null) {
                c.addProperty("reply_to_uid", s(to, "uid"));
                c.addProperty("reply_to_roleid", s(to, "roleid"));
                c.addProperty("reply_to_username", s(to, "username"));
                c.addProperty("reply_to_unionid", req.get("reply_union_id", s(to, "roleid") + "_" + s(to, "uid")));
            }
            st.add("comments", c);
            notifyAuthor(st, stream, a, s(a, "username") + "评论了你的动态：" + s(c, "content"));
            return OK;
        });
        api.route("/apiv1/comment/list", req -> {
            String streamId = req.need("stream_id", "缺少动态参数");
            List<JsonObject> comments = st.find("comments", c -> s(c, "stream_id").equals(streamId));
            comments.sort(NEWEST);
            return Store.page(comments, req, 10);
        });
        api.route("/apiv1/comment/delete-for-me", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            JsonObject c = st.need("comments", req.get("id"), "评论不存在");
            JsonObject stream = st.byId("streams", s(c, "stream_id"));
            boolean mine = s(c, "uid").equals(s(a, "uid")) && s(c, "roleid").equals(s(a, "roleid"));
            boolean onMine = stream != null && s(stream, "uid").equals(s(a, "uid")) && s(stream, "roleid").equals(s(a, "roleid"));
            if (!mine && !onMine) throw new ApiError(403, "不能删除这条评论");
            st.remove("comments", c);
            return OK;
        });

        // ---- topics and tags

        api.route("/apiv1/topic-tags/list", req -> {
            List<JsonObject> tags = st.list("tags");
            String title = req.get("title", "");
            tags.removeIf(t -> !s(t, "title").contains(title));
            return Store.page(tags, req, 20);
        });
        api.route("/apiv1/topic-tags/read", req -> {
            JsonObject tag = st.need("tags", req.get("id"), "标签不存在").deepCopy();
            tag.addProperty("interact_num", String.valueOf(st.find("streams", o -> hasTag(o, s(tag, "id")) && !"1".equals(s(o, "is_deleted"))).size()));
            return tag;
        });
        api.route("/apiv1/topics/read", req -> {
            JsonObject topic = st.need("topics", req.get("id"), "话题不存在").deepCopy();
            topic.addProperty("open_interact_num", String.valueOf(st.find("streams", o -> s(o, "topic_id").equals(s(topic, "id")) && !"1".equals(s(o, "is_deleted"))).size()));
            return topic;
        });
        api.route("/apiv1/stats/updateview", req -> {
            String collection = Map.of("stream", "streams", "topics", "topics", "topic_tags", "tags", "announces", "announces")
                    .getOrDefault(req.get("type", ""), "");
            JsonObject o = collection.isEmpty() ? null : st.byId(collection, req.get("id", ""));
            if (o == null) throw new ApiError(404, "对象不存在");
            o.addProperty("views", String.valueOf((int) num(o, "views") + 1));
            return OK;
        });

        // ---- notices

        api.route("/apiv1/notify/list", req -> {
            JsonObject a = st.account(req, "to_uid", "to_roleid");
            List<JsonObject> list = st.find("notifies", n -> to(n, a) && !"finance".equals(s(n, "kind")) && !"1".equals(s(n, "is_deleted")));
            list.sort(Comparator.comparing((JsonObject n) -> s(n, "send_time")).reversed());
            return Store.page(list, req, 10);
        });
        api.route("/apiv1/notify/delete", req -> {
            if (req.get("id") != null) st.remove("notifies", st.need("notifies", req.get("id"), "通知不存在"));
            else {
                JsonObject a = st.account(req, "uid", "roleid");
                for (JsonObject n : st.find("notifies", n -> to(n, a) && !"finance".equals(s(n, "kind")))) st.remove("notifies", n);
            }
            return OK;
        });
        api.route("/apiv1/notify/markasread", req -> {
            if (req.get("id") != null) st.need("notifies", req.get("id"), "通知不存在").addProperty("is_read", "1");
            else {
                JsonObject a = st.account(req, "uid", "roleid");
                for (JsonObject n : st.find("notifies", n -> to(n, a) && !"finance".equals(s(n, "kind")))) n.addProperty("is_read", "1");
            }
            return OK;
        });
        api.route("/apiv1/notify/checknew", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            return unread(st.find("notifies", n -> to(n, a) && !"finance".equals(s(n, "kind")) && !"1".equals(s(n, "is_deleted"))), "send_time");
        });
        api.route("/apiv1/notify/companychecknew", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            return unread(st.find("notifies", n -> to(n, a) && "finance".equals(s(n, "kind"))), "send_time");
        });

        // ---- announcements and help

        api.route("/apiv1/announce/list", req -> {
            JsonObject a = st.accountOrNull(req.get("uid", ""), req.get("roleid"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : announces(st, a)) list.add(announceView(n, a));
            return Store.page(list, req, 20);
        });
        api.route("/apiv1/announce/read", req -> announceView(st.need("announces", req.get("id"), "公告不存在"),
                st.accountOrNull(req.get("uid", ""), req.get("roleid"))));
        api.route("/apiv1/announce/markasread", req -> {
            JsonObject n = st.need("announces", req.get("id"), "公告不存在");
            JsonObject a = st.account(req, "uid", "roleid");
            if (!n.has("read_by")) n.add("read_by", new JsonArray());
            if (!readBy(n, a)) n.getAsJsonArray("read_by").add(key(a));
            return OK;
        });
        api.route("/apiv1/announce/checknew", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : announces(st, a)) list.add(announceView(n, a));
            return unread(list, "start_time");
        });
        api.route("/apiv1/readme/list", req -> {
            List<JsonObject> list = st.list("readmes");
            list.sort(Comparator.comparing((JsonObject n) -> s(n, "start_time")).reversed());
            return Store.page(list, req, 20);
        });

        // ---- chats

        api.route("/apiv1/chat/list", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            List<JsonObject> sessions = st.find("chats", c -> party(c, "a", a) || party(c, "b", a));
            sessions.sort(Comparator.comparing((JsonObject c) -> s(c, "update_time")).reversed());
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject c : sessions) shown.add(chatView(st, c, a));
            return Store.page(shown, req, 20);
        });
        api.route("/apiv1/chat/msglist", req -> {
            JsonObject me = st.account(req, "meuid", "meroleid");
            JsonObject other = st.account(req, "with_uid", "with_roleid");
            JsonObject session = session(st, me, other, false);
            List<JsonObject> messages = session == null ? new ArrayList<>() : st.find("messages", m -> s(m, "session_id").equals(s(session, "id")));
            messages.sort(Comparator.comparing((JsonObject m) -> s(m, "send_time")).thenComparing(m -> num(m, "id")).reversed());
            for (JsonObject m : messages) if (s(m, "to_uid").equals(s(me, "uid")) && s(m, "to_roleid").equals(s(me, "roleid"))) m.addProperty("is_read", "1");
            JsonObject page = Store.page(messages, req, 20);
            JsonArray uinfo = new JsonArray();
            for (JsonObject u : new JsonObject[]{me, other}) uinfo.add(obj("uid", s(u, "uid"), "roleid", s(u, "roleid"), "avatar_url", s(u, "logo")));
            page.add("uinfo", uinfo);
            return page;
        });
        api.route("/apiv1/chat/pull", req -> {
            JsonObject from = st.account(req, "from_uid", "from_roleid");
            JsonObject to = st.account(req, "to_uid", "to_roleid");
            String msg = req.need("msg", "消息不能为空");
            JsonObject session = session(st, from, to, true);
            JsonObject m = obj("session_id", s(session, "id"), "from_uid", s(from, "uid"), "from_roleid", s(from, "roleid"),
                    "to_uid", s(to, "uid"), "to_roleid", s(to, "roleid"), "msg", msg, "send_time", now(), "is_read", "0",
                    "is_deleted", "0", "send_is_deleted", "0", "recv_is_deleted", "0");
            st.add("messages", m);
            session.addProperty("last_message", msg);
            session.addProperty("update_time", s(m, "send_time"));
            session.addProperty("last_sender", s(from, "roleid") + "_" + s(from, "uid"));
            return m;
        });
        api.route("/apiv1/chat/checknew", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            return unread(st.find("messages", m -> s(m, "to_uid").equals(s(a, "uid")) && s(m, "to_roleid").equals(s(a, "roleid"))), "send_time");
        });

        // ---- push devices (the token PushHelper binds, with the user's tags)

        api.route("/apiv1/pushservice/savedeviceinfo", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            String token = req.need("device_token", "缺少设备号");
            for (JsonObject d : st.find("devices", d -> s(d, "device_token").equals(token))) st.remove("devices", d);
            st.add("devices", obj("device_token", token, "uid", s(a, "uid"), "roleid", s(a, "roleid"), "os", req.get("os", ""),
                    "device_tags", req.get("device_tags", "")));
            return OK;
        });
        api.route("/apiv1/pushservice/destroydevice", req -> {
            String token = req.get("device_token", "");
            for (JsonObject d : st.find("devices", d -> s(d, "device_token").equals(token))) st.remove("devices", d);
            return OK;
        });

        // ---- contacts

        api.route("/apiv1/contact/listRecent", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            List<JsonObject> people = new ArrayList<>();
            List<JsonObject> sessions = st.find("chats", c -> party(c, "a", a) || party(c, "b", a));
            sessions.sort(Comparator.comparing((JsonObject c) -> s(c, "update_time")).reversed());
            for (JsonObject c : sessions) {
                String side = party(c, "a", a) ? "b" : "a";
                JsonObject p = st.accountOrNull(s(c, "uid_" + side), s(c, "roleid_" + side));
                if (p != null && !people.contains(p)) people.add(p);
            }
            for (JsonObject o : st.find("orders", o -> s(o, "company_uid").equals(s(a, "uid")))) {
                JsonObject p = st.accountOrNull(s(o, "uid"), "1");
                if (p != null && !people.contains(p)) people.add(p);
            }
            return contacts(people);
        });
        api.route("/apiv1/contact/search", req -> {
            JsonObject a = st.account(req, "uid", "roleid");
            String key = req.need("key", "请输入关键字");
            return contacts(st.find("accounts", p -> p != a && (s(p, "username").contains(key) || s(p, "mobile").contains(key)
                    || s(p, "company_name").contains(key) || s(p, "realname").contains(key))));
        });
        api.route("/apiv1/contact/search-user", req -> {
            String key = req.need("key", "请输入业主手机号或用户名");
            return contacts(st.find("accounts", p -> s(p, "roleid").equals("1")
                    && (s(p, "mobile").equals(key) || s(p, "username").contains(key) || s(p, "realname").contains(key))));
        });

        // ---- map place search

        api.route("/v3/place/around", req -> {
            double[] center = lngLat(req.need("location", "INVALID_PARAMS"));
            double radius = Double.parseDouble(req.get("radius", "3000"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : places(st, req.get("keywords", ""))) {
                double d = distance(center, lngLat(s(p, "location")));
                if (d <= radius) {
                    JsonObject copy = p.deepCopy();
                    copy.addProperty("distance", String.valueOf(Math.round(d)));
                    found.add(copy);
                }
            }
            found.sort(Comparator.comparingDouble(p -> num(p, "distance")));
            return placePage(found, req);
        });
        api.route("/v3/place/text", req -> {
            String city = req.get("city", "");
            boolean limit = "true".equals(req.get("citylimit"));
            List<JsonObject> found = places(st, req.get("keywords", ""));
            // The city is used only when citylimit is "true", and then only as a filter (citycode,
            // adcode or part of cityname). Without citylimit, this stub ignores the city and
            // returns matches from every city. The public place text search, by contrast, still
            // favours results in the given city.
            if (!city.isEmpty() && limit) {
                found.removeIf(p -> !s(p, "citycode").equals(city) && !s(p, "cityname").contains(city) && !s(p, "adcode").equals(city));
            }
            return placePage(found, req);
        });
    }

    // ---- trend helpers

    static boolean streamMatches(Store st, JsonObject o, Req req) {
        String action = req.get("action", "0");
        if (!action.equals("0") && !s(o, "roleid").equals(action)) return false;
        String authorRole = req.get("author_roleid", "");
        if (!authorRole.isEmpty() && !s(o, "roleid").equals(authorRole)) return false;
        String content = req.get("content", "");
        if (!content.isEmpty() && !s(o, "content").contains(content)) return false;
        String progress = req.get("order_progress_id", "");
        if (!progress.isEmpty() && !s(o, "design_order_progress_id").equals(progress) && !s(o, "deploy_order_progress_id").equals(progress)) return false;
        String tags = req.get("tags", "");
        if (!tags.isEmpty() && !hasTag(o, tags)) return false;
        String topic = req.get("topic_id", "");
        if (!topic.isEmpty() && !s(o, "topic_id").equals(topic)) return false;
        String author = req.get("author_uid", "");
        if (!author.isEmpty() && (!s(o, "uid").equals(author) || !s(o, "roleid").equals(req.get("author_roleid", s(o, "roleid"))))) return false;
        String order = req.get("order_id", "");
        if (!order.isEmpty() && !s(o, "design_order_id").equals(order) && !s(o, "deploy_order_id").equals(order)) return false;
        String owner = req.get("user_uid", req.get("wuid", ""));
        if (!owner.isEmpty()) {
            JsonObject ord = st.first("orders", x -> s(x, "order_uniqid").equals(s(o, "design_order_id")) || s(x, "order_uniqid").equals(s(o, "deploy_order_id")));
            if (ord == null || !s(ord, "uid").equals(owner)) return false;
        }
        if ("true".equals(req.get("must_tags")) && (!o.has("tags") || o.getAsJsonArray("tags").size() == 0)) return false;
        if ("true".equals(req.get("must_topic")) && s(o, "topic_id").isEmpty()) return false;
        if ("true".equals(req.get("must_order")) && s(o, "design_order_id").isEmpty() && s(o, "deploy_order_id").isEmpty()) return false;
        return true;
    }

    static boolean hasTag(JsonObject stream, String tagId) {
        if (!stream.has("tags")) return false;
        for (JsonElement e : stream.getAsJsonArray("tags")) if (e.getAsString().equals(tagId)) return true;
        return false;
    }

    /** The trend as the app reads it: author, tags and topic titles, praises, comment count and latest comments. */
    static JsonObject streamView(Store st, JsonObject stream, JsonObject me) {
        JsonObject v = stream.deepCopy();
        JsonObject author = st.accountOrNull(s(stream, "uid"), s(stream, "roleid"));
        v.addProperty("username", author != null ? s(author, "username") : "");
        v.addProperty("avatar_url", author != null ? s(author, "logo") : "");
        v.addProperty("user_uid", s(stream, "uid"));
        v.addProperty("usergroup", s(stream, "roleid"));
        if (!v.has("images")) v.add("images", new JsonArray());
        JsonArray tags = new JsonArray();
        if (stream.has("tags")) {
            for (JsonElement e : stream.getAsJsonArray("tags")) {
                JsonObject tag = st.byId("tags", e.getAsString());
                if (tag != null) tags.add(obj("id", s(tag, "id"), "title", s(tag, "title")));
            }
        }
        v.add("tags_text", tags);
        JsonObject topic = st.byId("topics", s(stream, "topic_id"));
        v.addProperty("topic_text", topic != null ? s(topic, "title") : "");
        List<JsonObject> praises = st.find("praises", p -> s(p, "stream_id").equals(s(stream, "id")));
        JsonArray names = new JsonArray();
        for (JsonObject p : praises) names.add(obj("username", s(p, "username")));
        v.add("praises", names);
        JsonArray supports = new JsonArray();
        for (JsonObject p : praises) supports.add(obj("id", s(p, "uid"), "name", s(p, "username")));
        v.add("supports", supports);
        for (String f : new String[]{"design_order_progress", "deploy_order_progress"}) if (!v.has(f)) v.addProperty(f, "");
        v.add("praise", names.deepCopy());
        v.addProperty("supports_num", praises.size());
        v.addProperty("praises_num", praises.size());
        v.addProperty("praise_num", praises.size());
        JsonObject mine = me == null ? null : praiseOf(st, stream, me);
        v.addProperty("is_praised", mine != null ? "1" : "0");
        v.addProperty("praised_id", mine != null ? s(mine, "id") : "");
        List<JsonObject> comments = st.find("comments", c -> s(c, "stream_id").equals(s(stream, "id")));
        comments.sort(NEWEST);
        JsonObject count = new JsonObject();
        count.addProperty("total_nums", comments.size());
        v.add("comment", count);
        v.addProperty("comments_num", comments.size());
        v.addProperty("comment_num", comments.size());
        v.add("comments", array(comments.subList(0, Math.min(5, comments.size()))));
        return v;
    }

    static JsonObject streamOf(Store st, String uniformLoc) throws ApiError {
        if (!uniformLoc.startsWith("stream/")) throw new ApiError(400, "参数错误");
        JsonObject stream = st.need("streams", uniformLoc.substring("stream/".length()), "动态不存在");
        if ("1".equals(s(stream, "is_deleted"))) throw new ApiError(404, "动态已删除");
        return stream;
    }

    static JsonObject praiseOf(Store st, JsonObject stream, JsonObject a) {
        return st.first("praises", p -> s(p, "stream_id").equals(s(stream, "id")) && s(p, "uid").equals(s(a, "uid")) && s(p, "roleid").equals(s(a, "roleid")));
    }

    /** A notice to the trend's author about someone else's praise or comment; fromwhere holds the trend id. */
    static void notifyAuthor(Store st, JsonObject stream, JsonObject actor, String text) {
        if (s(stream, "uid").equals(s(actor, "uid")) && s(stream, "roleid").equals(s(actor, "roleid"))) return;
        JsonObject n = obj("to_uid", s(stream, "uid"), "to_roleid", s(stream, "roleid"), "title", text, "kind", "stream",
                "fromwhere", s(stream, "id"), "is_read", "0", "is_deleted", "0", "send_time", now());
        n.add("content", Store.strings(text));
        st.add("notifies", n);
    }

    /** A progress report for stage p of an order moves the order on to p and opens billing for that stage. */
    static void advanceOrder(Store st, String uniq, String progressId) {
        if (uniq == null || progressId == null) return;
        JsonObject o = st.first("orders", x -> s(x, "order_uniqid").equals(uniq));
        if (o == null) return;
        int p = (int) num(progressId);
        if (p < num(o, "progress_id")) return;
        o.addProperty("progress_id", String.valueOf(p));
        boolean billed = st.first("funds", f -> s(f, "order_id").equals(uniq) && s(f, "progress_id").equals(String.valueOf(p))) != null;
        if (!billed && p < OrderRoutes.stages(st, o).size()) {
            o.addProperty("can_request_pay", "1");
            o.addProperty("order_current_status", 1);
        } else if (p >= OrderRoutes.stages(st, o).size() && !"1".equals(s(o, "company_finish"))) {
            o.addProperty("order_current_status", 4);
        }
    }

    // ---- notice helpers

    static boolean to(JsonObject notice, JsonObject a) {
        return s(notice, "to_uid").equals(s(a, "uid")) && s(notice, "to_roleid").equals(s(a, "roleid"));
    }

    /** {"total_num":unread,"title":newest unread title,"new_time":its time}. */
    static JsonObject unread(List<JsonObject> items, String timeField) {
        List<JsonObject> unread = new ArrayList<>();
        for (JsonObject o : items) if (!"1".equals(s(o, "is_read"))) unread.add(o);
        unread.sort(Comparator.comparing((JsonObject o) -> s(o, timeField)).reversed());
        JsonObject n = new JsonObject();
        n.addProperty("total_num", unread.size());
        n.addProperty("title", unread.isEmpty() ? "" : s(unread.get(0), unread.get(0).has("title") ? "title" : "msg"));
        n.addProperty("new_time", unread.isEmpty() ? "" : s(unread.get(0), timeField));
        return n;
    }

    static String key(JsonObject a) {
        return s(a, "roleid") + "_" + s(a, "uid");
    }

    static List<JsonObject> announces(Store st, JsonObject a) {
        List<JsonObject> list = st.find("announces", n -> a == null || s(n, "to_roleid").isEmpty() || s(n, "to_roleid").equals(s(a, "roleid")));
        list.sort(Comparator.comparing((JsonObject n) -> s(n, "start_time")).reversed());
        return list;
    }

    static boolean readBy(JsonObject announce, JsonObject a) {
        if (a == null || !announce.has("read_by")) return false;
        for (JsonElement e : announce.getAsJsonArray("read_by")) if (e.getAsString().equals(key(a))) return true;
        return false;
    }

    static JsonObject announceView(JsonObject announce, JsonObject a) {
        JsonObject v = announce.deepCopy();
        v.remove("read_by");
        v.addProperty("is_read", readBy(announce, a) ? "1" : "0");
        return v;
    }

    // ---- chat and contact helpers

    static boolean party(JsonObject chat, String side, JsonObject a) {
        return s(chat, "uid_" + side).equals(s(a, "uid")) && s(chat, "roleid_" + side).equals(s(a, "roleid"));
    }

    static JsonObject session(Store st, JsonObject me, JsonObject other, boolean create) {
        JsonObject c = st.first("chats", x -> (party(x, "a", me) && party(x, "b", other)) || (party(x, "a", other) && party(x, "b", me)));
        if (c == null && create) {
            c = st.add("chats", obj("uid_a", s(me, "uid"), "roleid_a", s(me, "roleid"), "uid_b", s(other, "uid"), "roleid_b", s(other, "roleid"),
                    "last_message", "", "update_time", now(), "is_deleted", "0", "status", "1"));
        }
        return c;
    }

    /** A chat session as the list shows it to a: both parties' names and avatars, sender_* = the other party, unread count. */
    static JsonObject chatView(Store st, JsonObject chat, JsonObject a) {
        JsonObject v = chat.deepCopy();
        for (String side : new String[]{"a", "b"}) {
            JsonObject p = st.accountOrNull(s(chat, "uid_" + side), s(chat, "roleid_" + side));
            v.addProperty("username_" + side, p != null ? s(p, "username") : "");
            v.addProperty("avatar_url_" + side, p != null ? s(p, "logo") : "");
        }
        String other = party(chat, "a", a) ? "b" : "a";
        v.addProperty("sender_uid", s(chat, "uid_" + other));
        v.addProperty("sender_roleid", s(chat, "roleid_" + other));
        v.addProperty("sender_username", s(v, "username_" + other));
        v.addProperty("sender_avatar_url", s(v, "avatar_url_" + other));
        long unread = st.find("messages", m -> s(m, "session_id").equals(s(chat, "id")) && s(m, "to_uid").equals(s(a, "uid"))
                && s(m, "to_roleid").equals(s(a, "roleid")) && !"1".equals(s(m, "is_read"))).size();
        v.addProperty("newchatmsg", unread > 0 ? "1" : "0");
        return v;
    }

    static JsonArray contacts(List<JsonObject> people) {
        JsonArray result = new JsonArray();
        for (JsonObject p : people) {
            String role = s(p, "roleid");
            JsonObject c = obj("uid", s(p, "uid"), "role_id", role, "role_type", role.equals("1") ? "业主" : role.equals("2") ? "设计师" : "装修公司",
                    "username", s(p, "username"), "logo", s(p, "logo"), "title", s(p, "company_name"), "mobile", s(p, "mobile"));
            c.addProperty("type", Integer.parseInt(role.isEmpty() ? "0" : role));
            result.add(c);
        }
        return result;
    }

    // ---- place helpers

    static List<JsonObject> places(Store st, String keywords) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : st.list("places")) {
            boolean match = keywords.isEmpty();
            for (String k : keywords.split("[|\\s]+")) {
                if (!k.isEmpty() && (s(p, "name").contains(k) || s(p, "address").contains(k) || s(p, "type").contains(k))) match = true;
            }
            if (match) found.add(p);
        }
        return found;
    }

    static JsonObject placePage(List<JsonObject> found, Req req) {
        int offset = (int) num(req.get("offset", "20"));
        int page = req.page();
        int from = Math.min(found.size(), (page - 1) * offset);
        JsonObject result = obj("status", "1", "info", "OK", "infocode", "10000", "count", String.valueOf(found.size()));
        result.add("pois", array(found.subList(from, Math.min(found.size(), from + offset))));
        return result;
    }

    static double[] lngLat(String location) throws ApiError {
        String[] parts = location.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            throw new ApiError(400, "INVALID_PARAMS");
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double[] a, double[] b) {
        double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
        double dLat = la2 - la1, dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
