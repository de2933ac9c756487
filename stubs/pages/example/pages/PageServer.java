/*
 * Stand-in for the web site behind https://pages.example/2019/03/...html, which can't be had here:
 * an HTTPS server on 127.0.0.1:443, to which stubs/hosts points pages.example. Each
 * /2019/03/<name>.html is a page of twelve <img src> on the same host, and each
 * /2019/03/<name>-<n>.png a PNG made from its name, one solid colour; anything else is 404. Its
 * key is the key store that the build makes in target/, which the same JVM trusts
 * (-Djavax.net.ssl.trustStore). The tests and the start that need it start it in their own JVM.
 */
package example.pages;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PageServer {
    public static final int IMAGES_PER_PAGE = 12;
    private static final Pattern PAGE = Pattern.compile("/2019/03/[\\w-]+\\.html");
    private static final Pattern IMAGE = Pattern.compile("/2019/03/[\\w-]+-\\d+\\.png");
    private static final String STARTED = "pages.example.started";

    private PageServer() {
    }

    /**
     * Starts the server once in this JVM (Robolectric may load this class more than once). Call it
     * inside a test, not in @BeforeClass: there Robolectric's TLS provider is in place, and the app
     * fails to shake hands with a server made under another provider.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PageServer::answer);
        server.start();
        System.setProperty(STARTED, "true");
    }

    /** The URL of image n (1 to IMAGES_PER_PAGE) of the page with the given URL. */
    public static String imageUrl(String pageUrl, int n) {
        return pageUrl.replaceFirst("\\.html$", "-" + n + ".png");
    }

    /** The colour, as 0xRRGGBB, of the image with the given URL; its name alone chooses it. */
    public static int colourOf(String imageUrl) {
        return imageUrl.substring(imageUrl.lastIndexOf('/') + 1).hashCode() * 0x9E3779B1 >>> 8;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (PAGE.matcher(path).matches()) {
            StringBuilder html = new StringBuilder("<html><body>");
            for (int n = 1; n <= IMAGES_PER_PAGE; n++) {
                html.append("<img src=\"").append(imageUrl("https://pages.example" + path, n)).append("\">");
            }
            body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else if (IMAGE.matcher(path).matches()) {
            BufferedImage picture = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
            int rgb = colourOf(path);
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    picture.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            body = png.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
