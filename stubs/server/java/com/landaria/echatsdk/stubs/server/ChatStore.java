/*
 * Stand-in for the maker's chat server (test scope, stubs/server): the in-memory store behind it.
 * It keeps the visitors, their talks and messages, the upload tokens and files, and the logs it is
 * sent, and answers the HTTP API and the CometD endpoint from them.
 */
package com.landaria.echatsdk.stubs.server;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ChatStore {

    /** A visitor: anonymous (known by its encryptVID) or a member (known by its metaData). */
    static final class Visitor {
        String visitorId;
        String encryptVID;
        String metaData;
        String pushInfo;
        String sessionId;
        final Set<String> sessions = new HashSet<>();
        String preClientId;
        int keepConnection;
        boolean loggedIn;
        final Map<String, Object> device = new HashMap<>();
        final List<Map<String, Object>> events = new ArrayList<>();
    }

    /** One talk of a visitor with a company; its messages carry server-assigned mids. */
    static final class Talk {
        long companyId;
        int talkType = 1;
        String talkId;
        long staffId;
        long startTm;
        boolean open = true;
        final List<Map<String, Object>> messages = new ArrayList<>();

        String summary() {
            long min = 0;
            long max = 0;
            for (Map<String, Object> m : messages) {
                long mid = ((Number) m.get("mid")).longValue();
                min = min == 0 ? mid : Math.min(min, mid);
                max = Math.max(max, mid);
            }
            return talkType + "_" + talkId + "_" + min + "_" + max + "_" + startTm;
        }
    }

    /** What an upload token was issued for. */
    static final class Upload {
        String token;
        String key;
        String kind;
        String visitorId;
        long companyId;
        String clientFileId;
        int fileType;
        String voiceDuration;
    }

    static final class StoredFile {
        String name;
        byte[] bytes;
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong mids = new AtomicLong(1000);
    private final AtomicLong ids = new AtomicLong(1);
    private final Map<String, Visitor> visitors = new HashMap<>();
    private final Map<String, Visitor> byEncryptVID = new HashMap<>();
    private final Map<String, Visitor> byMetaData = new HashMap<>();
    private final Map<String, List<Talk>> talks = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final List<Map<String, Object>> logs = new ArrayList<>();
    private final String encodingKey;

    /** encodingKey: the app's key (serverEncodingKey) that opens V2 metaData. */
    ChatStore(String encodingKey) {
        this.encodingKey = encodingKey;
    }

    String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    long nextMid() {
        return mids.incrementAndGet();
    }

    /**
     * The visitor the request names: a member by its metaData, else an anonymous one by its
     * encryptVId. An unknown encryptVId is adopted (its visitor was issued by an earlier run).
     * With neither, a new anonymous visitor when create is set, else null.
     */
    synchronized Visitor visitor(String encryptVId, String metaData, boolean create) {
        if (notEmpty(metaData)) {
            metaData = plain(metaData);
            Visitor v = byMetaData.get(metaData);
            if (v == null && create) {
                v = newVisitor(null);
                v.metaData = metaData;
                byMetaData.put(metaData, v);
            }
            return v;
        }
        if (notEmpty(encryptVId)) {
            Visitor v = byEncryptVID.get(encryptVId);
            return v != null || !create ? v : newVisitor(encryptVId);
        }
        return create ? newVisitor(null) : null;
    }

    /**
     * V2 metaData (user info as the SDK's AesUtils encrypts it with the app's encoding key) opened
     * to its text; other metaData as sent.
     */
    private String plain(String metaData) {
        try {
            byte[] key = Base64.getDecoder().decode(encodingKey + "=");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(metaData));
            int length = ByteBuffer.wrap(plain, 16, 4).getInt();
            if (length >= 0 && 20 + length <= plain.length - plain[plain.length - 1]) {
                return new String(plain, 20, length, StandardCharsets.UTF_8);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            // not V2 metaData
        }
        return metaData;
    }

    synchronized Visitor visitorById(String visitorId) {
        return visitors.get(visitorId);
    }

    private Visitor newVisitor(String encryptVID) {
        Visitor v = new Visitor();
        v.visitorId = "v" + ids.incrementAndGet();
        v.encryptVID = encryptVID != null ? encryptVID : token();
        visitors.put(v.visitorId, v);
        byEncryptVID.put(v.encryptVID, v);
        return v;
    }

    /** Moves the anonymous visitor's talks to the member and returns the member. */
    synchronized Visitor merge(Visitor anonymous, String metaData) {
        Visitor member = visitor(null, metaData, true);
        List<Talk> moved = talks.remove(anonymous.visitorId);
        if (moved != null && member != anonymous) {
            talks.computeIfAbsent(member.visitorId, k -> new ArrayList<>()).addAll(moved);
        }
        return member;
    }

    synchronized Talk openTalk(String visitorId, long companyId) {
        for (Talk t : talks(visitorId)) {
            if (t.open && t.companyId == companyId) {
                return t;
            }
        }
        return null;
    }

    synchronized Talk startTalk(String visitorId, long companyId, long staffId) {
        Talk t = new Talk();
        t.companyId = companyId;
        t.staffId = staffId;
        t.talkId = "t" + ids.incrementAndGet();
        t.startTm = System.currentTimeMillis();
        talks(visitorId).add(t);
        return t;
    }

    synchronized List<Talk> talks(String visitorId) {
        return talks.computeIfAbsent(visitorId, k -> new ArrayList<>());
    }

    /** The visitor's talks with the company, newest first: begun before `before` (0: any), at most pageSize (0: all). */
    synchronized List<String> history(String visitorId, long companyId, long before, long pageSize) {
        List<String> history = new ArrayList<>();
        List<Talk> talks = talks(visitorId);
        for (int i = talks.size() - 1; i >= 0 && (pageSize <= 0 || history.size() < pageSize); i--) {
            Talk t = talks.get(i);
            if (t.companyId == companyId && (before <= 0 || t.startTm < before)) {
                history.add(t.summary());
            }
        }
        return history;
    }

    synchronized Talk talk(String visitorId, long companyId, String talkId) {
        for (Talk t : talks(visitorId)) {
            if (t.companyId == companyId && t.talkId.equals(talkId)) {
                return t;
            }
        }
        return null;
    }

    /** Stores the message in the talk under a new mid and returns a copy of it. */
    synchronized Map<String, Object> addMessage(Talk talk, Map<String, Object> message) {
        Map<String, Object> m = new LinkedHashMap<>(message);
        m.put("mid", nextMid());
        m.put("tm", System.currentTimeMillis());
        m.put("companyId", talk.companyId);
        m.put("talkId", talk.talkId);
        m.put("talkType", talk.talkType);
        talk.messages.add(m);
        return new LinkedHashMap<>(m);
    }

    /** The talk's stored 604 (its start), as sent when the talk began. */
    synchronized Map<String, Object> started(Talk talk) {
        for (Map<String, Object> m : talk.messages) {
            if ("604".equals(m.get("mt"))) {
                return new LinkedHashMap<>(m);
            }
        }
        return null;
    }

    synchronized Upload issueUpload(String kind, String visitorId, long companyId) {
        Upload u = new Upload();
        u.token = token();
        u.key = kind + "-" + ids.incrementAndGet() + "-" + Long.toHexString(random.nextLong() & 0xffffffL);
        u.kind = kind;
        u.visitorId = visitorId;
        u.companyId = companyId;
        uploads.put(u.token, u);
        return u;
    }

    /** The token's upload, used once; null when the token or key doesn't match. */
    synchronized Upload takeUpload(String token, String key) {
        Upload u = token == null ? null : uploads.get(token);
        if (u == null || !u.key.equals(key)) {
            return null;
        }
        return uploads.remove(token);
    }

    synchronized void putFile(String key, String name, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.name = name;
        f.bytes = bytes;
        files.put(key, f);
    }

    synchronized StoredFile file(String key) {
        return files.get(key);
    }

    synchronized void addLog(String kind, Map<String, Object> logInfo) {
        Map<String, Object> entry = new LinkedHashMap<>(logInfo);
        entry.put("logKind", kind);
        logs.add(entry);
    }

    /** The log records received so far (each with its logKind "alo" or "lcd"). */
    public synchronized List<Map<String, Object>> logs() {
        return new ArrayList<>(logs);
    }

    /** Every message stored for the visitor, in order. */
    public synchronized List<Map<String, Object>> messages(String visitorId) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Talk t : talks(visitorId)) {
            all.addAll(t.messages);
        }
        return all;
    }

    static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
