/*
 * Stand-in for the app's back end, for tests and local runs. It does the real work over the data it
 * loads from data.json (accounts, companies, projects, tasks, messages, photos): every reply is
 * computed from that data and the request, and changes (new accounts, codes, uploads, read
 * messages) are kept in memory. It is not the real server.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    /** System property naming the folder webPackage.do zips (relative to the working directory). */
    public static final String WEB_PROPERTY = "standin.web";
    public static final String DEFAULT_WEB = "src/main/assets/app";
    private static final String JSON = "application/json; charset=utf-8";
    private static final int MAX_IMAGE_SIDE = 2000;
    /** Message types and the keys getCenterMessage.do files them under. */
    private static final String[][] MESSAGE_KINDS = {{"1", "task"}, {"2", "comment"}, {"3", "praise"}, {"4", "at"}};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private interface Endpoint {
        Reply handle(Request r) throws IOException;
    }

    private record Reply(int status, String contentType, byte[] body) {
    }

    // ----- starting and stopping -----

    /** Loads the data file and serves it on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port, Path dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new StandInServer(port, Store.load(dataFile));
    }

    private StandInServer(int port, Store store) throws IOException {
        this.store = store;
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** "http://127.0.0.1:PORT/"; the app's BASE_URL is this plus "yqz/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port, default 8080] [data file, default stubs/server/data.json]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        StandInServer server = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[standin] serving " + data + " at " + server.baseUrl() + "yqz/");
    }

    private void registerRoutes() {
        routes.put("checkVersion.do", this::checkVersion);
        routes.put("webPackage.do", this::webPackage);
        routes.put("login.do", this::login);
        routes.put("getAuthDegree.do", this::getAuthDegree);
        routes.put("getCode.do", this::getCode);
        routes.put("register.do", this::register);
        routes.put("getPersonId.do", this::getPersonId);
        routes.put("reportJPush.do", this::reportJPush);
        routes.put("getMainFocus.do", this::getMainFocus);
        routes.put("getHotSite.do", this::getHotSite);
        routes.put("getCompletionCase.do", this::getCompletionCase);
        routes.put("getNearbyCompany.do", r -> json(obj("companyList", companies(r.doubleParam("latitude"), r.doubleParam("longitude")))));
        routes.put("getCompanySiteOnMap.do", r -> json(obj("companyList", companies(null, null))));
        routes.put("getCompanyInfoOnMap.do", this::getCompanyInfoOnMap);
        routes.put("getProjectSiteOnMap.do", this::getProjectSiteOnMap);
        routes.put("getProjectInfoOnMap.do", this::getProjectInfoOnMap);
        routes.put("getProjectList.do", this::getProjectList);
        routes.put("getMessageNum.do", r -> json(obj("messageNum", String.valueOf(store.unreadCount(r.param("personId"))))));
        routes.put("getCenterMessage.do", this::getCenterMessage);
        routes.put("getMessageList.do", this::getMessageList);
        routes.put("uploadPhoto.do", this::uploadPhoto);
        routes.put("getPhoto.do", this::getPhoto);
        routes.put("getProjectDetail.do", this::getProjectDetail);
        routes.put("getClassicalDetail.do", this::getClassicalDetail);
        routes.put("getMyCompanyDetail.do", this::getMyCompanyDetail);
        routes.put("getShareShowProject.do", this::getShareShowProject);
        routes.put("verifyInvite.do", this::verifyInvite);
        routes.put("getPromotionDetail.do", this::getPromotionDetail);
        routes.put("shareTask.do", this::shareTask);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.parse(exchange);
            Endpoint endpoint = request.path.startsWith("/yqz/") ? routes.get(request.path.substring(5)) : null;
            if (endpoint == null) {
                reply = error(404, "没有这个接口: " + request.path);
            } else if (store.unavailable.contains(request.path.substring(5))) {
                reply = error(503, "服务暂不可用");
            } else {
                synchronized (store) {
                    reply = endpoint.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "服务器内部错误: " + e);
        }
        System.out.println("[standin] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status());
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        // A positive length is sent as Content-Length; -1 stands for an empty body (length 0).
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    // ----- reply helpers -----

    /** A JSON object from name/value pairs; null becomes "", lists become arrays. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String name = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) o.add(name, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(name, (Number) v);
            else if (v instanceof Boolean) o.addProperty(name, (Boolean) v);
            else if (v instanceof List) o.add(name, GSON.toJsonTree(v));
            else o.addProperty(name, v == null ? "" : v.toString());
        }
        return o;
    }

    private static Reply json(JsonElement body) {
        return new Reply(200, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** An error status with {"message": ...}. */
    private static Reply error(int status, String message) {
        return new Reply(status, JSON, GSON.toJson(obj("message", message)).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply result(String returnCode, String description) {
        return json(obj("returnCode", returnCode, "returnDescription", description));
    }

    // ----- distances -----

    /** Great-circle distance in metres; 0 without a start point, so sorting keeps the data order. */
    static double meters(Double lat, Double lng, double toLat, double toLng) {
        if (lat == null || lng == null) return 0;
        double dLat = Math.toRadians(toLat - lat), dLng = Math.toRadians(toLng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(toLat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** "850m" below a kilometre, "3.2km" above, "" without a start point. */
    static String distanceText(Double lat, Double lng, double toLat, double toLng) {
        if (lat == null || lng == null) return "";
        double m = meters(lat, lng, toLat, toLng);
        return m < 1000 ? Math.round(m) + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000);
    }

    private List<Store.Project> nearestProjects(boolean completed, Double lat, Double lng) {
        return store.projects.stream().filter(p -> p.completed == completed)
                .sorted(Comparator.comparingDouble(p -> meters(lat, lng, p.latitude, p.longitude)))
                .collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = (Math.max(pageNo, 1) - 1) * pageSize;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + pageSize));
    }

    // ----- shapes shared by several replies -----

    private String companyName(String companyId) {
        Store.Company c = store.company(companyId);
        return c == null ? "" : c.companyName;
    }

    /** The project's newest task, or an empty one so its fields read as "". */
    private Store.Task newestTask(Store.Project p) {
        Store.Task t = store.newestTask(p.projectId);
        return t == null ? new Store.Task() : t;
    }

    /** A project as bean NearbyProjectInfo; its event is the project's newest task. */
    private JsonObject projectJson(Store.Project p, Double lat, Double lng) {
        Store.Task t = newestTask(p);
        return obj("projectId", p.projectId, "projectName", p.projectName, "projectImg", p.projectImg,
                "stage", p.stage, "decorationArea", p.decorationArea, "houseType", p.houseType,
                "decorationStyle", p.decorationStyle, "decorationBudget", p.decorationBudget,
                "commentNum", p.commentNum, "praiseNum", p.praiseNum, "imgNum", String.valueOf(p.photoList.size()),
                "eventDate", t.date, "roleName", t.roleName, "personName", t.personName, "eventName", t.taskName,
                "imgUrl", t.personImg, "latitude", String.valueOf(p.latitude), "longitude", String.valueOf(p.longitude),
                "distance", distanceText(lat, lng, p.latitude, p.longitude),
                "companyName", companyName(p.companyId), "companyId", p.companyId, "photoList", p.photoList);
    }

    /** A company as bean NearbyCompanyInfo, with its newest project (by start date). */
    private JsonObject companyJson(Store.Company c, Double lat, Double lng) {
        List<Store.Project> own = store.projects.stream().filter(p -> p.companyId.equals(c.companyId)).collect(Collectors.toList());
        Store.Project newest = own.stream().max(Comparator.comparing(p -> p.startDate)).orElse(new Store.Project());
        return obj("companyId", c.companyId, "companyName", c.companyName, "logo", c.logo,
                "projectNum", String.valueOf(own.stream().filter(p -> !p.completed).count()),
                "stage", newest.stage, "projectName", newest.projectName, "houseType", newest.houseType,
                "decorationStyle", newest.decorationStyle, "photoList", newest.photoList,
                "distance", distanceText(lat, lng, c.latitude, c.longitude),
                "latitude", String.valueOf(c.latitude), "longitude", String.valueOf(c.longitude));
    }

    private JsonArray companies(Double lat, Double lng) {
        JsonArray a = new JsonArray();
        store.companies.stream().sorted(Comparator.comparingDouble(c -> meters(lat, lng, c.latitude, c.longitude)))
                .forEach(c -> a.add(companyJson(c, lat, lng)));
        return a;
    }

    private static String dateOf(Store.Message m) {
        return m.createTime.substring(0, 10);
    }

    /** A message with every field MessageActivity and MsgInfo read; unreadNum tells if it is unread. */
    private JsonObject messageJson(Store.Message m) {
        Store.Project p = store.project(m.projectId);
        Store.Task t = store.task(m.taskId);
        Store.Account sender = store.account(m.createBy);
        return obj("createBy", m.createBy, "date", dateOf(m), "eventName", m.eventName, "createTime", m.createTime,
                "meTaskType", m.meTaskType, "imgUrl", m.imgUrl, "photoNum", String.valueOf(m.photos.size()),
                "messageType", m.messageType, "nickName", m.nickName, "projectId", m.projectId,
                "projectName", p == null ? "" : p.projectName, "taskName", t == null ? "" : t.taskName,
                "taskType", m.taskType, "unreadNum", m.read ? "0" : "1",
                "updateTime", m.updateTime == null || m.updateTime.isEmpty() ? m.createTime : m.updateTime,
                "userCompany", sender == null ? "" : sender.companyId, "wxImgUrl", m.wxImgUrl,
                "roleName", m.roleName, "content", m.content, "taskId", m.taskId,
                "updateBy", m.createBy, "eventId", m.messageId);
    }

    /** The person's messages of one type, newest first. */
    private List<Store.Message> messagesOf(String personId, String type) {
        return store.messages.stream().filter(m -> m.personId.equals(personId) && m.messageType.equals(type))
                .sorted(Comparator.comparing((Store.Message m) -> m.createTime).reversed())
                .collect(Collectors.toList());
    }

    // ----- version and web package -----

    private Reply checkVersion(Request r) {
        return json(obj("appVersion", store.appVersion, "versionNumber", store.webVersion,
                "url", baseUrl() + "yqz/webPackage.do"));
    }

    /** Zips the web folder as "app/..." plus "app/version.txt" holding the web version. */
    private Reply webPackage(Request r) throws IOException {
        Path web = Paths.get(System.getProperty(WEB_PROPERTY, DEFAULT_WEB));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
            zip.putNextEntry(new ZipEntry("app/"));
            List<Path> paths = new ArrayList<>();
            if (Files.isDirectory(web)) {
                try (Stream<Path> walk = Files.walk(web)) {
                    paths = walk.filter(p -> !p.equals(web)).sorted().collect(Collectors.toList());
                }
            }
            for (Path p : paths) {
                String name = "app/" + web.relativize(p).toString().replace('\\', '/');
                if (Files.isDirectory(p)) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                } else if (!name.equals("app/version.txt")) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(p));
                }
            }
            zip.putNextEntry(new ZipEntry("app/version.txt"));
            zip.write(store.webVersion.getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/zip", buffer.toByteArray());
    }

    // ----- accounts -----

    private Reply login(Request r) {
        Store.Account a = store.accountByLogin(r.param("userName"));
        if (a == null) return result("1", "该手机号尚未注册");
        if (!r.param("password").equals(a.password)) return result("2", "密码错误");
        return json(obj("returnCode", "0", "personId", a.personId, "returnDescription", "登录成功"));
    }

    private Reply getAuthDegree(Request r) {
        Store.Account a = store.account(r.param("personId"));
        if (a == null) return error(404, "没有这个用户: " + r.param("personId"));
        JsonObject o = obj("personId", a.personId, "memberDegree", a.memberDegree, "managerDegree", a.managerDegree);
        if (a.companyId != null && !a.companyId.isEmpty()) o.addProperty("companyId", a.companyId);
        return json(o);
    }

    /** Makes a 6-digit code for an 11-digit number and "sends" it by printing it. */
    private Reply getCode(Request r) {
        String mobile = r.param("mobile");
        if (!mobile.matches("\\d{11}")) return json(obj("returnCode", -1));
        String code = String.format("%06d", random.nextInt(1_000_000));
        store.codes.put(mobile, new Store.Code(code, System.currentTimeMillis()));
        System.out.println("[sms] to " + mobile + ": " + code);
        return json(obj("returnCode", 1));
    }

    /** -6 number taken, 1 wrong or no code, 2 code expired, 0 created (the code is then used up). */
    private Reply register(Request r) {
        String login = r.param("login");
        Store.Code code = store.codes.get(login);
        if (store.accountByLogin(login) != null) return json(obj("returnCode", -6));
        if (code == null || !code.code().equals(r.param("verificationCode"))) return json(obj("returnCode", 1));
        if (System.currentTimeMillis() - code.createdAt() > store.codeLifetimeSeconds * 1000) return json(obj("returnCode", 2));
        store.codes.remove(login);
        Store.Account a = store.newAccount(login, r.param("password"), r.param("nickName"), "");
        return json(obj("returnCode", 0, "personId", a.personId));
    }

    /** The WeChat sign-in code stands for the WeChat identity; an unknown one gets a new account. */
    private Reply getPersonId(Request r) {
        String wxId = r.param("personInfo");
        if (wxId.isEmpty()) return result("1", "缺少微信授权信息");
        Store.Account a = store.accountByWxId(wxId);
        if (a == null) a = store.newAccount("", "", "微信用户", wxId);
        return json(obj("returnCode", "0", "personId", a.personId));
    }

    private Reply reportJPush(Request r) {
        if (r.param("personId").isEmpty()) return result("1", "缺少personId");
        store.pushRegistrations.put(r.param("personId"), new Store.PushRegistration(r.param("jpushAppkey"), System.currentTimeMillis()));
        return json(obj("returnCode", "0"));
    }

    // ----- home page, map, projects and companies -----

    private Reply getMainFocus(Request r) {
        String type = r.param("songType");
        JsonArray list = new JsonArray();
        for (Store.Banner b : store.banners) {
            if (type.isEmpty() || type.equals(b.songType)) {
                list.add(obj("url", b.url, "beImg", b.beImg, "afImg", b.afImg, "songjiaoId", b.songjiaoId));
            }
        }
        return json(obj("songJiaoList", list));
    }

    /** Projects under construction, nearest first, one page of pageSize. */
    private Reply getHotSite(Request r) {
        Double lat = r.doubleParam("nowLatitude"), lng = r.doubleParam("nowLongitude");
        int size = r.intParam("pageSize", 10);
        JsonArray list = new JsonArray();
        for (Store.Project p : page(nearestProjects(false, lat, lng), r.intParam("pageNo", 1), size > 0 ? size : 10)) {
            list.add(projectJson(p, lat, lng));
        }
        return json(obj("projectList", list));
    }

    private Reply getCompletionCase(Request r) {
        Double lat = r.doubleParam("nowLatitude"), lng = r.doubleParam("nowLongitude");
        JsonArray list = new JsonArray();
        for (Store.Project p : nearestProjects(true, lat, lng)) {
            list.add(obj("projectId", p.projectId, "projectDesc", completionDesc(p),
                    "distance", distanceText(lat, lng, p.latitude, p.longitude),
                    "companyName", companyName(p.companyId), "companyId", p.companyId, "photoIds", p.photoList));
        }
        return json(obj("completionCaseList", list));
    }

    /** For example "杨浦新江湾 三室一厅 110㎡ 美式 装修历时110天". */
    private static String completionDesc(Store.Project p) {
        String desc = p.projectName + " " + p.houseType + " " + p.decorationArea + "㎡ " + p.decorationStyle;
        try {
            return desc + " 装修历时" + ChronoUnit.DAYS.between(LocalDate.parse(p.startDate), LocalDate.parse(p.endDate)) + "天";
        } catch (RuntimeException e) {
            return desc;
        }
    }

    private Reply getCompanyInfoOnMap(Request r) {
        Store.Company c = store.company(r.param("companyId"));
        if (c == null) return error(404, "没有这个公司: " + r.param("companyId"));
        return json(companyJson(c, r.doubleParam("latitude"), r.doubleParam("longitude")));
    }

    /** The projects of a city (named without its trailing "市"); none gives {"message": ...}. */
    private Reply getProjectSiteOnMap(Request r) {
        String city = r.param("city").replaceAll("市$", "");
        JsonArray list = new JsonArray();
        store.projects.stream().filter(p -> p.city.equals(city)).forEach(p -> list.add(projectJson(p, null, null)));
        return json(list.size() == 0 ? obj("message", city + "暂无工地") : obj("projectList", list));
    }

    private Reply getProjectInfoOnMap(Request r) {
        Store.Project p = store.project(r.param("projectId"));
        if (p == null) return error(404, "没有这个工地: " + r.param("projectId"));
        return json(projectJson(p, r.doubleParam("nowLatitude"), r.doubleParam("nowLongitude")));
    }

    private Reply getProjectList(Request r) {
        JsonArray list = new JsonArray();
        for (Store.Project p : page(store.projects, r.intParam("pageNo", 1), 10)) {
            JsonObject o = projectJson(p, null, null);
            o.addProperty("taskPhoto", Objects.toString(newestTask(p).taskImg, ""));
            list.add(o);
        }
        return json(obj("projectList", list));
    }

    // ----- messages -----

    /** For each type the person has: its newest message, with unreadNum counting that type's unread ones. */
    private Reply getCenterMessage(Request r) {
        JsonObject o = new JsonObject();
        for (String[] kind : MESSAGE_KINDS) {
            List<Store.Message> list = messagesOf(r.param("personId"), kind[0]);
            if (list.isEmpty()) continue;
            JsonObject newest = messageJson(list.get(0));
            newest.addProperty("unreadNum", String.valueOf(list.stream().filter(m -> !m.read).count()));
            o.add(kind[1], newest);
        }
        return json(o);
    }

    /**
     * Messages dated before the cursor, newest first, grouped by day; whole days are taken until
     * pageSize messages are in, and "over" is added when nothing older is left. Sent ones are read.
     */
    private Reply getMessageList(Request r) {
        String cursor = r.param("date");
        int size = r.intParam("pageSize", 10);
        List<Store.Message> older = messagesOf(r.param("personId"), r.param("messageType")).stream()
                .filter(m -> cursor.isEmpty() || dateOf(m).compareTo(cursor) < 0).collect(Collectors.toList());
        JsonObject page = new JsonObject();
        int taken = 0;
        while (taken < older.size() && taken < Math.max(size, 1)) {
            String day = dateOf(older.get(taken));
            JsonArray group = new JsonArray();
            while (taken < older.size() && dateOf(older.get(taken)).equals(day)) {
                Store.Message m = older.get(taken++);
                group.add(messageJson(m));
                m.read = true;
            }
            page.add(day, group);
        }
        if (taken == older.size()) page.addProperty("over", true);
        return json(obj("message", page));
    }

    // ----- photos -----

    private Reply uploadPhoto(Request r) {
        Request.Part img = r.files.get("img");
        if (img == null || img.bytes().length == 0) return result("1", "没有收到图片");
        String type = imageType(img.bytes());
        if (type == null) return result("2", "无法识别的图片格式");
        Store.Photo photo = new Store.Photo(store.nextPhotoId(), type, img.bytes(),
                r.param("ownerId"), r.param("projectId"), r.param("taskId"));
        store.photos.put(photo.photoId(), photo);
        return json(obj("photoId", photo.photoId()));
    }

    /** The content type told by the first bytes, or null when it is not a known image. */
    private static String imageType(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "image/jpeg";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return null;
    }

    /** The photo as stored, or scaled to width x height when both are given. */
    private Reply getPhoto(Request r) throws IOException {
        Store.Photo photo = store.photos.get(r.param("photoId"));
        if (photo == null) return error(404, "没有这张图片: " + r.param("photoId"));
        int width = Math.min(r.intParam("width", 0), MAX_IMAGE_SIDE);
        int height = Math.min(r.intParam("height", 0), MAX_IMAGE_SIDE);
        BufferedImage source = width > 0 && height > 0 ? ImageIO.read(new ByteArrayInputStream(photo.bytes())) : null;
        if (source == null) return new Reply(200, photo.contentType(), photo.bytes());
        boolean jpeg = photo.contentType().equals("image/jpeg");
        BufferedImage scaled = new BufferedImage(width, height, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, jpeg ? "jpg" : "png", out);
        return new Reply(200, jpeg ? "image/jpeg" : "image/png", out.toByteArray());
    }

    // ----- share details -----

    private Reply getProjectDetail(Request r) {
        Store.Project p = store.project(r.param("projectId"));
        if (p == null) return error(404, "没有这个工地: " + r.param("projectId"));
        return json(obj("project", obj("projectId", p.projectId, "projectImg", p.projectImg, "projectName", p.projectName,
                "startDate", p.startDate, "endDate", p.endDate, "taskPhoto", newestTask(p).taskImg,
                "decorationArea", p.decorationArea, "houseType", p.houseType, "decorationStyle", p.decorationStyle,
                "stage", p.stage)));
    }

    /** A completed project with this id, or null. */
    private Store.Project completedProject(String id) {
        Store.Project p = store.project(id);
        return p != null && p.completed ? p : null;
    }

    private Reply getClassicalDetail(Request r) {
        Store.Project p = completedProject(r.param("classicalProjectId"));
        if (p == null) return error(404, "没有这个经典案例: " + r.param("classicalProjectId"));
        return json(obj("faceImg", p.projectImg, "projectName", p.projectName, "houseType", p.houseType,
                "area", p.decorationArea, "decorationStyle", p.decorationStyle));
    }

    private Reply getMyCompanyDetail(Request r) {
        Store.Company c = store.company(r.param("companyId"));
        if (c == null) return error(404, "没有这个公司: " + r.param("companyId"));
        long all = store.projects.stream().filter(p -> p.companyId.equals(c.companyId)).count();
        long working = store.projects.stream().filter(p -> p.companyId.equals(c.companyId) && !p.completed).count();
        return json(obj("logo", c.logo, "projectNum", String.valueOf(all), "workingProNum", String.valueOf(working),
                "finishProNum", String.valueOf(all - working), "companyName", c.companyName, "companyId", c.companyId));
    }

    private Reply getShareShowProject(Request r) {
        Store.Project p = completedProject(r.param("showId"));
        if (p == null) return error(404, "没有这个完工案例: " + r.param("showId"));
        return json(obj("projectName", p.projectName, "imgUrl", p.projectImg));
    }

    private Reply verifyInvite(Request r) {
        Store.Invite invite = store.invite(r.param("inviteId"));
        Store.Account inviter = invite == null ? null : store.account(invite.inviterId);
        Store.Project p = invite == null ? null : store.project(invite.projectId);
        if (inviter == null || p == null) return error(404, "邀请不存在或已失效: " + r.param("inviteId"));
        return json(obj("personName", inviter.personName, "nickName", inviter.nickName,
                "roleName", invite.roleName, "projectName", p.projectName));
    }

    private Reply getPromotionDetail(Request r) {
        Store.Promotion pr = store.promotion(r.param("promotionId"));
        if (pr == null) return error(404, "没有这个活动: " + r.param("promotionId"));
        return json(obj("promTitle", pr.promTitle, "content", pr.content, "promImg", pr.promImg));
    }

    private Reply shareTask(Request r) {
        Store.Task t = store.task(r.param("taskId"));
        Store.Project p = t == null ? null : store.project(t.projectId);
        if (p == null) return error(404, "没有这个任务: " + r.param("taskId"));
        return json(obj("taskId", t.taskId, "taskName", t.taskName, "taskImg", t.taskImg,
                "projectName", p.projectName, "projectImg", p.projectImg, "endDate", p.endDate));
    }
}
