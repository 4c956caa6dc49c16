// Stand-in of the app's server: the JSON API of HttpClient (/encjson_v2.do, request type in "op")
// and the web pages (notice list and view, payment), answered from the users, notices, advice and records
// it holds. resultCode 0 is success. check_email and join: 1 = email taken. login and
// password_change: 1 = wrong password, 2 = unknown email. forgot_password: 1 = unknown email; the
// server holds only the client's HMAC of a password, so it sets none: it mails the user, through
// its own SMTP port, that a reset was asked for. Payment is always unpaid, so no user has a
// programme week (progressWeek "0").
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonApi {
    public static final String LATEST_VERSION = "1.0";
    public static final int LATEST_VERSION_CODE = 1;
    private static final String[] PROFILE = {"email", "name", "sex", "birthYear", "birthMonth", "birthDay", "height", "athlete", "updDate"};

    /** email (without '#') → the join fields, the password HMAC, deviceKey and updDate. */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, JsonObject> goals = new HashMap<>();
    /** email → deviceId → device. */
    public final Map<String, Map<String, JsonObject>> devices = new HashMap<>();
    public final List<JsonObject> notices = new ArrayList<>();
    public final List<JsonObject> advices = new ArrayList<>();
    /** log_report, health_diary, confirm_push and device key messages, as received. */
    public final List<JsonObject> logs = new ArrayList<>(), diaries = new ArrayList<>(),
            pushConfirms = new ArrayList<>(), deviceKeys = new ArrayList<>();
    private int mNextAdvice = 1;
    private final Server mServer;

    JsonApi(Server server) {
        mServer = server;
        addNotice("RenleLio 서비스 오픈 안내", 0, "2024-01-02 09:00:00", "체중계, 밴드, 줄넘기 기록을 한곳에서 관리하세요.");
        addNotice("개인정보 처리방침 변경 안내", 1, "2024-02-01 09:00:00", "개인정보 처리방침이 2024년 3월 1일부터 변경됩니다.");
        addNotice("서버 점검 안내", 0, "2024-03-05 09:00:00", "3월 10일 02:00~04:00 서버 점검으로 동기화가 중지됩니다.");
        addNotice("밴드 펌웨어 업데이트 안내", 2, "2024-04-10 09:00:00", "수면 측정이 개선된 밴드 펌웨어가 배포되었습니다.");
    }

    public synchronized void addNotice(String subject, int category, String date, String content) {
        JsonObject n = new JsonObject();
        n.addProperty("noticeNo", notices.size() + 1);
        n.addProperty("subject", subject);
        n.addProperty("category", category);
        n.addProperty("date", date);
        n.addProperty("content", content);
        notices.add(n);
    }

    public synchronized void addAdvice(String email, String subject, String content) {
        JsonObject a = new JsonObject();
        a.addProperty("adviceNo", mNextAdvice++);
        a.addProperty("email", email);
        a.addProperty("subject", subject);
        a.addProperty("content", content);
        a.addProperty("date", now());
        a.addProperty("image", "");
        a.addProperty("url", "");
        a.addProperty("confirmYn", 0);
        a.addProperty("readYN", 0);
        advices.add(a);
    }

    synchronized JsonObject answer(JsonObject req) {
        String op = Server.str(req, "op", ""), email = Server.email(req);
        JsonObject user = users.get(email), res = new JsonObject();
        res.addProperty("op", op + "_resp");
        int code = 0;
        switch (op) {
            case "check_email":
                code = user != null ? 1 : 0;
                break;
            case "join":
                if (user != null) {
                    code = 1;
                    break;
                }
                user = req.deepCopy();
                user.addProperty("email", email);
                user.addProperty("updDate", now());
                users.put(email, user);
                addAdvice(email, "가입을 환영합니다", Server.str(user, "name", "") + "님, 목표 체중을 정하고 매일 측정해 보세요.");
                break;
            case "login":
                if (user == null) {
                    code = 2;
                } else if (!Server.str(user, "password", "").equals(Server.str(req, "password", null))) {
                    code = 1;
                } else {
                    if (!Server.str(req, "deviceKey", "").isEmpty()) user.add("deviceKey", req.get("deviceKey"));
                    res.add("profile", profile(user));
                }
                break;
            case "password_change":
                if (user == null) {
                    code = 2;
                } else if (!Server.str(user, "password", "").equals(Server.str(req, "password", null))) {
                    code = 1;
                } else {
                    user.add("password", req.get("newPassword"));
                    user.addProperty("updDate", now());
                }
                break;
            case "update_profile":
                if (user == null) {
                    code = 2;
                    break;
                }
                for (String f : PROFILE) if (req.has(f) && !f.equals("email")) user.add(f, req.get(f));
                if (!req.has("updDate")) user.addProperty("updDate", now());
                break;
            case "forgot_password":
                if (user == null) {
                    code = 1;
                    break;
                }
                try {
                    mServer.mail(email, "RenleLio 비밀번호 재설정 요청",
                            Server.str(user, "name", "") + "님, " + now() + "에 비밀번호 재설정이 요청되었습니다.");
                } catch (RuntimeException e) {
                    code = 2;
                }
                break;
            case "goal_weight":
                if (user == null) {
                    code = 2;
                    break;
                }
                JsonObject goal = req.deepCopy();
                goal.remove("op");
                goal.addProperty("email", email);
                goals.put(email, goal);
                break;
            case "device_list":
                for (JsonElement e : Server.arr(req, "deviceList")) {
                    JsonObject d = e.getAsJsonObject();
                    devices.computeIfAbsent(Server.email(d), k -> new LinkedHashMap<>()).put(Server.str(d, "deviceId", ""), d);
                }
                break;
            case "recent_notice": {
                List<JsonObject> recent = new ArrayList<>(notices);
                recent.sort((a, b) -> Server.str(b, "date", "").compareTo(Server.str(a, "date", "")));
                JsonArray list = new JsonArray();
                for (JsonObject n : recent.subList(0, Math.min(3, recent.size()))) list.add(n);
                res.add("noticeList", list);
                break;
            }
            case "login_info": {
                if (user == null) code = 2;
                else res.add("profile", profile(user));
                JsonArray list = new JsonArray();
                for (JsonObject a : advices) {
                    if (email.equals(Server.str(a, "email", "")) && Server.i(a, "adviceNo") > Server.i(req, "adviceNum")) list.add(a);
                }
                res.add("adviceList", list);
                res.add("goalWeight", goals.get(email));
                res.addProperty("progressWeek", "0");
                res.addProperty("yjYeobu", "0");
                break;
            }
            case "status_healthytt":
                res.addProperty("progressWeek", "0");
                res.addProperty("yjYeobu", "0");
                break;
            case "confirm_advice":
            case "delete_advice": {
                JsonObject advice = null;
                for (JsonObject a : advices) if (Server.i(a, "adviceNo") == Server.i(req, "adviceKey")) advice = a;
                if (advice == null) code = 1;
                else if (op.equals("confirm_advice")) advice.addProperty("confirmYn", 1);
                else advices.remove(advice);
                break;
            }
            case "confirm_push":
                pushConfirms.add(record(req));
                break;
            case "log_report":
                logs.add(record(req));
                break;
            case "health_diary":
                diaries.add(record(req));
                break;
            case "update_device_key":
                for (JsonObject u : users.values()) {
                    if (Server.str(u, "deviceKey", "").equals(Server.str(req, "oldDeviceKey", null))) u.add("deviceKey", req.get("newDeviceKey"));
                }
                deviceKeys.add(record(req));
                break;
            case "update_fcm_device_key":
                deviceKeys.add(record(req));
                break;
            case "check_version":
                code = Server.i(req, "version") >= LATEST_VERSION_CODE ? 0 : 1;
                res.addProperty("version", LATEST_VERSION_CODE);
                break;
            case "appversion_check":
                res.addProperty("appVersion", LATEST_VERSION);
                res.addProperty("enable", true);
                break;
            default:
                code = 9;
                res.addProperty("resultMsg", "unknown op " + op);
        }
        res.addProperty("resultCode", code);
        Server.log("api " + op + " " + email + " -> " + code);
        return res;
    }

    /** The notice pages (a category's list, newest first; one notice by selectedNo) and the payment pages, which always show no payment. */
    synchronized String page(String path, Map<String, List<String>> query) {
        String email = query.containsKey("email") ? query.get("email").get(0) : "";
        switch (path) {
            case "/mnotice/list.do": {
                List<JsonObject> listed = new ArrayList<>();
                for (JsonObject n : notices) {
                    if (query.containsKey("category") && query.get("category").get(0).equals(Server.str(n, "category", ""))) listed.add(n);
                }
                listed.sort((a, b) -> Server.str(b, "date", "").compareTo(Server.str(a, "date", "")));
                StringBuilder items = new StringBuilder("<ul class=\"notices\">");
                for (JsonObject n : listed) {
                    items.append("<li><a href=\"/mnotice/view.do?selectedNo=").append(Server.str(n, "noticeNo", "")).append("\">")
                            .append(esc(Server.str(n, "subject", ""))).append("</a> <span class=\"date\">").append(Server.str(n, "date", "")).append("</span></li>");
                }
                return html("공지사항", items.append("</ul>").toString());
            }
            case "/mnotice/view.do":
                for (JsonObject n : notices) {
                    if (query.containsKey("selectedNo") && query.get("selectedNo").get(0).equals(Server.str(n, "noticeNo", ""))) {
                        return html(Server.str(n, "subject", ""), "<p class=\"date\">" + Server.str(n, "date", "") + "</p><div class=\"content\">"
                                + esc(Server.str(n, "content", "")) + "</div>");
                    }
                }
                return null;
            case "/pay/pay.do":
                return html("결제", "<p class=\"status\">unpaid</p><p>" + esc(email) + " 결제 내역 없음 (미결제)</p>");
            case "/pay/list.do":
                return html("결제 내역", "<p class=\"status\">unpaid</p><table class=\"payments\"></table><p>결제 내역이 없습니다.</p>");
            default:
                return null;
        }
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject p = new JsonObject();
        for (String f : PROFILE) if (user.has(f)) p.add(f, user.get(f));
        return p;
    }

    private static JsonObject record(JsonObject req) {
        JsonObject r = req.deepCopy();
        r.addProperty("received", now());
        return r;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
