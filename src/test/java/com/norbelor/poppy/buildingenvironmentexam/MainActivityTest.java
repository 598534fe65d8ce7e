/*
 * Checks MainActivity, the top screen: its buttons and their targets, and that creating it starts
 * UpdateCheckService. It also checks the notice shown while updateFileExistFlag is set. Finally it
 * checks how the screen code stored in PreViewedCodePreferences makes it reopen the last viewed
 * screen at start-up.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void topScreenShowsItsButtonsAndStartsTheUpdateCheck() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("年度・科目リスト", ((Button) activity.findViewById(R.id.questionListBtn)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.top_message)).getText().toString());
        // Building the activity starts the update check as a service, not an activity, so no
        // activity intent is pending.
        assertEquals(UpdateCheckService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // With default preferences, nothing is reopened.
        assertNull(nextStarted(activity));

        // Both question-list buttons open the same year-and-subject list.
        int[] buttons = {R.id.questionListBtn, R.id.questionListBtn2, R.id.setupBtn, R.id.helpBtn};
        Class<?>[] screens = {NendoKamokuListView.class, NendoKamokuListView.class, SetupView.class, HelpView.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
    }

    @Test
    public void updateNoticeShowsWhileAnUpdateFileExists() {
        // This is the flag the update flow sets; while it is true, the top screen shows the notice
        // title and text and also toasts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("updateFileExistFlag", true).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("*** お知らせ ***", ((TextView) activity.findViewById(R.id.top_message_title)).getText().toString());
        assertEquals("更新データがあります。\n設定画面で確認してください。",
                ((TextView) activity.findViewById(R.id.top_message)).getText().toString());
        assertEquals("更新データがあります。設定画面で更新確認してください", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopensTheLastScreenByTheStoredCode() {
        PreViewedCodePreferences pref = new PreViewedCodePreferences(RuntimeEnvironment.getApplication());

        // Code 1 reopens the year list.
        pref.putPreViewedCode(1);
        Intent intent = nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(NendoKamokuListView.class.getName(), intent.getComponent().getClassName());

        // Code 2 reopens a subject's question list, passing the stored year and subject code as
        // extras.
        pref.putPreViewedInfo(2, "2018", "03");
        intent = nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(QuestionListView.class.getName(), intent.getComponent().getClassName());
        assertEquals("2018", intent.getStringExtra("Year"));
        assertEquals("03", intent.getStringExtra("KaCode"));

        // A stored year of "0" stops the code-2 reopening even though the code is set.
        pref.putPreViewedInfo(2, "0", "03");
        assertNull(nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));

        // Code 3 reopens a single question by the stored id; the code and the id are stored by
        // separate calls.
        pref.putPreViewedCode(3);
        pref.putPreViewedQid("201805107");
        intent = nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(QuestionView.class.getName(), intent.getComponent().getClassName());
        assertEquals("201805107", intent.getStringExtra("QuestionID"));

        // Code 0 reopens nothing.
        pref.putPreViewedCode(0);
        assertNull(nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }
}
