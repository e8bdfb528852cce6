/*
 * Stand-in for the maker's chat server (test scope, stubs/server): the HTTP side. The chat API
 * (/chatapi/..., /stm/1.1, /pushVisitorEvent/1.1), upload tokens and the upload itself, the H5
 * bundle (/sdk/dsh/...), the log config and log upload, all answered from ChatStore. API replies
 * use the envelope the SDK reads: successful, errorCode, errorMsg, result.
 */
package com.landaria.echatsdk.stubs.server;

import com.landaria.echatsdk.stubs.server.ChatStore.Talk;
import com.landaria.echatsdk.stubs.server.ChatStore.Visitor;

import org.eclipse.jetty.util.ajax.JSON;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

final class ApiServlet extends HttpServlet {
    static final int APP_REFUSED = 101;
    static final int NO_VISITOR = 102;
    static final int BAD_PARAMETER = 103;
    static final int METADATA_INVALID = 114;

    private final ChatServer.Settings settings;
    private final ChatStore store;
    private final byte[] h5Zip;
    volatile VisitorEndpoint endpoint;

    ApiServlet(ChatServer.Settings settings, ChatStore store, byte[] h5Zip) {
        this.settings = settings;
        this.store = store;
        this.h5Zip = h5Zip;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String path = req.getRequestURI();
        if (path.startsWith("/chatapi/") || path.equals("/stm/1.1") || path.equals("/pushVisitorEvent/1.1")
                || path.equals("/upload/token/sdkLog")) {
            String secret = param(req, "appSecret") != null ? param(req, "appSecret") : param(req, "secret");
            if (!settings.accepts(param(req, "appId"), secret)) {
                fail(resp, APP_REFUSED, "appId or appSecret is wrong");
                return;
            }
            api(path, req, resp);
        } else if (path.equals("/upload/file")) {
            upload(req, resp);
        } else if (path.startsWith("/files/")) {
            ChatStore.StoredFile file = store.file(path.substring("/files/".length()).split("/")[0]);
            send(resp, file == null ? null : file.bytes, "application/octet-stream");
        } else if (path.startsWith("/sdk/dsh/")) {
            h5(path.substring("/sdk/dsh/".length()), resp);
        } else if (path.equals("/config/sdk_config/sdk_logs.json")
                || path.equals("/config/sdk_config/sdk_logs_" + settings.companyId() + ".json")) {
            Map<String, Object> config = new LinkedHashMap<>();
            for (String key : new String[]{"CDCfg", "OLCfg", "CLCfg", "CDSCfg"}) {
                config.put(key, settings.get("log." + key));
            }
            json(resp, config);
        } else if (path.equals("/logupload/sys/oss/logs/alo") || path.equals("/logupload/sys/oss/logs/lcd")) {
            Map<String, Object> logInfo = VisitorEndpoint.asMap(param(req, "logInfo"));
            if (logInfo.isEmpty()) {
                json(resp, map("code", 1, "msg", "logInfo is missing"));
            } else {
                store.addLog(path.substring(path.lastIndexOf('/') + 1), logInfo);
                json(resp, map("code", 0, "msg", "success"));
            }
        } else {
            resp.sendError(404);
        }
    }

    private void api(String path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (path.equals("/chatapi/sdkValidate")) {
            ok(resp, map("companyId", settings.companyId(), "companyVersionType", settings.num("companyVersionType"),
                    "sdkHtmlUrl", settings.get("sdkHtmlUrl")));
            return;
        }
        if (path.equals("/chatapi/sdkglpr")) {
            Map<String, Object> rule = map("mt", "0", "title", map("value", settings.get("pushRule.title")),
                    "content", map("value", settings.get("pushRule.content")), "interval", 0, "msgType", 0);
            ok(resp, JSON.toString(map("version", settings.get("pushRule.version"), "rules", new Object[]{rule})));
            return;
        }
        if (path.equals("/upload/token/sdkLog")) {
            Map<String, Object> crash = new LinkedHashMap<>();
            for (String name : Collections.list(req.getParameterNames())) {
                crash.put(name, param(req, name));
            }
            crash.remove("secret");
            store.addLog("crash", crash);
            ChatStore.Upload upload = store.issueUpload("crash", param(req, "visitorId"), 0);
            String url = base(req) + "/upload/file";
            ok(resp, map("qiniuUploadHttpsUrl", url, "qiniuUploadUrl", url, "key", upload.key, "token", upload.token));
            return;
        }
        boolean login = path.equals("/chatapi/sdkLogin/1.0");
        String metaData = param(req, "metaData");
        if (login && metaData != null && metaData.isEmpty() && !ChatStore.notEmpty(param(req, "encryptVId"))) {
            fail(resp, METADATA_INVALID, "metaData is invalid");
            return;
        }
        Visitor v = store.visitor(param(req, "encryptVId"), metaData,
                login || path.equals("/chatapi/upvmd") || path.equals("/chatapi/sdkbavr"));
        if (v == null) {
            fail(resp, NO_VISITOR, "no visitor for encryptVId/metaData");
            return;
        }
        long companyId = VisitorEndpoint.number(param(req, "companyId"));
        companyId = companyId > 0 ? companyId : settings.companyId();
        switch (path) {
            case "/chatapi/sdkLogin/1.0":
            case "/chatapi/sdkLogout/1.0":
                synchronized (store) {
                    v.loggedIn = login;
                    v.pushInfo = login ? param(req, "pushInfo") : null;
                }
                ok(resp, null);
                break;
            case "/chatapi/upvmd":
                ok(resp, null);
                break;
            case "/chatapi/sdkcmsc":
                for (Talk talk : new ArrayList<>(store.talks(v.visitorId))) {
                    if (talk.open) {
                        endpoint.endTalk(v, talk);
                    }
                }
                ok(resp, null);
                break;
            case "/chatapi/sdkbavr":
                if (!ChatStore.notEmpty(metaData) || !ChatStore.notEmpty(param(req, "encryptVId"))) {
                    fail(resp, BAD_PARAMETER, "encryptVId and metaData are required");
                    return;
                }
                Visitor anonymous = store.visitor(param(req, "encryptVId"), null, true);
                endpoint.merged(anonymous, store.merge(anonymous, metaData));
                ok(resp, null);
                break;
            case "/stm/1.1":
                if (!ChatStore.notEmpty(param(req, "content"))) {
                    fail(resp, BAD_PARAMETER, "content is required");
                    return;
                }
                Map<String, Object> saved = endpoint.visitorMessage(v, companyId, map("et", "105", "content", param(req, "content")));
                ok(resp, map("mid", saved.get("mid")));
                break;
            case "/pushVisitorEvent/1.1":
                synchronized (store) {
                    v.events.add(map("companyId", companyId, "event", VisitorEndpoint.asMap(body(req))));
                }
                ok(resp, null);
                break;
            case "/chatapi/sdkguctf":
                ChatStore.Upload upload = store.issueUpload(param(req, "token") != null ? "order" : "chat", v.visitorId, companyId);
                upload.clientFileId = param(req, "clientFileId");
                upload.fileType = (int) VisitorEndpoint.number(param(req, "fileType"));
                upload.voiceDuration = param(req, "voiceDuration");
                ok(resp, map("formMap", map("key", upload.key, "token", upload.token),
                        "uploadHttpsUrl", base(req) + "/upload/file", "maxFileSize", settings.num("upload.maxFileSize")));
                break;
            case "/chatapi/sdkgtl":
                history(req, resp, v);
                break;
            case "/chatapi/sdkgtdl":
            case "/chatapi/sdkgccd":
                talkMessages(req, resp, v, path.endsWith("sdkgtdl"));
                break;
            default:
                fail(resp, BAD_PARAMETER, "unknown call " + path);
        }
    }

    /** Each company's talks, newest first, older than talkGroupDatetime when given. */
    private void history(HttpServletRequest req, HttpServletResponse resp, Visitor v) throws IOException {
        long before = VisitorEndpoint.number(param(req, "talkGroupDatetime"));
        long pageSize = VisitorEndpoint.number(param(req, "pageSize"));
        List<Object> result = new ArrayList<>();
        for (String company : String.valueOf(param(req, "companyIds")).split(",")) {
            long companyId = VisitorEndpoint.number(company);
            result.add(map("companyId", companyId, "history", store.history(v.visitorId, companyId, before, pageSize)));
        }
        ok(resp, result);
    }

    /** The messages of each talk named in params (companyId_talkType_talkId[_datetime],...). */
    private void talkMessages(HttpServletRequest req, HttpServletResponse resp, Visitor v, boolean withPrevious) throws IOException {
        List<Object> result = new ArrayList<>();
        for (String item : String.valueOf(param(req, "params")).split(",")) {
            String[] parts = item.split("_");
            if (parts.length < 3) {
                continue;
            }
            long companyId = VisitorEndpoint.number(parts[0]);
            synchronized (store) {
                Talk talk = store.talk(v.visitorId, companyId, parts[2]);
                if (talk == null) {
                    continue;
                }
                List<Object> messages = new ArrayList<>();
                for (Map<String, Object> m : talk.messages) {
                    Map<String, Object> copy = new LinkedHashMap<>(m);
                    copy.put("bin", ((Number) m.get("bin")).intValue() | 0x40);
                    messages.add(copy);
                }
                Map<String, Object> entry = map("companyId", companyId, "talkType", talk.talkType, "talkId", talk.talkId, "message", messages);
                if (withPrevious) {
                    Talk previous = null;
                    for (Talk t : store.talks(v.visitorId)) {
                        if (t == talk) {
                            break;
                        }
                        previous = t.companyId == companyId ? t : previous;
                    }
                    entry.put("previousTalk", previous == null ? null : previous.summary());
                }
                result.add(entry);
            }
        }
        ok(resp, result);
    }

    /** The multipart upload to a token from sdkguctf or upload/token/sdkLog; the file is kept. */
    private void upload(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        ChatStore.Upload upload = store.takeUpload(param(req, "token"), param(req, "key"));
        Part part = req.getContentType() != null && req.getContentType().startsWith("multipart/") ? req.getPart("file") : null;
        if (upload == null || part == null) {
            json(resp, map("errcode", 401, "error", "invalid token, key or file", "successful", false));
            return;
        }
        long max = settings.num("upload.maxFileSize");
        if (max > 0 && part.getSize() > max) {
            json(resp, map("errcode", 413, "error", "file too large", "successful", false));
            return;
        }
        byte[] bytes = read(part.getInputStream());
        String name = param(req, "x:filename") != null ? param(req, "x:filename") : part.getSubmittedFileName();
        store.putFile(upload.key, name, bytes);
        String url = base(req) + "/files/" + upload.key + "/" + name;
        Map<String, Object> file = map("fileName", name, "fileUrl", url, "fileSize", (long) bytes.length);
        json(resp, map("errcode", 0, "successful", true, "result", url, "key", upload.key, "sourceUrl", url,
                "fileUrl", url, "fileName", name, "fileSize", (long) bytes.length));
        if (!"chat".equals(upload.kind)) {
            return;
        }
        if (upload.fileType == 4) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            file = map("fileName", name, "smallImg", url, "bigImg", url, "sourceImg", url, "smallLenth", (long) bytes.length,
                    "bigLenth", (long) bytes.length, "sourceLenth", (long) bytes.length,
                    "sourceWidth", image == null ? 0 : image.getWidth(), "sourceHeight", image == null ? 0 : image.getHeight());
        } else {
            file.put("fileType", upload.fileType);
            file.put("videoThumbUrl", "");
            file.put("voiceDuration", VisitorEndpoint.number(upload.voiceDuration));
        }
        Visitor v = store.visitorById(upload.visitorId);
        if (v != null) {
            endpoint.uploaded(v, upload, file);
        }
    }

    /** release.json, servicecdns.json and the bundle zip of the configured version. */
    private void h5(String rest, HttpServletResponse resp) throws IOException {
        String version = settings.get("h5.version");
        if (rest.equals("release.json")) {
            json(resp, map("currentVersion", version));
        } else if (rest.equals("servicecdns.json")) {
            List<String> servers = new ArrayList<>();
            for (String server : settings.get("cdn.servers").split(",")) {
                if (!server.trim().isEmpty()) {
                    servers.add(server.trim());
                }
            }
            json(resp, map("c", settings.num("cdn.c"), "priority", settings.num("cdn.priority"), "cipher", "",
                    "transport", settings.num("cdn.transport"), "echatServers", servers));
        } else if (rest.equals(version + "/sdk-static.zip") || rest.endsWith("/" + version + "/update.zip")) {
            send(resp, h5Zip, "application/zip");
        } else {
            resp.sendError(404);
        }
    }

    /** A request value: query or form field, multipart text part, or field of a JSON body. */
    private String param(HttpServletRequest req, String name) {
        String value = req.getParameter(name);
        if (value != null) {
            return value;
        }
        try {
            String type = req.getContentType();
            if (type != null && type.startsWith("multipart/")) {
                Part part = req.getPart(name);
                return part == null || part.getSubmittedFileName() != null ? null
                        : new String(read(part.getInputStream()), StandardCharsets.UTF_8);
            }
            if (type != null && type.contains("json") && !req.getRequestURI().equals("/pushVisitorEvent/1.1")) {
                return VisitorEndpoint.text(VisitorEndpoint.asMap(body(req)).get(name));
            }
        } catch (IOException | ServletException e) {
            return null;
        }
        return null;
    }

    private String body(HttpServletRequest req) throws IOException {
        Object cached = req.getAttribute("stub.body");
        if (cached == null) {
            cached = new String(read(req.getInputStream()), StandardCharsets.UTF_8);
            req.setAttribute("stub.body", cached);
        }
        return (String) cached;
    }

    /** scheme://host:port the SDK used, so links point back at the name it reached. */
    private static String base(HttpServletRequest req) {
        return req.getScheme() + "://" + req.getHeader("Host");
    }

    private static void ok(HttpServletResponse resp, Object result) throws IOException {
        json(resp, map("successful", true, "errorCode", 0, "errorMsg", "", "result", result));
    }

    private static void fail(HttpServletResponse resp, int code, String msg) throws IOException {
        json(resp, map("successful", false, "errorCode", code, "errorMsg", msg));
    }

    private static void json(HttpServletResponse resp, Object body) throws IOException {
        send(resp, JSON.toString(body).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
    }

    private static void send(HttpServletResponse resp, byte[] bytes, String type) throws IOException {
        if (bytes == null) {
            resp.sendError(404);
            return;
        }
        resp.setContentType(type);
        resp.setContentLength(bytes.length);
        resp.getOutputStream().write(bytes);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
