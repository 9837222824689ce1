// Stand-in for the vendor's servers (accounts, remote config, stats, customer service, Google Play
// notify, which refuses every purchase), the UniBox payment host and Lanrevan's number service,
// which cannot be reached here.
// A plain JDK program: HTTP on 127.0.0.1:80 and, given a key store, HTTPS on 127.0.0.1:443.
// State lives in memory; every request, and every SMS or mail it "sends", is appended to the log.
// Run: java stubs/server/StandInServer.java <log file> [<PKCS12 key store> <password>]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static String logFile;
    static final SecureRandom random = new SecureRandom();
    static int nextUid = 10001;
    static int nextMsgId = 1;

    static class Account {
        String name, pwd, uid, phone, email;
    }

    static final Map<String, Account> accounts = new HashMap<>();      // name -> account
    static final Map<String, String> thirdIds = new HashMap<>();       // "type:id" -> uid
    static final Map<String, String> accountOfUid = new HashMap<>();   // uid -> name
    static final Map<String, String> smsCodes = new HashMap<>();       // account|phone -> code
    static final Map<String, List<Map<String, Object>>> csMsgs = new HashMap<>(); // uuid -> msgs
    static final Map<String, byte[]> images = new HashMap<>();

    public static void main(String[] args) throws Exception {
        logFile = args[0];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", StandInServer::handle);
        http.start();
        if (args.length > 2) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(args[1])) {
                ks.load(in, args[2].toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, args[2].toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StandInServer::handle);
            https.start();
        }
        log("READY");
    }

    static synchronized void log(String line) {
        try (FileWriter w = new FileWriter(logFile, true)) {
            w.write(line + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parseForm(text, form);
            }
            Map<String, String> shown = new LinkedHashMap<>(form);
            if (shown.containsKey("imgBase64")) {
                shown.put("imgBase64", "(" + shown.get("imgBase64").length() + " chars)");
            }
            log(ex.getRequestMethod() + " " + (ex instanceof HttpsExchange ? "https://" : "http://")
                    + ex.getRequestHeaders().getFirst("Host") + path + " "
                    + (form.isEmpty() ? text : shown.toString()));
            Object answer;
            synchronized (StandInServer.class) {
                answer = route(path, form, text);
            }
            if (answer == null) {
                reply(ex, 404, "text/plain", "not found".getBytes());
            } else if (answer instanceof byte[]) {
                reply(ex, 200, "image/png", (byte[]) answer);
            } else if (answer instanceof Integer) {
                reply(ex, (Integer) answer, "text/plain", "error".getBytes());
            } else {
                String s = answer.toString();
                reply(ex, 200, s.startsWith("<") ? "text/html" : "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("ERROR " + e);
            try {
                reply(ex, 500, "text/plain", e.toString().getBytes());
            } catch (Exception ignored) {
            }
        }
    }

    static Object route(String path, Map<String, String> f, String body) throws Exception {
        String p = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/ENAOInterface/confirm")) {
            return "success";
        }
        if (path.startsWith("/ENAOPlatform/img/")) {
            return images.get(p);
        }
        if (path.startsWith("/unibox/")) {
            return unibox(path, body);
        }
        switch (p) {
            case "msisdn":
                String imsi = f.getOrDefault("imsi", "");
                return imsi.isEmpty() ? (Object) 500 : json("status", 200, "msisdn", "62" + imsi.replaceAll("\\D", ""));
            case "confirmallparam":
                return "{\"code\":0,\"msg\":[{\"key\":\"sdk_homepage_url\",\"value\":\""
                        + URLEncoder.encode("http://platform.vendor.example/ENAOPlatform/home.html", "UTF-8") + "\"}]}";
            case "home.html":
                return "<html><body><h1>News</h1></body></html>";
            case "googlePlayNotify.action":
                return "fail"; // the purchase check stays in force: no Play purchase is accepted here
            case "login.action": {
                Account a = accounts.get(f.get("account"));
                if (a == null) {
                    return json("error", 106);
                }
                return a.pwd.equals(f.get("pwd")) ? session(a.uid, a) : json("error", 102);
            }
            case "register.action": {
                String name = f.get("account"), pwd = f.get("pwd");
                if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) {
                    return json("error", -2);
                }
                if (accounts.containsKey(name)) {
                    return json("error", -1);
                }
                return session(create(name, pwd, newUid()).uid, accounts.get(name));
            }
            case "fastRegister.action": {
                String uid = thirdUid("device", f.get("deviceId"));
                Account a = accounts.get(accountOfUid.get(uid));
                String s = session(uid, a);
                return a == null ? s : s.substring(0, s.length() - 1) + ",\"account\":\"" + a.name + "\"}";
            }
            case "bind3rdPartPassport.action": {
                String name = f.get("account"), key = f.get("type") + ":" + f.get("thirdUid");
                if (f.get("thirdUid") == null || f.get("type") == null) {
                    return "-2";
                }
                if (name == null) {
                    return thirdUid(f.get("type"), f.get("thirdUid"));
                }
                if (accounts.containsKey(name)) {
                    return "-1";
                }
                if (thirdIds.containsKey(key) && accountOfUid.containsKey(thirdIds.get(key))) {
                    return "-5";
                }
                return create(name, f.get("pwd"), thirdUid(f.get("type"), f.get("thirdUid"))).uid;
            }
            case "isBinding.action": {
                String uid = thirdIds.get(f.get("type") + ":" + f.get("thirdUid"));
                return uid == null ? "" : accountOfUid.getOrDefault(uid, "");
            }
            case "changepwd.action": {
                Account a = accounts.get(f.get("account"));
                if (a == null) {
                    return json("error", 106);
                }
                if (!a.pwd.equals(f.get("pwd"))) {
                    return json("error", 102);
                }
                a.pwd = f.get("newPwd");
                return json("error", 0);
            }
            case "getBindingCode.action": {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(f.get("account") + "|" + f.get("phone"), code);
                log("SMS to " + f.get("phone") + ": binding code " + code);
                return json("error", 0);
            }
            case "bindPhoneNo.action": {
                Account a = accounts.get(f.get("account"));
                String code = smsCodes.get(f.get("account") + "|" + f.get("phone"));
                if (a == null || code == null || !code.equals(f.get("code"))) {
                    return json("error", 1, "msg", "wrong code");
                }
                a.phone = f.get("phone");
                return json("error", 0);
            }
            case "getMailBindingCode.action": {
                Account a = accounts.get(f.get("account"));
                if (a == null) {
                    return json("error", 106, "msg", "no such account");
                }
                a.email = f.get("email");
                log("MAIL to " + a.email + ": this address is now bound to " + a.name);
                return json("error", 0);
            }
            case "resetpwd.action":
            case "resetPwdByMail.action": {
                Account a = accounts.get(f.get("account"));
                boolean byMail = p.equals("resetPwdByMail.action");
                String to = byMail ? f.get("email") : f.get("phone");
                String bound = a == null ? null : byMail ? a.email : a.phone;
                if (bound == null || to == null || !(bound.equals(to) || bound.endsWith(to))) {
                    return json("error", 1, "msg", "not bound");
                }
                String pwd = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
                a.pwd = md5(pwd + a.name);
                log((byMail ? "MAIL to " : "SMS to ") + bound + ": new password " + pwd);
                return json("error", 0);
            }
            case "CSMClient_getHisMsg.action":
                return csAnswer(msgsOf(f.get("uuid")), null);
            case "CSMClient_sendMsg.action": {
                List<Map<String, Object>> msgs = msgsOf(f.get("uuid"));
                Map<String, Object> m = msg(1, Integer.parseInt(f.getOrDefault("msgType", "10")), f.get("text"));
                if (f.containsKey("imgKey")) {
                    m.put("imgKey", f.get("imgKey"));
                    m.put("imgUrl", "http://platform.vendor.example/ENAOPlatform/img/" + f.get("imgKey"));
                }
                msgs.add(m);
                msgs.add(msg(2, 10, "Thanks, we received your message."));
                boolean prompted = msgs.stream().anyMatch(x -> Integer.valueOf(40).equals(x.get("msgType")));
                if (!prompted) {
                    msgs.add(msg(0, 40, "Please rate our service."));
                }
                return csAnswer(msgs, null);
            }
            case "CSMClient_upImg.action": {
                String key = "img" + (nextMsgId++);
                images.put(key, Base64.getDecoder().decode(f.getOrDefault("imgBase64", "").replaceAll("\\s", "")));
                return csAnswer(null, key);
            }
            case "CSMClient_evaluate.action": {
                for (Map<String, Object> m : msgsOf(f.get("uuid"))) {
                    if (String.valueOf(m.get("msgId")).equals(f.get("msgId"))) {
                        m.put("rating", Float.parseFloat(f.get("rating")));
                        return csAnswer(null, null);
                    }
                }
                return "{\"code\":1,\"errMsg\":\"no such message\"}";
            }
            default:
                return null;
        }
    }

    static Object unibox(String path, String body) {
        if (path.startsWith("/unibox/pay/")) {
            return "<html><body><h1>UniBox payment</h1></body></html>";
        }
        String guid = find(body, "\"guid\":\"([^\"]*)\""), sig = find(body, "\"signature\":\"([^\"]*)\"");
        if (guid == null || guid.isEmpty() || sig == null || sig.isEmpty()) {
            return "{\"status\":\"01\",\"message\":\"order refused: guid and signature are required\"}";
        }
        return "{\"status\":\"00\",\"url\":\"https://payment.unipay.co.id/unibox/pay/" + sig + "\"}";
    }

    static Account create(String name, String pwd, String uid) {
        Account a = new Account();
        a.name = name;
        a.pwd = pwd;
        a.uid = uid;
        accounts.put(name, a);
        accountOfUid.put(uid, name);
        return a;
    }

    static String newUid() {
        return String.valueOf(nextUid++);
    }

    static String thirdUid(String type, String id) {
        return thirdIds.computeIfAbsent(type + ":" + id, k -> newUid());
    }

    static String session(String uid, Account a) {
        String token = Long.toHexString(random.nextLong());
        return "{\"error\":0,\"uid\":\"" + uid + "\",\"token\":\"" + token + "\",\"binding\":\""
                + (a != null && a.phone != null ? 1 : 0) + "\",\"email_binding\":\"" + (a != null && a.email != null ? 1 : 0) + "\"}";
    }

    static List<Map<String, Object>> msgsOf(String uuid) {
        return csMsgs.computeIfAbsent(String.valueOf(uuid), k -> new ArrayList<>());
    }

    static Map<String, Object> msg(int senderType, int msgType, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msgId", nextMsgId++);
        m.put("senderType", senderType);
        m.put("msgType", msgType);
        if (text != null) {
            m.put("text", text);
        }
        m.put("recTime", System.currentTimeMillis() / 1000);
        return m;
    }

    static String csAnswer(List<Map<String, Object>> msgs, String imgKey) {
        StringBuilder sb = new StringBuilder("{\"code\":0,\"errMsg\":\"\",\"data\":{");
        if (imgKey != null) {
            sb.append("\"imgKey\":\"").append(imgKey).append('"');
        }
        if (msgs != null) {
            sb.append("\"msgs\":[");
            for (int i = 0; i < msgs.size(); i++) {
                sb.append(i > 0 ? "," : "").append(jsonOf(msgs.get(i)));
            }
            sb.append(']');
        }
        return sb.append("}}").toString();
    }

    static String json(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return jsonOf(m);
    }

    static String jsonOf(Map<String, Object> m) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            Object v = e.getValue();
            sb.append('"').append(e.getKey()).append("\":");
            if (v instanceof Number) {
                sb.append(v);
            } else {
                sb.append('"').append(String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return sb.append('}').toString();
    }

    static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static void parseForm(String raw, Map<String, String> out) throws Exception {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static void reply(HttpExchange ex, int status, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
