/*
 * Stand-in for the maker's chat server (test scope, stubs/server): the CometD side of
 * /mychat/visitor. It admits a handshake only with the configured app id and secret and answers it
 * with the visitor (data.mt "600"), lets a visitor subscribe only to its own channels, takes the
 * events published on /service/visitor/event (keyed by et), and answers as a staff member would:
 * a 604 and a 611 (roam status) when a talk starts, 690 (chat status) and 694 once the client is
 * ready, then a staff message with its mid.
 */
package com.landaria.echatsdk.stubs.server;

import com.landaria.echatsdk.stubs.server.ChatStore.Talk;
import com.landaria.echatsdk.stubs.server.ChatStore.Visitor;

import org.cometd.bayeux.Channel;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.LocalSession;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.DefaultSecurityPolicy;
import org.cometd.server.ext.AcknowledgedMessagesExtension;
import org.eclipse.jetty.util.ajax.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class VisitorEndpoint {
    static final String EVENT_CHANNEL = "/service/visitor/event";

    private final BayeuxServer bayeux;
    private final ChatServer.Settings settings;
    private final ChatStore store;
    private final LocalSession staff;
    private final ScheduledExecutorService staffDesk = Executors.newSingleThreadScheduledExecutor();

    VisitorEndpoint(BayeuxServer bayeux, ChatServer.Settings settings, ChatStore store) {
        this.bayeux = bayeux;
        this.settings = settings;
        this.store = store;
        bayeux.setSecurityPolicy(new Policy());
        bayeux.addExtension(new AcknowledgedMessagesExtension());
        bayeux.addExtension(new HandshakeReply());
        bayeux.createChannelIfAbsent(EVENT_CHANNEL, channel -> channel.setPersistent(true));
        bayeux.getChannel(EVENT_CHANNEL).addListener(new Events());
        staff = bayeux.newLocalSession("staff");
        staff.handshake();
    }

    void close() {
        staffDesk.shutdownNow();
        staff.disconnect();
    }

    /** Handshake with the configured app only; subscribe to own channels; publish to services. */
    final class Policy extends DefaultSecurityPolicy {
        @Override
        public boolean canHandshake(BayeuxServer server, ServerSession session, ServerMessage message) {
            if (session.isLocalSession()) {
                return true;
            }
            Map<String, Object> data = asMap(message.get("data"));
            if (!settings.accepts(text(data.get("appId")), text(data.get("appSecret")))) {
                return false;
            }
            Visitor v = store.visitor(text(data.get("encryptVId")), text(data.get("metaData")), true);
            synchronized (store) {
                v.sessionId = store.token();
                v.sessions.add(v.sessionId);
                if (ChatStore.notEmpty(text(data.get("pushInfo")))) {
                    v.pushInfo = text(data.get("pushInfo"));
                }
            }
            session.setAttribute("visitorId", v.visitorId);
            session.setAttribute("sessionId", v.sessionId);
            session.setAttribute("lan", text(data.get("lan")));
            session.setAttribute("ruleVersion", text(data.get("localPushRuleVersion")));
            return true;
        }

        @Override
        public boolean canSubscribe(BayeuxServer server, ServerSession session, ServerChannel channel, ServerMessage message) {
            if (session != null && session.isLocalSession()) {
                return true;
            }
            String visitorId = session == null ? null : (String) session.getAttribute("visitorId");
            if (visitorId == null) {
                return false;
            }
            String company = "/visitor/chat/" + settings.companyId();
            String id = channel.getId();
            return id.equals("/visitor/selfmsg") || id.equals(company) || id.equals(company + "/" + visitorId)
                    || id.equals("/visitor/session/" + settings.companyId() + "/" + visitorId + "/" + session.getAttribute("sessionId"));
        }

        @Override
        public boolean canPublish(BayeuxServer server, ServerSession session, ServerChannel channel, ServerMessage message) {
            if (session != null && session.isLocalSession()) {
                return true;
            }
            return session != null && session.getAttribute("visitorId") != null && channel.isService();
        }
    }

    /** Puts the visitor into the successful handshake reply, as data with mt "600". */
    final class HandshakeReply extends BayeuxServer.Extension.Adapter {
        @Override
        public boolean sendMeta(ServerSession to, ServerMessage.Mutable message) {
            if (!Channel.META_HANDSHAKE.equals(message.getChannel()) || !message.isSuccessful()
                    || to == null || to.getAttribute("visitorId") == null) {
                return true;
            }
            Visitor v = store.visitorById((String) to.getAttribute("visitorId"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("mt", "600");
            data.put("companyId", settings.companyId());
            data.put("platformId", settings.companyId());
            data.put("visitorId", v.visitorId);
            data.put("sessionId", to.getAttribute("sessionId"));
            data.put("encryptVID", v.encryptVID);
            data.put("visitorType", v.metaData != null ? 1 : 0);
            data.put("lan", to.getAttribute("lan"));
            data.put("uploadFileType", settings.get("upload.fileTypes"));
            data.put("uploadFileSize", settings.num("upload.maxFileSize"));
            data.put("visitorSessionSize", (long) store.messages(v.visitorId).size());
            data.put("pushUpdate", settings.get("pushRule.version").equals(to.getAttribute("ruleVersion")) ? 0 : 1);
            data.put("sdkHtmlUpdateInterval", settings.num("h5.updateInterval"));
            data.put("sdkHtmlForceUpdate", 0);
            data.put("sdkHtmlVersion", settings.get("h5.version"));
            data.put("dsVersion", 2);
            data.put("roam", settings.num("roam"));
            data.put("companyVersionType", settings.num("companyVersionType"));
            if (!settings.get("apiServerDomain").isEmpty()) {
                data.put("apiServerDomain", settings.get("apiServerDomain"));
            }
            message.put(Message.DATA_FIELD, data);
            return true;
        }
    }

    /** The visitor's events on /service/visitor/event, keyed by et. */
    final class Events implements ServerChannel.MessageListener {
        @Override
        public boolean onMessage(ServerSession from, ServerChannel channel, ServerMessage.Mutable message) {
            if (from == null || from.isLocalSession()) {
                return true;
            }
            Visitor v = store.visitorById((String) from.getAttribute("visitorId"));
            Map<String, Object> data = asMap(message.getData());
            String et = text(data.get("et"));
            long companyId = number(data.get("companyId"));
            if (companyId <= 0) {
                companyId = settings.companyId();
            }
            if (et == null) {
                if (message.getAssociated() != null) {
                    message.getAssociated().put("errorCode", ApiServlet.BAD_PARAMETER);
                }
            } else if ("152".equals(et)) {
                boolean newDevice;
                synchronized (store) {
                    v.preClientId = text(data.get("preClientId"));
                    newDevice = !v.sessions.contains(v.preClientId);
                }
                String session = "/visitor/session/" + settings.companyId() + "/" + v.visitorId + "/" + from.getAttribute("sessionId");
                push(session, chatStatus(v, newDevice));
                push(session, event("694", v, companyId, 0));
            } else if ("154".equals(et)) {
                synchronized (store) {
                    v.keepConnection = (int) number(data.get("status"));
                }
            } else if ("109".equals(et)) {
                synchronized (store) {
                    v.device.putAll(data);
                }
                Talk talk = store.openTalk(v.visitorId, companyId);
                if (talk != null && number(data.get("changeRoute")) == 1) {
                    endTalk(v, talk);
                    talk = null;
                }
                if (talk == null) {
                    talkFor(v, companyId);
                } else {
                    push(chatChannel(v), store.started(talk));
                }
            } else {
                Map<String, Object> saved = visitorMessage(v, companyId, data);
                ServerMessage.Mutable reply = message.getAssociated();
                if (reply != null) {
                    reply.put("mid", saved.get("mid"));
                }
            }
            return true;
        }
    }

    /** Stores a visitor's message in its open talk (starting one if needed); staff answer it. */
    Map<String, Object> visitorMessage(Visitor v, long companyId, Map<String, Object> data) {
        Talk talk = talkFor(v, companyId);
        Map<String, Object> message = new LinkedHashMap<>(data);
        message.put("mt", text(data.get("et")));
        message.put("visitorId", v.visitorId);
        message.put("bin", 0x4);
        Map<String, Object> saved = store.addMessage(talk, message);
        Object said = data.containsKey("msg") ? data.get("msg") : data.get("content");
        long delay = settings.num("staff.replyDelayMs");
        staffDesk.schedule(() -> staffReply(v, talk, text(said)), delay, TimeUnit.MILLISECONDS);
        return saved;
    }

    private void staffReply(Visitor v, Talk talk, String said) {
        Map<String, Object> reply = event(settings.get("staff.messageMt"), v, talk.companyId, 0x4 | 0x8 | 0x10);
        reply.put("staffId", talk.staffId);
        reply.put("staffNickName", settings.get("staff.nickName"));
        reply.put("msg", settings.get("staff.replyPrefix") + (said == null ? "" : said));
        push(chatChannel(v), store.addMessage(talk, reply));
    }

    /** The visitor's open talk with the company; a new one is started and announced with 604. */
    Talk talkFor(Visitor v, long companyId) {
        Talk talk;
        Map<String, Object> start;
        synchronized (store) {
            talk = store.openTalk(v.visitorId, companyId);
            if (talk != null) {
                return talk;
            }
            talk = store.startTalk(v.visitorId, companyId, settings.num("staff.id"));
            start = store.addMessage(talk, talkStart(v, talk));
        }
        push(chatChannel(v), start);
        Map<String, Object> roam = event("611", v, companyId, 0);
        roam.put("talkType", talk.talkType);
        roam.put("talkId", talk.talkId);
        roam.put("history", store.history(v.visitorId, companyId, 0, 0));
        push(chatChannel(v), roam);
        return talk;
    }

    /**
     * mt 690, sent once the visitor's channels are subscribed (its 152): the open talks, each with
     * its company's talk list, as of the talk's start (mid, tm); newDevice 1 when the device was
     * not connected as this visitor before (its preClientId is none of the visitor's sessions).
     */
    private Map<String, Object> chatStatus(Visitor v, boolean newDevice) {
        Map<String, Object> status = event("690", v, settings.companyId(), 0);
        List<Object> chats = new ArrayList<>();
        synchronized (store) {
            for (Talk t : store.talks(v.visitorId)) {
                if (t.open) {
                    chats.add(ApiServlet.map("companyId", t.companyId, "talkId", t.talkId, "talkType", t.talkType,
                            "history", store.history(v.visitorId, t.companyId, 0, 0)));
                    Map<String, Object> started = store.started(t);
                    status.put("mid", started.get("mid"));
                    status.put("tm", started.get("tm"));
                }
            }
        }
        status.put("newDevice", newDevice ? 1 : 0);
        status.put("currentChatInfoList", chats);
        return status;
    }

    private Map<String, Object> talkStart(Visitor v, Talk talk) {
        Map<String, Object> start = event("604", v, talk.companyId, 0x2 | 0x8);
        start.put("talkId", talk.talkId);
        start.put("talkType", talk.talkType);
        start.put("staffId", talk.staffId);
        start.put("startType", 1);
        start.put("staffNickName", settings.get("staff.nickName"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("staffId", String.valueOf(talk.staffId));
        info.put("staffInfo", settings.get("staff.info"));
        info.put("staffNickName", settings.get("staff.nickName"));
        info.put("staffPhone", settings.get("staff.phone"));
        info.put("staffHead", settings.get("staff.head"));
        start.put("staffDetailInfo", info);
        return start;
    }

    /** Ends the talk and tells the visitor with 605. */
    void endTalk(Visitor v, Talk talk) {
        synchronized (store) {
            talk.open = false;
        }
        Map<String, Object> end = event("605", v, talk.companyId, 0x2 | 0x8);
        push(chatChannel(v), store.addMessage(talk, end));
    }

    /** Tells the anonymous visitor's sessions that it is now the member; 923 on its channel. */
    void merged(Visitor anonymous, Visitor member) {
        Map<String, Object> merge = event("923", anonymous, settings.companyId(), 0);
        merge.put("oldVisitorId", anonymous.visitorId);
        merge.put("newVisitorId", member.visitorId);
        for (ServerSession session : bayeux.getSessions()) {
            if (anonymous.visitorId.equals(session.getAttribute("visitorId"))) {
                session.setAttribute("visitorId", member.visitorId);
            }
        }
        push(chatChannel(anonymous), merge);
    }

    /** The uploaded file as the visitor's message: 865 for an image, 866 for anything else. */
    void uploaded(Visitor v, ChatStore.Upload upload, Map<String, Object> file) {
        Talk talk = talkFor(v, upload.companyId);
        Map<String, Object> done = event(upload.fileType == 4 ? "865" : "866", v, upload.companyId, 0x4);
        done.putAll(file);
        done.put("fileIdentity", upload.key);
        done.put("clientFileId", upload.clientFileId);
        done.put("fileSource", 0);
        push(chatChannel(v), store.addMessage(talk, done));
    }

    private Map<String, Object> event(String mt, Visitor v, long companyId, int bin) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("mt", mt);
        m.put("companyId", companyId);
        m.put("visitorId", v.visitorId);
        m.put("bin", bin);
        m.put("tm", System.currentTimeMillis());
        return m;
    }

    private String chatChannel(Visitor v) {
        return "/visitor/chat/" + settings.companyId() + "/" + v.visitorId;
    }

    private void push(String channel, Map<String, Object> data) {
        bayeux.createChannelIfAbsent(channel);
        ServerChannel target = bayeux.getChannel(channel);
        if (target != null) {
            target.publish(staff, data);
        }
    }

    /** Event data as a map: a map as sent, or JSON text sent as a string. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object data) {
        if (data instanceof Map) {
            return (Map<String, Object>) data;
        }
        if (data instanceof String && ((String) data).trim().startsWith("{")) {
            return (Map<String, Object>) JSON.parse((String) data);
        }
        return new LinkedHashMap<>();
    }

    static String text(Object o) {
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? null : String.valueOf(o);
    }

    static long number(Object o) {
        try {
            return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(text(o).trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
