// Stand-in for the SRT server, which can't be had (its host is hidden). It answers the app's four
// calls from srt-data.json beside it, computing each answer for the request: stations, route
// options over the trunk routes, card details with a running balance, and sales points. It speaks
// plain HTTP over a socket, since the app's route query sends '{' and '}' unencoded in the URL,
// which the JDK's HttpServer refuses.
package srtserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

public final class SrtServer {
    private final ServerSocket socket;
    private final JSONObject data;
    private Thread thread;

    private SrtServer(ServerSocket socket, JSONObject data) {
        this.socket = socket;
        this.data = data;
    }

    /** Starts the server on host:port (the setting SRT_SERVER), serving from its own thread. */
    public static SrtServer start(String hostPort) throws IOException, JSONException {
        int colon = hostPort.lastIndexOf(':');
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getByName(hostPort.substring(0, colon)),
                Integer.parseInt(hostPort.substring(colon + 1))));
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/srtserver/srt-data.json")),
                StandardCharsets.UTF_8);
        final SrtServer server = new SrtServer(socket, new JSONObject(json));
        server.thread = new Thread(server::serve, "srt-server");
        server.thread.setDaemon(true);
        server.thread.start();
        return server;
    }

    /** Returns once the serving thread has ended, when the port is free again. */
    public void stop() throws IOException, InterruptedException {
        socket.close();
        thread.join();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException | JSONException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(Socket client) throws IOException, JSONException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return; // a bare connection, as the network check makes
        }
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // headers are not needed
        }
        String target = requestLine.split(" ")[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = new HashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String body = null;
        if (path.equals("/index/soap") && "EST".equals(params.get("op"))) {
            body = new JSONObject().put("EST", data.getJSONArray("stations")).toString();
        } else if (path.equals("/index/soap") && "CONSULTA".equals(params.get("op"))) {
            body = new JSONObject().put("CONSULTA", routeOptions(params.get("json"))).toString();
        } else if (path.equals("/Movtarjetaws")) {
            body = card(params.get("TAR")).toString();
        } else if (path.equals("/index/punven")) {
            body = salesPoints().toString();
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    // Options from ORIGEN to DESTINO: one direct option on each route that serves both, and for
    // each pair of routes where one serves only the origin and the other only the destination,
    // the change at their shared station that takes least time.
    private JSONArray routeOptions(String query) throws JSONException {
        JSONArray options = new JSONArray();
        JSONObject ids;
        try {
            ids = new JSONObject(query == null ? "" : query);
        } catch (JSONException e) {
            return options;
        }
        String origin = ids.optString("ORIGEN"), destination = ids.optString("DESTINO");
        if (stationName(origin) == null || stationName(destination) == null || origin.equals(destination)) {
            return options;
        }
        JSONArray routes = data.getJSONArray("routes");
        for (int r = 0; r < routes.length(); r++) {
            JSONObject route = routes.getJSONObject(r);
            int from = stopIndex(route, origin), to = stopIndex(route, destination);
            if (from >= 0 && to >= 0) {
                int total = minutes(route, from, to);
                options.put(option(origin, destination, total, new JSONArray().put(leg(route, from, to, total))));
            }
        }
        for (int r1 = 0; r1 < routes.length(); r1++) {
            JSONObject first = routes.getJSONObject(r1);
            int from = stopIndex(first, origin);
            if (from < 0 || stopIndex(first, destination) >= 0) {
                continue;
            }
            for (int r2 = 0; r2 < routes.length(); r2++) {
                JSONObject second = routes.getJSONObject(r2);
                int to = stopIndex(second, destination);
                if (to < 0 || stopIndex(second, origin) >= 0) {
                    continue;
                }
                int change = -1, changeOnSecond = -1, best = Integer.MAX_VALUE;
                JSONArray stops = first.getJSONArray("stops");
                for (int k = 0; k < stops.length(); k++) {
                    int shared = stopIndex(second, stops.getJSONArray(k).getString(0));
                    int total = shared < 0 ? Integer.MAX_VALUE : minutes(first, from, k) + minutes(second, shared, to);
                    if (total < best) {
                        best = total;
                        change = k;
                        changeOnSecond = shared;
                    }
                }
                if (change >= 0) {
                    JSONArray legs = new JSONArray()
                            .put(leg(first, from, change, minutes(first, from, change)))
                            .put(leg(second, changeOnSecond, to, best));
                    options.put(option(origin, destination, best, legs));
                }
            }
        }
        return options;
    }

    private JSONObject option(String origin, String destination, int minutes, JSONArray legs) throws JSONException {
        return new JSONObject()
                .put("ORIGEN", stationName(origin))
                .put("DESTINO", stationName(destination))
                .put("TIEMPO", String.format("%02d:%02d", minutes / 60, minutes % 60))
                .put("TRAYECTOS", legs);
    }

    // One leg from stop index 'from' to 'to'; arrivalMinutes counts from now to the leg's end.
    private JSONObject leg(JSONObject route, int from, int to, int arrivalMinutes) throws JSONException {
        JSONArray stops = route.getJSONArray("stops");
        JSONArray buses = route.getJSONArray("buses");
        boolean forward = to > from;
        String end = stops.getJSONArray(forward ? stops.length() - 1 : 0).getString(0);
        LocalTime arrival = LocalTime.now().plusMinutes(arrivalMinutes);
        return new JSONObject()
                .put("RUTA", route.getString("RUTA"))
                .put("ESTACION_ORIGEN", stationName(stops.getJSONArray(from).getString(0)))
                .put("ESTACION_DESTINO", stationName(stops.getJSONArray(to).getString(0)))
                .put("SENTIDO", "Hacia " + stationName(end))
                .put("HORA_LLEGADA", String.format("%02d:%02d", arrival.getHour(), arrival.getMinute()))
                .put("BUS", buses.getString(forward ? 0 : buses.length() - 1));
    }

    private static int minutes(JSONObject route, int from, int to) throws JSONException {
        JSONArray stops = route.getJSONArray("stops");
        int total = 0;
        for (int k = Math.min(from, to) + 1; k <= Math.max(from, to); k++) {
            total += stops.getJSONArray(k).getInt(1);
        }
        return total;
    }

    private static int stopIndex(JSONObject route, String stationId) throws JSONException {
        JSONArray stops = route.getJSONArray("stops");
        for (int k = 0; k < stops.length(); k++) {
            if (stops.getJSONArray(k).getString(0).equals(stationId)) {
                return k;
            }
        }
        return -1;
    }

    private String stationName(String id) throws JSONException {
        JSONArray stations = data.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            if (stations.getJSONObject(i).getString("ID").equals(id)) {
                return stations.getJSONObject(i).getString("NOMBRE").replace("&Ntilde;", "Ñ");
            }
        }
        return null;
    }

    // The card's details and movements, each movement with the balance before and after it.
    private JSONObject card(String serial) throws JSONException {
        JSONArray cards = data.getJSONArray("cards");
        for (int c = 0; c < cards.length(); c++) {
            JSONObject card = cards.getJSONObject(c);
            if (!card.getString("SERIAL").equals(serial)) {
                continue;
            }
            JSONArray movements = new JSONArray();
            JSONArray source = card.getJSONArray("movements");
            int balance = 0;
            String lastUse = "";
            for (int m = 0; m < source.length(); m++) {
                JSONObject movement = source.getJSONObject(m);
                int before = balance;
                balance += movement.getInt("VALOR");
                if (movement.getString("MENSAJE").startsWith("VAL")) {
                    lastUse = movement.getString("FECHA_HORA");
                }
                movements.put(new JSONObject()
                        .put("LUGAR(ESTACION_-_BUS)", movement.getString("LUGAR"))
                        .put("RUTA", movement.getString("RUTA"))
                        .put("FECHA_HORA", movement.getString("FECHA_HORA"))
                        .put("VALOR_RECARGA_EN_PESOS", String.valueOf(movement.getInt("VALOR")))
                        .put("SALDO_EN_PESOS", String.valueOf(balance))
                        .put("SALDO_ANTERIOR_EN_PESOS", String.valueOf(before))
                        .put("TIPO_CONTRATO", movement.getString("TIPO_CONTRATO"))
                        .put("MENSAJE", movement.getString("MENSAJE")));
            }
            JSONObject details = new JSONObject()
                    .put("SERIAL", serial)
                    .put("TIPO_CLIENTE", card.getString("TIPO_CLIENTE"))
                    .put("SIGLA_PLASTICO", card.getString("SIGLA_PLASTICO"))
                    .put("PESOS", String.valueOf(balance))
                    .put("FECHA_ULIMO_USO", lastUse);
            return new JSONObject().put("DETALLES_TARJETA", details).put("MOVIMIENTOS", movements);
        }
        return new JSONObject().put("DETALLES_TARJETA", new JSONArray()).put("MOVIMIENTOS", new JSONArray());
    }

    // The sales points, their coordinates written with a decimal comma.
    private JSONArray salesPoints() throws JSONException {
        JSONArray points = new JSONArray();
        JSONArray source = data.getJSONArray("salesPoints");
        for (int p = 0; p < source.length(); p++) {
            JSONObject point = source.getJSONObject(p);
            points.put(new JSONObject()
                    .put("LOC_NOMBRE", point.getString("LOC_NOMBRE"))
                    .put("LOC_HORARIO", point.getString("LOC_HORARIO"))
                    .put("LOC_TIPO_EQUIPO", point.getString("LOC_TIPO_EQUIPO"))
                    .put("LOC_LATITUD", String.valueOf(point.getDouble("LAT")).replace('.', ','))
                    .put("LOC_LONGITUD", String.valueOf(point.getDouble("LON")).replace('.', ',')));
        }
        return points;
    }
}
