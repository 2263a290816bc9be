/*
 * Stand-in for the company's server (its PHP API), not the real one: no copy of it can be had.
 * A plain HTTP server that serves the 21 endpoints of the app's net/Api under
 * /clientes/shop/index.php/Api/, ACRA's bugReport, product and category images and the PDFs it
 * makes, from the data file /shop.json (class path). The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort, so requests come in proxy form (absolute URI).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {

    private static final String API = "/clientes/shop/index.php/Api/";
    private static final String IMAGES = "/clientes/shop/images/";
    private static final String PDF = "/clientes/shop/pdf/";
    private static final int PAGE_SIZE = 10;

    // Códigos de respuesta, los mismos que compara la app
    private static final String OK = "100";
    private static final String ERROR = "101";
    private static final String NO_DATA = "103";
    private static final String OLD_PASSWORD_NO_MATCH = "110";
    private static final String SAME_PASSWORD = "111";
    private static final String USER_EXISTS = "114";

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    private final List<String> bugReports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> pdfs = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private int pdfCount;

    private ShopServer() throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shop.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context for everything: proxy-form requests carry the absolute URI, and the path
        // is taken from it.
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Binds 127.0.0.1 on a free port with a fresh copy of shop.json. */
    public static ShopServer start() {
        try {
            return new ShopServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live store: users, documents (orders), recovery codes... */
    public JsonObject data() {
        return data;
    }

    public List<String> bugReports() {
        return bugReports;
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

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

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply reply;
            try {
                synchronized (data) {
                    reply = route(path, query, body);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = text(500, "Error interno: " + e);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private Reply route(String path, Map<String, String> q, String body) {
        if (path.startsWith(API)) {
            String endpoint = path.substring(API.length());
            switch (endpoint) {
                case "signIn": return json(signIn(object(body)));
                case "getProfile": return json(getProfile(param(q, "usuario")));
                case "signUp": return json(signUp(object(body)));
                case "forgotPassword": return json(forgotPassword(object(body)));
                case "resetPassword": return json(resetPassword(object(body)));
                case "changePassword": return json(changePassword(object(body)));
                case "updateProfile": return json(updateProfile(object(body)));
                case "getNcfClientType": return json(getNcfClientType(param(q, "rnc_cedula")));
                case "getHomeData": return json(getHomeData());
                case "getCategories": return json(getCategories());
                case "getProducts": return json(getProducts(param(q, "clasificacion1"), param(q, "clasificacion2"),
                        param(q, "criterio"), param(q, "pagina")));
                case "getStatement": return json(getStatement(param(q, "rnc_cedula"), param(q, "codigo_cm")));
                case "getStatementPdf": return json(getStatementPdf(param(q, "rnc_cedula"), param(q, "codigo_cm")));
                case "getDocumentHistory": return json(getDocumentHistory(param(q, "rnc_cedula"), param(q, "codigo_cm")));
                case "getDocumentIndividualPdf": return json(getDocumentIndividualPdf(param(q, "documento"), param(q, "numero_documento")));
                case "getDocumentHistoryPdf": return json(getDocumentHistoryPdf(param(q, "rnc_cedula"), param(q, "codigo_cm"), param(q, "tipo_documento")));
                case "getDocumentHistoryDetail": return json(getDocumentHistoryDetail(param(q, "documento"), param(q, "numero_documento")));
                case "getCategoryProductsPdf": return json(getCategoryProductsPdf(param(q, "clasificacion1"), param(q, "clasificacion2")));
                case "placeOrder": return json(placeOrder(object(body)));
                case "getConfirmationOrderData": return json(getConfirmationOrderData(param(q, "rnc_cedula")));
                case "getCompany": return json(company().deepCopy());
                default: return text(404, "No existe el endpoint " + endpoint);
            }
        }
        // ACRA posts its reports to the app's other address, with a double slash.
        if (path.startsWith("/clientes/app/") && path.endsWith("/index.php/Api/bugReport")) {
            bugReports.add(body);
            return json(basic(OK, "Reporte recibido"));
        }
        if (path.startsWith(IMAGES) && path.endsWith(".png")) {
            return image(path.substring(IMAGES.length(), path.length() - ".png".length()));
        }
        if (path.startsWith(PDF)) {
            byte[] pdf = pdfs.get(path.substring(PDF.length()));
            return pdf == null ? text(404, "No existe el PDF") : new Reply(200, "application/pdf", pdf);
        }
        return text(404, "No encontrado: " + path);
    }

    private Reply json(JsonObject o) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject object(String body) {
        if (body.isBlank()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(body);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String param(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    // ---------------------------------------------------------------------------------------
    // Users

    private JsonObject signIn(JsonObject b) {
        JsonObject user = findUser(str(b, "usuario"));
        if (user == null) {
            return basic(NO_DATA, "Usuario no encontrado");
        }
        if (!str(user, "contrasena").equalsIgnoreCase(str(b, "contrasena"))) {
            return basic(ERROR, "Usuario o contraseña incorrectos");
        }
        return userReply(user);
    }

    private JsonObject getProfile(String usuario) {
        JsonObject user = findUser(usuario);
        return user == null ? basic(NO_DATA, "Usuario no encontrado") : userReply(user);
    }

    private JsonObject userReply(JsonObject user) {
        JsonObject r = basic(OK, "OK");
        JsonObject d = user.deepCopy();
        d.addProperty("code", OK);
        r.add("data", d);
        return r;
    }

    private JsonObject signUp(JsonObject b) {
        String email = str(b, "correo_electronico").trim();
        if (email.isEmpty() || str(b, "contrasena").isEmpty() || str(b, "nombre").isEmpty()) {
            return basic(ERROR, "Faltan datos para el registro");
        }
        if (findUser(email) != null) {
            return basic(USER_EXISTS, "El correo electrónico ya está registrado");
        }
        int codigo = 0;
        for (JsonElement e : users()) {
            codigo = Math.max(codigo, e.getAsJsonObject().get("codigo").getAsInt());
        }
        JsonObject u = new JsonObject();
        u.addProperty("codigo", codigo + 1);
        u.addProperty("nombre", str(b, "nombre"));
        u.addProperty("usuario", email);
        u.addProperty("correo_electronico", email);
        u.addProperty("contrasena", str(b, "contrasena").toLowerCase(Locale.ROOT));
        u.addProperty("enrolado", "N");
        u.addProperty("role", "CLIENTE");
        u.addProperty("vendedor", "");
        u.addProperty("bloqueado", "N");
        u.addProperty("almacen", "01");
        u.addProperty("rnc_cedula", str(b, "rnc_cedula"));
        u.addProperty("telefono_celular", str(b, "telefono_celular"));
        u.addProperty("razon_social", str(b, "razon_social"));
        u.addProperty("permitir_codigo_cliente", b.has("permitir_codigo_cliente") ? str(b, "permitir_codigo_cliente") : "N");
        u.addProperty("codigo_cliente", str(b, "codigo_cliente"));
        users().add(u);
        return basic(OK, "Usuario registrado");
    }

    /** Body {"correo_electronico"}: issues a six-digit recovery code (kept in codigos_recuperacion). */
    private JsonObject forgotPassword(JsonObject b) {
        JsonObject user = findUser(str(b, "correo_electronico"));
        if (user == null) {
            return basic(NO_DATA, "Correo electrónico no encontrado");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        data.getAsJsonObject("codigos_recuperacion").addProperty(str(user, "usuario"), code);
        // No e-mail leaves this machine: the code is printed here and kept in the store.
        System.out.println("ShopServer: código de recuperación para " + str(user, "usuario") + ": " + code);
        return basic(OK, "Se envió un código de recuperación a " + str(user, "correo_electronico"));
    }

    /** Body {"correo_electronico", "codigo", "contrasena_nueva" (md5)}. */
    private JsonObject resetPassword(JsonObject b) {
        JsonObject user = findUser(str(b, "correo_electronico"));
        if (user == null) {
            return basic(NO_DATA, "Correo electrónico no encontrado");
        }
        JsonObject codes = data.getAsJsonObject("codigos_recuperacion");
        String usuario = str(user, "usuario");
        if (!codes.has(usuario) || !str(codes, usuario).equals(str(b, "codigo").trim())) {
            return basic(ERROR, "El código de verificación no es válido");
        }
        if (str(b, "contrasena_nueva").isEmpty()) {
            return basic(ERROR, "Falta la nueva contraseña");
        }
        user.addProperty("contrasena", str(b, "contrasena_nueva").toLowerCase(Locale.ROOT));
        codes.remove(usuario);
        return basic(OK, "Contraseña restablecida");
    }

    /** Body {"usuario", "contrasena_actual" (md5), "contrasena_nueva" (md5)}. */
    private JsonObject changePassword(JsonObject b) {
        JsonObject user = findUser(str(b, "usuario"));
        if (user == null) {
            return basic(NO_DATA, "Usuario no encontrado");
        }
        String actual = str(b, "contrasena_actual");
        String nueva = str(b, "contrasena_nueva");
        if (!str(user, "contrasena").equalsIgnoreCase(actual)) {
            return basic(OLD_PASSWORD_NO_MATCH, "La contraseña actual no coincide");
        }
        if (nueva.equalsIgnoreCase(actual)) {
            return basic(SAME_PASSWORD, "La nueva contraseña debe ser distinta de la actual");
        }
        if (nueva.isEmpty()) {
            return basic(ERROR, "Falta la nueva contraseña");
        }
        user.addProperty("contrasena", nueva.toLowerCase(Locale.ROOT));
        return basic(OK, "Contraseña cambiada");
    }

    /** Body: the app's User. The e-mail (= usuario) names the user; the reply is the stored user. */
    private JsonObject updateProfile(JsonObject b) {
        JsonObject user = findUser(str(b, "correo_electronico"));
        if (user == null) {
            return basic(NO_DATA, "Usuario no encontrado");
        }
        boolean enrolado = "S".equals(str(user, "enrolado"));
        String rnc = str(b, "rnc_cedula").trim();
        // Changing or deleting the RNC/cédula drops the enrolment, as the app warns.
        if (enrolado && !rnc.equals(str(user, "rnc_cedula"))) {
            user.addProperty("enrolado", "N");
        }
        user.addProperty("rnc_cedula", rnc);
        user.addProperty("nombre", str(b, "nombre"));
        user.addProperty("telefono_celular", str(b, "telefono_celular"));
        user.addProperty("razon_social", str(b, "razon_social"));
        user.addProperty("codigo_cliente", str(b, "codigo_cliente"));
        // Enrolled users do not send the flag; for the others a missing flag means unchecked.
        if (!enrolado) {
            user.addProperty("permitir_codigo_cliente", b.has("permitir_codigo_cliente") ? str(b, "permitir_codigo_cliente") : "N");
        }
        JsonObject r = user.deepCopy();
        r.addProperty("code", OK);
        return r;
    }

    private JsonObject findUser(String name) {
        String n = name.trim();
        if (n.isEmpty()) {
            return null;
        }
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "usuario").equalsIgnoreCase(n) || str(u, "correo_electronico").equalsIgnoreCase(n)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Client types, checkout data

    /** The company's client types; for an RNC also the company's clients with that RNC, first. */
    private JsonArray clientTypes(String rnc) {
        JsonArray list = new JsonArray();
        if (!rnc.isEmpty()) {
            for (JsonElement e : data.getAsJsonArray("clientes")) {
                if (rnc.equals(str(e.getAsJsonObject(), "rnc"))) {
                    list.add(e.deepCopy());
                }
            }
        }
        list.addAll(data.getAsJsonArray("tipos_cliente").deepCopy());
        return list;
    }

    private JsonObject getNcfClientType(String rnc) {
        JsonArray items = clientTypes(rnc);
        JsonObject r = basic(items.isEmpty() ? NO_DATA : OK, items.isEmpty() ? "Sin tipos de cliente" : "OK");
        r.add("ITEMS", items);
        return r;
    }

    private JsonObject getConfirmationOrderData(String rnc) {
        JsonObject r = basic(OK, "OK");
        r.add("shippingMethods", data.getAsJsonArray("metodos_envio").deepCopy());
        r.add("paymentMethods", data.getAsJsonArray("formas_pago").deepCopy());
        r.add("bankAccounts", data.getAsJsonArray("cuentas_bancarias").deepCopy());
        r.add("ncfClientType", clientTypes(rnc));
        return r;
    }

    // ---------------------------------------------------------------------------------------
    // Catalogue

    private JsonObject company() {
        return data.getAsJsonObject("compania");
    }

    private String baseUrl() {
        return str(company(), "ipserver");
    }

    private JsonArray categoryTree() {
        JsonArray tree = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categorias")) {
            tree.add(category(e.getAsJsonObject(), null));
        }
        return tree;
    }

    /**
     * A category as the app reads it: clasificacion1/2 and descriptions come from the tree; an
     * "imagen" in the data replaces the drawn image's URL ("" for none).
     */
    private JsonObject category(JsonObject c, JsonObject parent) {
        String codigo = str(c, "codigo");
        String descripcion = str(c, "descripcion");
        JsonObject o = new JsonObject();
        o.addProperty("codigo", codigo);
        o.addProperty("descripcion", descripcion);
        o.addProperty("imagen", c.has("imagen") ? str(c, "imagen") : baseUrl() + "images/categorias/" + codigo + ".png");
        if (parent == null) {
            o.addProperty("clasificacion1", codigo);
            o.addProperty("descripcion_clasificacion1", descripcion);
            o.addProperty("descripcion_completa", descripcion);
            o.addProperty("categoria_default_catalogo", c.has("categoria_default_catalogo") ? str(c, "categoria_default_catalogo") : "N");
        } else {
            String clasificacion2 = codigo.substring(codigo.indexOf('-') + 1);
            o.addProperty("clasificacion1", str(parent, "codigo"));
            o.addProperty("clasificacion2", clasificacion2);
            o.addProperty("codigo2", clasificacion2);
            o.addProperty("descripcion_clasificacion1", str(parent, "descripcion"));
            o.addProperty("descripcion_clasificacion2", descripcion);
            o.addProperty("descripcion_completa", str(parent, "descripcion") + " / " + descripcion);
            o.addProperty("categoria_default_catalogo", "N");
        }
        if (c.has("subcategorias")) {
            JsonArray subs = new JsonArray();
            for (JsonElement s : c.getAsJsonArray("subcategorias")) {
                subs.add(category(s.getAsJsonObject(), c));
            }
            o.add("subcategorias", subs);
        }
        return o;
    }

    private JsonObject findCategory(String codigo) {
        for (JsonElement e : data.getAsJsonArray("categorias")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "codigo").equals(codigo)) {
                return c;
            }
            if (c.has("subcategorias")) {
                for (JsonElement s : c.getAsJsonArray("subcategorias")) {
                    if (str(s.getAsJsonObject(), "codigo").equals(codigo)) {
                        return s.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** A product as the app reads it, with company, branch, image URL and category name. */
    private JsonObject product(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.addProperty("compania", str(company(), "compania"));
        o.addProperty("sucursal", str(company(), "sucursal"));
        o.addProperty("imagen", baseUrl() + "images/productos/" + str(p, "codigo") + ".png");
        JsonObject c = findCategory(str(p, "clasificacion1"));
        o.addProperty("descripcion_clasificacion1", c == null ? "" : str(c, "descripcion"));
        if (!o.has("aplica_para_ofertas")) {
            o.addProperty("aplica_para_ofertas", "N");
        }
        return o;
    }

    private JsonObject findProduct(String codigo) {
        for (JsonElement e : data.getAsJsonArray("productos")) {
            if (str(e.getAsJsonObject(), "codigo").equals(codigo)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean onOffer(JsonObject p) {
        return "S".equals(str(company(), "oferta")) && "S".equals(str(p, "aplica_para_ofertas")) && num(p, "precio_oferta") > 0;
    }

    private List<JsonObject> products() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("productos")) {
            list.add(e.getAsJsonObject());
        }
        list.sort(Comparator.comparing(p -> str(p, "nombre")));
        return list;
    }

    private JsonObject getHomeData() {
        JsonArray ofertas = new JsonArray();
        JsonArray nuevos = new JsonArray();
        JsonArray destacados = new JsonArray();
        for (JsonObject p : products()) {
            if (onOffer(p)) {
                ofertas.add(product(p));
            }
            if ("S".equals(str(p, "nuevo"))) {
                nuevos.add(product(p));
            }
            if ("S".equals(str(p, "destacado"))) {
                destacados.add(product(p));
            }
        }
        JsonArray categoriasDestacadas = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categorias")) {
            JsonObject c = e.getAsJsonObject();
            if ("S".equals(str(c, "destacada"))) {
                JsonArray productos = new JsonArray();
                for (JsonObject p : products()) {
                    if (str(p, "clasificacion1").equals(str(c, "codigo"))) {
                        productos.add(product(p));
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("codigo", str(c, "codigo"));
                o.addProperty("descripcion", str(c, "descripcion"));
                o.add("productos", productos);
                categoriasDestacadas.add(o);
            }
        }
        boolean empty = ofertas.isEmpty() && nuevos.isEmpty() && destacados.isEmpty() && categoriasDestacadas.isEmpty();
        JsonObject r = basic(empty ? NO_DATA : OK, empty ? "Sin datos" : "OK");
        r.add("categorias", categoryTree());
        r.add("productos_oferta", ofertas);
        r.add("productos_nuevos", nuevos);
        r.add("productos_destacados", destacados);
        r.add("categorias_destacadas", categoriasDestacadas);
        return r;
    }

    private JsonObject getCategories() {
        JsonArray tree = categoryTree();
        JsonObject r = basic(tree.isEmpty() ? NO_DATA : OK, "OK");
        r.add("ITEMS", tree);
        return r;
    }

    /** Products of a category (clasificacion1, optionally clasificacion2), sorted by name. */
    private List<JsonObject> filterProducts(String clasificacion1, String clasificacion2) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products()) {
            if (!clasificacion1.isEmpty() && !clasificacion1.equals(str(p, "clasificacion1"))) {
                continue;
            }
            if (!clasificacion2.isEmpty() && !clasificacion2.equals(str(p, "clasificacion2"))) {
                continue;
            }
            list.add(p);
        }
        return list;
    }

    /**
     * criterio "offer" keeps the offers; any other text is a LIKE pattern ("mesa%roja": the
     * pieces in that order) on the name, ignoring case and accents. Pages of PAGE_SIZE.
     */
    private JsonObject getProducts(String clasificacion1, String clasificacion2, String criterio, String pagina) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : filterProducts(clasificacion1, clasificacion2)) {
            if (criterio.equals("offer")) {
                if (onOffer(p)) {
                    found.add(p);
                }
            } else if (like(str(p, "nombre"), criterio)) {
                found.add(p);
            }
        }
        int page = pagina.isEmpty() ? 1 : Math.max(1, Integer.parseInt(pagina));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            items.add(product(found.get(i)));
        }
        JsonObject r = basic(items.isEmpty() ? NO_DATA : OK, items.isEmpty() ? "No se encontraron productos" : "OK");
        r.add("ITEMS", items);
        return r;
    }

    private static boolean like(String text, String pattern) {
        String t = plain(text);
        int from = 0;
        for (String piece : plain(pattern).split("%")) {
            if (piece.isEmpty()) {
                continue;
            }
            int at = t.indexOf(piece, from);
            if (at < 0) {
                return false;
            }
            from = at + piece.length();
        }
        return true;
    }

    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private JsonObject getCategoryProductsPdf(String clasificacion1, String clasificacion2) {
        List<JsonObject> list = filterProducts(clasificacion1, clasificacion2);
        if (list.isEmpty()) {
            return pdfReply(NO_DATA, "No hay productos en esta categoría", null);
        }
        JsonObject c = findCategory(clasificacion2.isEmpty() ? clasificacion1 : clasificacion1 + "-" + clasificacion2);
        JsonObject parent = findCategory(clasificacion1);
        String titulo = c == null ? "Catálogo" : "Catálogo: " + (c == parent ? str(c, "descripcion") : str(parent, "descripcion") + " / " + str(c, "descripcion"));
        List<String[]> rows = new ArrayList<>();
        for (JsonObject p : list) {
            double precio = onOffer(p) ? num(p, "precio_oferta") : num(p, "precio");
            rows.add(new String[]{str(p, "codigo"), str(p, "nombre"), str(p, "unidad_empaque"),
                    precio == 0 ? "Cotizar" : money(precio)});
        }
        byte[] pdf = ShopPdf.table(str(company(), "descripcion"), titulo, List.of("Productos: " + list.size()),
                new String[]{"Código", "Descripción", "Unidad", "Precio"}, new float[]{0.15f, 0.55f, 0.12f, 0.18f},
                new boolean[]{false, false, false, true}, rows, List.of());
        return pdfReply(OK, "OK", storePdf("catalogo", pdf));
    }

    // ---------------------------------------------------------------------------------------
    // Documents: statement, history, orders

    /** Documents of an enrolled user (by RNC/cédula) or of a user's own code (prefix + codigo). */
    private List<JsonObject> documents(String rnc, String codigoCm) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("documentos")) {
            JsonObject d = e.getAsJsonObject();
            if (!rnc.isEmpty() ? rnc.equals(str(d, "rnc_cedula")) : !codigoCm.isEmpty() && codigoCm.equalsIgnoreCase(str(d, "codigo_cm"))) {
                list.add(d);
            }
        }
        list.sort(Comparator.comparing((JsonObject d) -> date(str(d, "fecha_documento"))).reversed()
                .thenComparing(d -> str(d, "numero_documento"), Comparator.reverseOrder()));
        return list;
    }

    private JsonObject findDocument(String documento, String numero) {
        for (JsonElement e : data.getAsJsonArray("documentos")) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "documento").equals(documento) && str(d, "numero_documento").equals(numero)) {
                return d;
            }
        }
        return null;
    }

    /** Net unit price of a line: prices that include ITBIS have it taken out. */
    private double lineValue(JsonObject line) {
        double precio = num(line, "precio");
        if ("S".equals(str(company(), "precio_articulo_incluye_itbis"))) {
            precio = precio / (1 + num(line, "tasa_itbis") / 100);
        }
        return precio;
    }

    private double subtotal(JsonObject d) {
        double sum = 0;
        for (JsonElement e : d.getAsJsonArray("lineas")) {
            sum += num(e.getAsJsonObject(), "cantidad") * lineValue(e.getAsJsonObject());
        }
        return round(sum);
    }

    private double itbis(JsonObject d) {
        double sum = 0;
        for (JsonElement e : d.getAsJsonArray("lineas")) {
            JsonObject l = e.getAsJsonObject();
            sum += num(l, "cantidad") * lineValue(l) * num(l, "tasa_itbis") / 100;
        }
        return round(sum);
    }

    /** Subtotal + ITBIS + shipping. */
    private double total(JsonObject d) {
        return round(subtotal(d) + itbis(d) + num(d, "envio"));
    }

    private double balance(JsonObject d) {
        return round(total(d) - num(d, "pagado"));
    }

    private String estado(JsonObject d) {
        if (d.has("estado")) {
            return str(d, "estado");
        }
        return balance(d) > 0 ? "PENDIENTE" : "PAGADA";
    }

    private JsonObject getStatement(String rnc, String codigoCm) {
        List<JsonObject> rows = statementRows(rnc, codigoCm);
        JsonArray items = new JsonArray();
        Map<String, JsonObject> totals = new LinkedHashMap<>();
        for (JsonObject d : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("compania", str(company(), "compania"));
            o.addProperty("cliente", str(d, "cliente"));
            o.addProperty("fecha_documento", str(d, "fecha_documento"));
            o.addProperty("documento", str(d, "documento"));
            o.addProperty("numero_documento", str(d, "numero_documento"));
            o.addProperty("monto", total(d));
            o.addProperty("balance", balance(d));
            items.add(o);
            JsonObject t = totals.computeIfAbsent(str(d, "cliente"), k -> clientTotal(d));
            t.addProperty("balance", round(num(t, "balance") + balance(d)));
        }
        JsonObject r = basic(items.isEmpty() ? NO_DATA : OK, items.isEmpty() ? "No hay documentos pendientes" : "OK");
        r.add("ITEMS", items);
        r.add("TOTALS", array(totals.values()));
        return r;
    }

    /** Invoices with a balance left, oldest first. */
    private List<JsonObject> statementRows(String rnc, String codigoCm) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : documents(rnc, codigoCm)) {
            if ("FACTURA".equals(str(d, "tipo_ventas")) && balance(d) > 0) {
                rows.add(0, d);
            }
        }
        return rows;
    }

    private JsonObject clientTotal(JsonObject d) {
        JsonObject t = new JsonObject();
        t.addProperty("compania", str(company(), "compania"));
        t.addProperty("cliente", str(d, "cliente"));
        t.addProperty("nombre_cliente", str(d, "nombre_cliente"));
        return t;
    }

    private JsonObject getStatementPdf(String rnc, String codigoCm) {
        List<JsonObject> rows = statementRows(rnc, codigoCm);
        if (rows.isEmpty()) {
            return pdfReply(NO_DATA, "No hay documentos pendientes", null);
        }
        List<String[]> table = new ArrayList<>();
        Map<String, Double> totals = new LinkedHashMap<>();
        for (JsonObject d : rows) {
            table.add(new String[]{str(d, "fecha_documento"), str(d, "documento") + "-" + str(d, "numero_documento"),
                    str(d, "nombre_cliente"), money(total(d)), money(balance(d))});
            totals.merge(str(d, "nombre_cliente"), balance(d), Double::sum);
        }
        List<String> footer = new ArrayList<>();
        double all = 0;
        for (Map.Entry<String, Double> t : totals.entrySet()) {
            footer.add("Balance " + t.getKey() + ": " + money(t.getValue()));
            all += t.getValue();
        }
        footer.add("Balance total: " + money(all));
        byte[] pdf = ShopPdf.table(str(company(), "descripcion"), "Estado de cuenta", List.of("Fecha: " + today()),
                new String[]{"Fecha", "Documento", "Cliente", "Monto", "Balance"}, new float[]{0.14f, 0.18f, 0.36f, 0.16f, 0.16f},
                new boolean[]{false, false, false, true, true}, table, footer);
        return pdfReply(OK, "OK", storePdf("estado-cuenta", pdf));
    }

    /** ITEMS: every document (monto = subtotal, monto_itbi = total); TOTALS: per type and client. */
    private JsonObject getDocumentHistory(String rnc, String codigoCm) {
        JsonArray items = new JsonArray();
        Map<String, JsonObject> totals = new LinkedHashMap<>();
        for (JsonObject d : documents(rnc, codigoCm)) {
            JsonObject o = new JsonObject();
            o.addProperty("compania", str(company(), "compania"));
            o.addProperty("tipo_ventas", str(d, "tipo_ventas"));
            o.addProperty("documento", str(d, "documento"));
            o.addProperty("numero_documento", str(d, "numero_documento"));
            o.addProperty("fecha_documento", str(d, "fecha_documento"));
            o.addProperty("estado", estado(d));
            o.addProperty("cliente", str(d, "cliente"));
            o.addProperty("nombre_cliente", str(d, "nombre_cliente"));
            o.addProperty("monto", subtotal(d));
            o.addProperty("monto_itbi", total(d));
            items.add(o);
            JsonObject t = totals.computeIfAbsent(str(d, "tipo_ventas") + "|" + str(d, "cliente"), k -> {
                JsonObject n = clientTotal(d);
                n.addProperty("tipo_ventas", str(d, "tipo_ventas"));
                return n;
            });
            t.addProperty("monto", round(num(t, "monto") + subtotal(d)));
        }
        JsonObject r = basic(items.isEmpty() ? NO_DATA : OK, items.isEmpty() ? "No hay documentos" : "OK");
        r.add("ITEMS", items);
        r.add("TOTALS", array(totals.values()));
        return r;
    }

    private JsonObject getDocumentHistoryDetail(String documento, String numero) {
        JsonObject d = findDocument(documento, numero);
        JsonArray items = new JsonArray();
        if (d != null) {
            for (JsonElement e : d.getAsJsonArray("lineas")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("articulo", str(l, "articulo"));
                o.addProperty("descripcion_articulo", lineName(l));
                o.addProperty("cantidad", l.get("cantidad").getAsInt());
                o.addProperty("valor", round(lineValue(l)));
                o.addProperty("total_linea", round(num(l, "cantidad") * lineValue(l)));
                items.add(o);
            }
        }
        JsonObject r = basic(items.isEmpty() ? NO_DATA : OK, items.isEmpty() ? "Documento no encontrado" : "OK");
        r.add("ITEMS", items);
        return r;
    }

    private String lineName(JsonObject line) {
        if (line.has("descripcion_articulo")) {
            return str(line, "descripcion_articulo");
        }
        JsonObject p = findProduct(str(line, "articulo"));
        return p == null ? str(line, "articulo") : str(p, "nombre");
    }

    private JsonObject getDocumentIndividualPdf(String documento, String numero) {
        JsonObject d = findDocument(documento, numero);
        if (d == null) {
            return pdfReply(NO_DATA, "Documento no encontrado", null);
        }
        List<String[]> rows = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("lineas")) {
            JsonObject l = e.getAsJsonObject();
            double valor = lineValue(l);
            rows.add(new String[]{str(l, "articulo"), lineName(l), String.valueOf(l.get("cantidad").getAsInt()),
                    valor == 0 ? "Cotizar" : money(valor), money(num(l, "cantidad") * valor)});
        }
        List<String> info = List.of("Fecha: " + str(d, "fecha_documento"), "Cliente: " + str(d, "nombre_cliente") + " (" + str(d, "cliente") + ")",
                "Estado: " + estado(d));
        List<String> footer = new ArrayList<>(List.of("Subtotal: " + money(subtotal(d)), "ITBIS: " + money(itbis(d))));
        if (num(d, "envio") > 0) {
            footer.add("Envío: " + money(num(d, "envio")));
        }
        footer.add("Total: " + money(total(d)));
        byte[] pdf = ShopPdf.table(str(company(), "descripcion"), str(d, "tipo_ventas") + " " + documento + "-" + numero, info,
                new String[]{"Código", "Descripción", "Cant.", "Precio", "Total"}, new float[]{0.14f, 0.44f, 0.10f, 0.16f, 0.16f},
                new boolean[]{false, false, true, true, true}, rows, footer);
        return pdfReply(OK, "OK", storePdf(documento + "-" + numero, pdf));
    }

    /** tipo_documento "F" = invoices, "P" = orders. */
    private JsonObject getDocumentHistoryPdf(String rnc, String codigoCm, String tipo) {
        String tipoVentas = tipo.equals("F") ? "FACTURA" : tipo.equals("P") ? "PEDIDO" : null;
        if (tipoVentas == null) {
            return pdfReply(ERROR, "Tipo de documento no válido", null);
        }
        List<String[]> rows = new ArrayList<>();
        double sum = 0;
        for (JsonObject d : documents(rnc, codigoCm)) {
            if (tipoVentas.equals(str(d, "tipo_ventas"))) {
                rows.add(new String[]{str(d, "fecha_documento"), str(d, "documento") + "-" + str(d, "numero_documento"),
                        str(d, "nombre_cliente"), estado(d), money(total(d))});
                sum += total(d);
            }
        }
        if (rows.isEmpty()) {
            return pdfReply(NO_DATA, tipo.equals("F") ? "No hay facturas" : "No hay pedidos", null);
        }
        byte[] pdf = ShopPdf.table(str(company(), "descripcion"), tipo.equals("F") ? "Historial de facturas" : "Historial de pedidos",
                List.of("Fecha: " + today()), new String[]{"Fecha", "Documento", "Cliente", "Estado", "Total"},
                new float[]{0.14f, 0.18f, 0.36f, 0.14f, 0.18f}, new boolean[]{false, false, false, false, true}, rows,
                List.of("Total: " + money(round(sum))));
        return pdfReply(OK, "OK", storePdf(tipo.equals("F") ? "facturas" : "pedidos", pdf));
    }

    /** Body: the app's PlaceOrderData. Stores a PEDIDO numbered from secuencia_pedido. */
    private JsonObject placeOrder(JsonObject b) {
        JsonObject user = findUser(str(b, "usuario"));
        if (user == null) {
            return basic(NO_DATA, "Usuario no encontrado");
        }
        JsonObject envio = findCode("metodos_envio", str(b, "metodo_envio"));
        if (envio == null || findCode("formas_pago", str(b, "forma_pago")) == null) {
            return basic(ERROR, "Método de envío o forma de pago no válido");
        }
        JsonArray detalle = b.has("detalle") ? b.getAsJsonArray("detalle") : new JsonArray();
        if (detalle.isEmpty()) {
            return basic(ERROR, "El pedido no tiene artículos");
        }
        JsonArray lineas = new JsonArray();
        for (JsonElement e : detalle) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = findProduct(str(item, "articulo"));
            if (p == null || num(item, "cantidad") <= 0) {
                return basic(ERROR, "Artículo no válido: " + str(item, "articulo"));
            }
            JsonObject l = new JsonObject();
            l.addProperty("articulo", str(item, "articulo"));
            l.addProperty("descripcion_articulo", str(p, "nombre"));
            l.addProperty("cantidad", item.get("cantidad").getAsInt());
            l.addProperty("empaque", str(item, "empaque"));
            l.addProperty("precio", num(item, "precio"));
            l.addProperty("tasa_itbis", num(item, "tasa_itbi"));
            l.addProperty("detalle_articulo", str(item, "detalle_articulo"));
            lineas.add(l);
        }
        int numero = data.get("secuencia_pedido").getAsInt() + 1;
        data.addProperty("secuencia_pedido", numero);

        String cliente = str(b, "cliente");
        String nombreCliente = str(user, "nombre");
        for (JsonElement e : data.getAsJsonArray("clientes")) {
            if (str(e.getAsJsonObject(), "cliente").equals(cliente)) {
                nombreCliente = str(e.getAsJsonObject(), "nombre");
            }
        }
        if (nombreCliente.equals(str(user, "nombre")) && !str(b, "vendido_a").isEmpty()) {
            nombreCliente = str(b, "vendido_a");
        }

        JsonObject d = new JsonObject();
        d.addProperty("tipo_ventas", "PEDIDO");
        d.addProperty("documento", str(b, "documento").isEmpty() ? str(company(), "documento_pedido") : str(b, "documento"));
        d.addProperty("numero_documento", String.format(Locale.ROOT, "%08d", numero));
        d.addProperty("numero_documento_movil", str(b, "numero_documento_movil"));
        d.addProperty("fecha_documento", orderDate(str(b, "fecha_documento")));
        d.addProperty("estado", "PENDIENTE");
        d.addProperty("cliente", cliente);
        d.addProperty("nombre_cliente", nombreCliente);
        d.addProperty("rnc_cedula", str(user, "rnc_cedula"));
        d.addProperty("codigo_cm", str(company(), "prefijo_documento") + user.get("codigo").getAsInt());
        d.addProperty("usuario", str(user, "usuario"));
        d.addProperty("moneda", str(b, "moneda"));
        d.addProperty("metodo_envio", str(envio, "codigo"));
        d.addProperty("envio", num(envio, "precio"));
        d.addProperty("forma_pago", str(b, "forma_pago"));
        d.addProperty("detalles_pago", str(b, "detalles_pago"));
        d.addProperty("direccion_pedido", str(b, "direccion_pedido"));
        d.addProperty("rnc_factura", str(b, "rnc_cedula"));
        d.addProperty("vendido_a", str(b, "vendido_a"));
        d.addProperty("telefono", str(b, "telefono"));
        d.addProperty("nota", str(b, "nota"));
        d.add("lineas", lineas);
        data.getAsJsonArray("documentos").add(d);
        return basic(OK, "Pedido " + str(d, "documento") + "-" + str(d, "numero_documento") + " registrado");
    }

    private JsonObject findCode(String list, String codigo) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), "codigo").equals(codigo)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // PDFs and images

    private String storePdf(String name, byte[] pdf) {
        String file = name.replaceAll("[^A-Za-z0-9-]", "") + "-" + (++pdfCount) + ".pdf";
        pdfs.put(file, pdf);
        return baseUrl() + "pdf/" + file;
    }

    private static JsonObject pdfReply(String code, String message, String url) {
        JsonObject r = basic(code, message);
        if (url != null) {
            r.addProperty("pdf", url);
        }
        return r;
    }

    /** images/productos/<codigo>.png and images/categorias/<codigo>.png, drawn here. */
    private Reply image(String name) {
        boolean known = name.startsWith("productos/") ? findProduct(name.substring("productos/".length())) != null
                : name.startsWith("categorias/") && findCategory(name.substring("categorias/".length())) != null;
        if (!known) {
            return text(404, "No existe la imagen");
        }
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((h & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 200, 200);
        g.setColor(Color.getHSBColor(((h >> 8) & 0xff) / 255f, 0.6f, 0.6f));
        g.fillOval(40, 30, 120, 120);
        g.setColor(Color.WHITE);
        g.fillRect(30, 160, 140, 14);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private JsonArray users() {
        return data.getAsJsonArray("usuarios");
    }

    private static JsonObject basic(String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        return r;
    }

    private static JsonArray array(Iterable<JsonObject> objects) {
        JsonArray a = new JsonArray();
        for (JsonObject o : objects) {
            a.add(o);
        }
        return a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private String money(double v) {
        return String.format(Locale.US, "%s %,.2f", str(company(), "moneda_venta_cliente"), v);
    }

    private static Date date(String ddMMyyyy) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).parse(ddMMyyyy);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
    }

    /** The app sends "MMM dd, yyyy" (US); documents keep dd/MM/yyyy. */
    private static String orderDate(String fecha) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new SimpleDateFormat("MMM dd, yyyy", Locale.US).parse(fecha));
        } catch (ParseException e) {
            return today();
        }
    }
}
