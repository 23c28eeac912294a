// Replacement for the app's server, written for tests and the local start: NOT the real server.
// State (members, messages, points, logs) lives in memory; every reply is built from that state.
package work.anzy.anan.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/** In-memory state and the endpoint logic; all calls are serialized by {@link #api}/{@link #page}. */
final class Store {
    /** One request: base URL for links, merged query/form/multipart text fields, uploaded files. */
    record Req(String base, Map<String, String> p, Map<String, Upload> files) {
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        int i(String k, int def) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; } }
        boolean has(String k) { return !s(k).isEmpty(); }
    }
    record Upload(String filename, String type, byte[] data) {}
    record Msg(long id, int from, String text, String image, String movie, long time) {}

    static final class Account {
        final int id; final String uid; final long created;
        String ident = "", nick = "", address = "", country = "", birth = "", intro = "", image = "", movie = "";
        String mail = "", password = "", push = "", invite = "", sendContent = "";
        int sex, height, points, range = 3, alertFlag = 1, sendFlag;
        final int[] prof = {-1, -1, -1, -1, -1};
        double lat, lon; boolean located, removed, infoSeen, inviteUsed; long lastLogin;
        Map<String, String> crossFilter = new HashMap<>();
        final Set<Integer> favorites = new LinkedHashSet<>(), blocked = new HashSet<>(), warned = new HashSet<>(), freed = new HashSet<>();
        final Set<String> unlocked = new HashSet<>();
        final Map<Integer, Long> visits = new HashMap<>(), crossings = new HashMap<>();
        Account(int id, String uid, long created) { this.id = id; this.uid = uid; this.created = created; lastLogin = created; }
    }

    /** A thread between members a and b; a == 0 marks a one-message system notice for b. */
    static final class Chat {
        final long id; final int a, b; final List<Msg> msgs = new ArrayList<>();
        final Map<Integer, Integer> read = new HashMap<>(); final Set<Integer> hidden = new HashSet<>();
        Chat(long id, int a, int b) { this.id = id; this.a = a; this.b = b; }
        boolean system() { return a == 0; }
        int partner(int me) { return me == a ? b : a; }
        Msg last() { return msgs.get(msgs.size() - 1); }
        int unread(int me) {
            return (int) msgs.subList(Math.min(read.getOrDefault(me, 0), msgs.size()), msgs.size()).stream().filter(m -> m.from() != me).count();
        }
    }

    static final ZoneId JST = ZoneId.of("Asia/Tokyo");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").withZone(JST);
    static final String EXPIRED = "Your session has expired. Please restart the app.";
    static final String NOT_ENOUGH = "You do not have enough points.";
    static final double[] SEARCH_KM = {1, 5, 10, 30, 50, 100}, CROSS_KM = {0.1, 0.5, 1, 5, 10};
    static final String[] FILTER_KEYS = {"sex", "min_age", "max_age", "min_height", "max_height",
            "prof1", "prof2", "prof3", "prof4", "prof5", "attachment", "word"};
    static final Map<String, Integer> PRODUCTS = new LinkedHashMap<>();
    static { PRODUCTS.put("anan_point_100", 100); PRODUCTS.put("anan_point_500", 550); PRODUCTS.put("anan_point_1000", 1200); }
    static final String[] CITIES = {
            "1|Hokkaido|北海道|Sapporo,Hakodate,Asahikawa",
            "13|Tokyo|東京|Chiyoda,Chuo,Minato,Shinjuku,Shibuya,Setagaya,Hachioji",
            "14|Kanagawa|神奈川|Yokohama,Kawasaki,Kamakura,Sagamihara",
            "23|Aichi|愛知|Nagoya,Toyota,Okazaki",
            "27|Osaka|大阪|Osaka,Sakai,Suita,Toyonaka",
            "40|Fukuoka|福岡|Fukuoka,Kitakyushu,Kurume"};
    static final String[] ARTICLES = {
            "Terms of Service||1. Be respectful to other members.||2. Members must be 18 or older.||3. Points are not refundable.",
            "Privacy Policy||We keep your profile, messages and positions only to run the service.||We do not sell your data.",
            "Legal Notice||Operator: Anan (replacement server for tests)||Contact: use the inquiry form in the app."};
    static final String[] HELP = {
            "How do points work?|Some actions (viewing photos and movies, paid messages, free messaging) use points. Buy points on the Points tab.",
            "What is crossing?|Members who were near you appear in the crossing log. Set the range and conditions in the settings.",
            "How do I move my account?|Register a mail address and password, then use account transfer on the new device."};
    static final String[] SECESSION = {"1|I found a partner", "2|I do not use the app", "3|Points are too expensive", "4|Other"};
    static final Map<String, String> DEFAULT_FLAGS = Map.ofEntries(
            Map.entry("inspect", "0"), Map.entry("androidHome", "1"), Map.entry("update", "0"), Map.entry("function", "1"),
            Map.entry("reject", "0"), Map.entry("banner", "1"), Map.entry("news", "1"), Map.entry("previousId", "1"),
            Map.entry("loginNotice", ""), Map.entry("inspectApps", "work.anzy.anan"), Map.entry("startPoints", "100"),
            Map.entry("invitePoints", "50"), Map.entry("cost.1", "0"), Map.entry("cost.6", "10"), Map.entry("cost.7", "20"),
            Map.entry("cost.9", "5"), Map.entry("cost.14", "30"));

    /** A small opaque PNG of one solid colour, its hue taken from the file name (so the products differ). */
    static byte[] png(String name) {
        BufferedImage image = new BufferedImage(160, 40, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[160 * 40];
        Arrays.fill(pixels, Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.6f, 0.85f));
        image.setRGB(0, 0, 160, 40, pixels, 0, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    final Map<String, String> flags = new HashMap<>(DEFAULT_FLAGS);
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> keys = new HashMap<>();
    final Map<Long, Chat> chats = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Set<String> credited = new HashSet<>();
    final List<String> inquiries = new ArrayList<>(), warnings = new ArrayList<>();
    final Map<String, Function<Req, String>> api = new HashMap<>(), pages = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int nextId = 1; long nextChat = 1, nextMsg = 1, nextFile = 1;

    Store(Path seed) {
        route("articles/checkInformations", a -> row("SUCCESS", on("news") && !a.infoSeen ? 1 : 0));
        route("articles/getHelpContents", a -> rows(indexes(HELP.length).map(i -> row(i + 1, part(HELP[i], 0), part(HELP[i], 1)))));
        api.put("articles/unAuthGetArticle", q -> q.i("type", -1) >= 0 && q.i("type", -1) < ARTICLES.length
                ? row("SUCCESS", ARTICLES[q.i("type", 0)]) : fail("Unknown article."));
        route("crossingLogs/getCrossingLogs", (q, a) -> logRows(q, a, a.crossings));
        route("crossings/registSettings", this::registSettings);
        route("campaigns/getCampaignBanner", (q, a) -> on("banner") ? row("SUCCESS", q.base() + "/campaigns/banner?id=" + q.s("id")) : fail("No campaign now."));
        api.put("cities/getCities", q -> rows(cities(q.i("prefecture_cd", 0)).stream().map(Store::row)));
        route("favorites/getFavorites", (q, a) -> rows(a.favorites.stream().map(accounts::get).filter(m -> shown(a, m))
                .map(m -> row(m.id, m.nick, age(m), userData(m), m.intro, url(q, m.image), m.sex))));
        route("favorites/regist", (q, a) -> member(q, a, m -> { a.favorites.add(m.id); return row("SUCCESS"); }));
        route("favorites/remove", (q, a) -> { a.favorites.remove(q.i("target_user_id", 0)); return row("SUCCESS"); });
        api.put("homes/android", q -> row("SUCCESS", flag("androidHome")));
        api.put("homes/checkFunction", q -> row("SUCCESS", flag("function"), flag("function")));
        api.put("homes/isReject", q -> row("SUCCESS", flag("reject")));
        route("inquiries/sendInquiry", (q, a) -> q.has("content") && inquiries.add(a.id + "\t" + q.s("content")) ? row("SUCCESS") : fail("Please enter your inquiry."));
        api.put("inspects/inspectImageList", q -> rows(Stream.concat(accounts.values().stream().filter(m -> !m.removed && !m.image.isEmpty())
                .map(m -> url(q, m.image)), Stream.of(q.base() + "/files/placeholder.png")).map(Store::row)));
        api.put("inspects/inspectInit", q -> row("SUCCESS", flag("inspect")));
        api.put("inspects/inspectStartUp", q -> row("SUCCESS", flag("inspect")));
        api.put("inspects/inspectNothing", q -> row("SUCCESS", q.i("type", 0) == 1
                ? "Thank you. All the required apps are installed." : "There is nothing to show right now."));
        api.put("inspects/inspectOtherTransition", q -> appRows(flag("inspectApps")));
        api.put("inspects/inspectSelfTransition", q -> appRows(q.has("app_cd") ? q.s("app_cd") : flag("inspectApps")));
        route("messages/deleteMessages", (q, a) -> chat(q, a, c -> { c.hidden.add(a.id); return row("SUCCESS"); }));
        api.put("messages/getAllMessages", q -> auth(q) == null ? "" : allMessages(q, auth(q)));
        route("messages/getMessage", (q, a) -> chat(q, a, c -> messagePage(q, a, c)));
        route("messages/getMessageUserId", (q, a) -> chat(q, a, c -> row("SUCCESS", c.partner(a.id))));
        route("messages/getThreadCounts", (q, a) -> chat(q, a, c -> row("SUCCESS", c.msgs.size())));
        route("messages/getUnreadCount", (q, a) -> row("SUCCESS", visibleChats(a).mapToInt(c -> c.unread(a.id)).sum()));
        route("messages/sendMessage", this::sendMessage);
        route("points/getActionPoint", (q, a) -> { int c = cost(a, q.i("type", 0), q.i("target_user_id", 0)); return row("SUCCESS", c, a.points >= c ? 1 : 0); });
        route("points/usePoint", (q, a) -> pay(a, q.i("type", 0), q.i("target_user_id", 0)));
        route("secessions/execute", (q, a) -> { a.removed = true; return row("SUCCESS"); });
        route("secessions/getOptions", a -> rows(Arrays.stream(SECESSION).map(s -> row(part(s, 0), part(s, 1)))));
        route("settlements/androidConsumable", this::consumable);
        route("settlements/getInformalPaymentUrl", (q, a) -> row("SUCCESS", q.base() + "/settlements/informalPayment?id=" + q.s("id")));
        api.put("settlements/getProductIds", q -> auth(q) == null ? "" : rows(PRODUCTS.entrySet().stream()
                .map(e -> row(e.getKey(), q.base() + "/files/" + e.getKey() + ".png", e.getValue()))));
        api.put("users/activate", this::activate);
        api.put("users/checkCity", q -> Arrays.stream(CITIES).flatMap(c -> Arrays.stream(c.split("[|,]")).skip(1))
                .anyMatch(w -> q.s("address").toLowerCase().contains(w.toLowerCase())) ? row("SUCCESS") : fail("This address could not be found."));
        api.put("users/checkVersion", q -> on("update") ? row("SUCCESS", "A new version is available. Please update the app.") : row("SUCCESS"));
        api.put("users/init", this::init);
        route("users/getChatUserData", (q, a) -> member(q, a, m -> row("SUCCESS", m.nick, m.sex, url(q, m.image),
                bit(a.favorites.contains(m.id)), bit(a.freed.contains(m.id)), bit(a.warned.contains(m.id) || a.blocked.contains(m.id)))));
        route("users/getInvitationCode", a -> row("SUCCESS", a.invite, flag("invitePoints") + " points", flag("invitePoints") + " points", bit(a.inviteUsed)));
        route("users/getLoginUserData", this::loginUserData);
        api.put("users/getUserData", q -> auth(q) == null ? row("FAILED", EXPIRED, "DUMMY") : userData(q, auth(q)));
        api.put("users/preLoginSucceed", this::transfer);
        route("users/provisionalSearch", (q, a) -> { locate(a, q.s("latitude"), q.s("longitude"));
            return rows(page(members(a).sorted(Comparator.comparingDouble(m -> far(km(a, m)))), q.i("offset", 0), 20)
                    .map(m -> row(url(q, m.image), bit(a.favorites.contains(m.id)), m.id))); });
        route("users/regist", this::regist);
        api.put("users/registAll", this::registAll);
        route("users/registMailAddress", this::registMail);
        route("users/registNotification", (q, a) -> { a.push = q.s("notification_id"); return row("SUCCESS"); });
        route("users/registProfile", this::registProfile);
        route("users/search", (q, a) -> search(q, a, false));
        route("users/sendFreeUser", (q, a) -> member(q, a, m -> pay(a, 14, m.id)));
        route("users/sendInvitationCode", this::sendInvitation);
        route("users/sendWarning", (q, a) -> member(q, a, m -> { a.warned.add(m.id); warnings.add(a.id + "->" + m.id); return row("SUCCESS"); }));
        route("users/succeed", (q, a) -> transfer(q));
        route("users/thumbnailSearch", (q, a) -> search(q, a, true));
        route("users/userBlock", (q, a) -> member(q, a, m -> { a.blocked.add(m.id); a.favorites.remove(m.id); return row("SUCCESS"); }));
        route("visitLogs/getVisitLogs", (q, a) -> logRows(q, a, a.visits));
        pages.put("articles/getAndroidInformations", q -> { Account a = auth(q); if (a != null) a.infoSeen = true;
            return html("News", "Welcome to Anan. New members get " + flag("startPoints") + " points."); });
        pages.put("campaigns/banner", q -> html("Campaign", "Invite a friend and both of you get " + flag("invitePoints") + " points."));
        pages.put("settlements/informalPayment", q -> html("Points", PRODUCTS.entrySet().stream()
                .map(e -> e.getKey() + ": " + e.getValue() + " points").collect(Collectors.joining("<br>"))));
        for (String name : List.of("placeholder", "anan_point_100", "anan_point_500", "anan_point_1000")) files.put(name + ".png", png(name + ".png"));
        loadSeed(seed);
    }

    // ---- dispatch -------------------------------------------------------------------------------

    synchronized String api(String path, Req q) {
        String injected = flags.get("fail." + path);
        if (injected != null && api.containsKey(path)) return injected.isEmpty() ? "FAILED" : row("FAILED", "Injected failure", injected);
        Function<Req, String> f = api.get(path);
        return f == null ? null : f.apply(q);
    }

    synchronized String page(String path, Req q) { Function<Req, String> f = pages.get(path); return f == null ? null : f.apply(q); }

    synchronized byte[] file(String name) { return files.get(name); }

    synchronized void setFlag(String name, String value) { flags.put(name, value); }

    /** Registers an endpoint that needs a valid `id` (ONETIME_KEY); an unknown key gets FAILED. */
    private void route(String path, java.util.function.BiFunction<Req, Account, String> f) {
        api.put(path, q -> { Account a = auth(q); return a == null ? fail(EXPIRED) : f.apply(q, a); });
    }
    private void route(String path, Function<Account, String> f) { route(path, (q, a) -> f.apply(a)); }

    Account auth(Req q) { Account a = keys.get(q.s("id")); return a == null || a.removed ? null : a; }

    // ---- accounts -------------------------------------------------------------------------------

    String activate(Req q) {
        String ident = q.s("identification_id");
        for (Account a : accounts.values())
            if (on("previousId") && !ident.isEmpty() && !a.removed && ident.equals(a.ident))
                return row("SUCCESS", "PREVIOUS_ID", a.uid, bit(registered(a)));
        Account a = newAccount(now());
        a.ident = ident; a.country = q.s("country");
        locate(a, q.s("latitude"), q.s("longitude"));
        return row("SUCCESS", a.uid);
    }

    Account newAccount(long created) {
        Account a = new Account(nextId++, token(16), created);
        a.points = flagInt("startPoints");
        a.invite = "A" + token(7).toUpperCase();
        accounts.put(a.id, a);
        Chat c = newChat(0, a.id);
        c.msgs.add(new Msg(nextMsg++, 0, "Welcome to Anan! You have " + a.points + " points to start.", "", "", created));
        return a;
    }

    /** users/init: onetime_password = d + b64[0:d] + c + b64[d:], b64 = Base64(r + uid + date + c). */
    String init(Req q) {
        Account a = byToken(q.s("onetime_password"));
        if (a == null) return "MISSING";
        a.lastLogin = now();
        locate(a, q.s("latitude"), q.s("longitude"));
        String key = issueKey(a);
        return flag("loginNotice").isEmpty() ? row("SUCCESS", key, a.id) : row("SUCCESS", key, a.id, flag("loginNotice"));
    }

    Account byToken(String raw) {
        String t = raw.replace(' ', '+').replaceAll("[\\r\\n\\t=]", "");
        if (t.length() < 4 || t.charAt(0) < '1' || t.charAt(0) > '9') return null;
        int d = t.charAt(0) - '0';
        String rest = t.substring(1);
        if (d >= rest.length()) return null;
        char access = rest.charAt(d);
        String decoded;
        try { decoded = new String(Base64.getDecoder().decode(rest.substring(0, d) + rest.substring(d + 1)), StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return null; }
        if (decoded.length() < 3 || decoded.charAt(decoded.length() - 1) != access) return null;
        return accounts.values().stream().filter(a -> !a.removed && decoded.length() > a.uid.length() + 1 && decoded.startsWith(a.uid, 1))
                .max(Comparator.comparingInt(a -> a.uid.length())).orElse(null);
    }

    String issueKey(Account a) { String k = token(32); keys.put(k, a); return k; }

    String registAll(Req q) {
        Account a = auth(q) != null ? auth(q) : accounts.values().stream().filter(x -> !x.removed && x.uid.equals(q.s("id"))).findFirst().orElse(null);
        if (a == null) return fail(EXPIRED);
        int age = q.i("age", -1);
        if (!q.has("nick_name")) return fail("Please enter a nickname.");
        if (age < 18 || age > 120) return fail("Please enter an age of 18 or over.");
        a.sex = q.i("sex", 0); a.nick = q.s("nick_name"); a.address = q.s("address"); a.country = q.s("country");
        a.birth = LocalDate.now(JST).getYear() - age + "-01-01";
        if (q.has("identification_id")) a.ident = q.s("identification_id");
        locate(a, q.s("latitude"), q.s("longitude"));
        if (q.has("invitation_code")) redeem(a, q.s("invitation_code"));
        return row("SUCCESS");
    }

    String regist(Req q, Account a) {
        if (!q.has("nick_name")) return fail("Please enter a nickname.");
        if (q.has("birth_day") && age(q.s("birth_day")) < 18) return fail("Please enter a birth date (you must be 18 or over).");
        a.nick = q.s("nick_name"); a.address = q.s("address"); a.country = q.s("country");
        if (q.has("birth_day")) a.birth = q.s("birth_day");
        locate(a, q.s("latitude"), q.s("longitude"));
        return row("SUCCESS");
    }

    String registProfile(Req q, Account a) {
        if (q.has("self_introduction")) a.intro = decodeUri(q.p().get("self_introduction")).trim();
        a.height = q.i("height", a.height);
        for (int i = 0; i < 5; i++) a.prof[i] = q.i("prof" + (i + 1), a.prof[i]);
        if (q.files().containsKey("picture")) a.image = save(q.files().get("picture"));
        if (q.files().containsKey("movie")) a.movie = save(q.files().get("movie"));
        return row("SUCCESS");
    }

    String loginUserData(Req q, Account a) {
        return row("SUCCESS", a.nick, a.sex, a.address, a.country, a.uid, a.birth.isEmpty() ? "0000-00-00" : a.birth,
                a.mail, a.password, a.intro.isEmpty() ? " " : a.intro, a.height, Math.max(0, a.prof[0]), Math.max(0, a.prof[1]),
                Math.max(0, a.prof[2]), Math.max(0, a.prof[3]), url(q, a.image), url(q, a.movie), a.points, Math.max(0, a.prof[4]),
                1, a.id, a.invite, TIME.format(Instant.ofEpochMilli(a.created)), url(q, a.image));
    }

    String userData(Req q, Account a) {
        Account m = visible(a, q.i("target_user_id", 0));
        if (m == null) return row("FAILED", "This member is not available.", "DUMMY");
        if (m != a) m.visits.put(a.id, now());
        double km = km(a, m);
        return row("SUCCESS", m.nick, m.sex, m.address, m.birth, m.intro.isEmpty() ? " " : m.intro, m.height > 0 ? m.height : "",
                prof(m, 0), prof(m, 1), prof(m, 2), prof(m, 3), prof(m, 4), url(q, m.image), url(q, m.image), url(q, m.movie),
                bit(a.favorites.contains(m.id)), bit(a.freed.contains(m.id)), bit(a.warned.contains(m.id) || a.blocked.contains(m.id)),
                km < 0 ? "" : String.format(Locale.ROOT, "%.1f", km), m.id);
    }

    String registMail(Req q, Account a) {
        String mail = q.s("mail_address");
        if (!mail.contains("@") || q.s("password").length() < 4) return fail("Please enter a mail address and a password of 4 or more characters.");
        if (accounts.values().stream().anyMatch(m -> m != a && !m.removed && m.mail.equalsIgnoreCase(mail)))
            return fail("This mail address is already registered.");
        a.mail = mail; a.password = q.s("password");
        return row("SUCCESS");
    }

    /** users/succeed and users/preLoginSucceed: mail + password of an account -> its uid, a new key, profile flag. */
    String transfer(Req q) {
        Account m = accounts.values().stream().filter(x -> !x.removed && !x.mail.isEmpty() && x.mail.equalsIgnoreCase(q.s("mail_address"))
                && x.password.equals(q.s("password"))).findFirst().orElse(null);
        return m == null ? fail("The mail address or password is incorrect.") : row("SUCCESS", m.uid, issueKey(m), bit(registered(m)));
    }

    String sendInvitation(Req q, Account a) {
        String r = redeem(a, q.s("invitation_code"));
        return r != null ? fail(r) : row("SUCCESS", flag("invitePoints") + " points");
    }

    /** Credits both sides once; returns an error text or null. */
    String redeem(Account a, String code) {
        if (a.inviteUsed) return "You have already used an invitation code.";
        Account owner = accounts.values().stream().filter(m -> !m.removed && m.invite.equalsIgnoreCase(code.trim())).findFirst().orElse(null);
        if (owner == null) return "This invitation code is not valid.";
        if (owner == a) return "You cannot use your own invitation code.";
        a.inviteUsed = true; a.points += flagInt("invitePoints"); owner.points += flagInt("invitePoints");
        return null;
    }

    // ---- search, logs, crossing -----------------------------------------------------------------

    String search(Req q, Account a, boolean thumb) {
        locate(a, q.s("latitude"), q.s("longitude"));
        if (q.i("gold", 0) > 0 && !spend(a, flagInt("cost.1"))) return row("FAILED", NOT_ENOUGH, "GERROR");
        double[] c = q.has("search_latitude") ? new double[]{num(q.s("search_latitude")), num(q.s("search_longitude"))}
                : a.located ? new double[]{a.lat, a.lon} : null;
        int round = q.i("round", -1);
        Comparator<Account> order = switch (q.i("order", 0)) {
            case 1 -> Comparator.comparingLong((Account m) -> -m.created);
            case 2 -> Comparator.comparingDouble(m -> far(km(c, m)));
            default -> Comparator.comparingLong((Account m) -> -m.lastLogin);
        };
        Stream<Account> hits = members(a).filter(m -> matches(q.p(), m)
                && (round < 0 || round >= SEARCH_KM.length || c == null || (km(c, m) >= 0 && km(c, m) <= SEARCH_KM[round]))).sorted(order);
        return rows((thumb ? page(hits, q.i("offset", 0), 20) : hits.limit(50)).map(m -> {
            String km = String.format(Locale.ROOT, "%.3f", Math.max(0, km(c, m))), fav = bit(a.favorites.contains(m.id));
            return thumb ? row(m.id, m.sex, url(q, m.image), fav, km, m.nick)
                    : row(m.id, m.nick, m.sex, url(q, m.image), m.intro, age(m) < 0 ? "" : age(m), m.address, m.height, km, fav);
        }));
    }

    static boolean matches(Map<String, String> f, Account m) {
        int age = age(m);
        for (String k : FILTER_KEYS) {
            String v = f.getOrDefault(k, "").trim();
            if (v.isEmpty()) continue;
            int n = (int) num(v);
            boolean ok = switch (k) {
                case "sex" -> m.sex == n;
                case "min_age" -> age >= n;
                case "max_age" -> age >= 0 && age <= n;
                case "min_height" -> m.height >= n;
                case "max_height" -> m.height > 0 && m.height <= n;
                case "attachment" -> n == 0 ? !m.image.isEmpty() : n != 1 || !m.movie.isEmpty();
                case "word" -> (m.nick + "\n" + m.intro).toLowerCase().contains(v.toLowerCase());
                default -> m.prof[k.charAt(4) - '1'] == n;
            };
            if (!ok) return false;
        }
        return true;
    }

    String registSettings(Req q, Account a) {
        a.alertFlag = q.i("crossing_alert_flag", a.alertFlag);
        a.range = Math.max(0, Math.min(CROSS_KM.length - 1, q.i("range", a.range)));
        a.crossFilter = new HashMap<>();
        for (String k : FILTER_KEYS) if (q.has(k)) a.crossFilter.put(k, q.s(k));
        a.sendFlag = q.i("send_content_flag", 0); a.sendContent = q.s("send_content");
        return row("SUCCESS");
    }

    /** Records the latest position and logs crossings both ways (each side's range and conditions). */
    void locate(Account a, String lat, String lon) {
        double la = num(lat), lo = num(lon);
        if (Double.isNaN(la) || Double.isNaN(lo) || (la == 0 && lo == 0)) return;
        a.lat = la; a.lon = lo; a.located = true;
        long now = now();
        for (Account m : accounts.values()) {
            if (m == a || !m.located || m.removed || blockedEither(a, m)) continue;
            double km = km(a, m);
            if (registered(m) && km <= CROSS_KM[a.range] && matches(a.crossFilter, m)) a.crossings.put(m.id, now);
            if (registered(a) && km <= CROSS_KM[m.range] && matches(m.crossFilter, a)) m.crossings.put(a.id, now);
        }
    }

    String logRows(Req q, Account a, Map<Integer, Long> log) {
        return rows(log.entrySet().stream().sorted(Map.Entry.<Integer, Long>comparingByValue().reversed())
                .filter(e -> shown(a, accounts.get(e.getKey()))).map(e -> { Account m = accounts.get(e.getKey());
                    return row(m.id, m.nick, age(m), userData(m), m.intro, TIME.format(Instant.ofEpochMilli(e.getValue())), url(q, m.image), m.sex); }));
    }

    Stream<Account> members(Account a) { return accounts.values().stream().filter(m -> m != a && registered(m) && shown(a, m)); }
    boolean shown(Account a, Account m) { return m != null && !m.removed && !blockedEither(a, m); }
    boolean blockedEither(Account a, Account m) { return a.blocked.contains(m.id) || m.blocked.contains(a.id); }
    Account visible(Account a, int id) { Account m = accounts.get(id); return m == null || m.removed || m.blocked.contains(a.id) ? null : m; }
    String member(Req q, Account a, Function<Account, String> f) {
        Account m = visible(a, q.i("target_user_id", q.i("user_id", 0)));
        return m == null || m == a ? fail("This member is not available.") : f.apply(m);
    }

    // ---- messages -------------------------------------------------------------------------------

    Chat newChat(int a, int b) { Chat c = new Chat(nextChat++, a, b); chats.put(c.id, c); return c; }

    Stream<Chat> visibleChats(Account a) {
        return chats.values().stream().filter(c -> (c.a == a.id || c.b == a.id) && !c.hidden.contains(a.id)
                && !c.msgs.isEmpty() && !a.blocked.contains(c.partner(a.id)));
    }

    String chat(Req q, Account a, Function<Chat, String> f) {
        Chat c = chats.get((long) q.i("message_id", 0));
        return c == null || (c.a != a.id && c.b != a.id) ? fail("This message was not found.") : f.apply(c);
    }

    String allMessages(Req q, Account a) {
        return rows(visibleChats(a).sorted(Comparator.comparingLong((Chat c) -> -c.last().time()).thenComparingLong(c -> -c.id)).map(c -> {
            Msg last = c.last();
            int unread = c.unread(a.id);
            if (c.system()) return row(c.id, 3, "", unread, "", "", TIME.format(Instant.ofEpochMilli(last.time())), c.msgs.size(), "",
                    0, bit(unread == 0), 0, 0, 0, last.text(), 0, "Anan", "Notice");
            Account m = accounts.get(c.partner(a.id));
            boolean onlyReceived = c.msgs.stream().allMatch(x -> x.from() != a.id);
            return row(c.id, a.freed.contains(m.id) ? 1 : 2, m.id, unread, age(m) < 0 ? "" : age(m) + " yrs ", m.address,
                    TIME.format(Instant.ofEpochMilli(last.time())), c.msgs.size(), url(q, m.image), bit(a.favorites.contains(m.id)),
                    bit(unread == 0), bit(onlyReceived), m.sex, !last.image().isEmpty() ? 1 : !last.movie().isEmpty() ? 2 : 0,
                    last.text(), last.from(), m.nick, last.from() == a.id ? "Sent" : "Received");
        }));
    }

    /** 50 messages a page, newest first; reading a page marks the thread read. */
    String messagePage(Req q, Account a, Chat c) {
        c.read.put(a.id, c.msgs.size());
        Account p = accounts.get(c.partner(a.id));
        boolean closed = c.system() || p == null || p.removed || p.blocked.contains(a.id);
        List<Msg> newest = new ArrayList<>(c.msgs);
        Collections.reverse(newest);
        return rows(page(newest.stream(), q.i("offset", 0), 50).map(m -> row(m.id(), m.from(), bit(m.from() != a.id), m.text(),
                TIME.format(Instant.ofEpochMilli(m.time())), url(q, m.image()), url(q, m.movie()), bit(closed), 0,
                m.movie().isEmpty() || flag("thumbnails").equals("0") ? "" : q.base() + "/files/placeholder.png")));
    }

    String sendMessage(Req q, Account a) {
        return member(q, a, m -> {
            if (a.blocked.contains(m.id)) return fail("You have blocked this member.");
            String text = decodeUri(q.p().getOrDefault("message", ""));
            if (text.isBlank() && q.files().isEmpty()) return fail("Please enter a message.");
            if (!a.freed.contains(m.id) && !spend(a, flagInt("cost.9"))) return row("FAILED", NOT_ENOUGH, "GERROR");
            Chat c = chats.values().stream().filter(x -> !x.system() && x.partner(a.id) == m.id && (x.a == a.id || x.b == a.id))
                    .findFirst().orElseGet(() -> newChat(a.id, m.id));
            Upload pic = q.files().get("picture"), mov = q.files().get("movie");
            c.msgs.add(new Msg(nextMsg++, a.id, text, pic == null ? "" : save(pic), mov == null ? "" : save(mov), now()));
            c.hidden.clear();
            c.read.put(a.id, c.msgs.size());
            return row("SUCCESS", c.id);
        });
    }

    // ---- points ---------------------------------------------------------------------------------

    /** Cost of an action type for a member: unlocked media and freed members cost nothing again. */
    int cost(Account a, int type, int target) {
        if ((type == 9 || type == 14) && a.freed.contains(target)) return 0;
        if ((type == 6 || type == 7) && a.unlocked.contains(type + ":" + target)) return 0;
        return flagInt("cost." + type);
    }

    boolean spend(Account a, int c) { if (a.points < c) return false; a.points -= c; return true; }

    String pay(Account a, int type, int target) {
        if (!spend(a, cost(a, type, target))) return row("FAILED", NOT_ENOUGH, "GERROR");
        if (type == 14) a.freed.add(target); else a.unlocked.add(type + ":" + target);
        return row("SUCCESS", a.points);
    }

    /** Credits a Play purchase once per purchaseToken (orderId if none); a repeat answers SUCCESS\t0 so the app consumes it. */
    String consumable(Req q, Account a) {
        String json = q.s("original_json"), token = json(json, "purchaseToken"), product = json(json, "productId");
        if (product.isEmpty()) product = json(json.replaceAll("\"productIds\"\\s*:\\s*\\[", "\"productId\":"), "productId");
        if (token.isEmpty()) token = json(json, "orderId");
        Integer points = PRODUCTS.get(product);
        if (token.isEmpty() || points == null) return fail("The purchase could not be verified.");
        if (!credited.add(token)) return row("SUCCESS", 0);
        Matcher qty = Pattern.compile("\"quantity\"\\s*:\\s*(\\d+)").matcher(json);
        int n = points * (qty.find() ? Math.max(1, Integer.parseInt(qty.group(1))) : 1);
        a.points += n;
        return row("SUCCESS", n);
    }

    // ---- seed and small helpers -----------------------------------------------------------------

    /** seed.tsv: nick, sex, birth, address, height, prof1..5 (comma list), intro, lat, lon, image, movie. */
    void loadSeed(Path seed) {
        List<String> lines;
        try { lines = Files.readAllLines(seed); } catch (Exception e) { System.err.println("seed not loaded: " + seed); return; }
        long now = now();
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = Arrays.copyOf(line.split("\t", -1), 12);
            Account a = newAccount(now - 86_400_000L * (nextId + 2));
            a.nick = f[0]; a.sex = (int) num(f[1]); a.birth = f[2]; a.address = f[3]; a.country = "JP"; a.height = (int) num(f[4]);
            String[] p = f[5].split(",");
            for (int i = 0; i < Math.min(5, p.length); i++) a.prof[i] = (int) num(p[i]);
            a.intro = f[6]; a.lastLogin = now - 3_600_000L * a.id;
            a.image = seedFile(f[9]); a.movie = seedFile(f[10]);
            locate(a, f[7], f[8]);
        }
    }

    String seedFile(String name) {
        if (name == null || name.isBlank() || name.startsWith("http")) return name == null ? "" : name.trim();
        files.put(name.trim(), name.matches(".*\\.(png|jpe?g|gif)") ? png(name.trim()) : new byte[0]);
        return "/files/" + name.trim();
    }

    String save(Upload u) {
        String name = nextFile++ + "_" + decodeUri(u.filename()).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, u.data());
        return "/files/" + name;
    }

    static List<String> cities(int pref) {
        if (pref < 1 || pref > 47) return List.of();
        for (String c : CITIES) if (c.startsWith(pref + "|")) return List.of(part(c, 3).split(","));
        return List.of("City Center", "North District", "South District", "East District", "West District");
    }

    static String appRows(String packages) {
        return rows(Arrays.stream(packages.split(",")).filter(s -> !s.isBlank())
                .map(p -> row(p.trim(), "Please install " + p.trim() + " to continue.", "market://details?id=" + p.trim())));
    }

    static <T> Stream<T> page(Stream<T> s, int page, int size) { return s.skip((long) Math.max(0, page) * size).limit(size); }
    static Stream<Integer> indexes(int n) { return Stream.iterate(0, i -> i + 1).limit(n); }
    static String part(String s, int i) { return s.split("\\|")[i]; }
    static boolean registered(Account a) { return !a.nick.isEmpty(); }
    static String bit(boolean b) { return b ? "1" : "0"; }
    static String prof(Account m, int i) { return m.prof[i] < 0 ? "" : String.valueOf(m.prof[i]); }
    static String url(Req q, String path) { return path.isEmpty() || path.startsWith("http") ? path : q.base() + path; }
    static String userData(Account m) { return ((age(m) < 0 ? "" : age(m) + " yrs ") + m.address.replaceFirst("^日本,\\s*", "")).trim(); }
    static int age(Account m) { return age(m.birth); }
    static int age(String birth) {
        try { return Period.between(LocalDate.parse(birth), LocalDate.now(JST)).getYears(); } catch (Exception e) { return -1; }
    }
    static double num(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; } }
    static double far(double km) { return km < 0 ? Double.MAX_VALUE : km; }
    static double km(Account a, Account m) { return a.located ? km(new double[]{a.lat, a.lon}, m) : -1; }
    static double km(double[] c, Account m) {
        if (c == null || !m.located || Double.isNaN(c[0]) || Double.isNaN(c[1])) return -1;
        double dLat = Math.toRadians(m.lat - c[0]), dLon = Math.toRadians(m.lon - c[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(c[0])) * Math.cos(Math.toRadians(m.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }
    static String json(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }
    static String decodeUri(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }
    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
    }
    String token(int n) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }
    String flag(String name) { return flags.getOrDefault(name, ""); }
    int flagInt(String name) { return (int) Math.max(0, Double.isNaN(num(flag(name))) ? 0 : num(flag(name))); }
    boolean on(String name) { return flagInt(name) != 0; }
    static long now() { return System.currentTimeMillis(); }

    /** One reply line: fields joined by tab, tabs in text become spaces, newlines "||"; trailing empty fields are left out. */
    static String row(Object... fields) {
        List<String> f = Arrays.stream(fields).map(x -> String.valueOf(x).replace("\t", " ").replace("\r\n", "||").replace("\n", "||")
                .replace("\r", "||")).collect(Collectors.toCollection(ArrayList::new));
        while (f.size() > 1 && f.get(f.size() - 1).isEmpty()) f.remove(f.size() - 1);
        return String.join("\t", f);
    }
    static String rows(Stream<String> rows) { return rows.collect(Collectors.joining("\n")); }
    static String fail(String message) { return row("FAILED", message, "ERROR"); }
}
