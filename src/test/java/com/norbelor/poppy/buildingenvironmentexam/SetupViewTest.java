/*
 * Drives the SetupView screen in Robolectric and checks its effects through the database and the
 * started intents. Each test writes rows first and then builds the activity with setup(), so the
 * screen opens on those rows. Where a confirmation dialog opens, press() clicks its button and
 * runs what the dialog posted on the main looper before any row is counted.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.dao;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.nextStarted;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.press;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.putQuestions;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupViewTest {

    /**
     * Gives the question one score row and one log row whose result is 1. That way
     * selectSeisekiCount and selectLogCount(qid, 1) each start at 1, and a clear shows as a drop
     * to 0.
     */
    private static void putScoreAndLog(String qid) {
        SeisekiData score = new SeisekiData();
        score.qid = qid;
        score.count = 1;
        dao().insertSeisekiData(score);
        LogData log = new LogData();
        log.qid = qid;
        log.result = 1;
        dao().insertLog(log);
    }

    /**
     * Writes a file-update record for the year. A flag of 1 marks that update finished and 0 marks
     * it unfinished, which is what the update-log button reacts to.
     */
    private static void putFileRecord(String year, int flag) {
        FileUpdateData record = new FileUpdateData();
        record.fyear = year;
        record.fupdateId = "1";
        record.fupdateFlag = flag;
        dao().insertFileUpdateData(record);
    }

    @Test
    public void clearScoresAndHistoryKeepsTheQuestions() {
        putQuestions(question("201701001", "1"));
        putScoreAndLog("201701001");
        SetupView setup = Robolectric.buildActivity(SetupView.class).setup().get();

        setup.findViewById(R.id.seisekiClearBtn).performClick();
        // The negative button is tried first and must leave the score in place, so the count is
        // still 1 before the real clear.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, dao().selectSeisekiCount("201701001"));

        setup.findViewById(R.id.seisekiClearBtn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("成績・履歴データを消去しました", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dao().selectSeisekiCount("201701001"));
        assertEquals(0, dao().selectLogCount("201701001", 1));
        // Only scores and history go; the question row itself survives the clear.
        assertEquals(1, dao().selectQuestionCount("201701001"));
    }

    @Test
    public void clearAllDataEmptiesEveryTableAndChecksForUpdatesAgain() {
        putQuestions(question("201701001", "1"));
        putScoreAndLog("201701001");
        putFileRecord("2017", 1);
        SetupView setup = Robolectric.buildActivity(SetupView.class).setup().get();

        setup.findViewById(R.id.dataClearAllBtn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("全データを消去しました", ShadowToast.getTextOfLatestToast());
        QuestionDao dao = dao();
        assertEquals(0, dao.selectQuestionCount("201701001"));
        assertEquals(0, dao.selectSeisekiCount("201701001"));
        assertEquals(0, dao.selectLogCount("201701001", 1));
        // The year's status row, written by putQuestions, is gone too, along with the file-update
        // record.
        assertEquals(0, dao.selectStatusDataCount("2017"));
        assertEquals(0, dao.selectFileUpdateDataCount("2017"));
        // After wiping everything the screen starts UpdateCheckService, which is read here from
        // the application's queue of started services.
        assertEquals(UpdateCheckService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // The stored code is set to 1 before the screen opens, so reading 0 afterwards shows that
        // opening SetupView resets it.
        new PreViewedCodePreferences(RuntimeEnvironment.getApplication()).putPreViewedCode(1);
        SetupView setup = Robolectric.buildActivity(SetupView.class).setup().get();
        assertEquals(0, new PreViewedCodePreferences(setup).getPreViewedCode());

        // The two arrays pair by index, so button i must open screen i. nextStarted takes one
        // intent off the queue per click, so the order of the entries matters.
        int[] buttons = {R.id.goNendoKamokuBtn, R.id.goSetup2HelpBtn, R.id.quitSetupBtn, R.id.UpdateLogBtn};
        Class<?>[] screens = {NendoKamokuListView.class, HelpView.class, MainActivity.class, FileUpdateLogListView.class};
        for (int i = 0; i < buttons.length; i++) {
            setup.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(setup).getComponent().getClassName());
        }
    }

    @Test
    public void unfinishedUpdateMarksTheLogAndUpdateButtons() {
        // A finished record on its own (flag 1) leaves the button with its plain text and a colour
        // other than red.
        putFileRecord("2016", 1);
        SetupView setup = Robolectric.buildActivity(SetupView.class).setup().get();
        assertEquals("更新履歴", ((Button) setup.findViewById(R.id.UpdateLogBtn)).getText().toString());
        assertNotEquals(Color.RED, ((Button) setup.findViewById(R.id.UpdateLogBtn)).getCurrentTextColor());

        // An unfinished record for another year is added and a fresh activity is built, so the
        // check runs on both rows. One unfinished year is enough to mark both buttons, even with
        // the finished 2016 record still there.
        putFileRecord("2017", 0);
        setup = Robolectric.buildActivity(SetupView.class).setup().get();
        Button log = setup.findViewById(R.id.UpdateLogBtn);
        assertEquals("更新が未完了の問題データ確認", log.getText().toString());
        assertEquals(Color.RED, log.getCurrentTextColor());
        // The update button's background must be a ColorDrawable, or the cast fails before the
        // colour is compared.
        assertEquals(Color.YELLOW, ((ColorDrawable) setup.findViewById(R.id.dataUpdateBtn).getBackground()).getColor());
    }
}
