/*
 * StubServer: a stand-in, for tests and local runs, for the outside servers the app calls at fixed
 * https addresses: remote config, background removal, the sticker CDN, background and frame packs,
 * photo search with its images and licence pages, and the cross-promotion list and videos. It is not those
 * services: it answers each request from the request itself and from the files in this folder
 * (settings.properties, and placeholder art of one solid shape each under stickers/, backgrounds/,
 * frames/ and photos/, and one placeholder clip in crosspromo/).
 *
 * It listens on 127.0.0.1:443 (HTTPS). The app reaches it with its addresses unchanged through JVM
 * properties: -Djdk.net.hosts.file=stubs/server/hosts (every host name the code calls, on
 * 127.0.0.1), -Djavax.net.ssl.trustStore=<dir>/trust.p12 and -Djavax.net.ssl.trustStorePassword=changeit.
 * It keeps its key in <dir>/server.p12, with a certificate naming every host of the hosts file,
 * and that certificate in <dir>/trust.p12; keytool makes both when they are missing or older than
 * the hosts file. By hand, from the project folder:
 *   java -Djavax.net.ssl.trustStore=target/stub/trust.p12 stubs/server/StubServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final File DIR = new File(System.getProperty("stub.dir", "stubs/server"));
    static final char[] PASS = "changeit".toCharArray();
    static final Pattern PHOTO = Pattern.compile("/\\d+/(\\d+)_(\\w+)_([qc])\\.jpg");
    static final Properties settings = new Properties();

    /**
     * Starts the server; waits while another process holds the port. With the argument "keys" it
     * only makes the key and trust stores (the build does this); with "stdin" it also stops when
     * its standard input closes (the tests' harness starts it so).
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("keys")) {
            keys();
            return;
        }
        try (FileReader in = new FileReader(new File(DIR, "settings.properties"))) {
            settings.load(in);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys())) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = null;
        for (int i = 0; server == null; i++) {
            try {
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(1000);
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer on https://127.0.0.1:443, serving " + DIR);
        if (args.length > 0 && args[0].equals("stdin")) {
            System.in.transferTo(OutputStream.nullOutputStream());
            System.exit(0);
        }
    }

    /** The server's key store, made with its trust store unless both are newer than the hosts file. */
    static File keys() throws Exception {
        File hosts = new File(System.getProperty("jdk.net.hosts.file", DIR + "/hosts"));
        File trust = new File(System.getProperty("javax.net.ssl.trustStore", "target/stub/trust.p12"));
        File keys = new File(trust.getAbsoluteFile().getParentFile(), "server.p12");
        if (trust.exists() && keys.lastModified() > hosts.lastModified()) return keys;
        keys.getParentFile().mkdirs();
        keys.delete();
        trust.delete();
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(hosts.toPath()))
            if (!line.isBlank() && !line.startsWith("#")) names.add("dns:" + line.trim().split("\\s+")[1]);
        File cer = new File(keys.getParentFile(), "server.cer");
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=StubServer", "-validity", "3650",
                "-ext", "SAN=" + String.join(",", names), "-keystore", keys.getPath());
        keytool("-exportcert", "-alias", "stub", "-keystore", keys.getPath(), "-file", cer.getPath());
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cer.getPath(), "-keystore", trust.getPath());
        return keys;
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool", "-storepass", "changeit"));
        cmd.addAll(List.of(args));
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IOException("failed: " + cmd);
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            Matcher photo = PHOTO.matcher(path);
            if (path.startsWith("/adserver/")) send(x, 200, "application/json", config(q.getOrDefault("xcountry", "")));
            else if (path.equals("/mlservices/backgroundchanger")) cutOut(x);
            else if (path.startsWith("/stickers/v1/")) stickers(x, path.substring(13));
            else if (path.matches("/allcollages/\\w+\\.zip")) backgroundPack(x, path.substring(13, path.length() - 4));
            else if (path.matches("/framecollages/\\w+\\.zip")) framePack(x, path.substring(15, path.length() - 4));
            else if (path.equals("/services/rest/") && "flickr.photos.search".equals(q.get("method"))) search(x, q.getOrDefault("text", ""));
            else if (photo.matches()) photoImage(x, photo.group(1), photo.group(2), photo.group(3).equals("q"));
            else if (path.matches("/photos/\\w+/\\d+/")) licence(x, path.split("/")[3]);
            else if (path.equals("/crosspromoads/cross.json")) crossPromo(x);
            else if (path.matches("/crosspromoads/[\\w.]+\\.mp4")) crossPromoVideo(x, path.substring(15, path.length() - 4));
            else notFound(x);
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", e.toString().getBytes(UTF_8));
        }
    }

    /** Remote config: the settings' config.* keys, those for the request's country first. */
    static byte[] config(String country) {
        StringBuilder json = new StringBuilder("{\"country\":" + quote(country));
        for (String key : settings.stringPropertyNames())
            if (key.startsWith("config.") && key.indexOf('.', 7) < 0) {
                String value = settings.getProperty(key + "." + country, settings.getProperty(key));
                json.append(',').append(quote(key.substring(7))).append(':').append(value.matches("true|false") ? value : quote(value));
            }
        return json.append('}').toString().getBytes(UTF_8);
    }

    /** Background removal: pixels near a colour of the photo's border become transparent. */
    static void cutOut(HttpExchange x) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        byte[] file = type == null || !type.contains("boundary=") ? null
                : part(x.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9), "file");
        BufferedImage in;
        try {
            in = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
        } catch (IOException e) {
            in = null;
        }
        if (in == null) {
            send(x, 474, "text/plain", "no decodable photo in part \"file\"".getBytes(UTF_8));
            return;
        }
        int w = in.getWidth(), h = in.getHeight();
        boolean[] border = new boolean[1 << 15];
        for (int i = 0; i < w; i++) {
            mark(border, in.getRGB(i, 0));
            mark(border, in.getRGB(i, h - 1));
        }
        for (int j = 0; j < h; j++) {
            mark(border, in.getRGB(0, j));
            mark(border, in.getRGB(w - 1, j));
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++) {
                int c = in.getRGB(i, j);
                out.setRGB(i, j, border[(c >> 9 & 31 << 10) | (c >> 6 & 31 << 5) | (c >> 3 & 31)] ? 0 : c | 0xff000000);
            }
        send(x, 200, "image/png", encode(out, "png"));
    }

    /** Marks a colour and its neighbours, at 5 bits a channel, as background. */
    static void mark(boolean[] border, int c) {
        int r = c >> 19 & 31, g = c >> 11 & 31, b = c >> 3 & 31;
        for (int i = Math.max(r - 1, 0); i <= Math.min(r + 1, 31); i++)
            for (int j = Math.max(g - 1, 0); j <= Math.min(g + 1, 31); j++)
                for (int k = Math.max(b - 1, 0); k <= Math.min(b + 1, 31); k++) border[i << 10 | j << 5 | k] = true;
    }

    /** The bytes of the multipart/form-data part with this name, or null. */
    static byte[] part(byte[] body, String boundary, String name) {
        for (String p : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = p.indexOf("\r\n\r\n");
            if (head > 0 && p.substring(0, head).contains("name=\"" + name + "\""))
                return p.substring(head + 4, p.length() - 2).getBytes(ISO_8859_1);
        }
        return null;
    }

    /** Sticker CDN: start1.json lists the folders of stickers/, <folder>.json its images. */
    static void stickers(HttpExchange x, String name) throws IOException {
        StringBuilder json = new StringBuilder();
        if (name.equals("start1.json")) {
            for (File dir : list(new File(DIR, "stickers"))) {
                File[] images = list(dir);
                if (images.length == 0) continue;
                String title = dir.getName().substring(0, 1).toUpperCase() + dir.getName().substring(1);
                json.append(json.length() == 0 ? "" : ",").append("{\"name\":").append(quote(title))
                        .append(",\"icon\":").append(quote(dir.getName() + "/" + images[0].getName()))
                        .append(",\"url\":").append(quote(dir.getName() + ".json")).append('}');
            }
            send(x, 200, "application/json", ("{\"categories\":[" + json + "]}").getBytes(UTF_8));
        } else if (name.endsWith(".json") && new File(DIR, "stickers/" + name.substring(0, name.length() - 5)).isDirectory()) {
            String dir = name.substring(0, name.length() - 5);
            for (File image : list(new File(DIR, "stickers/" + dir)))
                json.append(json.length() == 0 ? "" : ",").append("{\"url\":").append(quote(dir + "/" + image.getName())).append('}');
            send(x, 200, "application/json", ("{\"stickers\":[" + json + "]}").getBytes(UTF_8));
        } else if (new File(DIR, "stickers/" + name).isFile()) {
            send(x, 200, "image/png", Files.readAllBytes(new File(DIR, "stickers/" + name).toPath()));
        } else notFound(x);
    }

    /** Background pack: a zip of <pack>/frames/<image> for each image of backgrounds/<pack>/. */
    static void backgroundPack(HttpExchange x, String pack) throws IOException {
        File[] images = list(new File(DIR, "backgrounds/" + pack));
        if (images.length == 0) notFound(x);
        else send(x, 200, "application/zip", zip(images, pack + "/frames/", null));
    }

    /**
     * Frame pack: a zip of <category>/<image> for each image of frames/<category>/, and
     * <category>/frames.txt, one line a frame: "<image> <width> <height> <left> <top> <right> <bottom>",
     * the frame image's size in px and its photo slot, the bounds of its transparent pixels.
     */
    static void framePack(HttpExchange x, String category) throws IOException {
        File[] images = list(new File(DIR, "frames/" + category));
        StringBuilder text = new StringBuilder();
        for (File f : images) {
            BufferedImage img = ImageIO.read(f);
            int w = img.getWidth(), h = img.getHeight(), l = w, t = h, r = 0, b = 0;
            for (int j = 0; j < h; j++)
                for (int i = 0; i < w; i++)
                    if (img.getRGB(i, j) >>> 24 == 0) {
                        l = Math.min(l, i);
                        t = Math.min(t, j);
                        r = Math.max(r, i + 1);
                        b = Math.max(b, j + 1);
                    }
            text.append(f.getName()).append(' ').append(w).append(' ').append(h).append(' ').append(l).append(' ')
                    .append(t).append(' ').append(r).append(' ').append(b).append('\n');
        }
        if (images.length == 0) notFound(x);
        else send(x, 200, "application/zip", zip(images, category + "/", text.toString()));
    }

    static byte[] zip(File[] files, String prefix, String framesText) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
            if (framesText != null) {
                zip.putNextEntry(new ZipEntry(prefix + "frames.txt"));
                zip.write(framesText.getBytes(UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** Photo search: the photos of photos/ whose title (file name, _ as space) has a word of the text; no text is refused. */
    static void search(HttpExchange x, String text) throws IOException {
        if (text.isBlank()) {
            // As the search service does, a search with no text is refused.
            send(x, 200, "application/json", "{\"stat\":\"fail\",\"code\":3,\"message\":\"Parameterless searches have been disabled.\"}".getBytes(UTF_8));
            return;
        }
        List<String> words = Arrays.asList(text.toLowerCase().split("\\W+"));
        StringBuilder json = new StringBuilder();
        int n = 0;
        for (File f : list(new File(DIR, "photos"))) {
            String title = title(f);
            if (Arrays.stream(title.toLowerCase().split(" ")).noneMatch(words::contains)) continue;
            json.append(n++ == 0 ? "" : ",").append("{\"id\":").append(quote(id(f))).append(",\"owner\":")
                    .append(quote(settings.getProperty("flickr.owner"))).append(",\"secret\":").append(quote(secret(f)))
                    .append(",\"server\":\"1\",\"farm\":1,\"title\":").append(quote(title))
                    .append(",\"ispublic\":1,\"isfriend\":0,\"isfamily\":0}");
        }
        send(x, 200, "application/json", ("{\"photos\":{\"page\":1,\"pages\":1,\"perpage\":100,\"total\":" + n
                + ",\"photo\":[" + json + "]},\"stat\":\"ok\"}").getBytes(UTF_8));
    }

    /** A sample photo as JPEG: _q a 150 px centre square, _c 800 px on its longer side. */
    static void photoImage(HttpExchange x, String id, String secret, boolean square) throws IOException {
        File f = photo(id);
        if (f == null || !secret(f).equals(secret)) {
            notFound(x);
            return;
        }
        BufferedImage in = ImageIO.read(f);
        int w = in.getWidth(), h = in.getHeight(), side = Math.min(w, h);
        BufferedImage out = square ? new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(w * 800 / Math.max(w, h), h * 800 / Math.max(w, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, out.getWidth(), out.getHeight());
        if (square) g.drawImage(in, 0, 0, 150, 150, (w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2, null);
        else g.drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        send(x, 200, "image/jpeg", encode(out, "jpg"));
    }

    /** A photo's licence page. */
    static void licence(HttpExchange x, String id) throws IOException {
        File f = photo(id);
        if (f == null) {
            notFound(x);
            return;
        }
        String html = "<!DOCTYPE html><html><head><title>" + title(f) + "</title></head><body><h1>" + title(f)
                + "</h1><img src=\"https://farm1.staticflickr.com/1/" + id + "_" + secret(f) + "_c.jpg\"><p>By "
                + settings.getProperty("flickr.owner") + ". Licence: CC BY 2.0 (Attribution 2.0 Generic).</p></body></html>";
        send(x, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    /** Cross promotion: each package of cross.ads with its video address on the requested host. */
    static void crossPromo(HttpExchange x) throws IOException {
        StringBuilder json = new StringBuilder();
        for (String pkg : settings.getProperty("cross.ads", "").trim().split("\\s+"))
            if (!pkg.isEmpty())
                json.append(json.length() == 0 ? "" : ",").append("{\"path\":")
                        .append(quote("https://" + x.getRequestHeaders().getFirst("Host") + "/crosspromoads/" + pkg + ".mp4"))
                        .append(",\"packageId\":").append(quote(pkg)).append('}');
        send(x, 200, "application/json", ("{\"ads\":[" + json + "]}").getBytes(UTF_8));
    }

    /** An advertised package's video: the one placeholder clip (crosspromo/placeholder.mp4) for each. */
    static void crossPromoVideo(HttpExchange x, String pkg) throws IOException {
        if (!List.of(settings.getProperty("cross.ads", "").trim().split("\\s+")).contains(pkg)) {
            notFound(x);
            return;
        }
        send(x, 200, "video/mp4", Files.readAllBytes(new File(DIR, "crosspromo/placeholder.mp4").toPath()));
    }

    static File photo(String id) {
        for (File f : list(new File(DIR, "photos"))) if (id(f).equals(id)) return f;
        return null;
    }

    static String title(File f) {
        return f.getName().replaceFirst("\\.\\w+$", "").replace('_', ' ');
    }

    static String id(File f) {
        return String.valueOf(crc(f.getName()));
    }

    static String secret(File f) {
        return Long.toHexString(crc("secret " + f.getName()));
    }

    static long crc(String s) {
        CRC32 crc = new CRC32();
        crc.update(s.getBytes(UTF_8));
        return crc.getValue();
    }

    static File[] list(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&"))
                if (kv.indexOf('=') > 0) q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
        return q;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void notFound(HttpExchange x) throws IOException {
        send(x, 404, "text/plain", "not found".getBytes(UTF_8));
    }

    static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}
