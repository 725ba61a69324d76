// Stand-in for Discord's webhook API (discord.com/api/webhooks/{id}/{token}), served on 127.0.0.1 with
// com.sun.net.httpserver: POST creates a message (JSON, or multipart with payload_json and files[n]; with
// ?wait=true it answers the message with its id), PATCH and DELETE of /messages/{id} edit and remove it.
package com.hypherionmc.sdlink.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalDiscord {
    public static final int DEFAULT_PORT = 18765;
    private static final Map<Integer, LocalDiscord> running = new HashMap<>();
    private static final Pattern PATH = Pattern.compile("/api/webhooks/([^/]+)/([^/]+)(?:/messages/([^/]+))?/?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public final Map<String, Message> messages = Collections.synchronizedMap(new LinkedHashMap<>());
    private final AtomicLong nextId = new AtomicLong(1);
    private final HttpServer server;

    private LocalDiscord(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/webhooks/", this::handle);
        server.start();
    }

    // Starts the stand-in on the port (0 = a free one), or returns the one already serving that port.
    public static synchronized LocalDiscord start(int port) {
        LocalDiscord discord = running.get(port);
        if (discord == null) {
            try {
                discord = new LocalDiscord(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            running.put(discord.port(), discord);
        }
        return discord;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String webhookUrl(String id, String token) {
        return "http://127.0.0.1:" + port() + "/api/webhooks/" + id + "/" + token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String webhook = matcher.matches() ? matcher.group(1) + "/" + matcher.group(2) : null;
            String messageId = webhook == null ? null : matcher.group(3);
            Message message = messageId == null ? null : messages.get(messageId);
            // Any webhook id and token are accepted here, unlike Discord, which refuses an unknown
            // webhook or a wrong token.
            if (webhook != null && messageId == null && method.equals("POST")) {
                message = create(webhook, exchange.getRequestHeaders().getFirst("Content-Type"), body);
                messages.put(message.id, message);
                System.out.println("[Discord] #" + message.id + " " + message.username() + ": " + message.content()
                        + (message.files.isEmpty() ? "" : " (+" + message.files.size() + " files)"));
                String query = exchange.getRequestURI().getQuery();
                send(exchange, query != null && query.contains("wait=true") ? 200 : 204, message.toJson());
            } else if (message == null || !message.webhook.equals(webhook)) {
                send(exchange, 404, error("Unknown Message"));
            } else if (method.equals("PATCH")) {
                // Edits take only a JSON body here, unlike Discord, which also accepts multipart
                // edits carrying files.
                JsonObject patch = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : patch.entrySet()) {
                    message.payload.add(entry.getKey(), entry.getValue());
                }
                System.out.println("[Discord] #" + message.id + " edited: " + message.content());
                send(exchange, 200, message.toJson());
            } else if (method.equals("DELETE")) {
                messages.remove(messageId);
                System.out.println("[Discord] #" + message.id + " deleted");
                send(exchange, 204, null);
            } else {
                send(exchange, 405, error("405: Method Not Allowed"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("Invalid Form Body: " + e));
        } finally {
            exchange.close();
        }
    }

    private Message create(String webhook, String contentType, byte[] body) {
        // Ids count up from 1 per instance, unlike Discord's snowflake ids.
        String id = Long.toString(nextId.getAndIncrement());
        List<Attachment> files = new ArrayList<>();
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            return new Message(id, webhook, parse(body), files);
        }
        JsonObject payload = new JsonObject();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String raw = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so binary parts survive
        for (String part : raw.split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (name.group(1).equals("payload_json")) {
                payload = parse(content);
            } else if (name.group(1).startsWith("files[")) {
                Matcher filename = FILENAME.matcher(headers);
                files.add(new Attachment(filename.find() ? filename.group(1) : "unknown", content));
            }
        }
        return new Message(id, webhook, payload, files);
    }

    private static JsonObject parse(byte[] json) {
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        if (status == 204 || json == null) {
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    public record Attachment(String filename, byte[] bytes) {
    }

    // A message as Discord keeps it: its payload fields (content, username, avatar_url, ...) and files.
    public static final class Message {
        public final String id;
        public final String webhook;
        public final JsonObject payload;
        public final List<Attachment> files;

        Message(String id, String webhook, JsonObject payload, List<Attachment> files) {
            this.id = id;
            this.webhook = webhook;
            this.payload = payload;
            this.files = files;
        }

        public String content() {
            return payload.has("content") ? payload.get("content").getAsString() : "";
        }

        public String username() {
            return payload.has("username") ? payload.get("username").getAsString() : "";
        }

        /**
         * Returns only the stored payload plus an id, unlike Discord, whose message object also
         * has fields such as channel_id, author and timestamp.
         */
        JsonObject toJson() {
            JsonObject json = payload.deepCopy();
            json.addProperty("id", id);
            return json;
        }
    }
}
