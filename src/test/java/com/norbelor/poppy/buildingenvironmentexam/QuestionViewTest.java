/*
 * Checks QuestionView, the single-question screen opened with a QuestionID extra. It covers how
 * answers are marked, colored and scored into SeisekiData, and that the answer board locks the
 * buttons until it is tapped away. It also covers how next, pass and back move and wrap within one
 * year and subject, the toast when a number is missing, and pinch zoom of the question text. The
 * scores written here feed the QuestionListView row shown after quitting.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.dao;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.nextStarted;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.png;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.putQuestions;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.question;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.twoFingers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class QuestionViewTest {

    private static QuestionView open(String qid) {
        return Robolectric.buildActivity(QuestionView.class, new Intent().putExtra("QuestionID", qid)).setup().get();
    }

    private static String text(QuestionView activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the solid background color given to a marked button or board; the cast throws
     * ClassCastException if the background is not a ColorDrawable.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void answersAreMarkedScoredAndListed() {
        QuestionData first = question("201701001", "2");
        first.img1 = "fig.png";
        // Only image 1 holds bytes, so monImage1 gets a bitmap while monImage2 has a drawable
        // without one.
        first.byteImg1 = png(40, 20);
        putQuestions(first, question("201701002", "5"));
        QuestionView activity = open("201701001");
        // The two marking colors, for right and wrong answers, are read from the activity's
        // resources.
        int green = activity.getResources().getColor(R.color.colorLightGreen);
        int pink = activity.getResources().getColor(R.color.colorLightPink);

        assertEquals("2017年度 問題001", text(activity, R.id.qid));
        assertEquals("問題文201701001", text(activity, R.id.mon));
        // Choice labels are numbered with a trailing space, as in "(5) ".
        assertEquals("(5) ", text(activity, R.id.s5num));
        assertEquals("選択肢5", text(activity, R.id.s5));
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.monImage1)).getDrawable()).getBitmap());
        assertNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.monImage2)).getDrawable()).getBitmap());
        PreViewedCodePreferences pref = new PreViewedCodePreferences(activity);
        // Showing a question stores code 3 and its id, which MainActivity needs to reopen it.
        assertEquals(3, pref.getPreViewedCode());
        assertEquals("201701001", pref.getPreViewedQid());

        // Answer 2 is correct: the text appears, the sub board and the pressed button turn green,
        // and the answer board with its image becomes visible.
        activity.findViewById(R.id.ans2_btn).performClick();
        assertEquals("正解！ = 2", text(activity, R.id.ansText));
        assertEquals(green, color(activity.findViewById(R.id.ansSubBoard)));
        assertEquals(green, color(activity.findViewById(R.id.ans2_btn)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ansBoard).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.ansImage)).getDrawable());
        activity.findViewById(R.id.ans3_btn).performClick();  // locked while the board shows
        // One attempt and one hit show that the ans3 click above was ignored.
        SeisekiData score = dao().selectSeiseki("201701001");
        assertEquals(1, score.count);
        assertEquals(1, score.hitCount);
        assertEquals("○", score.latestResult);
        // The date is today's in yyyy/MM/dd form, read from the clock when the assertion runs.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), score.latestDate);

        // Tapping the answer image hides the board and unlocks the answer buttons.
        activity.findViewById(R.id.ansImage).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ansBoard).getVisibility());
        // A wrong answer colors the pressed button pink and still marks the right answer, 2,
        // green.
        activity.findViewById(R.id.ans3_btn).performClick();
        assertEquals("間違いです。正解は = 2", text(activity, R.id.ansText));
        assertEquals(pink, color(activity.findViewById(R.id.ansSubBoard)));
        assertEquals(pink, color(activity.findViewById(R.id.ans3_btn)));
        assertEquals(green, color(activity.findViewById(R.id.ans2_btn)));
        score = dao().selectSeiseki("201701001");
        // The second attempt raises count to 2 but not hitCount, and the latest result becomes ×.
        assertEquals(2, score.count);
        assertEquals(1, score.hitCount);
        assertEquals("×", score.latestResult);

        // Quit passes year 2017 and subject 01 taken from the id, and the rebuilt list shows 1 hit
        // in 2 attempts as 50%.
        activity.findViewById(R.id.quit_btn).performClick();
        Intent list = nextStarted(activity);
        assertEquals("2017", list.getStringExtra("Year"));
        assertEquals("01", list.getStringExtra("KaCode"));
        ListView rows = Robolectric.buildActivity(QuestionListView.class, list).setup().get()
                .findViewById(R.id.QuestionListItemView);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("2", ((TextView) row.findViewById(R.id.counter)).getText().toString());
        assertEquals("50%", ((TextView) row.findViewById(R.id.correctRate)).getText().toString());
    }

    @Test
    public void nextPassAndBackWrapWithinTheYearAndSubject() {
        // Subject 01 of 2017 holds 001 to 003; 201702021 is in another subject and is never
        // reached.
        putQuestions(question("201701001", "1"), question("201701002", "2"), question("201701003", "3"),
                question("201702021", "4"));
        QuestionView activity = open("201701001");

        // Back from the first number wraps to the last, 003, and next from 003 wraps to 001.
        activity.findViewById(R.id.back_btn).performClick();
        assertEquals("2017年度 問題003", text(activity, R.id.qid));
        activity.findViewById(R.id.next_btn).performClick();
        assertEquals("2017年度 問題001", text(activity, R.id.qid));
        // Pass moves forward like next: 001 to 002, then 003, then it wraps to 001.
        activity.findViewById(R.id.pass_btn).performClick();
        assertEquals("2017年度 問題002", text(activity, R.id.qid));
        activity.findViewById(R.id.pass_btn).performClick();
        activity.findViewById(R.id.pass_btn).performClick();
        assertEquals("2017年度 問題001", text(activity, R.id.qid));

        // After back lands on 003, tips opens the note for 003, so the note follows the question
        // now shown.
        activity.findViewById(R.id.back_btn).performClick();
        activity.findViewById(R.id.tips_btn).performClick();
        Intent tips = nextStarted(activity);
        assertEquals(QuestionNoteView.class.getName(), tips.getComponent().getClassName());
        assertEquals("201701003", tips.getStringExtra("QuestionID"));
    }

    @Test
    public void missingNumberKeepsTheQuestionShown() {
        // Numbers 021 and 023 exist, and 022 is absent.
        putQuestions(question("201702021", "1"), question("201702023", "2"));
        QuestionView activity = open("201702021");

        // Next asks for 022 instead of skipping to 023; the toast names the missing number and the
        // shown question stays 021.
        activity.findViewById(R.id.next_btn).performClick();

        assertEquals("問題番号=022がありません。\n一旦、終了して問題リストを確認してください ",
                ShadowToast.getTextOfLatestToast());
        assertEquals("2017年度 問題021", text(activity, R.id.qid));
    }

    @Test
    public void pinchScalesTheTextBetweenHalfAndTwiceUntilTheNextQuestion() {
        putQuestions(question("201701001", "1"), question("201701002", "2"));
        QuestionView activity = open("201701001");
        View board = activity.findViewById(R.id.questionBoard);
        TextView mon = activity.findViewById(R.id.mon);
        float size = mon.getTextSize();

        // Going from a spread of 200 to 300 grows the text by 300/200 = 1.5.
        board.dispatchTouchEvent(twoFingers(200));
        board.dispatchTouchEvent(twoFingers(300));
        assertEquals(size * 1.5f, mon.getTextSize(), 0.5f);
        // 900 pushes the size past twice the base, so it stops at twice.
        board.dispatchTouchEvent(twoFingers(900));
        assertEquals(size * 2, mon.getTextSize(), 0.5f);
        // Going from 400000 down to 200 shrinks the size far past half, so it stops at half.
        board.dispatchTouchEvent(twoFingers(400000));
        board.dispatchTouchEvent(twoFingers(200));
        assertEquals(size / 2, mon.getTextSize(), 0.5f);

        // Moving to another question restores the base size.
        activity.findViewById(R.id.next_btn).performClick();
        assertEquals(size, mon.getTextSize(), 0.01f);
    }
}
