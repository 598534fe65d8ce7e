package com.norbelor.poppy.buildingenvironmentexam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import example.files.FileServer;

/** What the tests share: the file-server stand-in, waiting on the workers, and question rows. */
final class TestSupport {

    private TestSupport() {
    }

    /** Serves the folder through the stand-in and points the app's http:// URLs at it. */
    static HttpServer serve(File folder) throws IOException {
        HttpServer server = FileServer.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    static void write(File folder, String path, byte[] content) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    static void write(File folder, String path, String content) throws IOException {
        write(folder, path, content.getBytes(StandardCharsets.UTF_8));
    }

    static String fileIndex(String year, String update, String fname) {
        return "<files><file><year>" + year + "</year><update>" + update + "</update><fname>" + fname
                + "</fname><comment>" + year + "年度 問題</comment></file></files>";
    }

    static String kakomon(String qid, String update, String ans, String img1, String img2, String img3) {
        return "<kakomon><update>" + update + "</update><qid>" + qid + "</qid><mon>問題文" + qid
                + "</mon><s0>正しいものはどれか。</s0><s1>選択肢1</s1><s2>選択肢2</s2><s3>選択肢3</s3>"
                + "<s4>選択肢4</s4><s5>選択肢5</s5><ans>" + ans + "</ans><img1>" + img1 + "</img1><img2>"
                + img2 + "</img2><note>解説" + qid + "</note><img3>" + img3 + "</img3></kakomon>";
    }

    /** Polls the condition, running what the workers posted to the main looper in between. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Runs the service that the app last started, as Android would, until it stops itself. */
    static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        UpdateCheckService service = Robolectric.buildService(UpdateCheckService.class, intent)
                .create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Presses a button of the latest dialog and runs the click that the dialog posts. */
    static AlertDialog press(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static QuestionDao dao() {
        return new QuestionDao(new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase());
    }

    /** A ready question with its texts, answer and images, as the data update stores it. */
    static QuestionData question(String qid, String ans) {
        QuestionData q = new QuestionData();
        q.qid = qid;
        q.year = qid.substring(0, 4);
        q.kaCode = qid.substring(4, 6);
        q.num = qid.substring(6, 9);
        q.mon = "問題文" + qid;
        q.s1 = "選択肢1";
        q.s2 = "選択肢2";
        q.s3 = "選択肢3";
        q.s4 = "選択肢4";
        q.s5 = "選択肢5";
        q.ans = ans;
        q.note = "解説" + qid;
        q.updateId = "1";
        q.readyFlag = 1;
        return q;
    }

    /** Stores the questions and their year, as the data update does. */
    static void putQuestions(QuestionData... questions) {
        QuestionDao dao = dao();
        for (QuestionData q : questions) {
            dao.insertQuestionData(q);
            if (dao.selectStatusDataCount(q.year) == 0) {
                StatusData status = new StatusData();
                status.year = q.year;
                status.enableFlag = 1;
                dao.insertStatusData(status);
            }
        }
    }

    static boolean updateFileExistFlag() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("updateFileExistFlag", false);
    }

    /** A two-finger move whose fingers stand the given number of pixels apart. */
    static MotionEvent twoFingers(float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 20 + i * spread;
            coords[i].y = 100;
        }
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** PNG bytes of a plain picture, as the file server sends them. */
    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
