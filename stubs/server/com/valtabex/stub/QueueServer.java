// Stand-in for the queue server, which can't be had here: serves the board and language calls of ApiService.
package com.valtabex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Serves on 127.0.0.1 the shops of a JSON data file (see stubs/server/shops.json), reread when it
 * changes, and the files of the folder media/ beside it. A queue number newly at the head
 * of a line's called list, or newly among the board's order calls, since the token's last poll is
 * announced once.
 */
public class QueueServer {
    private final HttpServer server;
    private final File data;
    private long loaded = -1;
    private JsonObject shops;
    private final Map<String, Map<Integer, String>> heads = new HashMap<>();
    private final Map<String, Set<String>> ordersCalled = new HashMap<>();

    public QueueServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Changes the shops as a user editing the data file would. */
    public synchronized void edit(Consumer<JsonObject> change) throws IOException {
        JsonObject shops = new Gson().fromJson(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        change.accept(shops);
        long before = data.lastModified();
        Files.write(data.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(shops).getBytes(StandardCharsets.UTF_8));
        data.setLastModified(before + 1000);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            File file = new File(data.getParentFile(), path.substring(1));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            send(ex, file.isFile() ? 200 : 404, body, "video/mp4");
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        JsonObject answer = answer(path, form.get("board_token"));
        send(ex, answer == null ? 404 : 200, answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }

    private JsonObject answer(String path, String token) throws IOException {
        if (data.lastModified() != loaded) {
            try {
                shops = new Gson().fromJson(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8), JsonObject.class);
                loaded = data.lastModified();
            } catch (JsonParseException e) {
                // A file caught while it is being written: the shops read before stay until it parses.
            }
        }
        JsonObject out = new JsonObject();
        if (path.equals("/language/list")) {
            out.add("lstLanguage", shops.get("languages"));
            return out;
        }
        if (!path.startsWith("/board/")) return null;
        JsonObject board = token == null ? null : shops.getAsJsonObject("boards").getAsJsonObject(token);
        if (board == null) {
            out.addProperty("result", 0);
            out.addProperty("result_desc", "Board token not found");
            return out;
        }
        out.addProperty("result", 1);
        out.addProperty("result_desc", "Success");
        if (path.equals("/board/detail")) {
            out.add("board_data", board.get("board_data"));
            return out;
        }
        for (String key : new String[]{"language_id", "language2_id", "show_signage_flag", "queue_line_list"}) {
            if (board.has(key)) out.add(key, board.get(key));
        }
        JsonArray announces = new JsonArray(), announceData = new JsonArray(), orders = new JsonArray();
        if (path.equals("/board/queue_list")) {
            Map<Integer, String> lastHeads = heads.computeIfAbsent(token, t -> new HashMap<>());
            Set<String> called = ordersCalled.computeIfAbsent(token, t -> new HashSet<>());
            JsonArray lines = board.has("queue_line_list") ? board.getAsJsonArray("queue_line_list") : new JsonArray();
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                JsonArray calls = line.getAsJsonArray("queue_call_list");
                String head = calls == null || calls.size() == 0 ? null
                        : calls.get(0).getAsJsonObject().get("queue_number").getAsString();
                int lineId = line.get("queue_line_id").getAsInt();
                if (head != null && !head.equals(lastHeads.get(lineId))) {
                    announces.add(head);
                    announceData.add(dataItem(head, board, line.has("announce_type") ? line.get("announce_type").getAsInt() : 1));
                    out.addProperty("last_call_queue_line_id", lineId);
                }
                lastHeads.put(lineId, head);
            }
            if (board.has("order_call_list")) {
                for (JsonElement e : board.getAsJsonArray("order_call_list")) {
                    if (called.add(e.getAsString())) orders.add(e.getAsString());
                }
            }
            // The app reads announce_data_list at the index of an order call too.
            while (announceData.size() < orders.size()) {
                announceData.add(dataItem(orders.get(announceData.size()).getAsString(), board, 2));
            }
        }
        out.add("announce_list", announces);
        out.add("announce_data_list", announceData);
        out.add("announce_order_list", orders);
        return out;
    }

    private static JsonObject dataItem(String text, JsonObject board, int type) {
        JsonObject item = new JsonObject();
        item.addProperty("text", text);
        item.addProperty("language_id", board.get("language_id").getAsInt());
        item.addProperty("type", type);
        return item;
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
