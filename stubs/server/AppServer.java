/*
 * Stand-in for the app's backend (https://service.example:8088/CyviTro/), which can't be had here.
 * A small working replacement on the JDK's HTTPS server: users, SMS codes and the version
 * check are kept in memory and every answer is computed from the request. The SMS gateway
 * is replaced by printing the SMS text to standard output. stubs/hosts maps the code's host
 * names to 127.0.0.1.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLContext;

public class AppServer {

    /** telephone -> {password, nickname} */
    public static final Map<String, String[]> users = new HashMap<>();
    /** telephone -> the last verification code sent to it */
    public static final Map<String, String> codes = new HashMap<>();

    private static HttpsServer server;
    private static int newestVersion;
    private static int oldestVersion;
    private static File apk;
    private static final Random random = new Random();

    /**
     * Starts listening for HTTPS on 127.0.0.1:8088 (once) with these version settings. Its key is
     * the default SSL context's, which the build's javax.net.ssl.keyStore setting gives.
     */
    public static synchronized void start(int newest, int oldest, File apkFile) throws Exception {
        newestVersion = newest;
        oldestVersion = oldest;
        apk = apkFile;
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server.createContext("/", AppServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.endsWith("/Manage/MyRouteDetail.html")) {
                send(ex, "text/html", Files.readAllBytes(new File("stubs/MyRouteDetail.html").toPath()));
            } else if (apk != null && path.equals("/CyviTro/Download/" + apk.getName())) {
                send(ex, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            } else if (path.startsWith("/CyviTro/Interface/") && "POST".equals(ex.getRequestMethod())) {
                Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String answer = answer(path.substring("/CyviTro/Interface/".length()), form,
                        ex.getRequestHeaders().getFirst("Host"));
                if (answer == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, "application/json", answer.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private static synchronized String answer(String handler, Map<String, String> f, String host) {
        String func = f.getOrDefault("func", "");
        String tele = f.getOrDefault("telephone", "");
        String[] user = users.get(tele);
        switch (handler + "/" + func) {
            case "PhoneCallHandle.ashx/login":
                if (user != null && user[0].equals(f.get("pwd"))) {
                    return resp("1", "", user[1], tele, "");
                }
                return resp("0", "手机号或密码错误", "", tele, "");
            case "PhoneCallHandle.ashx/sign":
                if (user != null || tele.isEmpty()) {
                    return resp("0", "该手机号已被注册", "", tele, "");
                }
                users.put(tele, new String[]{f.getOrDefault("pwd", ""), f.getOrDefault("nickname", "")});
                return resp("1", "", f.getOrDefault("nickname", ""), tele, "");
            case "PhoneCallHandle.ashx/checktelephone":
                return resp(user == null ? "1" : "0", "", "", tele, "");
            case "PhoneCallHandle.ashx/telephonehassign":
                return resp(user != null ? "1" : "0", "", "", tele, "");
            case "PhoneCallHandle.ashx/logout":
                return resp(user != null ? "1" : "0", "", "", tele, "");
            case "PhoneCallHandle.ashx/changepwd":
                if (user == null) {
                    return resp("0", "该手机号未注册", "", tele, "");
                }
                user[0] = f.getOrDefault("pwd", "");
                return resp("1", "", user[1], tele, "");
            case "VerifyCodeHandle.ashx/getverifycode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(tele, code);
                System.out.println("SMS to " + tele + ": 您的验证码是" + code + "，请勿告诉他人。");
                return resp("1", "", "", tele, code);
            }
            case "VerifyCodeHandle.ashx/checkverifycode": {
                boolean ok = codes.containsKey(tele) && codes.get(tele).equals(f.get("verifycode"));
                return resp(ok ? "1" : "0", ok ? "" : "验证码错误", "", tele, "");
            }
            case "UpdateInfoHandle.ashx/updatenickname":
                if (user == null) {
                    return json("result", "0");
                }
                user[1] = f.getOrDefault("nickname", "");
                return json("result", "1");
            case "UpdateInfoHandle.ashx/updatepwd":
                if (user == null) {
                    return json("result", "0");
                }
                if (!user[0].equals(f.get("OldPwd"))) {
                    return json("result", "2");
                }
                user[0] = f.getOrDefault("NewPwd", "");
                return json("result", "1", "pwd", user[0]);
            default:
                if (handler.equals("VersionHandle.ashx")) {
                    int code = Integer.parseInt(f.getOrDefault("versioncode", "0"));
                    String need = code >= newestVersion ? "0" : code < oldestVersion ? "2" : "1";
                    return json("NeedUpdateVersion", need,
                            "ApkUrl", "https://" + host + "/CyviTro/Download/" + (apk == null ? "" : apk.getName()));
                }
                return null;
        }
    }

    private static String resp(String result, String errmsg, String nickname, String tele, String code) {
        return json("result", result, "errmsg", errmsg, "nickname", nickname, "telephone", tele, "verifycode", code);
    }

    private static String json(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"")
                    .append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
