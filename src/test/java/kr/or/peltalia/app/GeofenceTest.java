package kr.or.peltalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The zone server that the app names, played on this machine: target/hosts points its name here,
 * and it answers each zone list with a zone about 110 m north of the posted position.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    static final String PASSWORD = "changeit";
    final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    String note = "";
    HttpsServer server;

    /**
     * The store is reused once it exists. The trust-store properties are set on every call, so TLS
     * clients in this JVM that read them accept the generated certificate.
     */
    static File keyStore() throws Exception {
        File store = new File("target/zone-server.p12");
        if (!store.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "zone", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=app.service.example", "-ext", "SAN=dns:app.service.example",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .inheritIO().start();
            // A failed keytool run fails the test here instead of leaving an unreadable store for
            // serve to load.
            assertEquals(0, keytool.waitFor());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return store;
    }

    @Before
    public void serve() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source select the defaults; only the server key
        // matters here.
        tls.init(factory.getKeyManagers(), null, null);

        // Backlog 0 lets the system choose the queue length.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/", exchange -> {
            Map<String, String> form = new HashMap<>();
            form.put("path", exchange.getRequestURI().getPath());
            // Reads the body as a URL-encoded form, for example "lat=37.5&km=1.0" gives lat 37.5
            // and km 1.0. Limit 2 keeps any '=' inside a value. A pair without '=' is dropped.
            // Only values are decoded.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2)
                    form.put(kv[0], URLDecoder.decode(kv[1], "utf-8"));
            }
            requests.add(form);
            String answer = "{\"result\":\"true\"}";
            // A zone-list post must carry lat. The one zone, Z1, lies 0.001 degree (about 110 m)
            // north of it: 37.5 gives about 37.501. The lon value is echoed as posted, and note is
            // empty unless a test sets it.
            if (form.get("path").endsWith("/volGeoFenceList.do"))
                answer = "{\"result\":\"true\",\"data\":[{\"zone_id\":\"Z1\",\"lat\":"
                        + (Double.parseDouble(form.get("lat")) + 0.001) + ",\"lon\":" + form.get("lon") + "}],\"note\":\"" + note + "\"}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The length is known up front, so the response is sent with a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        // Location permissions are granted before any activity starts, so the app can ask for
        // fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceTest.providers(true);
    }

    @After
    public void stop() {
        // Delay 0 frees port 443 at once for the next test's serve.
        server.stop(0);
    }

    long count(String path) {
        return requests.stream().filter(r -> r.get("path").endsWith(path)).count();
    }

    /**
     * Returns the latest recorded post whose path ends with the suffix, or null if there is none.
     */
    Map<String, String> last(String path) {
        Map<String, String> found = null;
        for (Map<String, String> request : requests)
            if (request.get("path").endsWith(path))
                found = request;
        return found;
    }

    @Test
    public void radiusIsSetAndRead() {
        MainActivity main = App.start();
        App.link(main, "app://?role=geofence&method=setRadius&data=near&callback=cbRadius");
        // A radius that is not a number is refused with -1.
        assertEquals("cbRadius(-1);", App.told(main));
        App.link(main, "app://?role=geofence&method=setRadius&data=500&callback=cbRadius");
        assertEquals("cbRadius(0);", App.told(main));
        App.link(main, "app://?role=geofence&method=getRadius&callback=cbGet");
        assertEquals("cbGet(0, 500);", App.told(main));

        MainActivity next = App.start();
        App.link(next, "app://?role=geofence&method=getRadius&callback=cbGet");
        // A fresh activity still reads 500, so the radius outlives the activity.
        assertEquals("cbGet(0, 500);", App.told(next));
    }

    @Test
    public void zoneWithinTheRadiusIsReportedOnceADay() {
        MainActivity main = App.start();
        // Code 0 is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        DeviceTest.fix(37.5, 127.0);

        App.link(main, "app://?role=geofence&method=zone");
        // The list is fetched asynchronously, so the test polls for the recorded post.
        App.waitFor(() -> count("/volGeoFenceList.do") >= 1);
        assertEquals("37.5", last("/volGeoFenceList.do").get("lat"));
        assertEquals("127.0", last("/volGeoFenceList.do").get("lon"));
        assertEquals("1.0", last("/volGeoFenceList.do").get("km"));

        App.link(main, "app://?role=geofence&method=start");
        assertEquals("callbackStartGeofence(0);", App.told(main));
        App.waitFor(() -> count("/volGeoFenceList.do") >= 2);
        // 37.5009 is 0.0001 degree (about 11 m) south of Z1 at 37.501, so it counts as an entry.
        DeviceTest.fix(37.5009, 127.0);
        App.waitFor(() -> Storage.loadStringSet(main, "report_zone").contains("Z1"));
        assertEquals("Z1", last("/enterGeoFence.do").get("zone_id"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), last("/enterGeoFence.do").get("token"));

        DeviceTest.fix(37.5011, 127.0);
        // 37.5011 stays near the already-reported Z1. 37.51 is about 1.1 km from 37.5, and the
        // test expects a new list fetched at 37.51.
        DeviceTest.fix(37.51, 127.0);
        App.waitFor(() -> count("/volGeoFenceList.do") >= 3);
        assertEquals("37.51", last("/volGeoFenceList.do").get("lat"));

        MainActivity next = App.start();
        next.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        // 37.5109 is about 11 m from the Z1 that the list at 37.51 puts at 37.511.
        DeviceTest.fix(37.5109, 127.0);
        App.waitFor(() -> count("/volGeoFenceList.do") >= 4);
        // the day's report of Z1 was stored and reloaded, so Z1 is not reported again
        DeviceTest.fix(37.5109, 127.0);
        assertEquals(1, count("/enterGeoFence.do"));

        App.link(next, "app://?role=geofence&method=stop");
        assertEquals("callbackStopGeofence(0);", App.told(next));
        assertTrue(!Storage.contains(next, "geofence_mode"));
    }

    @Test
    public void zoneListLongerThan800KBIsRead() {
        // 900 × 1024 = 921600 characters of padding push the answer past 800 KB.
        note = "x".repeat(900 * 1024);
        MainActivity main = App.start();
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        DeviceTest.fix(37.5, 127.0);
        App.link(main, "app://?role=geofence&method=start");
        App.waitFor(() -> {
            // The fix is sent again on every poll, so an entry still happens if the first fix
            // arrives before the large list is read.
            DeviceTest.fix(37.5009, 127.0);
            return count("/enterGeoFence.do") == 1;
        });
    }
}
