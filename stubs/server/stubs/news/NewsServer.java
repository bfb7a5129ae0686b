/*
 * Stand-in for the news app's backend (the server behind CommonUtil.webserver / webUrl / weblogo).
 * A JDK HttpServer on 127.0.0.1 with in-memory state seeded from stubs/data/news/seed.json:
 * accounts and passwords, SMS codes (generated, logged, readable by tests), gold and money ledgers with
 * a daily gold-to-money settlement, tasks, sign-in days, collections, browse records, comments,
 * invitations and cash requests; channels and articles; uploads; article pages and images.
 *
 * Every action is a GET on {@link #apiUrl()} with the params as query, v_act naming the action; the reply
 * is {code, msg, data} with code 1, or code 0 and a msg for wrong input. One handler method per action,
 * registered in {@link #registerActions()}; {@link #on} adds more.
 */
package stubs.news;

import stubs.Forms;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class NewsServer {
    public static final String SEED = "stubs/data/news/seed.json";

    /** One action: returns the reply's data, or throws Fail for a code-0 reply. */
    public interface Action {
        Object handle(Req req) throws Fail;
    }

    public static class Fail extends Exception {
        public Fail(String msg) {
            super(msg);
        }
    }

    /** The params of one call. */
    public class Req {
        final Map<String, String> params;

        Req(Map<String, String> params) {
            this.params = params;
        }

        /** A required param; missing or empty fails with the field named. */
        public String get(String name) throws Fail {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Fail("缺少参数" + name);
            }
            return value;
        }

        public String opt(String name, String fallback) {
            String value = params.get(name);
            return value == null ? fallback : value;
        }

        /** The user whose id is in the named param. */
        public User user(String name) throws Fail {
            User user = users.get(get(name));
            if (user == null) {
                throw new Fail("用户不存在");
            }
            settle(user);
            return user;
        }
    }

    public static class User {
        public String id, username, mobile, password, nickname, avatar = "", gender = "0", age = "", job = "",
                education = "", unionid = "", alipay = "", paycode = "", masterId = "", idstatus = "";
        public long gold, moneyCents, totalCents, confGold, confCents;
        public LocalDate settledDay;
        public final TreeSet<LocalDate> signDays = new TreeSet<>();
        public final Map<String, String> taskState = new HashMap<>();
        public final List<Map<String, Object>> goldLedger = new ArrayList<>(), cashLedger = new ArrayList<>();
        public final List<Rec> collections = new ArrayList<>(), browses = new ArrayList<>();
        public final List<Object> messages = new ArrayList<>();
        public int unreadMessages;
    }

    /** A collection or browse record of one article. */
    public static class Rec {
        public String fid, newsId, time;
        public boolean read, rewarded;
    }

    public static class Comment {
        public String id, newsId, uid, content, time;
        public final List<Comment> replies = new ArrayList<>();
    }

    private final HttpServer http;
    private final Map<String, Action> actions = new HashMap<>();
    private final JSONObject seed;
    private final Random random = new Random();
    private final File uploadDir;
    private int nextId = 10001;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Map<String, Object>> articles = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Map<String, String>> shares = new ArrayList<>();
    /** Every SMS sent: "mobile event code". */
    public final List<String> smsLog = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> resetAllowed = new HashSet<>();
    /** Days added to today, so tests can move the clock forward. */
    public int dayShift;

    public static NewsServer start() {
        try {
            return new NewsServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private NewsServer() throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8));
        uploadDir = Files.createTempDirectory("news-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        registerActions();
        JSONArray seedArticles = seed.getJSONArray("articles");
        for (int i = 0; i < seedArticles.size(); i++) {
            Map<String, Object> article = new LinkedHashMap<>(seedArticles.getJSONObject(i));
            article.put("id", String.valueOf(i + 1));
            articles.add(article);
        }
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.size(); i++) {
            JSONObject u = seedUsers.getJSONObject(i);
            User user = newUser(u.getString("mobile"), u.getString("password"));
            user.nickname = u.getString("nickname");
            user.gold = u.getLongValue("gold");
            user.moneyCents = cents(u.getString("money"));
            user.totalCents = user.moneyCents;
            user.paycode = u.getString("paycode");
            user.messages.addAll(u.getJSONArray("messages"));
            user.unreadMessages = user.messages.size();
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** CommonUtil.webserver: the actions and /common/upload. */
    public String apiUrl() {
        return baseUrl() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String act, Action action) {
        actions.put(act, action);
    }

    /** The last code sent to a mobile for an event, or null. */
    public synchronized String lastSmsCode(String mobile, String event) {
        return smsCodes.get(mobile + "|" + event);
    }

    public synchronized User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private void registerActions() {
        on("/sms/send", this::smsSend);
        on("/user/login", this::login);
        on("/user/mobilelogin", this::mobileLogin);
        on("/user/findPW", this::findPassword);
        on("/user/changePwd", this::changePassword);
        on("/user/thridLogin", this::thirdLogin);
        on("/user/usershare", this::userShare);
        on("/user/getinfo", this::getInfo);
        on("/user/changenickname", r -> setField(r, "nickname"));
        on("/user/changeSex", r -> setField(r, "sex"));
        on("/user/changebirthday", r -> setField(r, "date"));
        on("/user/changeJob", r -> setField(r, "job"));
        on("/user/changeEdu", r -> setField(r, "edu"));
        on("/user/changeAvatar", r -> setField(r, "avatar"));
        on("/user/showStuds", r -> seed.getJSONObject("studs"));
        on("/tidings/counttid", this::countMessages);
        on("/tidings/showtid", this::showMessages);
        on("/user/changeIdcard", this::changeIdcard);
        on("/user/showNewsType", r -> seed.getJSONObject("channels"));
        on("/news/index", this::newsIndex);
        on("/news/related", this::related);
        on("/user/newsfavorite", this::favorite);
        on("/user/newsbrowse", this::browse);
        on("/user/getGold", this::getGold);
        on("/user/showCollection", r -> records(r, r.user("id").collections));
        on("/user/showBrowse", r -> records(r, r.user("id").browses));
        on("/user/showComments", this::myComments);
        on("/user/showComment", this::comment);
        on("/user/CommentNews", this::commentList);
        on("/user/getsign", this::getSign);
        on("/user/clicksign", this::clickSign);
        on("/user/mytask", this::myTask);
        on("/user/myincome", this::myIncome);
        on("/user/getCash", this::getCash);
        on("/user/userPayCode", this::payCode);
        on("/user/InvitationCode", this::invitationCode);
        on("/user/showdisciple", this::disciples);
    }

    // ---- accounts ----

    private synchronized Object smsSend(Req r) throws Fail {
        String mobile = mobile(r);
        String event = r.get("event");
        boolean known = userByMobile(mobile) != null;
        if ("register".equals(event) && known) {
            throw new Fail("该手机号已注册");
        }
        if ("resetpwd".equals(event) && !known) {
            throw new Fail("该手机号未注册");
        }
        if (!Arrays.asList("register", "resetpwd", "bangding").contains(event)) {
            throw new Fail("事件不正确");
        }
        // The four-digit code (0000 to 9999, zero-padded) is never delivered to the phone, as a
        // real SMS send would be. It is only kept under mobile|event, replacing any earlier code
        // for that pair, then added to smsLog and printed. checkCaptcha removes it once it
        // matches.
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile + "|" + event, code);
        smsLog.add(mobile + " " + event + " " + code);
        System.out.println("[news stand-in] SMS to " + mobile + " (" + event + "): " + code);
        return new LinkedHashMap<>();
    }

    /** Checks and uses up the code sent to the mobile for the event. */
    private void checkCaptcha(Req r, String mobile, String event) throws Fail {
        String code = smsCodes.get(mobile + "|" + event);
        if (code == null || !code.equals(r.get("captcha"))) {
            throw new Fail("验证码不正确");
        }
        smsCodes.remove(mobile + "|" + event);
    }

    private synchronized Object login(Req r) throws Fail {
        User user = userByMobile(r.get("account"));
        if (user == null || !user.password.equals(r.get("password"))) {
            throw new Fail("账号或密码错误");
        }
        return map("userinfo", userInfo(user));
    }

    /** Register by SMS code: a new mobile gets an account with the password; a known one logs in. */
    private synchronized Object mobileLogin(Req r) throws Fail {
        String mobile = mobile(r);
        String password = r.get("password");
        checkCaptcha(r, mobile, "register");
        User user = userByMobile(mobile);
        if (user == null) {
            user = newUser(mobile, password);
        }
        return map("userinfo", userInfo(user));
    }

    private synchronized Object findPassword(Req r) throws Fail {
        if ("1".equals(r.get("status"))) {
            String mobile = mobile(r);
            User user = userByMobile(mobile);
            if (user == null) {
                throw new Fail("该手机号未注册");
            }
            checkCaptcha(r, mobile, "resetpwd");
            resetAllowed.add(user.id);
            return map("id", user.id);
        }
        User user = r.user("id");
        if (!resetAllowed.remove(user.id)) {
            throw new Fail("请先验证手机号");
        }
        user.password = password(r.get("password"));
        return new LinkedHashMap<>();
    }

    private synchronized Object changePassword(Req r) throws Fail {
        User user = r.user("id");
        if (!user.password.equals(r.get("oldpass"))) {
            throw new Fail("原密码错误");
        }
        user.password = password(r.get("newpass"));
        return new LinkedHashMap<>();
    }

    /** WeChat login: 1 = known unionid logs in; 2 = bind a phone by SMS and log in; 3 = bind to a phone's user. */
    private synchronized Object thirdLogin(Req r) throws Fail {
        String unionid = r.get("v_unid");
        String status = r.get("v_status");
        if ("1".equals(status)) {
            for (User user : users.values()) {
                if (unionid.equals(user.unionid)) {
                    return map("uinfo", userInfo(user));
                }
            }
            return new LinkedHashMap<>();
        }
        String mobile = mobile(r);
        User user = userByMobile(mobile);
        if ("2".equals(status)) {
            checkCaptcha(r, mobile, "bangding");
            if (user == null) {
                user = newUser(mobile, "");
                user.nickname = r.opt("v_nickname", user.nickname);
            }
        } else if (user == null) {
            throw new Fail("用户不存在");
        }
        for (User other : users.values()) {
            if (unionid.equals(other.unionid) && other != user) {
                throw new Fail("该微信已绑定其他账号");
            }
        }
        user.unionid = unionid;
        completeTask(user, "3");
        return userInfo(user);
    }

    private synchronized Object userShare(Req r) throws Fail {
        User user = r.user("v_id");
        Map<String, String> share = new LinkedHashMap<>();
        share.put("uid", user.id);
        share.put("url", r.opt("v_url", ""));
        share.put("type", r.get("v_type"));
        shares.add(share);
        completeTask(user, "2");
        return new LinkedHashMap<>();
    }

    private synchronized Object getInfo(Req r) throws Fail {
        User user = r.user("id");
        Map<String, Object> info = userInfo(user);
        info.put("nickname", user.nickname);
        info.put("avatar", user.avatar);
        info.put("gold", String.valueOf(user.gold));
        info.put("money", money(user.moneyCents));
        info.put("ismaster", user.masterId.isEmpty() ? "0" : "1");
        // bound accounts as bits: 1 WeChat, 2 Alipay (3 = both)
        info.put("isbanding", String.valueOf((user.unionid.isEmpty() ? 0 : 1) + (user.alipay.isEmpty() ? 0 : 2)));
        if (!user.age.isEmpty()) {
            info.put("age", user.age);
        }
        info.put("gender", user.gender);
        info.put("job", user.job);
        info.put("education", user.education);
        info.put("idstatus", user.idstatus);
        return info;
    }

    private synchronized Object setField(Req r, String param) throws Fail {
        User user = r.user("id");
        String value = r.get(param);
        switch (param) {
            case "nickname": user.nickname = value; break;
            case "sex":
                if (!"0".equals(value) && !"1".equals(value)) {
                    throw new Fail("性别不正确");
                }
                user.gender = value;
                break;
            case "date": // "Y-M-D", no zero padding: the profile shows the age in years
                String[] ymd = value.split("-");
                LocalDate birthday = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
                user.age = String.valueOf(java.time.Period.between(birthday, today()).getYears());
                break;
            case "job": user.job = value.trim(); break;
            case "edu": user.education = value; break;
            default: user.avatar = value;
        }
        return new LinkedHashMap<>();
    }

    private synchronized Object countMessages(Req r) throws Fail {
        return map("num", r.user("uid").unreadMessages);
    }

    /** The user's messages (seeded per user); reading them clears the count. */
    private synchronized Object showMessages(Req r) throws Fail {
        User user = r.user("uid");
        user.unreadMessages = 0;
        return user.messages;
    }

    /** Real-name check: a name and an 18-character ID number. */
    private synchronized Object changeIdcard(Req r) throws Fail {
        User user = r.user("id");
        if (r.get("realname").trim().isEmpty() || !r.get("idcard").matches("\\d{17}[\\dXx]")) {
            throw new Fail("身份信息不正确");
        }
        user.idstatus = "已认证";
        return new LinkedHashMap<>();
    }

    // ---- articles ----

    /** A channel's articles, newest first; startkey = the last id already shown. */
    private synchronized Object newsIndex(Req r) throws Fail {
        String type = r.get("type");
        String startkey = r.opt("startkey", "");
        int num = Integer.parseInt(r.opt("num", "30"));
        List<Object> list = new ArrayList<>();
        for (int i = articles.size() - 1; i >= 0 && list.size() < num; i--) {
            Map<String, Object> article = articles.get(i);
            int id = Integer.parseInt(article.get("id").toString());
            if (type.equals(article.get("type")) && (startkey.isEmpty() || id < Integer.parseInt(startkey))) {
                list.add(articleItem(article));
            }
        }
        return list;
    }

    private synchronized Object related(Req r) throws Fail {
        Map<String, Object> article = article(r.get("startkey"));
        int num = Integer.parseInt(r.opt("num", "5"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> other : articles) {
            if (list.size() < num && other != article && other.get("type").equals(article.get("type"))) {
                list.add(articleItem(other));
            }
        }
        return list;
    }

    /** status 0 reads whether the article is a favourite, 1 toggles it. */
    private synchronized Object favorite(Req r) throws Fail {
        Map<String, Object> article = article(r.get("id"));
        User user = r.user("uid");
        Rec rec = find(user.collections, article.get("id").toString());
        if ("1".equals(r.get("status"))) {
            if (rec == null) {
                rec = record(article);
                user.collections.add(0, rec);
            } else {
                user.collections.remove(rec);
                rec = null;
            }
        }
        return map("status", rec == null ? "0" : "1");
    }

    /** Opening an article makes a browse record; status 1 with its bid marks it read through. */
    private synchronized Object browse(Req r) throws Fail {
        Map<String, Object> article = article(r.get("id"));
        User user = r.user("uid");
        if ("1".equals(r.opt("status", "0"))) {
            for (Rec rec : user.browses) {
                if (rec.fid.equals(r.get("bid"))) {
                    rec.read = true;
                    return new LinkedHashMap<>();
                }
            }
            throw new Fail("浏览记录不存在");
        }
        Rec rec = record(article);
        user.browses.add(0, rec);
        return map("id", rec.fid);
    }

    /** Reading reward (type 3): gold for each article read through, up to readsPerDay a day. */
    private synchronized Object getGold(Req r) throws Fail {
        if (!"3".equals(r.get("type"))) {
            throw new Fail("类型不正确");
        }
        User user = r.user("id");
        String today = today().toString();
        int rewardedToday = 0;
        Rec due = null;
        for (Rec rec : user.browses) {
            if (rec.rewarded && rec.time.startsWith(today)) {
                rewardedToday++;
            } else if (rec.read && !rec.rewarded && due == null) {
                due = rec;
            }
        }
        JSONObject settings = seed.getJSONObject("settings");
        if (due == null || rewardedToday >= settings.getIntValue("readsPerDay")) {
            return map("num", "0");
        }
        due.rewarded = true;
        int gold = settings.getIntValue("goldPerRead");
        addGold(user, gold, "阅读奖励");
        completeTask(user, "1");
        return map("num", String.valueOf(gold));
    }

    /** status 0 lists the records, 1 deletes those whose fid is in ids. */
    private synchronized Object records(Req r, List<Rec> recs) throws Fail {
        if ("1".equals(r.get("status"))) {
            List<String> ids = Arrays.asList(r.get("ids").split(","));
            recs.removeIf(rec -> ids.contains(rec.fid));
            return new LinkedHashMap<>();
        }
        List<Object> list = new ArrayList<>();
        for (Rec rec : recs) {
            Map<String, Object> item = articleItem(article(rec.newsId));
            item.put("fid", rec.fid);
            list.add(item);
        }
        return list;
    }

    private synchronized Object myComments(Req r) throws Fail {
        User user = r.user("id");
        if ("1".equals(r.get("status"))) {
            List<String> ids = Arrays.asList(r.get("ids").split(","));
            comments.removeIf(c -> c.uid.equals(user.id) && ids.contains(c.id));
            return new LinkedHashMap<>();
        }
        List<Object> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.uid.equals(user.id)) {
                Map<String, Object> item = articleItem(article(c.newsId));
                item.put("fid", c.id);
                item.put("content", c.content);
                item.put("addtime", c.time);
                list.add(item);
            }
        }
        return list;
    }

    /** status 0 counts an article's comments; 1 posts one (rordid: the comment replied to, 0 for none). */
    private synchronized Object comment(Req r) throws Fail {
        Map<String, Object> article = article(r.get("id"));
        if (!"1".equals(r.get("status"))) {
            int count = 0;
            for (Comment c : comments) {
                count += c.newsId.equals(article.get("id")) ? 1 + c.replies.size() : 0;
            }
            return map("comments", count);
        }
        User user = r.user("uid");
        Comment c = new Comment();
        c.id = String.valueOf(nextId++);
        c.newsId = article.get("id").toString();
        c.uid = user.id;
        c.content = r.get("content").trim();
        c.time = now();
        if (c.content.isEmpty()) {
            throw new Fail("评论内容不能为空");
        }
        String parent = r.opt("rordid", "0");
        if ("0".equals(parent)) {
            comments.add(c);
        } else {
            Comment target = null;
            for (Comment other : comments) {
                target = other.id.equals(parent) ? other : target;
            }
            if (target == null) {
                throw new Fail("评论不存在");
            }
            target.replies.add(c);
        }
        return map("id", c.id);
    }

    private synchronized Object commentList(Req r) throws Fail {
        Map<String, Object> article = article(r.get("id"));
        List<Object> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.newsId.equals(article.get("id"))) {
                User author = users.get(c.uid);
                Map<String, Object> item = map("id", c.id);
                item.put("content", c.content);
                item.put("create_time", c.time);
                item.put("nickname", author == null ? "" : author.nickname);
                item.put("avatar", author == null ? "" : author.avatar);
                List<Object> replies = new ArrayList<>();
                for (Comment reply : c.replies) {
                    replies.add(map("content", reply.content));
                }
                item.put("comments", replies);
                list.add(item);
            }
        }
        return list;
    }

    // ---- sign-in, tasks, income ----

    /** Position of today in the 7-day sign-in cycle, counted over consecutive signed days. */
    private int signIndex(User user) {
        LocalDate day = user.signDays.contains(today()) ? today() : today().minusDays(1);
        int streak = 0;
        while (user.signDays.contains(day)) {
            streak++;
            day = day.minusDays(1);
        }
        return user.signDays.contains(today()) ? (streak - 1) % 7 : streak % 7;
    }

    private synchronized Object getSign(Req r) throws Fail {
        User user = r.user("id");
        int index = signIndex(user);
        boolean signedToday = user.signDays.contains(today());
        JSONArray points = seed.getJSONObject("settings").getJSONArray("signPoints");
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < 7; k++) {
            Map<String, Object> day = map("key", String.valueOf(k));
            day.put("issign", k < index || (k == index && signedToday) ? "1" : "0");
            day.put("point", points.getString(k));
            day.put("isnow", k == index ? "1" : "0");
            list.add(day);
        }
        return list;
    }

    private synchronized Object clickSign(Req r) throws Fail {
        User user = r.user("id");
        if (user.signDays.contains(today())) {
            throw new Fail("今天已经签到过了");
        }
        int index = signIndex(user);
        user.signDays.add(today());
        int point = seed.getJSONObject("settings").getJSONArray("signPoints").getIntValue(index);
        addGold(user, point, "签到奖励");
        completeTask(user, "5");
        return map("point", String.valueOf(point));
    }

    /** A task's state key: daily tasks start over each day. */
    private String taskKey(JSONObject group, JSONObject task) {
        return task.getString("id") + (group.getBooleanValue("daily") ? "@" + today() : "");
    }

    private JSONObject[] task(String taskId) throws Fail {
        JSONArray groups = seed.getJSONArray("tasks");
        for (int g = 0; g < groups.size(); g++) {
            JSONArray list = groups.getJSONObject(g).getJSONArray("list");
            for (int t = 0; t < list.size(); t++) {
                if (list.getJSONObject(t).getString("id").equals(taskId)) {
                    return new JSONObject[]{groups.getJSONObject(g), list.getJSONObject(t)};
                }
            }
        }
        throw new Fail("任务不存在");
    }

    /** A taken task of this type becomes done (claimable). */
    private void completeTask(User user, String type) {
        for (Object g : seed.getJSONArray("tasks")) {
            for (Object t : ((JSONObject) g).getJSONArray("list")) {
                String key = taskKey((JSONObject) g, (JSONObject) t);
                if (type.equals(((JSONObject) t).getString("type")) && "1".equals(user.taskState.get(key))) {
                    user.taskState.put(key, "2");
                }
            }
        }
    }

    /** status 0 lists; 1 takes a task; 2 claims a done task's gold; 3 gives a quiz without its answers; 4 grades a quiz (answer_id, result). */
    private synchronized Object myTask(Req r) throws Fail {
        User user = r.user("id");
        String status = r.get("status");
        if ("0".equals(status)) {
            List<Object> groups = new ArrayList<>();
            for (Object g : seed.getJSONArray("tasks")) {
                List<Object> list = new ArrayList<>();
                for (Object t : ((JSONObject) g).getJSONArray("list")) {
                    Map<String, Object> item = new LinkedHashMap<>((JSONObject) t);
                    item.put("tstatus", user.taskState.getOrDefault(taskKey((JSONObject) g, (JSONObject) t), "0"));
                    list.add(item);
                }
                Map<String, Object> group = map("name", ((JSONObject) g).getString("name"));
                group.put("list", list);
                groups.add(group);
            }
            return groups;
        }
        JSONObject[] task = task("4".equals(status) ? r.get("answer_id") : r.get("task_id"));
        String key = taskKey(task[0], task[1]);
        String state = user.taskState.getOrDefault(key, "0");
        if ("1".equals(status)) {
            if (!"0".equals(state)) {
                throw new Fail("任务已领取");
            }
            user.taskState.put(key, "1");
        } else if ("2".equals(status)) {
            if (!"2".equals(state)) {
                throw new Fail("任务未完成");
            }
            user.taskState.put(key, "3");
            addGold(user, task[1].getIntValue("gold"), task[1].getString("name"));
        } else if ("3".equals(status)) {
            JSONObject quiz = seed.getJSONObject("quizzes").getJSONObject(task[1].getString("id"));
            if (quiz == null) {
                throw new Fail("题目不存在");
            }
            JSONObject copy = JSON.parseObject(quiz.toJSONString());
            for (Object question : copy.getJSONArray("questions")) {
                ((JSONObject) question).remove("answer");
            }
            return copy;
        } else if ("4".equals(status)) {
            if (!"1".equals(state)) {
                throw new Fail("请先领取任务");
            }
            gradeQuiz(task[1].getString("id"), r.get("result"));
            user.taskState.put(key, "2");
        } else {
            throw new Fail("状态不正确");
        }
        return new LinkedHashMap<>();
    }

    /** result: each question's chosen values, each followed by ",", and ";" after each question. */
    private void gradeQuiz(String quizId, String result) throws Fail {
        JSONObject quiz = seed.getJSONObject("quizzes").getJSONObject(quizId);
        if (quiz == null) {
            throw new Fail("题目不存在");
        }
        JSONArray questions = quiz.getJSONArray("questions");
        String[] answers = result.split(";", -1);
        for (int i = 0; i < questions.size(); i++) {
            Set<String> expected = new HashSet<>(Arrays.asList(questions.getJSONObject(i).getString("answer").split(",")));
            Set<String> given = new HashSet<>();
            for (String value : (i < answers.length ? answers[i] : "").split(",")) {
                if (!value.isEmpty()) {
                    given.add(value);
                }
            }
            if (!expected.equals(given)) {
                throw new Fail("第" + (i + 1) + "题回答错误");
            }
        }
    }

    /** Gold turns into money once a day: the gold held before today at goldRate gold a yuan. */
    private void settle(User user) {
        if (!user.settledDay.isBefore(today())) {
            return;
        }
        user.settledDay = today();
        user.confGold = user.gold;
        user.confCents = user.gold * 100 / seed.getJSONObject("settings").getLongValue("goldRate");
        if (user.confGold > 0) {
            user.gold = 0;
            user.goldLedger.add(0, ledger("兑换零钱", "-" + user.confGold, "金币", "0"));
            addMoney(user, user.confCents, "金币兑换");
        }
    }

    private synchronized Object myIncome(Req r) throws Fail {
        User user = r.user("id");
        String status = r.get("status");
        if ("1".equals(status)) {
            return user.cashLedger;
        }
        if ("2".equals(status)) {
            return user.goldLedger;
        }
        long yesterdayGold = 0;
        String yesterday = today().minusDays(1).toString();
        for (Map<String, Object> entry : user.goldLedger) {
            String amount = entry.get("money").toString();
            if (entry.get("create_time_text").toString().startsWith(yesterday) && !amount.startsWith("-")) {
                yesterdayGold += Long.parseLong(amount.substring(1));
            }
        }
        Map<String, Object> income = map("now_money", money(user.moneyCents));
        income.put("yest_gold", String.valueOf(yesterdayGold));
        income.put("conf_gold", String.valueOf(user.confGold));
        income.put("conf_money", money(user.confCents));
        income.put("total_money", money(user.totalCents));
        return income;
    }

    /** status 1 lists the payout options; 0 requests one (pay 2 alipay / 1 weixin, money, account). */
    private synchronized Object getCash(Req r) throws Fail {
        User user = r.user("id");
        JSONObject options = seed.getJSONObject("cash");
        if ("1".equals(r.get("status"))) {
            return options;
        }
        String pay = r.get("pay");
        String channel = "2".equals(pay) ? "alipay" : "1".equals(pay) ? "weixin" : null;
        if (channel == null) {
            throw new Fail("提现方式不正确");
        }
        if ("alipay".equals(channel) && r.opt("account", "").isEmpty()) {
            throw new Fail("请填写支付宝账号");
        }
        long cents = cents(r.get("money"));
        boolean offered = false;
        for (Object option : options.getJSONArray(channel)) {
            offered |= cents(((JSONObject) option).getString("money")) == cents;
        }
        if (!offered) {
            throw new Fail("提现金额不正确");
        }
        if (cents > user.moneyCents) {
            throw new Fail("余额不足");
        }
        user.moneyCents -= cents;
        if ("alipay".equals(channel)) {
            user.alipay = r.get("account");
        }
        user.cashLedger.add(0, ledger("提现到" + ("alipay".equals(channel) ? "支付宝" : "微信"), "-" + money(cents), "提现", "0"));
        return new LinkedHashMap<>();
    }

    /** status 0: data.status "1" if a pay password is set; 1 sets it (first time); 2 checks it; 3 resets it by SMS. */
    private synchronized Object payCode(Req r) throws Fail {
        User user = r.user("id");
        switch (r.get("status")) {
            case "0":
                return map("status", user.paycode.isEmpty() ? "0" : "1");
            case "1":
                if (!user.paycode.isEmpty()) {
                    throw new Fail("支付密码已设置");
                }
                user.paycode = payPassword(r.get("paycode"));
                return new LinkedHashMap<>();
            case "2":
                if (user.paycode.isEmpty() || !user.paycode.equals(r.get("paycode"))) {
                    throw new Fail("支付密码错误");
                }
                return new LinkedHashMap<>();
            case "3":
                checkCaptcha(r, user.mobile, "resetpwd");
                user.paycode = payPassword(r.get("paycode"));
                return new LinkedHashMap<>();
            default:
                throw new Fail("状态不正确");
        }
    }

    private synchronized Object invitationCode(Req r) throws Fail {
        User user = r.user("id");
        String code = r.get("code");
        User master = null;
        for (User other : users.values()) {
            master = other.username.equalsIgnoreCase(code) ? other : master;
        }
        if (master == null) {
            throw new Fail("邀请码不存在");
        }
        if (master == user) {
            throw new Fail("不能填写自己的邀请码");
        }
        if (!user.masterId.isEmpty()) {
            return map("status", "0");
        }
        JSONObject settings = seed.getJSONObject("settings");
        user.masterId = master.id;
        addMoney(user, cents(settings.getString("inviteMoney")), "拜师奖励");
        addGold(master, settings.getIntValue("inviteGoldForMaster"), "收徒奖励");
        completeTask(user, "4");
        Map<String, Object> data = map("status", "1");
        data.put("money", settings.getString("inviteMoney") + "元");
        return data;
    }

    private synchronized Object disciples(Req r) throws Fail {
        User user = r.user("id");
        List<Object> list = new ArrayList<>();
        for (User other : users.values()) {
            if (user.id.equals(other.masterId)) {
                long gold = 0;
                for (Map<String, Object> entry : other.goldLedger) {
                    String amount = entry.get("money").toString();
                    gold += amount.startsWith("+") ? Long.parseLong(amount.substring(1)) : 0;
                }
                Map<String, Object> item = map("nickname", other.nickname);
                item.put("gold", String.valueOf(gold));
                list.add(item);
            }
        }
        return list;
    }

    // ---- helpers ----

    private User newUser(String mobile, String password) {
        User user = new User();
        user.id = String.valueOf(nextId++);
        user.username = "u" + user.id;
        user.mobile = mobile;
        user.password = password;
        user.nickname = "用户" + mobile.substring(mobile.length() - 4);
        user.settledDay = today();
        users.put(user.id, user);
        return user;
    }

    private Map<String, Object> userInfo(User user) {
        Map<String, Object> info = map("id", user.id);
        info.put("username", user.username);
        info.put("mobile", user.mobile);
        return info;
    }

    private String mobile(Req r) throws Fail {
        String mobile = r.get("mobile");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            throw new Fail("手机号格式不正确");
        }
        return mobile;
    }

    private static String password(String password) throws Fail {
        if (password.length() < 6 || password.length() > 12) {
            throw new Fail("密码长度为6-12位");
        }
        return password;
    }

    private static String payPassword(String code) throws Fail {
        if (!code.matches("\\d{6}")) {
            throw new Fail("支付密码为6位数字");
        }
        return code;
    }

    private Map<String, Object> article(String id) throws Fail {
        for (Map<String, Object> article : articles) {
            if (article.get("id").equals(id)) {
                return article;
            }
        }
        throw new Fail("文章不存在");
    }

    /** An article as the lists show it. */
    private Map<String, Object> articleItem(Map<String, Object> article) {
        String id = article.get("id").toString();
        Map<String, Object> item = map("id", id);
        item.put("url", baseUrl() + "/article/" + id);
        item.put("type", article.get("type"));
        item.put("topic", article.get("topic"));
        item.put("source", article.get("source"));
        item.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1700000000000L + Long.parseLong(id) * 3600000L)));
        item.put("ispicnews", article.get("ispicnews"));
        List<Object> pics = new ArrayList<>();
        int count = ((Number) article.get("pics")).intValue();
        for (int i = 1; i <= count; i++) {
            pics.add(map("src", baseUrl() + "/img/news" + id + "_" + i + ".png"));
        }
        item.put("miniimg", pics);
        item.put("miniimg02", pics);
        return item;
    }

    private Rec record(Map<String, Object> article) {
        Rec rec = new Rec();
        rec.fid = String.valueOf(nextId++);
        rec.newsId = article.get("id").toString();
        rec.time = now();
        return rec;
    }

    private static Rec find(List<Rec> recs, String newsId) {
        for (Rec rec : recs) {
            if (rec.newsId.equals(newsId)) {
                return rec;
            }
        }
        return null;
    }

    private void addGold(User user, long gold, String title) {
        user.gold += gold;
        user.goldLedger.add(0, ledger(title, "+" + gold, "金币", "1"));
    }

    private void addMoney(User user, long cents, String title) {
        user.moneyCents += cents;
        user.totalCents += cents;
        user.cashLedger.add(0, ledger(title, "+" + money(cents), "零钱", "1"));
    }

    private Map<String, Object> ledger(String title, String amount, String type, String status) {
        Map<String, Object> entry = map("title", title);
        entry.put("money", amount);
        entry.put("type", type);
        entry.put("create_time_text", now());
        entry.put("status", status);
        return entry;
    }

    public LocalDate today() {
        // Every date here is the local date moved forward by dayShift, unlike a server running on
        // the real date. Settlement, sign-in streaks, daily task keys and ledger times all follow
        // this shifted clock, so tests can reach the next day without waiting.
        return LocalDate.now().plusDays(dayShift);
    }

    private String now() {
        return today() + new SimpleDateFormat(" HH:mm").format(new Date());
    }

    private static long cents(String yuan) {
        return Math.round(Double.parseDouble(yuan) * 100);
    }

    private static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/api") || path.equals("/api/")) {
                reply(exchange, 200, "application/json", act(Forms.parse(exchange.getRequestURI().getRawQuery())));
            } else if (path.equals("/api/common/upload") && "POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 200, "application/json", upload(exchange));
            } else if (path.startsWith("/uploads/") && new File(uploadDir, path.substring(9)).isFile()) {
                reply(exchange, 200, "application/octet-stream", Files.readAllBytes(new File(uploadDir, path.substring(9)).toPath()));
            } else if (path.startsWith("/img/") || path.equals("/logo.png")) {
                // Images are drawn, not stored. Each path gets a 16x12 PNG in one colour, whose
                // hue is the low byte of the path's hash divided by 255, so the same path always
                // yields the same picture.
                reply(exchange, 200, "image/png", png(path.hashCode()));
            } else if (path.startsWith("/article/")) {
                Map<String, Object> article = article(path.substring(9));
                String html = "<html><head><meta charset=\"utf-8\"><title>" + article.get("topic") + "</title></head><body><h1>"
                        + article.get("topic") + "</h1><p>" + article.get("source") + "</p><p>" + article.get("content") + "</p></body></html>";
                reply(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail e) {
            reply(exchange, 404, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs one action and wraps its answer in the envelope. */
    byte[] act(Map<String, String> params) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        Action action = actions.get(params.get("v_act"));
        try {
            if (action == null) {
                throw new Fail("未知操作" + params.get("v_act"));
            }
            Object data = action.handle(new Req(params));
            envelope.put("code", 1);
            envelope.put("msg", "成功");
            envelope.put("data", data);
        } catch (Fail e) {
            envelope.put("code", 0);
            envelope.put("msg", e.getMessage());
            envelope.put("data", new LinkedHashMap<>());
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope.put("code", 0);
            envelope.put("msg", "参数错误");
            envelope.put("data", new LinkedHashMap<>());
        }
        return JSON.toJSONString(envelope, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    /** Keeps the multipart body's file part; data.url is its path relative to baseUrl(). */
    private byte[] upload(HttpExchange exchange) throws IOException {
        byte[] body = Forms.readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> envelope = new LinkedHashMap<>();
        int marker = type == null ? -1 : type.indexOf("boundary=");
        int start = marker < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (start < 0) {
            envelope.put("code", 0);
            envelope.put("msg", "没有文件");
            return JSON.toJSONString(envelope, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        }
        byte[] boundary = ("\r\n--" + type.substring(marker + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int end = indexOf(body, boundary, start + 4);
        String name = "f" + (nextId++) + ".jpg";
        Files.write(new File(uploadDir, name).toPath(), Arrays.copyOfRange(body, start + 4, end < 0 ? body.length : end));
        envelope.put("code", 1);
        envelope.put("msg", "上传成功");
        envelope.put("data", map("url", "/uploads/" + name));
        return JSON.toJSONString(envelope, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((seed & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 12; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
