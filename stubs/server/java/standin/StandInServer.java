// Stand-in for the bank's server, which can't be had: the session endpoints (IP_SESSION: login, logout) and the
// bank endpoints (IP_BANK: C2P payments, card payments, confirmation, reversal, batch close, summary, charts,
// QR keys) over HTTPS, speaking the app's encrypted wire protocol. Merchants, payers, cards and QR keys come from
// stubs/server/standin-data.json; sessions and the ledger live in memory. The support chat (ChatServer) starts with it.
package standin;

import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Security.AES;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    public static final String P12 = "stubs/server/server.p12";
    public static final String P12_PASSWORD = "SERVER_STORE_PASSWORD";
    public static final String DATA = "stubs/server/standin-data.json";

    private static final List<String> SESSION_PATHS = Arrays.asList("/doc2plogin", "/doc2plogout", "/doulogout");
    private static final List<String> BANK_PATHS = Arrays.asList("/doqrkey", "/doC2P", "/do200Ccr", "/doConfirmacion",
            "/doReversoC2P", "/doCierreC2P", "/doResumenC2P", "/doGraf");
    private static final String[] PROFILE = {"CAFB", "CAFU", "NAM", "NAF", "UBI", "KSN", "TPC", "RIF", "USER_CUENTA",
            "BANK_ADQ", "TER", "TPCN", "TTYPE", "TVALUE", "TPORC", "TLF", "USER", "CCR", "TER_ID", "SCOD", "UID"};
    private static final String C2P = "560009", CARD = "003000";
    private static final char APPROVED = 'A', REJECTED = 'R', REVERSED = 'V';
    /** The stand-in's clock: the time payments are stamped with, and today for the charts. */
    public static Clock clock = Clock.systemDefaultZone();

    // A key set: JSON key, JSON IV, string key, string IV
    private static String[] constants() {
        return new String[]{Constantes.keyJsonC, Constantes.ivJsonC, Constantes.keyStringC, Constantes.ivStringC};
    }

    private static class Session {
        JSONObject merchant;
        String[] current, previous;
    }

    private static class Tx {
        String ubiiID, user, tc, ci, bank, imei, lat, lng, localId, concept, trace;
        JSONObject payer;
        long amount;
        int lote;
        char status;
        boolean confirmed;
        LocalDateTime time = LocalDateTime.now(clock);
    }

    // One request: the key set that opened it, its JSON, and the reply being built
    private static class Call {
        final String[] keys;
        final JSONObject in, out = new JSONObject();

        Call(String[] keys, JSONObject in) {
            this.keys = keys;
            this.in = in;
        }

        String get(String name) {
            return in.has(name) ? new String(AES.decode(keys[0], keys[1], in.optString(name)), UTF_8) : "";
        }

        void put(String name, Object value) throws JSONException {
            out.put(name, encode(keys[0], keys[1], String.valueOf(value)));
        }

        void reply(String r) throws JSONException {
            out.put("R", r);
        }
    }

    private final JSONObject data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Tx> ledger = new ArrayList<>();
    private final Map<String, Integer> openLote = new HashMap<>();
    private final List<HttpsServer> servers = new ArrayList<>();
    private ChatServer chat;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100001;

    private StandInServer(JSONObject data) {
        this.data = data;
    }

    /** Starts the session and bank endpoints on 127.0.0.1 (the ports of Constantes.IP_SESSION and IP_BANK). */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), UTF_8)));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(P12)) {
            keyStore.load(in, P12_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, P12_PASSWORD.toCharArray());
        // "TLS": inside Robolectric's sandbox this is Conscrypt's, where the JDK's own TLS fails
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        try {
            server.listen(Constantes.IP_SESSION, true, tls);
            server.listen(Constantes.IP_BANK, false, tls);
            server.chat = new ChatServer(URI.create(Constantes.IP_CHAT).getPort(), P12, P12_PASSWORD);
            server.chat.start();
        } catch (Exception e) {
            server.stop();
            throw e;
        }
        return server;
    }

    /** Stops the endpoints and the chat and frees their ports. */
    public void stop() {
        for (HttpsServer h : servers) h.stop(0);
        servers.clear();
        if (chat != null) chat.stop();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in bank server on https://127.0.0.1 ports " + URI.create(Constantes.IP_SESSION).getPort()
                + " (session), " + URI.create(Constantes.IP_BANK).getPort() + " (bank) and " + URI.create(Constantes.IP_CHAT).getPort()
                + " (chat); Ctrl-C ends it");
        Thread.currentThread().join();
    }

    private void listen(String url, boolean session, SSLContext tls) throws Exception {
        HttpsServer h = HttpsServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
        h.setHttpsConfigurator(new HttpsConfigurator(tls));
        h.createContext("/", x -> {
            String path = x.getRequestURI().getPath(), reply = null;
            try {
                // The body is taken as it came: never form-decoded, whatever its content type
                if ((session ? SESSION_PATHS : BANK_PATHS).contains(path) && "POST".equals(x.getRequestMethod()))
                    reply = answer(path, new String(x.getRequestBody().readAllBytes(), UTF_8).trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] body = reply == null ? new byte[0] : reply.getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            x.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        h.start();
        servers.add(h);
    }

    private static String encode(String key, String iv, String text) {
        return new String(Base64.encodeBase64(AES.encode(key, iv, text.getBytes(UTF_8))));
    }

    private String newKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** The reply body for one request. */
    private synchronized String answer(String path, String body) throws JSONException {
        if (body.length() < 16) return null;
        // Some requests overwrite the first four characters of the device id with the bank code
        String device = body.substring(4, 15);
        Session session = sessions.get(device);
        Call call = null;
        for (String[] keys : session == null ? new String[][]{constants()}
                : new String[][]{session.current, session.previous, constants()}) {
            try {
                call = new Call(keys, new JSONObject(new String(AES.decode(keys[2], keys[3], body.substring(15)), UTF_8)));
                break;
            } catch (RuntimeException | JSONException e) {
                // not this key set
            }
        }
        if (call == null) {
            call = new Call(constants(), new JSONObject());
            call.reply("4");
        } else if (path.equals("/doc2plogin")) {
            session = login(device, call);
        } else if (SESSION_PATHS.contains(path)) {
            sessions.remove(device);
            session = null;
            call.reply("0");
        } else if (session == null) {
            call.reply("4");
        } else {
            bank(path, session, call);
        }
        if (session != null && !"4".equals(call.out.optString("R"))) {
            // New keys, under the key set in use, which the device's session then switches from
            String[] next = {newKey(), newKey(), newKey(), newKey()};
            call.out.put("keyJ", encode(call.keys[0], call.keys[1], next[0]));
            call.out.put("ivJ", encode(call.keys[0], call.keys[1], next[1]));
            call.out.put("keyS", encode(call.keys[2], call.keys[3], next[2]));
            call.out.put("ivS", encode(call.keys[2], call.keys[3], next[3]));
            session.previous = call.keys;
            session.current = next;
        }
        System.out.println("stand-in: " + path + " R=" + call.out.optString("R"));
        return encode(call.keys[2], call.keys[3], call.out.toString());
    }

    private Session login(String device, Call call) throws JSONException {
        JSONArray merchants = data.getJSONArray("merchants");
        for (int i = 0; i < merchants.length(); i++) {
            JSONObject m = merchants.getJSONObject(i);
            if (m.getString("user").equals(call.get("u"))
                    && Constantes.getHash(m.getString("password"), "MD5").equals(call.get("p"))) {
                Session session = new Session();
                session.merchant = m;
                sessions.put(device, session);
                call.reply("0");
                for (String field : PROFILE) call.put(field, m.getJSONObject("profile").getString(field));
                return session;
            }
        }
        call.reply("1");
        call.put("M", "Usuario o clave invalida");
        return null;
    }

    private void bank(String path, Session session, Call call) throws JSONException {
        String user = session.merchant.getString("user");
        switch (path) {
            case "/doqrkey":
                String tkey = data.getJSONObject("qr").optString(call.get("tword"), null);
                call.reply(tkey == null ? "1" : "0");
                call.put(tkey == null ? "M" : "tkey", tkey == null ? "Codigo QR invalido" : tkey);
                return;
            case "/doC2P":
                pay(session, call, C2P);
                return;
            case "/do200Ccr":
                pay(session, call, CARD);
                return;
            case "/doConfirmacion":
                Tx confirmed = find(user, call.get("ubiiID"));
                if (confirmed != null) confirmed.confirmed = true;
                call.reply(confirmed != null ? "0" : "1");
                return;
            case "/doReversoC2P":
                if (!specialKey(session, call, true)) return;
                Tx t = find(user, call.get("ubiiID"));
                if (t == null || t.status != APPROVED || t.lote != lote(user)) {
                    call.reply("2");
                    return;
                }
                t.status = REVERSED;
                t.payer.put("balance", t.payer.getLong("balance") + t.amount);
                call.reply("0");
                call.put("ubiiID", t.ubiiID);
                call.put("codR", "00");
                return;
            case "/doCierreC2P":
                if (specialKey(session, call, false)) close(user, call);
                return;
            case "/doResumenC2P":
                summary(user, call);
                return;
            case "/doGraf":
                charts(user, call);
                return;
        }
    }

    // The 4-digit special key (sent as its MD5) and, for a reversal, a supervisor's user name; R 6 otherwise
    private boolean specialKey(Session session, Call call, boolean supervisor) throws JSONException {
        String message = null;
        if (!Constantes.getHash(session.merchant.getString("key"), "MD5").equals(call.get("s")))
            message = "Clave especial invalida";
        else if (supervisor && !supervisors(session).contains(call.get("s_user")))
            message = "Usuario no autorizado";
        if (message == null) return true;
        call.reply("6");
        call.put("M", message);
        return false;
    }

    private static List<String> supervisors(Session session) throws JSONException {
        List<String> names = new ArrayList<>();
        JSONArray list = session.merchant.getJSONArray("supervisors");
        for (int i = 0; i < list.length(); i++) names.add(list.getString(i));
        return names;
    }

    private JSONObject findIn(String list, Matcher matcher) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++)
            if (matcher.matches(items.getJSONObject(i))) return items.getJSONObject(i);
        return null;
    }

    private interface Matcher {
        boolean matches(JSONObject item) throws JSONException;
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    // A C2P payment (the payer's ID, phone, bank and C2P key) or a card payment (number, expiry, CVV, holder ID)
    private void pay(Session session, Call call, String tc) throws JSONException {
        final String ci = call.get("ci"), phone = call.get("tlf_cliente"), bank = call.get("bankem");
        final String pss = call.get("pss"), pan = call.get("pan"), exp = call.get("fExp"), cvv = call.get("cvv");
        long amount;
        try {
            amount = Long.parseLong(call.get("monto"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        JSONObject payer;
        String codR = "00", codS = "Aprobada";
        if (tc.equals(C2P)) {
            payer = findIn("payers", p -> p.getString("id").equalsIgnoreCase(ci) && p.getString("phone").equals(phone)
                    && p.getString("bank").equals(bank));
            if (payer == null) { codR = "56"; codS = "Cliente no afiliado"; }
            else if (!payer.getString("key").equals(pss)) { codR = "55"; codS = "Clave invalida"; }
        } else {
            payer = findIn("cards", c -> c.getString("pan").equals(pan) && c.getString("exp").equals(exp)
                    && c.getString("cvv").equals(cvv) && digits(c.getString("id")).equals(digits(ci)));
            if (payer == null) { codR = "14"; codS = "Tarjeta invalida"; }
        }
        if (codR.equals("00") && amount <= 0) { codR = "13"; codS = "Monto invalido"; }
        else if (codR.equals("00") && payer.getLong("balance") < amount) { codR = "51"; codS = "Saldo insuficiente"; }

        Tx t = new Tx();
        t.ubiiID = String.valueOf(nextId++);
        t.user = session.merchant.getString("user");
        t.tc = tc;
        t.payer = payer;
        t.ci = tc.equals(C2P) ? ci : payer != null ? payer.getString("id") : ci;
        t.bank = tc.equals(C2P) ? bank : payer != null ? payer.getString("bank")
                : session.merchant.getJSONObject("profile").getString("BANK_ADQ");
        t.amount = Math.max(amount, 0);
        t.imei = call.get("imei");
        t.lat = call.get("lat");
        t.lng = call.get("long");
        t.localId = call.get("ubiiID");
        t.concept = tc.equals(C2P) ? call.get("cp") : "Compra tarjeta de crédito";
        t.trace = String.format(Locale.ROOT, "%06d", ledger.size() + 1);
        t.lote = lote(t.user);
        t.status = codR.equals("00") ? APPROVED : REJECTED;
        if (t.status == APPROVED) payer.put("balance", payer.getLong("balance") - amount);
        ledger.add(t);

        call.reply(t.status == APPROVED ? "0" : "1");
        call.put("codR", codR);
        call.put("codS", codS);
        call.put("ubiiID", t.ubiiID);
        call.put("lote", t.lote);
        call.put("fecha", t.time.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
        call.put("trace", t.trace);
        if (tc.equals(CARD)) call.put("banco", t.bank);
    }

    private int lote(String user) {
        Integer n = openLote.get(user);
        return n == null ? 1 : n;
    }

    private Tx find(String user, String ubiiID) {
        for (Tx t : ledger) if (t.user.equals(user) && t.ubiiID.equals(ubiiID)) return t;
        return null;
    }

    // Amount texts as the app shows them, "1.234,56"; plain ones ("1234.56") where the app parses a double
    private static String bs(long cents) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return new DecimalFormat("#,##0.00", symbols).format(cents / 100.0);
    }

    private static String plain(long cents) {
        return String.format(Locale.ROOT, "%.2f", cents / 100.0);
    }

    // Counts [approved, rejected, reversed, all, approved by card] and their amounts
    private static long[][] totals(List<Tx> txs) {
        long[][] r = new long[2][5];
        for (Tx t : txs) {
            int i = t.status == APPROVED ? 0 : t.status == REJECTED ? 1 : 2;
            r[0][i]++; r[1][i] += t.amount;
            r[0][3]++; r[1][3] += t.amount;
            if (i == 0 && t.tc.equals(CARD)) { r[0][4]++; r[1][4] += t.amount; }
        }
        return r;
    }

    private void close(String user, Call call) throws JSONException {
        int lote = lote(user);
        List<Tx> txs = new ArrayList<>();
        for (Tx t : ledger) if (t.user.equals(user) && t.lote == lote) txs.add(t);
        if (txs.isEmpty()) {
            call.reply("1");
            call.put("M", "No posees transacciones en el lote");
            return;
        }
        openLote.put(user, lote + 1);
        long[][] n = totals(txs);
        call.reply("0");
        call.put("ubiiID", nextId++);
        call.put("lote", lote);
        call.put("fecha", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
        call.put("monto_t", bs(n[1][0]));
        call.put("t_aprob", n[0][0]);
        call.put("t_recha", n[0][1]);
        call.put("t_rever", n[0][2]);
        call.put("monto_a", bs(n[1][0]));
        call.put("monto_r", bs(n[1][1]));
        call.put("monto_rv", bs(n[1][2]));
        call.put("t_total", n[0][3]);
        call.put("monto_w", bs(n[1][4]));
        call.put("t_total_w", n[0][4]);
    }

    private void summary(String user, Call call) throws JSONException {
        List<Tx> today = new ArrayList<>();
        JSONArray items = new JSONArray();
        for (Tx t : ledger) {
            if (!t.user.equals(user) || !t.time.toLocalDate().equals(LocalDate.now())) continue;
            today.add(t);
            JSONObject item = new JSONObject();
            item.put("Tipo_Trans", t.status == APPROVED ? "Compra aprobada" : t.status == REJECTED ? "Compra rechazada" : "Compra anulada");
            item.put("Monto", bs(t.amount));
            item.put("Banco", t.bank);
            item.put("CI_Cliente", t.ci);
            item.put("TC", t.tc);
            item.put("IM", t.imei);
            item.put("FC", t.time.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            item.put("HR", t.time.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            item.put("IL", t.localId.matches("[0-9]{1,9}") ? t.localId : "0");
            item.put("LT", t.lat.isEmpty() ? "0.0" : t.lat);
            item.put("LG", t.lng.isEmpty() ? "0.0" : t.lng);
            item.put("LD", String.valueOf(t.lote));
            item.put("CP", t.concept);
            item.put("trace", t.trace);
            items.put(item);
        }
        if (today.isEmpty()) {
            call.reply("1");
            return;
        }
        long[][] n = totals(today);
        call.reply("0");
        call.put("Prom_aprobadas", Math.round(100.0 * n[0][0] / n[0][3]));
        call.put("Prom_rechazadas", Math.round(100.0 * n[0][1] / n[0][3]));
        call.put("Prom_reversadas", Math.round(100.0 * n[0][2] / n[0][3]));
        call.put("aprob", bs(n[1][0]));
        call.put("recha", bs(n[1][1]));
        call.put("rever", bs(n[1][2]));
        call.put("Cant_aprobadas", n[0][0]);
        call.put("Cant_rechazadas", n[0][1]);
        call.put("Cant_reversadas", n[0][2]);
        call.put("montoT", bs(n[1][0]));
        call.put("Transacciones", items.toString());
    }

    // Approved sales by hour of the day (line chart) and by day of this month (bar chart)
    private void charts(String user, Call call) throws JSONException {
        TreeMap<Integer, Long> byHour = new TreeMap<>();
        TreeMap<LocalDate, Long> byDay = new TreeMap<>();
        long total = 0;
        for (Tx t : ledger) {
            if (!t.user.equals(user) || t.status != APPROVED) continue;
            byHour.merge(t.time.getHour(), t.amount, Long::sum);
            byDay.merge(t.time.toLocalDate(), t.amount, Long::sum);
            total += t.amount;
        }
        if (byDay.isEmpty()) {
            call.reply("1");
            return;
        }
        JSONArray hours = new JSONArray();
        int top = byHour.firstKey();
        for (Map.Entry<Integer, Long> e : byHour.entrySet()) {
            hours.put(new JSONObject().put("fecha", String.format(Locale.ROOT, "%02d:00", e.getKey())).put("monto", plain(e.getValue())));
            if (e.getValue() > byHour.get(top)) top = e.getKey();
        }
        JSONObject hora = new JSONObject().put("monto_prom_dia", bs(total / byDay.size()))
                .put("max_intervalo", new JSONObject().put("fechaI", String.format(Locale.ROOT, "%02d:00", top))
                        .put("fechaF", String.format(Locale.ROOT, "%02d:00", (top + 1) % 24)))
                .put("intervalos", hours);
        JSONArray days = new JSONArray();
        long month = 0;
        for (Map.Entry<LocalDate, Long> e : byDay.entrySet()) {
            if (!e.getKey().withDayOfMonth(1).equals(LocalDate.now(clock).withDayOfMonth(1))) continue;
            days.put(new JSONObject().put("fecha", e.getKey().format(DateTimeFormatter.ofPattern("dd/MM"))).put("monto", plain(e.getValue())));
            month += e.getValue();
        }
        call.reply("0");
        call.put("hora", hora.toString());
        call.put("promedio", new JSONObject().put("monto", bs(month)).put("barras", days).toString());
    }
}
