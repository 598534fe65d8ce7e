/*
 * Checks what UpdateCheckService makes of the file index served by a local HTTP server. Each test
 * gets an empty temporary folder served on a free port and writes app/fileIndex.xml into it when
 * needed. It then builds MainActivity, whose start queues the service, and runs that service until
 * it stops itself. The outcome is read from the year's file-update record, the updateFileExistFlag
 * preference and the service's static resultCode.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.dao;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.fileIndex;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.runStartedService;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.serve;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.updateFileExistFlag;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File folder;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        folder = temp.newFolder();
        // serve also sets http.proxyHost and http.proxyPort, so the app's http URLs reach this
        // folder by their path.
        server = serve(folder);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the service that MainActivity starts, as Android would, until it stops itself. */
    private MainActivity startAppAndRunItsService() {
        // Building the activity is what queues the service intent. Each call therefore starts a
        // new check on whatever the folder holds at that moment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedService();
        return activity;
    }

    @Test
    public void newYearInTheIndexIsRecordedAndNoticed() throws Exception {
        write(folder, "app/fileIndex.xml", fileIndex("2017", "20170401", "kakomon2017.xml"));

        startAppAndRunItsService();

        FileUpdateData record = dao().selectFileUpdateData("2017");
        assertEquals("20170401", record.fupdateId);
        assertEquals("kakomon2017.xml", record.fname);
        // fileIndex writes the comment as "2017年度 問題", with a space, but the expected text has
        // none, so the service does not store the comment exactly as sent.
        assertEquals("2017年度問題", record.comment);
        // A new year is recorded as unfinished: flag 0 and no update date yet.
        assertEquals(0, record.fupdateFlag);
        assertNull(record.fupdateDate);
        assertTrue(updateFileExistFlag());

        // A MainActivity built after the run shows the notice title.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("*** お知らせ ***", ((TextView) again.findViewById(R.id.top_message_title)).getText().toString());
    }

    @Test
    public void onlyANewerOrUnfinishedFileCountsAsAnUpdate() throws Exception {
        FileUpdateData done = new FileUpdateData();
        done.fyear = "2017";
        done.fupdateId = "20170401";
        done.fname = "kakomon2017.xml";
        done.fupdateFlag = 1;
        done.fupdateDate = "2017/04/02";
        dao().insertFileUpdateData(done);
        // The index carries the same update id as the finished record, so nothing is newer: the
        // flag stays false and the record stays finished.
        write(folder, "app/fileIndex.xml", fileIndex("2017", "20170401", "kakomon2017.xml"));

        startAppAndRunItsService();
        assertFalse(updateFileExistFlag());
        assertEquals(1, dao().selectFileUpdateData("2017").fupdateFlag);

        // A later update id replaces the record's file name and resets the record to unfinished.
        write(folder, "app/fileIndex.xml", fileIndex("2017", "20180101", "kakomon2017b.xml"));
        startAppAndRunItsService();
        assertTrue(updateFileExistFlag());
        FileUpdateData newer = dao().selectFileUpdateData("2017");
        assertEquals("kakomon2017b.xml", newer.fname);
        assertEquals(0, newer.fupdateFlag);

        // the same file again, still unfinished, is still an update
        startAppAndRunItsService();
        assertTrue(updateFileExistFlag());
    }

    @Test
    public void missingIndexOrServerLeavesNoUpdate() {
        // The flag is set to true first, so reading false afterwards shows that the service
        // cleared it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("updateFileExistFlag", true).commit();

        startAppAndRunItsService();  // the folder has no index: 404
        assertFalse(updateFileExistFlag());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("updateFileExistFlag", true).commit();
        // With the server stopped the connection itself fails, unlike the 404 above. The result
        // must still be the same, and no unfinished record may be written.
        server.stop(0);
        startAppAndRunItsService();  // nothing answers
        assertFalse(updateFileExistFlag());
        assertEquals(0, dao().selectFileUpdateDataUnupdatedCountAll());
    }

    @Test
    public void malformedIndexIsAnErrorAndNotNoUpdate() throws Exception {
        write(folder, "app/fileIndex.xml", "<files><file><year>2017</file></files>");

        startAppAndRunItsService();
        // The parse failure sets resultCode to 999, and the flag still ends false.
        assertEquals(999, UpdateCheckService.resultCode);
        assertFalse(updateFileExistFlag());
    }
}
