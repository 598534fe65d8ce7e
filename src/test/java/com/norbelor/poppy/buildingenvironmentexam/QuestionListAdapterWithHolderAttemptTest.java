/*
 * Checks QuestionListAdapterWithHolderAttempt on its own, with a caller-built list of two
 * QuestionListData rows. It covers the values each row view shows, the correct-rate percentage,
 * and that a recycled view passed back in is reused and rebound.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionListAdapterWithHolderAttemptTest {

    /**
     * Sets only the fields that the row layout displays.
     */
    private static QuestionListData row(String num, String date, String result, int count, int hitCount) {
        QuestionListData data = new QuestionListData();
        data.num = num;
        data.latestDate = date;
        data.latestResult = result;
        data.count = count;
        data.hitCount = hitCount;
        return data;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheCallersListAndReuseRecycledViews() {
        List<QuestionListData> list = new ArrayList<>();
        list.add(row("001", "2017/06/01", "○", 3, 2));
        list.add(row("002", "--/--/--", "-", 0, 0));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        QuestionListAdapterWithHolderAttempt adapter =
                new QuestionListAdapterWithHolderAttempt(RuntimeEnvironment.getApplication(), list);

        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, parent);
        assertEquals("001", text(first, R.id.number));
        assertEquals("2017/06/01", text(first, R.id.latestDate));
        assertEquals("○", text(first, R.id.latestResult));
        assertEquals("3", text(first, R.id.counter));
        // 2 hits out of 3 attempts is 66.7%, shown rounded to 67%.
        assertEquals("67%", text(first, R.id.correctRate));

        // Passing the first row's view back as convertView returns that same view, with row 1's
        // values written over it.
        View recycled = adapter.getView(1, first, parent);
        assertSame(first, recycled);
        assertEquals("002", text(recycled, R.id.number));
        assertEquals("-", text(recycled, R.id.latestResult));
        assertEquals("0", text(recycled, R.id.counter));
        // Zero attempts shows 0%.
        assertEquals("0%", text(recycled, R.id.correctRate));
    }
}
