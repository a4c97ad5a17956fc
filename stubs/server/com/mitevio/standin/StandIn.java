// Stand-in for the app's backend hosts (the names in src/test/hosts: api/testapi/reg/www/m.jobsite.example,
// m.jobportal.example, the log hosts, ...), which can't be had here. A run's hosts file (-Djdk.net.hosts.file) maps
// those names to 127.0.0.1; this serves them there on port 443 (TLS, with the certificate in src/test/standin, which
// the runs trust) and port 80 (plain http), answering through a Backend.
//   StandIn s = StandIn.start(Seed.small());  ...  s.backend.calls  ...  s.stop();
package com.mitevio.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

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

    /**
     * The stand-in's certificate for the names src/test/hosts maps to 127.0.0.1 (made once with okhttp-tls's
     * HeldCertificate). The runs trust it from their start: surefire and the start command pass
     * -Djavax.net.ssl.trustStore=src/test/standin/trust.p12, so clients the app built earlier trust it too.
     */
    private static HeldCertificate certificate() throws IOException {
        return HeldCertificate.decode(new String(Files.readAllBytes(Paths.get(
                System.getProperty("standin.pem", "src/test/standin/standin.pem"))), StandardCharsets.UTF_8));
    }
}
