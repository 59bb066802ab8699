package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the feedback server, which is not the app's: an HTTP server on this machine (127.0.0.1, port 80, as
 * the app's URL http://feedback.example implies; the run maps that host to 127.0.0.1 through the hosts file
 * stubs/device/hosts). It takes the POST at /feedback, decrypts the body with the shared key (AES/CBC/PKCS5, key
 * SHA-256 of the key string, Base64 of a 16-byte IV then the cipher text), keeps the plain text, and answers
 * {"status":"ok","count":n} encrypted the same way; a body that does not decrypt gets 400.
 */
public final class FeedbackServerStandIn implements AutoCloseable {

    private final HttpServer server;
    private final SecretKeySpec key;
    private final List<String> received = new CopyOnWriteArrayList<>();

    private FeedbackServerStandIn(String key) throws IOException, GeneralSecurityException {
        this.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/feedback", this::handle);
        server.start();
    }

    /** Starts the server with the app's encryption_key. */
    public static FeedbackServerStandIn start(String key) throws IOException, GeneralSecurityException {
        return new FeedbackServerStandIn(key);
    }

    /** The decrypted bodies received so far. */
    public List<String> received() {
        return received;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply = new byte[0];
        int status;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                received.add(decrypt(body));
                reply = encrypt("{\"status\":\"ok\",\"count\":" + received.size() + "}")
                        .getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String decrypt(String text) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(text.trim());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(in, 16)));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, 16 + encrypted.length);
        System.arraycopy(encrypted, 0, out, 16, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }
}
