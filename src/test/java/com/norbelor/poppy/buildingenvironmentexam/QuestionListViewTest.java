/*
 * Checks QuestionListView, which lists the questions of one year and subject passed as the Year
 * and KaCode extras. It covers the title and each row's label, and the score each row takes from
 * SeisekiData. It also covers the state saved to PreViewedCodePreferences, opening a question by
 * its button or by clicking its row, and the empty case.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.dao;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.nextStarted;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.putQuestions;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.question;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionListViewTest {

    /**
     * Year and KaCode are the extras the list reads to select its questions.
     */
    private static QuestionListView open(String year, String kaCode) {
        Intent intent = new Intent().putExtra("Year", year).putExtra("KaCode", kaCode);
        return Robolectric.buildActivity(QuestionListView.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowEachQuestionsNumberAndScoreAndOpenIt() {
        // Only 201702021 and 201702022 are in year 2017, subject 02; 201703046 is subject 03 and
        // 201802021 is year 2018, so two rows remain.
        putQuestions(question("201702022", "1"), question("201702021", "2"), question("201703046", "3"),
                question("201802021", "4"));
        // A score exists only for 201702022: 3 hits in 4 attempts.
        SeisekiData score = new SeisekiData();
        score.qid = "201702022";
        score.latestDate = "2017/06/01";
        score.latestResult = "○";
        score.count = 4;
        score.hitCount = 3;
        dao().insertSeisekiData(score);

        QuestionListView activity = open("2017", "02");

        // The title joins the name of subject 02 with the year.
        assertEquals("建築物の環境衛生(2017年度)", ((TextView) activity.findViewById(R.id.listViewTitle)).getText().toString());
        ListView list = activity.findViewById(R.id.QuestionListItemView);
        assertEquals(2, list.getCount());
        // Row 0 is 201702021 although it was inserted second, so the rows follow the id; its
        // button reads 問1, not the stored number 021, and with no score it shows the placeholders
        // and 0%.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("問1", ((Button) first.findViewById(R.id.goBtn)).getText().toString());
        assertEquals("--/--/--", text(first, R.id.latestDate));
        assertEquals("-", text(first, R.id.latestResult));
        assertEquals("0", text(first, R.id.counter));
        assertEquals("0%", text(first, R.id.correctRate));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("問2", ((Button) second.findViewById(R.id.goBtn)).getText().toString());
        assertEquals("2017/06/01", text(second, R.id.latestDate));
        assertEquals("○", text(second, R.id.latestResult));
        assertEquals("4", text(second, R.id.counter));
        // 3 hits in 4 attempts gives 75%.
        assertEquals("75%", text(second, R.id.correctRate));

        PreViewedCodePreferences pref = new PreViewedCodePreferences(activity);
        // Opening the list saves code 2 with its year and subject, which MainActivity needs to
        // reopen it.
        assertEquals(2, pref.getPreViewedCode());
        assertEquals("2017", pref.getPreViewedYear());
        assertEquals("02", pref.getPreViewedKaCode());

        // Both the row's button and a click on the row itself start QuestionView with that row's
        // id.
        second.findViewById(R.id.goBtn).performClick();
        assertEquals("201702022", nextStarted(activity).getStringExtra("QuestionID"));
        list.performItemClick(first, 0, 0);
        Intent intent = nextStarted(activity);
        assertEquals(QuestionView.class.getName(), intent.getComponent().getClassName());
        assertEquals("201702021", intent.getStringExtra("QuestionID"));
    }

    @Test
    public void emptySubjectToastsAndButtonsStillLead() {
        // Subject 07 has no questions, so only a toast appears, and the buttons still work.
        QuestionListView activity = open("2017", "07");
        assertEquals("問題データがありません", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.quitBtn3).performClick();
        assertEquals(NendoKamokuListView.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.setupBtn3).performClick();
        assertEquals(SetupView.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
