/*
 * Checks the year list NendoKamokuListView, built from the questions in QuestionDao. It covers one
 * row per year newest first, and subject buttons that open QuestionListView with year and subject
 * extras. It also covers the stored screen code, the scroll position restored on reopening, the
 * dialog shown when no question exists, and the three navigation buttons.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.dao;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.message;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.nextStarted;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.press;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.putQuestions;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.question;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NendoKamokuListViewTest {

    @Test
    public void yearsNewestFirstOpenTheirSubjectsAndTheRowComesBack() {
        // One question per year from 2005 to 2018, each in subject 01, gives 14 rows.
        for (int year = 2005; year <= 2018; year++) {
            putQuestions(question(year + "01001", "1"));
        }
        NendoKamokuListView activity = Robolectric.buildActivity(NendoKamokuListView.class).setup().get();
        ListView list = activity.findViewById(R.id.NendoKamokuListView);

        assertEquals(14, list.getCount());
        // Once the list is built, the status row for 2015 is enabled.
        assertEquals(1, dao().selectStatusData("2015").enableFlag);
        // Newest first puts 2018, 2017 and 2016 at positions 0 to 2, so position 3 is 2015.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("2015年度", ((TextView) row.findViewById(R.id.nendo)).getText().toString());
        // The row shows a button for subject 7 even though 2015 has only a subject-01 question.
        assertEquals("科目7", ((Button) row.findViewById(R.id.btn07)).getText().toString());
        // Opening the year list stores screen code 1, the code MainActivity uses to reopen it.
        assertEquals(1, new PreViewedCodePreferences(activity).getPreViewedCode());

        // Button 03 of the 2015 row passes Year 2015 and KaCode 03.
        row.findViewById(R.id.btn03).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(QuestionListView.class.getName(), intent.getComponent().getClassName());
        assertEquals("2015", intent.getStringExtra("Year"));
        assertEquals("03", intent.getStringExtra("KaCode"));

        // A new activity scrolls back to position 3, the row whose button was pressed.
        ListView again = Robolectric.buildActivity(NendoKamokuListView.class).setup().get()
                .findViewById(R.id.NendoKamokuListView);
        assertEquals(3, again.getFirstVisiblePosition());
    }

    @Test
    public void noYearsAsksToFetchTheData() {
        // With an empty database, the screen opens a dialog over the empty list.
        NendoKamokuListView activity = Robolectric.buildActivity(NendoKamokuListView.class).setup().get();
        assertEquals("問題データがありません。\n設定画面から問題データ取得をしてください。",
                message(ShadowDialog.getLatestDialog()));
        // Declining only toasts that there is no data.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("問題データがありません", ShadowToast.getTextOfLatestToast());

        activity = Robolectric.buildActivity(NendoKamokuListView.class).setup().get();
        // Accepting starts HelpView.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(HelpView.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void buttonsOpenHelpSetupAndTheTopMenu() {
        NendoKamokuListView activity = Robolectric.buildActivity(NendoKamokuListView.class).setup().get();
        activity.findViewById(R.id.helpBtn2).performClick();
        assertEquals(HelpView.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.setupBtn2).performClick();
        assertEquals(SetupView.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.quitBtn2).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Leaving for the top screen resets the stored code to 0, so MainActivity will not reopen
        // the year list.
        assertEquals(0, new PreViewedCodePreferences(RuntimeEnvironment.getApplication()).getPreViewedCode());
    }
}
