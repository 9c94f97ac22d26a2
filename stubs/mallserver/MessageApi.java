// Stand-in for the mall's server: the message endpoints (message lists by type, the new-message
// counts, read marks and deletes). A message's content is the push payload the app decodes:
// {"type":..,"data":{..}} URL-encoded in GBK. Order changes made through the other endpoints add
// order messages here. Part of stubs/mallserver.
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mallserver.MallServer.Reply;
import mallserver.MallServer.Request;
import mallserver.Store.Message;

import static mallserver.MallServer.arr;
import static mallserver.MallServer.obj;
import static mallserver.MallServer.ok;
import static mallserver.MallServer.page;
import static mallserver.MallServer.refuse;

class MessageApi {

    static final String TYPE_ORDER = "0";
    static final String TYPE_DAILY_PHONE = "1";
    static final String TYPE_ACCOUNT = "2";
    static final String TYPE_SALE = "3";

    static void register(final MallServer mall) {
        final Store s = mall.store();

        mall.route("interface/Android1/qryMsgPushList.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) throws UnsupportedEncodingException {
                List<String> types = MallServer.list(r.get("msgType"));
                List<Message> list = new ArrayList<>();
                for (Message m : newestFirst(s)) {
                    if (visible(m, r.get("buyerId")) && (types.isEmpty() || types.contains(m.msgType))) list.add(m);
                }
                JsonArray out = arr();
                for (Message m : page(list, r)) {
                    out.add(obj("id", m.id, "msgType", m.msgType, "content", content(r, m), "createdTime", m.createdTime,
                            "createdBy", "system", "updated", m.createdTime, "updatedBy", "system", "userId", m.userId,
                            "isRead", m.isRead));
                }
                return ok(out);
            }
        });
        mall.route("interface/Android1/hasNewMsgPush.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                // Sale messages (1 and 3) are public: their total is given and the app counts what it
                // has read. The buyer's own messages (0 and 2, or one of them) count while unread.
                String type = r.get("msgType");
                int n = 0;
                for (Message m : s.messages) {
                    if (TYPE_DAILY_PHONE.equals(type)) {
                        if (m.userId.isEmpty() && (TYPE_DAILY_PHONE.equals(m.msgType) || TYPE_SALE.equals(m.msgType))) n++;
                    } else if (m.userId.equals(r.get("buyerId")) && "0".equals(m.isRead)
                            && (type.isEmpty() ? TYPE_ORDER.equals(m.msgType) || TYPE_ACCOUNT.equals(m.msgType) : type.equals(m.msgType))) {
                        n++;
                    }
                }
                return ok(obj("hasNew", n));
            }
        });
        mall.route("interface/Android1/modifyMsgPush.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Message m = s.message(r.get("id"));
                if (m == null) return refuse("消息不存在");
                m.isRead = "1";
                return ok("");
            }
        });
        mall.route("interface/Android1/deleteMsgPush.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Message m = s.message(r.get("id"));
                if (m == null || m.userId.isEmpty()) return refuse("消息不能删除");
                s.messages.remove(m);
                return ok("");
            }
        });
    }

    private static boolean visible(Message m, String buyerId) {
        return m.userId.isEmpty() || m.userId.equals(buyerId);
    }

    private static List<Message> newestFirst(Store s) {
        List<Message> list = new ArrayList<>(s.messages);
        Collections.sort(list, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                return b.createdTime.compareTo(a.createdTime);
            }
        });
        return list;
    }

    /** The push payload of a message, URL-encoded in GBK; page and picture names become URLs here. */
    static String content(Request r, Message m) throws UnsupportedEncodingException {
        JsonObject data = m.data.deepCopy();
        data.addProperty("id", m.id);
        if (data.has("url") && !data.get("url").getAsString().isEmpty()) data.addProperty("url", r.url(data.get("url").getAsString()));
        if (data.has("picUrl")) data.addProperty("picUrl", r.img(data.get("picUrl").getAsString()));
        JsonObject payload = obj("type", Integer.parseInt(m.msgType), "data", data);
        return URLEncoder.encode(MallServer.GSON.toJson(payload), "GBK");
    }

    /** Adds an order message for the order's buyer. */
    static void orderMessage(Store s, Store.Order o, String text) {
        Message m = new Message();
        m.id = s.newId("G");
        m.msgType = TYPE_ORDER;
        m.userId = o.buyerId;
        m.createdTime = Store.now();
        m.isRead = "0";
        m.data = obj("content", text, "orderId", o.orderId, "orderState", Integer.parseInt(o.state));
        s.messages.add(m);
    }
}
