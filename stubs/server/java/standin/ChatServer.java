/*
 * Stand-in for the support chat server (Socket.IO 1.x over TLS) that Activity_Help talks to.
 *
 * Each merchant has a room named rif + "-" + user. Events it handles:
 *   new-user {nameC, user, rif, terminal, typeA}  joins the merchant's room as username = user.
 *   support-join {room, username}                  joins a support agent to a merchant's room.
 *   send-chat-message / send-chat-message-img     keeps the message in the room's history and
 *       passes it to the room's other members as chat-message-app / chat-message-img-app
 *       {room, username, message, messagesDatea, messageUserWid, messageid}.
 *   check-message {_id}                            marks that message of the room read.
 *   disconnect-user {rif, user}                    leaves the room and tells the others
 *       user-disconnected {room, username}.
 * A joining client gets user-connected-app {room, username, id, room_id} and messages-list-app;
 * the room's other members get user-connected-app {room, username} (no id, so theirs is kept).
 * messages-list-app is [ newest message, ..., oldest message ]: the app adds from the last index
 * down, so it shows the messages oldest first.
 * Each message is {createdA, typeM, sendUsername, message, _id, read}. Dates read
 * "dd-MM-yyyy hh:mm AM".
 */
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ChatServer {

    private final int port;
    private final String p12Path;
    private final String p12Password;
    private final Map<String, String> roomIds = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> histories = new HashMap<>();
    private SocketIOServer server;

    public ChatServer(int port, String p12Path, String p12Password) {
        this.port = port;
        this.p12Path = p12Path;
        this.p12Password = p12Password;
    }

    public void start() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStorePassword(p12Password);
        config.setSSLProtocol("TLSv1.2");
        config.getSocketConfig().setReuseAddress(true);
        try (InputStream keyStore = new FileInputStream(p12Path)) {
            config.setKeyStore(keyStore);
            server = new SocketIOServer(config);
            server.addEventListener("new-user", Map.class, (client, data, ack) ->
                    join(client, data.get("rif") + "-" + data.get("user"), String.valueOf(data.get("user"))));
            server.addEventListener("support-join", Map.class, (client, data, ack) ->
                    join(client, String.valueOf(data.get("room")), String.valueOf(data.get("username"))));
            server.addEventListener("send-chat-message", Map.class, (client, data, ack) ->
                    message(client, data, "text", "chat-message-app"));
            server.addEventListener("send-chat-message-img", Map.class, (client, data, ack) ->
                    message(client, data, "image", "chat-message-img-app"));
            server.addEventListener("check-message", Map.class, (client, data, ack) -> check(client, data));
            server.addEventListener("disconnect-user", Map.class, (client, data, ack) -> {
                String room = data.get("rif") + "-" + data.get("user");
                client.leaveRoom(room);
                Map<String, Object> left = new LinkedHashMap<>();
                left.put("room", room);
                left.put("username", client.has("username") ? client.get("username") : data.get("user"));
                server.getRoomOperations(room).sendEvent("user-disconnected", client, left);
            });
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop();
    }

    private synchronized void join(SocketIOClient client, String room, String username) {
        if (!roomIds.containsKey(room)) {
            roomIds.put(room, UUID.randomUUID().toString());
            histories.put(room, new ArrayList<>());
        }
        client.joinRoom(room);
        client.set("room", room);
        client.set("username", username);

        Map<String, Object> others = new LinkedHashMap<>();
        others.put("room", room);
        others.put("username", username);
        server.getRoomOperations(room).sendEvent("user-connected-app", client, others);

        Map<String, Object> you = new LinkedHashMap<>(others);
        you.put("id", client.getSessionId().toString());
        you.put("room_id", roomIds.get(room));
        client.sendEvent("user-connected-app", you);

        List<Object> list = new ArrayList<>();
        List<Map<String, Object>> history = histories.get(room);
        for (int i = history.size() - 1; i >= 0; i--) {
            list.add(history.get(i));
        }
        client.sendEvent("messages-list-app", list);
    }

    private synchronized void message(SocketIOClient client, Map<?, ?> data, String typeM, String event) {
        String room = client.get("room");
        if (room == null) {
            return;
        }
        String username = client.get("username");
        String date = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).format(new Date());
        String id = UUID.randomUUID().toString();

        Map<String, Object> kept = new LinkedHashMap<>();
        kept.put("createdA", date);
        kept.put("typeM", typeM);
        kept.put("sendUsername", username);
        kept.put("message", data.get("message"));
        kept.put("_id", id);
        kept.put("read", false);
        histories.get(room).add(kept);

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("room", room);
        out.put("username", username);
        out.put("message", data.get("message"));
        out.put("messagesDatea", date);
        out.put("messageUserWid", client.getSessionId().toString());
        out.put("messageid", id);
        server.getRoomOperations(room).sendEvent(event, client, out);
    }

    private synchronized void check(SocketIOClient client, Map<?, ?> data) {
        String room = client.get("room");
        if (room == null) {
            return;
        }
        for (Map<String, Object> kept : histories.get(room)) {
            if (kept.get("_id").equals(data.get("_id"))) {
                kept.put("read", true);
            }
        }
    }
}
