/*
 * Checks QuestionNoteView, which shows the explanation for the question whose id arrives as
 * QuestionID. It covers the heading, the note text and image from QuestionDao, pinch zoom on the
 * note's board, and the buttons back to the question and to its subject list. A missing id toasts
 * and finishes the activity.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.nextStarted;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.png;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.putQuestions;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.question;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.twoFingers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionNoteViewTest {

    @Test
    public void noteShowsWithItsImageZoomsAndLeadsBack() {
        // 201703047 splits into year 2017, subject 03 and number 047, which the heading and the
        // list extras below repeat.
        QuestionData q = question("201703047", "3");
        q.img3 = "note.png";
        // The note's image is stored in the third image slot.
        q.byteImg3 = png(30, 60);
        putQuestions(q);
        QuestionNoteView activity = Robolectric.buildActivity(QuestionNoteView.class,
                new Intent().putExtra("QuestionID", "201703047")).setup().get();

        assertEquals("2017年度 問題047 解説", ((TextView) activity.findViewById(R.id.qid4note)).getText().toString());
        TextView note = activity.findViewById(R.id.note);
        assertEquals("解説201703047", note.getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.noteImage)).getDrawable()).getBitmap());

        // The base text size; the zoom factors below are measured against it.
        float size = note.getTextSize();
        View board = activity.findViewById(R.id.noteBoard);
        board.dispatchTouchEvent(twoFingers(200));
        // Going from 200 to 900 would scale the text by 4.5, but the size stops at twice the base.
        board.dispatchTouchEvent(twoFingers(900));
        assertEquals(size * 2, note.getTextSize(), 0.5f);
        // A wide spread followed by a narrow one makes the ratio between the two events far below
        // one.
        board.dispatchTouchEvent(twoFingers(400000));
        board.dispatchTouchEvent(twoFingers(200));  // pinched in far: held at half, the image still drawn
        assertEquals(size / 2, note.getTextSize(), 0.5f);
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.noteImage)).getDrawable()).getBitmap());

        activity.findViewById(R.id.back2mon_btn).performClick();
        // Back returns to QuestionView with the same id.
        Intent back = nextStarted(activity);
        assertEquals(QuestionView.class.getName(), back.getComponent().getClassName());
        assertEquals("201703047", back.getStringExtra("QuestionID"));
        activity.findViewById(R.id.quitNoteBtn).performClick();
        // Quit goes to the subject list, with the year and subject taken from the id.
        Intent list = nextStarted(activity);
        assertEquals(QuestionListView.class.getName(), list.getComponent().getClassName());
        assertEquals("2017", list.getStringExtra("Year"));
        assertEquals("03", list.getStringExtra("KaCode"));
    }

    @Test
    public void missingQuestionShowsNoNoteAndGoesBack() {
        // Nothing is stored, so the lookup for 201703047 fails.
        QuestionNoteView activity = Robolectric.buildActivity(QuestionNoteView.class,
                new Intent().putExtra("QuestionID", "201703047")).setup().get();

        // The toast names only the three-digit number, and the activity finishes instead of
        // showing an empty note.
        assertEquals("問題番号=047がありません。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
