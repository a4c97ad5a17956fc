package com.dorbeDor.global;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dorbeDor.Database.DB_School_List;
import com.dorbeDor.Gson.Gson_Home_Info;
import com.dorbeDor.api_method.OkHttpClientManager;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SP_Json_data2Test {
    private static final String MAJOR = "{\"listObj\":["
            + "{\"level_1_name\":\"工程\",\"level_2_name\":\"電機\",\"code\":\"E1\",\"menu_code\":\"m1\",\"major\":[\"電機工程\",\"電子工程\"]},"
            + "{\"level_1_name\":\"工程\",\"level_2_name\":\"土木\",\"code\":\"E2\",\"menu_code\":\"m2\",\"major\":[\"土木工程\"]},"
            + "{\"level_1_name\":\"商管\",\"level_2_name\":\"會計\",\"code\":\"B1\",\"menu_code\":\"m3\",\"major\":[]}]}";
    private final Context c = RuntimeEnvironment.getApplication();
    private final SP_Json_data2 sp = new SP_Json_data2(c);
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/code", "{\"listObj\":[{\"code\":\"1\",\"name\":\"台北市\"}]}");
        serve("/broken", "{\"list\":[]}");
        serve("/school", "[{\"school_no\":\"0001\",\"school_name\":\"國立臺灣大學\"},{\"school_no\":\"0002\",\"school_name\":\"國立清華大學\"}]");
        serve("/major", MAJOR);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(String path, String body) {
        server.createContext(path, ex -> {
            hits.incrementAndGet();
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void check(String path, String ver) {
        String v = "{\"url\":\"" + base + path + "\",\"ver\":\"" + ver + "\"}";
        sp.checkCode_version(new Gson().fromJson("{\"version\":{\"w_code\":" + v + ",\"z_code\":" + v + ",\"park\":" + v
                + ",\"metro_code\":" + v + ",\"school_code\":" + v + ",\"j_code\":" + v + "}}", Gson_Home_Info.class));
    }

    private String versions() {
        return "" + sp.getW_code_version() + sp.getZ_code_version() + sp.getPark_version()
                + sp.getMetro_code_version() + sp.getSchool_code_version() + sp.getJ_code_version();
    }

    @Test
    public void codeListsAreDownloadedIntoTheirFilesWithTheirVersions() throws Exception {
        check("/code", "7");
        await(() -> versions().equals("777777"));
        assertEquals("777777", versions());
        assertEquals("[{\"code\":\"1\",\"name\":\"台北市\"}]",
                new String(Files.readAllBytes(new File(c.getFilesDir(), "w_code.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(6, hits.get());
    }

    @Test
    public void codeListsAreFetchedOnlyWhenStaleAndKeptOnlyWhenWhole() throws Exception {
        assertSame(OkHttpClientManager.getOkHttpClient(), OkHttpClientManager.getOkHttpClient());
        assertEquals(20000, OkHttpClientManager.getOkHttpClient().readTimeoutMillis());

        check("/broken", "3");
        await(() -> new File(c.getFilesDir(), "w_code.json").exists() && new File(c.getFilesDir(), "j_code.json").exists());
        assertEquals("000000", versions());

        check("/code", "3");
        await(() -> versions().equals("333333"));
        check("/code", "3");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, hits.get());
    }

    @Test
    public void schoolAndMajorListsAnswerTheSignUpLookups() throws Exception {
        sp.checkSchool_List_Data(1, base + "/school");
        sp.checkSchool_Major_Data(1, base + "/major");
        SQLiteDatabase db = new DB_School_List(c).getReadableDatabase();
        await(() -> count(db, "SchoolMajor2", null) == 3 && count(db, "SchoolList", null) == 2);
        // a list already at this version is not fetched again; storing a list again replaces its rows
        sp.checkSchool_Major_Data(1, base + "/major");
        sp.setSchool_Major(MAJOR);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, hits.get());

        assertEquals(1, count(db, "SchoolList", "school_name LIKE '%清華%' AND school_no = '0002'"));
        assertEquals(2, count(db, "SchoolMajor", "show_1 = 1"));
        assertEquals(3, count(db, "SchoolMajor2", null));
        assertEquals(1, count(db, "SchoolMajor", "level_2_name = '土木' AND code = (SELECT code FROM SchoolMajor2 WHERE major = '土木工程')"));
        db.close();
    }

    private static int count(SQLiteDatabase db, String table, String where) {
        Cursor cur = db.query(table, null, where, null, null, null, null);
        int n = cur.getCount();
        cur.close();
        return n;
    }
}
