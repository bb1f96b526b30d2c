/*
 * Stand-in for the game's server (api.game-server.example): a plain HTTPS server on 127.0.0.1:443,
 * reached through the hosts file in stubs/ (-Djdk.net.hosts.file), with the self-signed certificate
 * that keytool makes at build time (the trust store of the argLine). It records each request body
 * and answers {"result":"1"} (not verified); only a test's own call to setVerified makes it answer
 * {"result":"0"}.
 */
package stubs;

import com.ralnovik.akuma.util.ParamCheckUtils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.android.module.Base64Util;
import org.android.module.CryptUtil;

/**
 * Any method on any path gets status 200 and the same JSON, which only the verified flag chooses
 * and the body never does; the trust store file also holds the server's own key.
 */
public class GameServerStub {

    private final HttpsServer server;
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean verified = false;

    public GameServerStub() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = ("{\"result\":\"" + (verified ? "0" : "1") + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public List<String> bodies() {
        return bodies;
    }

    /** The JSON that the i-th body's param=... holds, decrypted with the app's key. */
    public String param(int i) throws Exception {
        // Everything after the first six characters is taken as one URL-encoded Base64 value, with
        // no check of the prefix, so a body with other fields would not decrypt.
        String param = URLDecoder.decode(bodies.get(i).substring("param=".length()), "UTF-8");
        return new String(CryptUtil.decrypt(Base64Util.base64Decode(param), ParamCheckUtils.ENCRYPT_KEY), StandardCharsets.UTF_8);
    }

    public void stop() {
        server.stop(0);
    }
}
