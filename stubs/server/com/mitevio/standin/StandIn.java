// Stand-in for the app's backend hosts (the names in src/test/hosts: api/testapi/reg/www/m.jobsite.example,
// m.jobportal.example, the log hosts, ...), which can't be had here. A run's hosts file (-Djdk.net.hosts.file) maps
// those names to 127.0.0.1; this serves them there on port 443 (TLS, with a certificate made in memory for the names,
// which the JVM is made to trust) and port 80 (plain http), answering through a Backend.
//   StandIn s = StandIn.start(Seed.small());  ...  s.backend.calls  ...  s.stop();
package com.mitevio.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandIn {
    public final Backend backend;
    private final MockWebServer https = new MockWebServer(), http = new MockWebServer();

    private StandIn(Backend backend) {
        this.backend = backend;
    }

    /** Serves backend on 127.0.0.1:443 (TLS) and :80; call before the app's first request. */
    public static StandIn start(Backend backend) throws Exception {
        StandIn s = new StandIn(backend);
        HeldCertificate cert = certificate();
        trust(cert);
        s.https.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        for (MockWebServer w : new MockWebServer[]{s.https, s.http}) w.setDispatcher(backend);
        s.https.start(local, Integer.getInteger("standin.https.port", 443));
        s.http.start(local, Integer.getInteger("standin.http.port", 80));
        return s;
    }

    public void stop() throws IOException {
        https.shutdown();
        http.shutdown();
    }

    /** Names the hosts file maps to 127.0.0.1 (the app's hosts), plus localhost and the address itself. */
    static Set<String> names() throws IOException {
        Set<String> names = new LinkedHashSet<>();
        names.add("localhost");
        names.add("127.0.0.1");
        String file = System.getProperty("jdk.net.hosts.file");
        if (file != null)
            for (String line : Files.readAllLines(Paths.get(file))) {
                String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
                if (w[0].equals("127.0.0.1"))
                    for (int i = 1; i < w.length; i++) names.add(w[i]);
            }
        return names;
    }

    /** One certificate per JVM (kept as PEM in a system property), so clients built earlier keep trusting it. */
    private static synchronized HeldCertificate certificate() throws IOException {
        String pem = System.getProperty("standin.pem");
        if (pem != null) return HeldCertificate.decode(pem);
        HeldCertificate.Builder b = new HeldCertificate.Builder().commonName("stand-in backend");
        for (String n : names()) b.addSubjectAlternativeName(n);
        HeldCertificate cert = b.build();
        System.setProperty("standin.pem", cert.certificatePem() + cert.privateKeyPkcs8Pem());
        return cert;
    }

    /** Writes a trust store holding only the certificate and makes it the JVM's (javax.net.ssl.trustStore). */
    private static void trust(HeldCertificate cert) throws Exception {
        File store = new File(System.getProperty("standin.dir", "target"), "standin-trust.p12");
        store.getParentFile().mkdirs();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("standin", cert.certificate());
        try (OutputStream out = new FileOutputStream(store)) {
            ks.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }
}
