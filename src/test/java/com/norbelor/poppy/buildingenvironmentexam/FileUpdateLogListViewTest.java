/*
 * Checks the update-log screen FileUpdateLogListView against FileUpdateData rows inserted directly
 * through QuestionDao. It covers row order, how an unfinished record is shown, the attention text,
 * the empty case and the two navigation buttons.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.dao;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileUpdateLogListViewTest {

    /**
     * Fills every column that a log row shows; for 2017 the file name becomes kakomon2017.xml and
     * the comment 2017年度データ.
     */
    private static void putFileRecord(String year, String id, int flag, String date) {
        FileUpdateData record = new FileUpdateData();
        record.fyear = year;
        record.fupdateId = id;
        record.fname = "kakomon" + year + ".xml";
        record.fupdateFlag = flag;
        record.fupdateDate = date;
        record.comment = year + "年度データ";
        dao().insertFileUpdateData(record);
    }

    private static TextView view(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void recordsShowNewestFirstWithTheUnfinishedMarked() {
        // 2016 is inserted first and finished, 2017 second, unfinished and with no date, so the
        // order below shows newest-first sorting rather than insertion order.
        putFileRecord("2016", "20160401", 1, "2016/05/01");
        putFileRecord("2017", "20170401", 0, null);
        FileUpdateLogListView activity = Robolectric.buildActivity(FileUpdateLogListView.class).setup().get();

        ListView list = activity.findViewById(R.id.FileUpdateLogListItemView);
        assertEquals(2, list.getCount());
        // Row 0 is the 2017 record: its null date is shown as ../../.. and its unfinished result
        // in red.
        View unfinished = list.getAdapter().getView(0, null, list);
        assertEquals("../../..", view(unfinished, R.id.fupdateDate).getText().toString());
        assertEquals("2017年度", view(unfinished, R.id.fyear).getText().toString());
        assertEquals("20170401", view(unfinished, R.id.fupdateId).getText().toString());
        assertEquals("未完了", view(unfinished, R.id.fupdateResult).getText().toString());
        assertEquals(Color.RED, view(unfinished, R.id.fupdateResult).getCurrentTextColor());
        assertEquals("2017年度データ", view(unfinished, R.id.fupdateComment).getText().toString());
        // Row 1 is the finished 2016 record, shown in a color other than red.
        View done = list.getAdapter().getView(1, null, list);
        assertEquals("2016/05/01", view(done, R.id.fupdateDate).getText().toString());
        assertEquals("完了", view(done, R.id.fupdateResult).getText().toString());
        assertNotEquals(Color.RED, view(done, R.id.fupdateResult).getCurrentTextColor());

        // A single unfinished record is enough for the red attention text that points back to the
        // setup screen.
        TextView attention = activity.findViewById(R.id.FileUpdateLogAttention);
        assertEquals("未完了の更新ファイルがあります。\n設定画面に戻り、問題データ取得・更新を行ってください。",
                attention.getText().toString());
        assertEquals(Color.RED, attention.getCurrentTextColor());

        activity.findViewById(R.id.quitFupateLogBtn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.goFupdateLog2setupBtn).performClick();
        assertEquals(SetupView.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void noRecordsToastsAndFinishedOnesNeedNoAttention() {
        // With no records the screen only toasts; a second activity is built after the insert so
        // the attention text can be read when every record is finished.
        Robolectric.buildActivity(FileUpdateLogListView.class).setup();
        assertEquals("履歴データがありません", ShadowToast.getTextOfLatestToast());

        putFileRecord("2016", "20160401", 1, "2016/05/01");
        FileUpdateLogListView activity = Robolectric.buildActivity(FileUpdateLogListView.class).setup().get();
        // When every record is finished, the attention text is empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.FileUpdateLogAttention)).getText().toString());
    }
}
