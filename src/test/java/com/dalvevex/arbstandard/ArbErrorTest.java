/*
 * Fills the MessageSystem table on ArbError.con with 150 rows, points the static
 * ArbError.uploadURL at a local HttpServer, and calls uploadFileInfo twice: answered first with
 * 500, then with 200. The handler releases a semaphore after each answer, so each upload is known
 * to have reached the server before the counts are checked. After the 200 the rows go some time
 * after the answer, so the count is polled.
 */
package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The error log's upload: only the rows sent, and accepted by the server, leave the table. */
@RunWith(RobolectricTestRunner.class)
public class ArbErrorTest {
    @Test
    public void uploadDeletesOnlyTheRowsTheServerTook() throws Exception {
        ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).setup().get();
        ArbError.execute(act);
        for (int i = 0; i < 150; i++)
            ArbError.addErrorFile("Error" + i, "");
        assertEquals(150, ArbError.con.getCount("MessageSystem", ""));

        // An array cell lets the handler lambda read a status that is changed later, since
        // captured locals must be effectively final.
        final int[] status = {500};
        final Semaphore answered = new Semaphore(0);
        // Port 0 lets the system pick a free port, read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(status[0], -1);
            ex.close();
            answered.release();
        });
        server.start();
        // Kept and restored in finally because uploadURL is static.
        String held = ArbError.uploadURL;
        ArbError.uploadURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/info/upload.php?";
        try {
            // the server fails the upload: every row stays
            new ArbError().uploadFileInfo("err", "");
            assertTrue(answered.tryAcquire(10, TimeUnit.SECONDS));

            // the server takes it: the 100 rows sent go, the 50 newest wait for the next upload
            status[0] = 200;
            new ArbError().uploadFileInfo("err", "");
            assertTrue(answered.tryAcquire(10, TimeUnit.SECONDS));
            for (int i = 0; i < 200 && ArbError.con.getCount("MessageSystem", "") == 150; i++)
                Thread.sleep(50);
            assertEquals(50, ArbError.con.getCount("MessageSystem", ""));
            // Error1 followed by two characters matches only Error100 to Error149, so the rows
            // kept are the 50 added last, and the 100 sent were Error0 to Error99.
            assertEquals(50, ArbError.con.getCount("MessageSystem", "Data like 'Error1__'"));
        } finally {
            ArbError.uploadURL = held;
            server.stop(0);
        }
    }
}
