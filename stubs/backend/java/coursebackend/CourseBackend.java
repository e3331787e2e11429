/*
 * Stands in for the course backend that org.torvodor.network.NetworkApi talks to (every call a POST under
 * Config.API_URL) and for the image and video server behind Config.COURSE_BANNER_URL, Config.FACULTY_PROFILE_URL
 * and the video links it hands out. The real server cannot be had here, so this is a small working replacement:
 * it keeps users, OTPs, enrolments and feedback in memory, reads course content from /backend/courses.json, and
 * serves the placeholder images and videos under /backend/images and /backend/videos on the classpath.
 * It listens on 127.0.0.1 only. The OTP it would send by SMS is printed to System.out instead.
 */
package coursebackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CourseBackend {

    private static final String API_PATH = "/api/service/";
    private static final String BANNER_PATH = "/images/course/banner/";
    private static final String FACULTY_PATH = "/images/faculty/profile/";
    private static final String VIDEO_PATH = "/videos/";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";
    private static final int DEMO_VIDEOS = 3;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonArray courses;
    private final String videoApiKey;
    private final Map<String, Route> routes = new HashMap<>();

    // In-memory state, guarded by this.
    private final Map<String, UserProfile> users = new LinkedHashMap<>();
    private final Map<String, Integer> otps = new HashMap<>();
    private final Map<String, Set<Integer>> enrolments = new HashMap<>();
    private final List<FeedBack> feedBacks = new ArrayList<>();

    private CourseBackend(int port) throws IOException {
        courses = loadCourses();
        byte[] key = new byte[16];
        random.nextBytes(key);
        videoApiKey = Base64.getUrlEncoder().withoutPadding().encodeToString(key);
        addRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "course-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[course backend] listening on http://127.0.0.1:" + port() + "/");
    }

    /** Starts the backend on 127.0.0.1; port 0 picks any free port. */
    public static CourseBackend start(int port) {
        try {
            return new CourseBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- routes

    private interface Handler {
        Reply answer(UserProfile user, String body);
    }

    private static final class Route {
        final boolean needsAuth;
        final Handler handler;

        Route(boolean needsAuth, Handler handler) {
            this.needsAuth = needsAuth;
            this.handler = handler;
        }
    }

    private void open(String path, Handler handler) {
        routes.put(path, new Route(false, handler));
    }

    private void authed(String path, Handler handler) {
        routes.put(path, new Route(true, handler));
    }

    private void addRoutes() {
        open("user/isExistingUser", (user, body) -> {
            UserProfile profile = parse(body, UserProfile.class);
            require(profile.mobileNo);
            return text(users.containsKey(profile.mobileNo) ? "Existing User" : "New User");
        });
        open("otp/getOtp", (user, body) -> {
            String mobileNo = body.trim();
            require(mobileNo);
            int otp = 1000 + random.nextInt(9000);
            otps.put(mobileNo, otp);
            System.out.println("[course backend] SMS to " + mobileNo + ": your OTP is " + otp);
            return text(String.valueOf(otp));
        });
        open("user/addUserProfile", (user, body) -> {
            UserProfile profile = parse(body, UserProfile.class);
            require(profile.name, profile.mobileNo, profile.emailId, profile.password);
            if (users.containsKey(profile.mobileNo) || findByEmail(profile.emailId) != null) {
                return text("Existing User");
            }
            users.put(profile.mobileNo, profile.copy());
            otps.remove(profile.mobileNo);
            return text("Success");
        });
        open("user/forgetPassword", (user, body) -> {
            UserProfile profile = parse(body, UserProfile.class);
            require(profile.mobileNo, profile.password);
            UserProfile stored = users.get(profile.mobileNo);
            if (stored == null) {
                return text("Invalid User");
            }
            stored.password = profile.password;
            otps.remove(profile.mobileNo);
            return text("Success");
        });
        open("user/isValidUser", (user, body) -> {
            UserProfile profile = parse(body, UserProfile.class);
            UserProfile stored = profile.mobileNo == null ? null : users.get(profile.mobileNo);
            if (stored == null || profile.password == null || !profile.password.equals(stored.password)) {
                return status(401);
            }
            return json(gson.toJsonTree(stored.withoutPassword()));
        });

        authed("course/isAnyCourseAdded", (user, body) -> text(coursesOf(user).isEmpty() ? "No" : "Yes"));
        authed("course/getAllCoursesWithDemo", (user, body) -> {
            JsonArray list = new JsonArray();
            for (JsonElement course : courses) {
                list.add(demoCourse(course.getAsJsonObject(), coursesOf(user)));
            }
            return json(list);
        });
        authed("user/addCourseToMyProfile", (user, body) -> {
            UserCourse userCourse = parse(body, UserCourse.class);
            if (findCourse(userCourse.courseId) == null) {
                return status(404);
            }
            enrolments.computeIfAbsent(user.mobileNo, k -> new LinkedHashSet<>()).add(userCourse.courseId);
            return text("Success");
        });
        authed("course/getMyCourses", (user, body) -> {
            JsonArray list = new JsonArray();
            for (int courseId : coursesOf(user)) {
                list.add(course(findCourse(courseId)));
            }
            return json(list);
        });
        authed("user/getUserDetails", (user, body) -> json(gson.toJsonTree(user.withoutPassword())));
        authed("chapter/getCourseWiseChapters", (user, body) -> {
            // A list of an unknown course is empty, as a query by its id would be.
            JsonObject course = findCourse(intBody(body));
            JsonArray list = new JsonArray();
            if (course == null) {
                return json(list);
            }
            for (JsonElement chapter : course.getAsJsonArray("chapters")) {
                list.add(chapter(chapter.getAsJsonObject()));
            }
            return json(list);
        });
        authed("course/getSyllabusOfCourse", (user, body) -> {
            JsonObject course = findCourse(intBody(body));
            if (course == null) {
                return status(404);
            }
            JsonArray chapterWiseTopics = new JsonArray();
            for (JsonElement element : course.getAsJsonArray("chapters")) {
                JsonObject chapter = element.getAsJsonObject();
                JsonArray topics = new JsonArray();
                for (JsonElement topicName : chapter.getAsJsonArray("topics")) {
                    JsonObject topic = new JsonObject();
                    topic.add("topicName", topicName);
                    topics.add(topic);
                }
                JsonObject chapterWiseTopic = new JsonObject();
                chapterWiseTopic.add("chapter", chapter(chapter));
                chapterWiseTopic.add("topics", topics);
                chapterWiseTopics.add(chapterWiseTopic);
            }
            JsonObject syllabus = new JsonObject();
            syllabus.add("course", course(course));
            syllabus.add("chapterWiseTopics", chapterWiseTopics);
            return json(syllabus);
        });
        // The app sends the course id here; each course has one faculty.
        authed("faculty/getFacultyProfile", (user, body) -> {
            JsonObject course = findCourse(intBody(body));
            return course == null ? status(404) : json(course.get("faculty").deepCopy());
        });
        authed("video/getChapterWiseVideos", (user, body) -> {
            JsonObject chapter = findChapter(intBody(body));
            JsonArray list = new JsonArray();
            if (chapter == null) {
                return json(list);
            }
            for (JsonElement video : chapter.getAsJsonArray("videos")) {
                list.add(video(video.getAsJsonObject()));
            }
            return json(list);
        });
        authed("interview/getChapterWiseInterviewQuestions", (user, body) -> chapterList(body, "interviewQuestions"));
        authed("practice/getChapterWisePracticeTests", (user, body) -> chapterList(body, "practiceTests"));
        authed("assignment/getChapterWiseAssignments", (user, body) -> chapterList(body, "assignments"));
        authed("user/addUserFeedBack", (user, body) -> {
            FeedBack feedBack = parse(body, FeedBack.class);
            require(feedBack.name, feedBack.email, feedBack.mobileNo, feedBack.comment);
            feedBacks.add(feedBack);
            return text("Success");
        });
        // The current password travels in name, the new one in password.
        authed("user/changePassword", (user, body) -> {
            UserProfile profile = parse(body, UserProfile.class);
            require(profile.password);
            if (!user.password.equals(profile.name)
                    || (profile.mobileNo != null && !profile.mobileNo.equals(user.mobileNo))) {
                return text("Invalid User");
            }
            user.password = profile.password;
            return text("Success");
        });
        authed("video/getVideoApiKey", (user, body) -> text(videoApiKey));
    }

    // ---------------------------------------------------------------- content

    private JsonObject demoCourse(JsonObject course, Set<Integer> enrolled) {
        JsonArray demos = new JsonArray();
        int lectures = 0;
        int interviewQuestions = 0;
        int assignments = 0;
        int practiceTests = 0;
        for (JsonElement element : course.getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject();
            for (JsonElement video : chapter.getAsJsonArray("videos")) {
                if (demos.size() < DEMO_VIDEOS) {
                    demos.add(video(video.getAsJsonObject()));
                }
                lectures++;
            }
            interviewQuestions += chapter.getAsJsonArray("interviewQuestions").size();
            assignments += chapter.getAsJsonArray("assignments").size();
            practiceTests += chapter.getAsJsonArray("practiceTests").size();
        }
        JsonObject demoCourse = new JsonObject();
        demoCourse.add("course", course(course));
        demoCourse.add("videos", demos);
        demoCourse.addProperty("noOfLectures", lectures);
        demoCourse.addProperty("noOfInterviewQuestions", interviewQuestions);
        demoCourse.addProperty("noOfAssignments", assignments);
        demoCourse.addProperty("noOfPracticeTests", practiceTests);
        demoCourse.addProperty("isPurchased", enrolled.contains(course.get("courseId").getAsInt()) ? 1 : 0);
        return demoCourse;
    }

    private static JsonObject course(JsonObject course) {
        JsonObject result = new JsonObject();
        for (String field : new String[] {"courseId", "courseName", "banner", "noOfHours", "fees",
                "prerequisites", "objectives", "type"}) {
            result.add(field, course.get(field).deepCopy());
        }
        return result;
    }

    private static JsonObject chapter(JsonObject chapter) {
        JsonObject result = new JsonObject();
        result.add("chapterId", chapter.get("chapterId").deepCopy());
        result.add("chapterName", chapter.get("chapterName").deepCopy());
        return result;
    }

    private JsonObject video(JsonObject video) {
        JsonObject result = new JsonObject();
        result.add("videoName", video.get("videoName").deepCopy());
        result.addProperty("url", "http://127.0.0.1:" + port() + VIDEO_PATH + video.get("file").getAsString());
        return result;
    }

    private Reply chapterList(String body, String field) {
        JsonObject chapter = findChapter(intBody(body));
        return json(chapter == null ? new JsonArray() : chapter.getAsJsonArray(field).deepCopy());
    }

    private JsonObject findCourse(int courseId) {
        for (JsonElement course : courses) {
            if (course.getAsJsonObject().get("courseId").getAsInt() == courseId) {
                return course.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findChapter(int chapterId) {
        for (JsonElement course : courses) {
            for (JsonElement chapter : course.getAsJsonObject().getAsJsonArray("chapters")) {
                if (chapter.getAsJsonObject().get("chapterId").getAsInt() == chapterId) {
                    return chapter.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private Set<Integer> coursesOf(UserProfile user) {
        Set<Integer> enrolled = enrolments.get(user.mobileNo);
        return enrolled == null ? new LinkedHashSet<>() : enrolled;
    }

    private UserProfile findByEmail(String emailId) {
        for (UserProfile user : users.values()) {
            if (user.emailId.equals(emailId)) {
                return user;
            }
        }
        return null;
    }

    /** The stored user named by "Basic " + base64(emailId:password), or null. */
    private UserProfile authenticate(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        UserProfile user = findByEmail(decoded.substring(0, colon));
        return user != null && user.password.equals(decoded.substring(colon + 1)) ? user : null;
    }

    private static JsonArray loadCourses() throws IOException {
        try (InputStream in = CourseBackend.class.getResourceAsStream("/backend/courses.json")) {
            if (in == null) {
                throw new IOException("/backend/courses.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("courses");
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Reply reply;
            if (path.startsWith(API_PATH)) {
                reply = api(exchange, path.substring(API_PATH.length()));
            } else if (path.startsWith(BANNER_PATH) || path.startsWith(FACULTY_PATH)) {
                reply = file(path, "image/png");
            } else if (path.startsWith(VIDEO_PATH)) {
                reply = videoApiKey.equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))
                        ? file(path, "video/mp4") : status(403);
            } else {
                reply = status(404);
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, status(500));
        } finally {
            exchange.close();
        }
    }

    private Reply api(HttpExchange exchange, String endpoint) throws IOException {
        Route route = routes.get(endpoint);
        if (route == null) {
            return status(404);
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            UserProfile user = null;
            if (route.needsAuth) {
                user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
                if (user == null) {
                    return status(401);
                }
            }
            try {
                return route.handler.answer(user, body);
            } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
                return status(400);
            }
        }
    }

    private static Reply file(String path, String contentType) throws IOException {
        try (InputStream in = CourseBackend.class.getResourceAsStream("/backend" + path)) {
            if (in == null) {
                return status(404);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new Reply(200, contentType, out.toByteArray());
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply text(String text) {
        return new Reply(200, TEXT, text.getBytes(StandardCharsets.UTF_8));
    }

    private Reply json(JsonElement json) {
        return new Reply(200, JSON, gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply status(int status) {
        return new Reply(status, null, null);
    }

    // ---------------------------------------------------------------- request bodies

    private <T> T parse(String body, Class<T> type) {
        T value = gson.fromJson(body, type);
        if (value == null) {
            throw new IllegalArgumentException("empty body");
        }
        return value;
    }

    /** A bare int sent as plain text. */
    private static int intBody(String body) {
        return Integer.parseInt(body.trim());
    }

    private static void require(String... values) {
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                throw new IllegalArgumentException("missing field");
            }
        }
    }

    // ---------------------------------------------------------------- records kept in memory

    private static final class UserProfile {
        String name;
        String mobileNo;
        String emailId;
        String password;

        UserProfile copy() {
            UserProfile copy = withoutPassword();
            copy.password = password;
            return copy;
        }

        UserProfile withoutPassword() {
            UserProfile copy = new UserProfile();
            copy.name = name;
            copy.mobileNo = mobileNo;
            copy.emailId = emailId;
            return copy;
        }
    }

    private static final class UserCourse {
        int courseId;
        String mobileNo;
    }

    private static final class FeedBack {
        String name;
        String email;
        String mobileNo;
        String comment;
    }
}
