package com.zenvolio.stub.server.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server holds, in memory. Ids are assigned here. All methods lock the store;
 * the router also runs each route under this lock, so a route's reads and writes are one step.
 *
 * The server's own settings are read at start from the data files interests.json (the interests
 * it offers), ver.json (the published app release) and, if present, guide.json (the splash
 * guide image), found in the directory named by -Dzenvolio.stub.data or else on the class path.
 */
public class Store {

    /** The guest account; the app treats user id 1 as its "default user". */
    public static final long GUEST_UID = 1;

    /** How long an issued verification code is valid. */
    static final long CODE_TTL_MS = 10 * 60 * 1000L;

    private final SecureRandom random = new SecureRandom();

    private long nextUserId = GUEST_UID;
    private long nextRoleId = 10001;

    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private final Map<String, User> usersByName = new HashMap<String, User>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    private final Map<Long, Role> roles = new LinkedHashMap<Long, Role>();
    private final Map<Long, Map<Long, Friendship>> friends = new HashMap<Long, Map<Long, Friendship>>();
    private final Map<String, Remark> remarks = new LinkedHashMap<String, Remark>();
    private final Map<Long, Interest> interests = new LinkedHashMap<Long, Interest>();
    private JsonObject release;
    private JsonObject guide;
    /** Posts, uploads, live rooms and news. */
    public final FeedStore feeds = new FeedStore();
    /** Follows and searched words of the app shell. */
    public final ShellStore shell = new ShellStore();

    public Store() {
        JsonElement list = readData("interests.json", true);
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject interest = entry.getAsJsonObject("interest");
            JsonArray groups = entry.has("tagGroups") ? entry.getAsJsonArray("tagGroups") : null;
            Interest i = new Interest(interest, groups);
            interests.put(i.iid, i);
        }
        release = readData("ver.json", true).getAsJsonObject();
        JsonElement g = readData("guide.json", false);
        guide = g == null ? null : g.getAsJsonObject();
        // The guest account exists from the start, as the first user.
        User guest = new User(nextUserId++, null, null, System.currentTimeMillis());
        users.put(guest.id, guest);
    }

    private static JsonElement readData(String name, boolean required) {
        try {
            String dir = System.getProperty("zenvolio.stub.data");
            InputStream in = null;
            if (dir != null && new File(dir, name).isFile()) {
                in = new FileInputStream(new File(dir, name));
            } else {
                in = Store.class.getResourceAsStream("/com/zenvolio/stub/server/" + name);
            }
            if (in == null) {
                if (required) {
                    throw new IllegalStateException("missing data file " + name);
                }
                return null;
            }
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                return new JsonParser().parse(r);
            } finally {
                r.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }

    // ------------------------------------------------------------------ users and sessions

    public synchronized User user(long id) {
        return users.get(id);
    }

    public synchronized User guest() {
        return users.get(GUEST_UID);
    }

    public synchronized User userByLoginName(String loginName) {
        return loginName == null ? null : usersByName.get(loginName);
    }

    public synchronized User createUser(String loginName, String password) {
        if (loginName == null || usersByName.containsKey(loginName)) {
            throw new IllegalStateException("login name taken: " + loginName);
        }
        User user = new User(nextUserId++, loginName, password, System.currentTimeMillis());
        users.put(user.id, user);
        usersByName.put(loginName, user);
        return user;
    }

    /** A new access token for the user; earlier tokens stay valid. */
    public synchronized String issueToken(User user) {
        String token = randomHex(16);
        tokens.put(token, user.id);
        return token;
    }

    public synchronized User userByToken(String token) {
        if (token == null) {
            return null;
        }
        Long uid = tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** A new four-digit verification code for the name (phone or e-mail); the app's forms take 4. */
    public synchronized String issueCode(String loginName) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(loginName, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL_MS)});
        return code;
    }

    /** The code last issued for the name and not yet used, or null: what the SMS gateway delivered. */
    public synchronized String codeFor(String loginName) {
        String[] issued = codes.get(loginName);
        return issued == null ? null : issued[0];
    }

    /** True if the code is the one last issued for the name and still valid; it is used up then. */
    public synchronized boolean useCode(String loginName, String code) {
        String[] issued = codes.get(loginName);
        if (issued == null || code == null || Long.parseLong(issued[1]) < System.currentTimeMillis()
                || !issued[0].equals(code)) {
            return false;
        }
        codes.remove(loginName);
        return true;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ interests

    public synchronized Interest interest(long iid) {
        return interests.get(iid);
    }

    public synchronized List<Interest> interests() {
        return new ArrayList<Interest>(interests.values());
    }

    // ------------------------------------------------------------------ roles

    public synchronized Role role(long id) {
        return roles.get(id);
    }

    /** Every role, oldest first. */
    public synchronized List<Role> roles() {
        return new ArrayList<Role>(roles.values());
    }

    /** The user's roles, oldest first. */
    public synchronized List<Role> rolesOf(long uid) {
        List<Role> list = new ArrayList<Role>();
        for (Role r : roles.values()) {
            if (r.uid == uid) {
                list.add(r);
            }
        }
        return list;
    }

    /** The roles of an interest, oldest first. */
    public synchronized List<Role> rolesOfInterest(long iid) {
        List<Role> list = new ArrayList<Role>();
        for (Role r : roles.values()) {
            if (r.interestId == iid) {
                list.add(r);
            }
        }
        return list;
    }

    public synchronized Role roleOf(long uid, long iid) {
        for (Role r : roles.values()) {
            if (r.uid == uid && r.interestId == iid) {
                return r;
            }
        }
        return null;
    }

    public synchronized Role createRole(User user, long iid, String nickname, int sex, String imgPath) {
        if (interests.get(iid) == null) {
            throw new IllegalStateException("no interest " + iid);
        }
        if (roleOf(user.id, iid) != null) {
            throw new IllegalStateException("user " + user.id + " has a role in " + iid);
        }
        Role role = new Role(nextRoleId++, user.id, iid, System.currentTimeMillis());
        role.nickname = nickname;
        role.sex = sex;
        role.imgPath = imgPath;
        roles.put(role.id, role);
        return role;
    }

    // ------------------------------------------------------------------ friends

    /** The role's friends, oldest first. */
    public synchronized List<Friendship> friendsOf(long roleId) {
        Map<Long, Friendship> m = friends.get(roleId);
        return m == null ? Collections.<Friendship>emptyList() : new ArrayList<Friendship>(m.values());
    }

    public synchronized boolean areFriends(long roleId, long otherRoleId) {
        Map<Long, Friendship> m = friends.get(roleId);
        return m != null && m.containsKey(otherRoleId);
    }

    /** Makes the two roles friends of each other (both sides); no-op if they already are. */
    public synchronized void befriend(long roleId, long otherRoleId, int source) {
        if (areFriends(roleId, otherRoleId)) {
            return;
        }
        long now = System.currentTimeMillis();
        side(roleId).put(otherRoleId, new Friendship(roleId, otherRoleId, now, source));
        side(otherRoleId).put(roleId, new Friendship(otherRoleId, roleId, now, source));
    }

    public synchronized void unfriend(long roleId, long otherRoleId) {
        side(roleId).remove(otherRoleId);
        side(otherRoleId).remove(roleId);
    }

    private Map<Long, Friendship> side(long roleId) {
        Map<Long, Friendship> m = friends.get(roleId);
        if (m == null) {
            m = new LinkedHashMap<Long, Friendship>();
            friends.put(roleId, m);
        }
        return m;
    }

    // ------------------------------------------------------------------ remarks

    public synchronized Remark putRemark(long uid, long rid, int type, String key, String text) {
        String k = uid + "|" + rid + "|" + type + "|" + key;
        Remark r = remarks.get(k);
        if (r == null) {
            r = new Remark(uid, rid, type, key);
            remarks.put(k, r);
        }
        r.remark = text;
        r.time = System.currentTimeMillis();
        return r;
    }

    public synchronized List<Remark> remarksOf(long uid, long rid) {
        List<Remark> list = new ArrayList<Remark>();
        for (Remark r : remarks.values()) {
            if (r.uid == uid && r.rid == rid) {
                list.add(r);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ published files

    /** The published app release (ver.json). */
    public synchronized JsonObject release() {
        return release.deepCopy();
    }

    /** The splash guide image, or null when none is published. */
    public synchronized JsonObject guide() {
        return guide == null ? null : guide.deepCopy();
    }
}
