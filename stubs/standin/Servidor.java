// Stand-in for the servers that App69 talks to and that can't be had here: its PHP backend
// (/app69/GETS|INSERTS|UPDATES/*.php and the images under /app69/img/), the clock service
// (/utc/now) and the Parse server (/parse/classes/_Installation, /parse/functions/push).
// One HTTP server on loopback; the app reaches it through the JVM proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=<its port>), so it routes by path and ignores the host.
// Its data lives in memory, seeded from stubs/standin/datos.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class Servidor {
    private static final String CARPETA = "stubs/standin/";
    private static HttpServer server;

    /** The tables of the backend, each a list of JSON rows. */
    public static Map<String, List<JsonObject>> tablas;
    /** Parse installations: objectId to its channels. */
    public static final Map<String, Set<String>> instalaciones = new LinkedHashMap<>();
    /** Every cloud push: {"canal": ..., "alerta": ...}. */
    public static final List<Map<String, String>> pushes = new ArrayList<>();

    /** Starts the server once per JVM, after checking that the app's addresses lead to it. */
    public static synchronized void iniciar() throws IOException {
        int puerto = Integer.getInteger("http.proxyPort", 0);
        List<Proxy> proxies = ProxySelector.getDefault().select(URI.create("http://203.0.113.10/"));
        InetSocketAddress destino = proxies.get(0).address() instanceof InetSocketAddress
                ? (InetSocketAddress) proxies.get(0).address() : null;
        if (destino == null || !"127.0.0.1".equals(destino.getHostString()) || destino.getPort() != puerto) {
            throw new IllegalStateException("http.proxyHost/http.proxyPort must send the app's requests to 127.0.0.1");
        }
        reiniciarDatos();
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                atender(exchange);
            }
        });
        server.start();
    }

    /** Puts the data back as the seed file has it. */
    public static synchronized void reiniciarDatos() throws IOException {
        JsonObject datos = JsonParser.parseString(new String(Files.readAllBytes(new File(CARPETA + "datos.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        tablas = new HashMap<>();
        for (Map.Entry<String, JsonElement> tabla : datos.entrySet()) {
            List<JsonObject> filas = new ArrayList<>();
            for (JsonElement fila : tabla.getValue().getAsJsonArray()) {
                filas.add(fila.getAsJsonObject());
            }
            tablas.put(tabla.getKey(), filas);
        }
        instalaciones.clear();
        pushes.clear();
    }

    /** The channels that the Parse installations are subscribed to now. */
    public static synchronized Set<String> canales() {
        Set<String> canales = new LinkedHashSet<>();
        for (Set<String> c : instalaciones.values()) {
            canales.addAll(c);
        }
        return canales;
    }

    public static synchronized JsonObject buscar(String tabla, String clave, String valor) {
        for (JsonObject fila : tablas.get(tabla)) {
            if (fila.has(clave) && fila.get(clave).getAsString().equals(valor)) {
                return fila;
            }
        }
        return null;
    }

    private static void atender(HttpExchange exchange) throws IOException {
        String ruta = exchange.getRequestURI().getPath();
        if (ruta == null) {
            // a CONNECT for an https address: the stand-in serves plain HTTP only
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> query = leerQuery(exchange.getRequestURI().getRawQuery());
        byte[] cuerpoBytes = leer(exchange);
        JsonObject cuerpo = cuerpoBytes.length > 0 && cuerpoBytes[0] == '{'
                ? JsonParser.parseString(new String(cuerpoBytes, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        int estado = 200;
        byte[] respuesta;
        String tipo = "application/json; charset=utf-8";
        synchronized (Servidor.class) {
            if (ruta.startsWith("/app69/img/")) {
                tipo = "image/png";
                respuesta = Files.readAllBytes(new File(CARPETA + "img/" + new File(ruta).getName()).toPath());
            } else if (ruta.equals("/utc/now")) {
                tipo = "text/plain";
                respuesta = ahora("yyyy-MM-dd'T'HH:mm:ssZ").getBytes(StandardCharsets.UTF_8);
            } else {
                JsonObject r;
                if (ruta.startsWith("/parse/")) {
                    r = parse(ruta.substring("/parse/".length()), exchange.getRequestMethod(), cuerpo);
                    estado = r.has("objectId") && r.has("createdAt") ? 201 : r.has("error") ? 404 : 200;
                } else {
                    r = backend(new File(ruta).getName(), query, cuerpo);
                    estado = r == null ? 404 : 200;
                }
                if (r == null) {
                    r = new JsonObject();
                    r.addProperty("error", "no route " + ruta);
                }
                respuesta = r.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", tipo);
        exchange.sendResponseHeaders(estado, respuesta.length);
        OutputStream out = exchange.getResponseBody();
        out.write(respuesta);
        out.close();
    }

    private static JsonObject backend(String pagina, Map<String, String> q, JsonObject c) {
        switch (pagina) {
            case "obtener_usuario_por_nombre.php":
                return lista("usuario", filtrar("usuarios", "usuario", q.get("usuario")));
            case "obtener_usuario.php": {
                JsonObject u = buscar("usuarios", "usuario", texto(c, "usuario"));
                boolean bien = u != null && u.get("password").getAsString().equals(texto(c, "password"));
                JsonObject r = lista("usuario", bien ? Collections.singletonList(u) : new ArrayList<JsonObject>());
                r.addProperty("estado", bien ? 1 : 2);
                return r;
            }
            case "obtener_moteles_por_precio.php":
                return lista("moteles", ordenar(tablas.get("moteles"), "precio", false));
            case "obtener_moteles_por_calificacion.php":
                return lista("moteles", ordenar(tablas.get("moteles"), "calificacion", true));
            case "filtrar_servicios.php":
                return lista("moteles", tablas.get("moteles"));
            case "obtener_moteles_por_id.php":
                return lista("moteles", filtrar("moteles", "id", q.get("id")));
            case "obtener_habitaciones_motel_por_id.php":
                return lista("habitaciones", filtrar("habitaciones", "motel_id", q.get("id")));
            case "obtener_habitacion_por_id.php": {
                List<JsonObject> habitaciones = new ArrayList<>();
                for (JsonObject h : filtrar("habitaciones", "habitacion_id", q.get("id"))) {
                    JsonObject conMotel = h.deepCopy();
                    JsonObject motel = buscar("moteles", "id", h.get("motel_id").getAsString());
                    for (String clave : new String[]{"nombre", "latitud", "longitud"}) {
                        conMotel.add(clave, motel.get(clave));
                    }
                    habitaciones.add(conMotel);
                }
                return lista("habitaciones", habitaciones);
            }
            case "obtener_reservas_por_usuario.php": {
                List<JsonObject> reservas = new ArrayList<>();
                for (JsonObject r : filtrar("reservas", "usuario", q.get("usuario"))) {
                    JsonObject conLogo = r.deepCopy();
                    conLogo.add("logo", buscar("moteles", "id", r.get("motel_id").getAsString()).get("logo"));
                    reservas.add(conLogo);
                }
                return lista("reservas", reservas);
            }
            case "obtener_comentarios_por_id.php": {
                List<JsonObject> comentarios = new ArrayList<>();
                for (JsonObject co : filtrar("comentarios", "motel_id", q.get("id"))) {
                    JsonObject conAvatar = co.deepCopy();
                    conAvatar.addProperty("fecha", texto(co, "fecha") + " " + texto(co, "hora"));
                    JsonObject u = buscar("usuarios", "usuario", texto(co, "usuario"));
                    conAvatar.addProperty("avatar", u == null ? "" : texto(u, "avatar"));
                    comentarios.add(conAvatar);
                }
                return lista("comentarios", comentarios);
            }
            case "insertar_usuario.php": {
                if (buscar("usuarios", "usuario", texto(c, "usuario")) != null) {
                    return estado("3");
                }
                for (String clave : new String[]{"reserva_activa", "fecha_hora_baneado", "tiempo_ultima_reserva"}) {
                    c.addProperty(clave, "NO");
                }
                c.addProperty("sesion_activa", "SI");
                return insertar("usuarios", c);
            }
            case "insertar_reserva.php":
                c.addProperty("id", tablas.get("reservas").size() + 1);
                c.addProperty("id_reserva", tablas.get("reservas").size() + 1);
                return insertar("reservas", c);
            case "insertar_comentario.php":
                return insertar("comentarios", c);
            case "insertar_calificacion.php":
                return insertar("calificaciones", c);
            case "insertar_opinion.php":
                return insertar("opiniones", c);
            case "actualizar_sesion.php":
            case "actualizar_reserva_activa_usuario.php":
            case "actualizar_baneado.php":
                return actualizar("usuarios", "usuario", c);
            case "actualizar_estado_reserva.php":
                return actualizar("reservas", "numero_reserva", c);
            case "actualizar_cantidad_habitaciones_suma.php":
            case "actualizar_cantidad_habitaciones_resta.php": {
                JsonObject h = buscar("habitaciones", "habitacion_id", texto(c, "habitacion_id"));
                if (h == null) {
                    return estado("2");
                }
                int cambio = pagina.endsWith("suma.php") ? 1 : -1;
                h.addProperty("cantidad_disponible", h.get("cantidad_disponible").getAsInt() + cambio);
                return estado("1");
            }
            case "actualizar_calificacion.php": {
                List<JsonObject> calificaciones = filtrar("calificaciones", "motel_id", q.get("id"));
                JsonObject motel = buscar("moteles", "id", q.get("id"));
                if (motel == null || calificaciones.isEmpty()) {
                    return estado("2");
                }
                float suma = 0;
                for (JsonObject ca : calificaciones) {
                    suma += ca.get("calificacion_motel").getAsFloat();
                }
                motel.addProperty("calificacion", suma / calificaciones.size());
                return estado("1");
            }
            case "actualizar_cantidad_comentarios.php": {
                JsonObject motel = buscar("moteles", "id", q.get("id"));
                if (motel == null) {
                    return estado("2");
                }
                motel.addProperty("cantidad_comentarios", filtrar("comentarios", "motel_id", q.get("id")).size());
                return estado("1");
            }
            default:
                return null;
        }
    }

    /** What the Parse SDK sends for installations (channels) and for the cloud function push. */
    private static JsonObject parse(String ruta, String metodo, JsonObject c) {
        JsonObject r = new JsonObject();
        if (ruta.startsWith("classes/_Installation")) {
            // New installations get ids inst1, inst2 and so on from the map's size, where Parse
            // server makes a random ten-character objectId; an update to an id not seen before
            // creates the entry here, where Parse server answers object not found.
            String id = ruta.equals("classes/_Installation") ? "inst" + (instalaciones.size() + 1)
                    : ruta.substring("classes/_Installation/".length());
            Set<String> canales = instalaciones.containsKey(id) ? instalaciones.get(id) : new LinkedHashSet<String>();
            instalaciones.put(id, canales);
            if (c.has("channels")) {
                JsonElement op = c.get("channels");
                // Only a Remove operation takes channels away; any other operation object adds its
                // objects at most once each, so Add, which Parse keeps as duplicates in the array,
                // acts here as AddUnique does.
                JsonArray objetos = op.isJsonArray() ? op.getAsJsonArray() : op.getAsJsonObject().getAsJsonArray("objects");
                boolean quitar = op.isJsonObject() && "Remove".equals(texto(op.getAsJsonObject(), "__op"));
                if (op.isJsonArray()) {
                    canales.clear();
                }
                for (JsonElement canal : objetos) {
                    if (quitar) {
                        canales.remove(canal.getAsString());
                    } else {
                        canales.add(canal.getAsString());
                    }
                }
            }
            // Every method but POST, GET and DELETE included, is answered as an update carrying
            // only updatedAt, whereas Parse server returns the object on a GET of one id, lists
            // objects on a GET of the class and deletes on DELETE; a non-POST on the bare class
            // path still adds an installation here.
            if ("POST".equals(metodo)) {
                r.addProperty("objectId", id);
                r.addProperty("createdAt", ahoraParse());
            } else {
                r.addProperty("updatedAt", ahoraParse());
            }
        } else if (ruta.equals("functions/push")) {
            Map<String, String> push = new HashMap<>();
            push.put("canal", texto(c, "channels"));
            push.put("alerta", texto(c.getAsJsonObject("data"), "alert"));
            pushes.add(push);
            r.addProperty("result", "Push enviado a " + texto(c, "channels"));
        } else {
            // Paths other than classes/_Installation and functions/push get this error, though
            // Parse server serves every class under classes/ and every defined cloud function.
            r.addProperty("code", 141);
            r.addProperty("error", "no route " + ruta);
        }
        return r;
    }

    private static JsonObject insertar(String tabla, JsonObject fila) {
        tablas.get(tabla).add(fila);
        return estado("1");
    }

    /** Changes only the keys that the request sends, on the row found by the given key. */
    private static JsonObject actualizar(String tabla, String clave, JsonObject cambios) {
        JsonObject fila = buscar(tabla, clave, texto(cambios, clave));
        if (fila == null) {
            return estado("2");
        }
        for (Map.Entry<String, JsonElement> cambio : cambios.entrySet()) {
            fila.add(cambio.getKey(), cambio.getValue());
        }
        return estado("1");
    }

    private static List<JsonObject> filtrar(String tabla, String clave, String valor) {
        List<JsonObject> filas = new ArrayList<>();
        for (JsonObject fila : tablas.get(tabla)) {
            if (valor != null && fila.has(clave) && fila.get(clave).getAsString().equals(valor)) {
                filas.add(fila);
            }
        }
        return filas;
    }

    private static List<JsonObject> ordenar(List<JsonObject> filas, final String clave, final boolean mayorPrimero) {
        List<JsonObject> ordenadas = new ArrayList<>(filas);
        Collections.sort(ordenadas, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int orden = Double.compare(a.get(clave).getAsDouble(), b.get(clave).getAsDouble());
                return mayorPrimero ? -orden : orden;
            }
        });
        return ordenadas;
    }

    private static JsonObject lista(String clave, List<JsonObject> filas) {
        JsonObject r = new JsonObject();
        r.add(clave, new Gson().toJsonTree(filas));
        return r;
    }

    private static JsonObject estado(String estado) {
        JsonObject r = new JsonObject();
        r.addProperty("estado", estado);
        return r;
    }

    private static String texto(JsonObject o, String clave) {
        return o != null && o.has(clave) && !o.get(clave).isJsonNull() ? o.get(clave).getAsString() : null;
    }

    private static String ahora(String patron) {
        SimpleDateFormat formato = new SimpleDateFormat(patron, Locale.US);
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formato.format(new Date());
    }

    private static String ahoraParse() {
        return ahora("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    private static Map<String, String> leerQuery(String query) throws IOException {
        Map<String, String> valores = new HashMap<>();
        if (query != null) {
            for (String par : query.split("&")) {
                String[] kv = par.split("=", 2);
                valores.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return valores;
    }

    private static byte[] leer(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
