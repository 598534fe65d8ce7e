/*
 * Turns each FileUpdateData in the list into one row of the update history screen. For every
 * position, getView inflates the row layout, logs the item's fields and fills five text views.
 * They show the completion date or a placeholder, the year with a suffix, the update id, a status
 * word coloured by the flag, and the comment.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FileUpdateLogListAdapter extends ArrayAdapter<FileUpdateData> {

    private QuestionListData item;
    private List<QuestionListData> mDataSet;
    private LayoutInflater mInflater;
    private String msg;

    private String logtag = "FileUpdateLogAdapter";

    // メソッド1-1 View(レイアウトxmlファイル)からインスタンスを生成する
    public FileUpdateLogListAdapter(Context context, int rid, List<FileUpdateData> list) {
        // The layout id given here only serves ArrayAdapter's own getView, which this class
        // replaces, so the caller can pass 0.
        super(context, rid, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    // メソッド1-2 データリストの要素を１行ずつ表示する。
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(logtag, "getViewメソッドがコールされました");
        FileUpdateData item = this.getItem(position);
        Log.d(logtag, "リストからその行のデータを取り出す");
        // A new row is inflated on every call and convertView is ignored, so no text or colour
        // carries over from a recycled row. The minimum height set next is in pixels, not
        // density-independent units.
        View view = mInflater.inflate(R.layout.file_update_log_list_item_view, null);
        //Viewに最小サイズを指定する(ピクセル換算される)
        view.setMinimumHeight(50);
        Log.d(logtag, "レイアウトファイルからViewを生成");

        Log.d(logtag, "fupdateDate=" + item.fupdateDate);
        Log.d(logtag, "fyear=" + item.fyear);
        Log.d(logtag, "fupdateId=" + item.fupdateId);
        Log.d(logtag, "fupdateFlag=" + item.fupdateFlag);
        Log.d(logtag, "comment=" + item.comment);

        // 更新日時(ファイル更新処理日時) identify=R.id.fupdateDate
        String dateTemp = item.fupdateDate;
        // 日時が未設定の場合はダミーを入れる
        if (dateTemp == null){
            // Rows with no completion date show this placeholder instead of an empty field.
            dateTemp = "../../..";
        }
        // 日付指定
        TextView tvFupdateDate = (TextView)view.findViewById(R.id.fupdateDate);
        tvFupdateDate.setText(dateTemp);

        // 対象年度 identify=R.id.fyear
        TextView tvFyear = (TextView)view.findViewById(R.id.fyear);
        // For example, fyear "2019" is shown as "2019年度".
        tvFyear.setText(item.fyear + "年度");

        // 更新Id identify=R.id.fupdateId
        TextView tvFupdateId = (TextView)view.findViewById(R.id.fupdateId);
        tvFupdateId.setText(item.fupdateId);

        // 結果 identify=R.id.fupdateResult
        TextView tvFupdateResult = (TextView)view.findViewById(R.id.fupdateResult);
        String result = "";
        // Only flag 0 shows 未完了 in red; any other value shows 完了 in the layout's default colour.
        if (item.fupdateFlag  == 0){
            result = "未完了";
            tvFupdateResult.setTextColor(Color.RED);
        } else {
            result = "完了";
        }
        tvFupdateResult.setText(result);

        // コメント identify=R.id.fupdateComment
        TextView tvFupdateComment = (TextView)view.findViewById(R.id.fupdateComment);
        tvFupdateComment.setText(item.comment);

        return view;
    }
}
