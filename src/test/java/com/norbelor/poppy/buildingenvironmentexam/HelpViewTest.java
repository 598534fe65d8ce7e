/*
 * Opens HelpView after storing a screen code of 2, and checks its six numbered sections. It also
 * checks that opening help resets the stored code to 0, and where its three buttons lead.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpViewTest {

    @Test
    public void sixTitledTextsAndItsButtons() {
        // A non-zero code is stored first, so the later assertion shows that HelpView overwrote
        // it.
        new PreViewedCodePreferences(RuntimeEnvironment.getApplication()).putPreViewedCode(2);
        HelpView activity = Robolectric.buildActivity(HelpView.class).setup().get();

        int[] titles = {R.id.helpViewItemTitle, R.id.helpViewItemTitle2, R.id.helpViewItemTitle3,
                R.id.helpViewItemTitle4, R.id.helpViewItemTitle5, R.id.helpViewItemTitle6};
        int[] texts = {R.id.helpViewItemText, R.id.helpViewItemText2, R.id.helpViewItemText3,
                R.id.helpViewItemText4, R.id.helpViewItemText5, R.id.helpViewItemText6};
        // Each title begins with its position, 1. through 6., and each text is non-empty.
        for (int i = 0; i < 6; i++) {
            assertTrue(((TextView) activity.findViewById(titles[i])).getText().toString().startsWith((i + 1) + "."));
            assertTrue(((TextView) activity.findViewById(texts[i])).getText().length() > 0);
        }
        assertEquals("6.免責事項", ((TextView) activity.findViewById(R.id.helpViewItemTitle6)).getText().toString());
        assertEquals(0, new PreViewedCodePreferences(activity).getPreViewedCode());

        // Each click is followed by nextStarted, which must name the screen that click started.
        activity.findViewById(R.id.goHelp2SetupBtn).performClick();
        assertEquals(SetupView.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.quitHelpBtn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.goHelp2MondaiBtn).performClick();
        assertEquals(NendoKamokuListView.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
