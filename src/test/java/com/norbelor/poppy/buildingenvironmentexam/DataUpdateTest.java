/*
 * Drives the data-update flow of SetupView end to end under Robolectric, against a local HTTP
 * server built over a temporary folder. Each test writes question XML and images into that folder,
 * then presses the update button and confirms. It then inspects the result dialog, the rows
 * QuestionDao returns and the updateFileExistFlag preference. startServer seeds a file index for
 * year 2017 and sets the pending flag before any activity is built, so every test starts with one
 * update waiting. The failure cases replace single server paths with handlers that drop the
 * connection, or that delay and then answer 404.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.dao;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.fileIndex;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.kakomon;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.message;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.nextStarted;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.press;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.serve;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.updateFileExistFlag;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.waitFor;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    /**
     * Three image payloads that differ only in their last byte, so each assertArrayEquals below
     * shows which file landed in which question's image slot.
     */
    private static final byte[] PNG1 = {(byte) 0x89, 'P', 'N', 'G', 1};
    private static final byte[] PNG2 = {(byte) 0x89, 'P', 'N', 'G', 2};
    private static final byte[] PNG3 = {(byte) 0x89, 'P', 'N', 'G', 3};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * A fresh folder per test from the TemporaryFolder rule; the server is built over it, so files
     * written here are what the update downloads.
     */
    private File folder;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        folder = temp.newFolder();
        server = serve(folder);
        // The index names one file for year 2017 with update id 20170401; the later checks on
        // FileUpdateData for 2017 and on each question's updateId read these values back.
        write(folder, "app/fileIndex.xml", fileIndex("2017", "20170401", "kakomon2017.xml"));
        // Marks an update as pending: the first test expects this to become false once the update
        // finishes, and the second expects it to stay true after a failure.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("updateFileExistFlag", true).commit();
    }

    @After
    public void stopServer() {
        // Stops with a zero-second delay, so each test's server ends with the test.
        server.stop(0);
    }

    /** Presses the update button: the check runs behind the progress dialog until it asks. */
    private static SetupView askToUpdate() {
        SetupView setup = Robolectric.buildActivity(SetupView.class).setup().get();
        setup.findViewById(R.id.dataUpdateBtn).performClick();
        // The progress dialog must already be showing right after the click, because the check
        // runs in the background; waitFor then polls until the confirmation AlertDialog replaces
        // it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("更新データがあります。\n データ取得開始", message(ShadowDialog.getLatestDialog()));
        return setup;
    }

    /** Asks to update, confirms, and waits for the result dialog. */
    private static SetupView updateData() {
        SetupView setup = askToUpdate();
        AlertDialog confirm = press(DialogInterface.BUTTON_POSITIVE);
        // The confirm dialog is captured so the wait ends only when a different dialog, the
        // success or failure result, becomes the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        return setup;
    }

    @Test
    public void updateStoresQuestionsImagesAndTheFinishedRecord() throws Exception {
        // Three questions, each with one image in a different slot; 201702021 is in subject 02, so
        // the subject-01 count below is 2.
        write(folder, "data/kakomon2017.xml", "<kakomons>"
                + kakomon("201701001", "20170401", "3", "a.png", "", "")
                + kakomon("201701002", "20170401", "4", "", "b.png", "")
                + kakomon("201702021", "20170401", "1", "", "", "c.png") + "</kakomons>");
        write(folder, "data/img/a.png", PNG1);
        write(folder, "data/img/b.png", PNG2);
        write(folder, "data/img/c.png", PNG3);

        SetupView setup = updateData();

        assertEquals("データ更新が完了しました", message(ShadowDialog.getLatestDialog()));
        QuestionDao dao = dao();
        // The nine-character id splits into year, subject code and number: 201701001 gives 2017,
        // 01 and 001, as the next three assertions show.
        QuestionData q = dao.selectQuestion("201701001");
        assertEquals("2017", q.year);
        assertEquals("01", q.kaCode);
        assertEquals("001", q.num);
        assertEquals("問題文201701001", q.mon);
        assertEquals("正しいものはどれか。", q.s0);
        assertEquals("選択肢5", q.s5);
        assertEquals("3", q.ans);
        assertEquals("解説201701001", q.note);
        assertEquals("20170401", q.updateId);
        assertEquals(1, q.readyFlag);
        assertArrayEquals(PNG1, q.byteImg1);
        // An empty image name in the XML leaves img2 null rather than an empty string.
        assertNull(q.img2);
        assertArrayEquals(PNG2, dao.selectQuestion("201701002").byteImg2);
        assertArrayEquals(PNG3, dao.selectQuestion("201702021").byteImg3);
        assertEquals(2, dao.selectQuestionCountInTheKamoku("2017", "01"));
        // The year gets one status row, however many questions it has.
        assertEquals(1, dao.selectStatusDataCount("2017"));
        FileUpdateData record = dao.selectFileUpdateData("2017");
        assertEquals(1, record.fupdateFlag);
        // The finished record carries today's date in yyyy/MM/dd form, read from the clock when
        // the assertion runs.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), record.fupdateDate);
        // A finished update clears the pending flag.
        assertEquals(false, updateFileExistFlag());

        // The positive button of the result dialog opens the update log.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(FileUpdateLogListView.class.getName(), nextStarted(setup).getComponent().getClassName());

        // A second check against the same index finds the record already finished, so only a toast
        // appears; waitFor is needed because the check runs in the background.
        setup.findViewById(R.id.dataUpdateBtn).performClick();
        waitFor(() -> "更新すべき情報ファイルはありません".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedImagesLeaveTheRecordUnfinishedAndTheirQuestionsRolledBack() throws Exception {
        // 201701002's image is served by a handler that closes the exchange without sending
        // headers, and missing.png is never written, so two image downloads fail while a.png
        // succeeds.
        write(folder, "data/kakomon2017.xml", "<kakomons>"
                + kakomon("201701001", "20170401", "3", "a.png", "", "")
                + kakomon("201701002", "20170401", "4", "dropped.png", "", "")
                + kakomon("201701003", "20170401", "1", "", "missing.png", "") + "</kakomons>");
        write(folder, "data/img/a.png", PNG1);
        server.createContext("/data/img/dropped.png", exchange -> exchange.close());

        updateData();

        assertEquals("データ更新に失敗しました", message(ShadowDialog.getLatestDialog()));
        QuestionDao dao = dao();
        // An image that downloaded is kept even though the run as a whole failed.
        assertArrayEquals(PNG1, dao.selectQuestion("201701001").byteImg1);
        QuestionData dropped = dao.selectQuestion("201701002");
        assertNull(dropped.byteImg1);
        // A question whose image failed carries updateId "0" instead of the index's 20170401.
        assertEquals("0", dropped.updateId);
        QuestionData missing = dao.selectQuestion("201701003");
        // The image name is stored, but its bytes are not.
        assertEquals("missing.png", missing.img2);
        assertNull(missing.byteImg2);
        assertEquals("0", missing.updateId);
        // After any failure the record stays unfinished and the pending flag stays set, so the
        // update can be run again.
        assertEquals(0, dao.selectFileUpdateData("2017").fupdateFlag);
        assertTrue(updateFileExistFlag());

        // the question whose image 2 failed still opens, without that image
        QuestionView view = Robolectric.buildActivity(QuestionView.class,
                new Intent().putExtra("QuestionID", "201701003")).setup().get();
        assertEquals("2017年度 問題003", ((TextView) view.findViewById(R.id.qid)).getText().toString());
        // The ImageView still holds a BitmapDrawable, only one with no bitmap.
        assertNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.monImage2)).getDrawable()).getBitmap());
    }

    @Test
    public void missingDataFileFailsAndNavigationWaitsForTheDownload() throws Exception {
        // Counted down when the server first receives the data-file request, so the test knows the
        // download is under way.
        CountDownLatch asked = new CountDownLatch(1);
        server.createContext("/data/kakomon2017.xml", exchange -> {
            asked.countDown();
            try {
                // Holds the request open for 1.5 seconds, the window in which the button checks
                // below run.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // Restores the interrupt status instead of discarding it.
                Thread.currentThread().interrupt();
            }
            // A 404 with length -1 sends no body, so the data file cannot be fetched.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        SetupView setup = askToUpdate();
        AlertDialog confirm = press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> asked.getCount() == 0);

        // Each of these seven buttons, the update button included, must answer with the
        // downloading toast while the request is held.
        for (int button : new int[]{R.id.goNendoKamokuBtn, R.id.goSetup2HelpBtn, R.id.quitSetupBtn,
                R.id.UpdateLogBtn, R.id.seisekiClearBtn, R.id.dataClearAllBtn, R.id.dataUpdateBtn}) {
            // Reset so that the assertion sees this click's toast, not one left over from the
            // previous button.
            ShadowToast.reset();
            setup.findViewById(button).performClick();
            assertEquals("問題データをダウンロード中です。", ShadowToast.getTextOfLatestToast());
        }
        // No click started an activity, and the confirm dialog is still the latest, so nothing
        // navigated away.
        assertNull(nextStarted(setup));
        assertTrue(ShadowDialog.getLatestDialog() == confirm);

        // Once the handler answers 404, the failure dialog replaces the confirm dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals("データ更新に失敗しました", message(ShadowDialog.getLatestDialog()));
        assertEquals(0, dao().selectFileUpdateData("2017").fupdateFlag);
    }
}
