package standin.server;

import com.google.gson.Gson;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The in-memory state of the stand-in server, loaded from data.json. Everything is public so tests
 * can read and change it between requests; the server handles one request at a time while holding
 * this object's lock.
 */
public class Store {

    public static final String DEFAULT_MEMBER_DEGREE = "1";
    public static final String DEFAULT_MANAGER_DEGREE = "0";
    /** Size of the solid-colour images made for the seeded photos. */
    public static final int SEED_WIDTH = 320;
    public static final int SEED_HEIGHT = 240;

    public static class Account {
        public String personId, login, password, nickName, personName;
        public String memberDegree, managerDegree, companyId, wxId;
    }

    public static class Company {
        public String companyId, companyName, logo, city;
        public double latitude, longitude;
    }

    public static class Project {
        public String projectId, projectName, companyId, city;
        public double latitude, longitude;
        public boolean completed;
        public String stage, decorationArea, houseType, decorationStyle, decorationBudget;
        public String commentNum, praiseNum, startDate, endDate, projectImg;
        public List<String> photoList = new ArrayList<>();
    }

    public static class Task {
        public String taskId, projectId, taskName, taskType, taskImg, date;
        public String roleName, personName, personImg;
    }

    public static class Banner {
        public String songjiaoId, songType, url, beImg, afImg;
    }

    /** One message to one person; projectName, taskName, date and photoNum are worked out when sent. */
    public static class Message {
        public String messageId, personId, messageType, projectId, taskId;
        public String createBy, nickName, roleName, eventName, taskType, meTaskType, content;
        /** The sender's avatar: a photo id (imgUrl) or a WeChat picture address (wxImgUrl). */
        public String imgUrl, wxImgUrl;
        /** "yyyy-MM-dd HH:mm:ss" */
        public String createTime, updateTime;
        public List<String> photos = new ArrayList<>();
        public boolean read;
    }

    public static class Invite {
        public String inviteId, projectId, inviterId;
        public List<String> roleName = new ArrayList<>();
    }

    public static class Promotion {
        public String promotionId, companyId, promTitle, content, promImg;
    }

    /** A stored image: seeded ones are generated PNGs, uploaded ones keep their bytes and form fields. */
    public record Photo(String photoId, String contentType, byte[] bytes, String ownerId, String projectId, String taskId) {
    }

    /** A verification code sent to a mobile number, with its creation time in milliseconds. */
    public record Code(String code, long createdAt) {
    }

    /** A push registration: the app key a person reported, and when (milliseconds). */
    public record PushRegistration(String appKey, long time) {
    }

    /** The shape of data.json. */
    private static class Data {
        String appVersion, webVersion;
        List<Account> accounts;
        List<Company> companies;
        List<Project> projects;
        List<Task> tasks;
        List<Banner> banners;
        List<Message> messages;
        List<SeedPhoto> photos;
        List<Invite> invites;
        List<Promotion> promotions;
    }

    private static class SeedPhoto {
        String photoId, color;
    }

    public volatile String appVersion = "";
    public volatile String webVersion = "1";
    /** How long a verification code stays valid. */
    public volatile long codeLifetimeSeconds = 300;

    public final List<Account> accounts = new CopyOnWriteArrayList<>();
    public final List<Company> companies = new CopyOnWriteArrayList<>();
    public final List<Project> projects = new CopyOnWriteArrayList<>();
    public final List<Task> tasks = new CopyOnWriteArrayList<>();
    public final List<Banner> banners = new CopyOnWriteArrayList<>();
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    public final List<Invite> invites = new CopyOnWriteArrayList<>();
    public final List<Promotion> promotions = new CopyOnWriteArrayList<>();
    /** By photo id. */
    public final Map<String, Photo> photos = new ConcurrentHashMap<>();
    /** By mobile number. */
    public final Map<String, Code> codes = new ConcurrentHashMap<>();
    /** By person id. */
    public final Map<String, PushRegistration> pushRegistrations = new ConcurrentHashMap<>();
    /** Endpoints (e.g. "checkVersion.do") that are down: they answer 503, as in an outage. */
    public final Set<String> unavailable = ConcurrentHashMap.newKeySet();

    public static Store load(Path dataFile) throws IOException {
        Data data;
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Data.class);
        }
        Store store = new Store();
        if (data.appVersion != null) store.appVersion = data.appVersion;
        if (data.webVersion != null) store.webVersion = data.webVersion;
        addAll(store.accounts, data.accounts);
        addAll(store.companies, data.companies);
        addAll(store.projects, data.projects);
        addAll(store.tasks, data.tasks);
        addAll(store.banners, data.banners);
        addAll(store.messages, data.messages);
        addAll(store.invites, data.invites);
        addAll(store.promotions, data.promotions);
        if (data.photos != null) {
            for (SeedPhoto seed : data.photos) {
                store.photos.put(seed.photoId, new Photo(seed.photoId, "image/png", solidPng(seed.color), "", "", ""));
            }
        }
        return store;
    }

    private static <T> void addAll(List<T> target, List<T> source) {
        if (source != null) target.addAll(source);
    }

    /** A SEED_WIDTH x SEED_HEIGHT PNG filled with the colour "#RRGGBB". */
    static byte[] solidPng(String color) throws IOException {
        BufferedImage image = new BufferedImage(SEED_WIDTH, SEED_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, SEED_WIDTH, SEED_HEIGHT);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ----- look-ups; each returns null when nothing matches -----

    private static <T> T find(List<T> list, Predicate<T> test) {
        for (T item : list) if (test.test(item)) return item;
        return null;
    }

    public Account account(String personId) { return find(accounts, a -> a.personId.equals(personId)); }

    public Account accountByLogin(String login) { return find(accounts, a -> !login.isEmpty() && login.equals(a.login)); }

    public Account accountByWxId(String wxId) { return find(accounts, a -> !wxId.isEmpty() && wxId.equals(a.wxId)); }

    public Company company(String companyId) { return find(companies, c -> c.companyId.equals(companyId)); }

    public Project project(String projectId) { return find(projects, p -> p.projectId.equals(projectId)); }

    public Task task(String taskId) { return find(tasks, t -> t.taskId.equals(taskId)); }

    public Invite invite(String inviteId) { return find(invites, i -> i.inviteId.equals(inviteId)); }

    public Promotion promotion(String promotionId) { return find(promotions, p -> p.promotionId.equals(promotionId)); }

    /** The project's task with the latest date, or null when it has none. */
    public Task newestTask(String projectId) {
        return tasks.stream().filter(t -> t.projectId.equals(projectId)).max(Comparator.comparing(t -> t.date == null ? "" : t.date)).orElse(null);
    }

    /** The verification code last made for this number, or null. */
    public String codeFor(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code();
    }

    public int unreadCount(String personId) {
        int n = 0;
        for (Message m : messages) if (m.personId.equals(personId) && !m.read) n++;
        return n;
    }

    /** Creates and keeps an account with the default degrees and no company. */
    public synchronized Account newAccount(String login, String password, String nickName, String wxId) {
        Account a = new Account();
        a.personId = nextId(accounts.stream().map(x -> x.personId), 1001);
        a.login = login;
        a.password = password;
        a.nickName = nickName;
        a.personName = "";
        a.memberDegree = DEFAULT_MEMBER_DEGREE;
        a.managerDegree = DEFAULT_MANAGER_DEGREE;
        a.companyId = "";
        a.wxId = wxId;
        accounts.add(a);
        return a;
    }

    /** Adds a message, giving it the next free id, and the current time when it has no createTime. */
    public synchronized Message addMessage(Message m) {
        if (m.messageId == null || m.messageId.isEmpty()) m.messageId = nextId(messages.stream().map(x -> x.messageId), 1);
        if (m.createTime == null || m.createTime.isEmpty()) {
            m.createTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }
        messages.add(m);
        return m;
    }

    /** One more than the largest numeric id, and at least {@code floor}. */
    private static String nextId(Stream<String> ids, long floor) {
        long max = ids.filter(id -> id != null && id.matches("\\d{1,18}")).mapToLong(Long::parseLong).max().orElse(0);
        return String.valueOf(Math.max(max + 1, floor));
    }

    public synchronized String nextPhotoId() {
        return nextId(photos.keySet().stream(), 10001);
    }
}
