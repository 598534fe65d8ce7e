/*
 * Turns each QuestionListData row into a list item. The item shows the question number, last
 * answer date and result, attempt count and correct rate, plus a button labelled with the
 * question's position within its subject. A fresh view is inflated on every getView call. The
 * button forwards its click to the parent ListView, so the activity's item listener handles a
 * button tap and a row tap the same way.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

public class QuestionListAdapter extends ArrayAdapter<QuestionListData> {
    private QuestionListData item;

    private List<QuestionListData> mDataSet;
    private LayoutInflater mInflater;

    private String msg;
    //  ロギング用ログタグ
    private String logtag = "QuestionListAdapter";

    public QuestionListAdapter(Context context, int rid, List<QuestionListData> list) {
        super(context, rid, list);

        // コンストラクタ。インフレーターを取得しておく。
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * convertView is never reused, so every call inflates a new row; parent must be a ListView,
     * because the button handler casts it to one.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // ListViewの行を制御するメソッド
        Log.d(logtag, "getViewメソッドがコールされました");

        // positionに対応した行のデータを取り出し
        QuestionListData item = getItem(position);
        Log.d(logtag, "リストからその行のデータを取り出す");

        // viewはListViewの各項目を表すレイアウトファイルから生成されたViewです。
        // inflaterのinflateメソッドに引数１、レイアウトXMLのリソースIDを指定し、引数２にnullを設定
        // inflaterのメソッドを使うことで、レイアウトファイルから直接Viewを生成できます。
        // 引数２のnullはレイアウトファイル作成時指定する「親のViewGroupオブジェクト」である。
        final View view = mInflater.inflate(R.layout.question_list_item_view, null);
        view.setMinimumHeight(50);
        Log.d(logtag, "レイアウトファイルからViewを生成");

        // Listビュー_問題番号
        TextView number = (TextView) view.findViewById(R.id.number);
        number.setText(item.num);

        // Listビュー_最終解答日
        TextView latestDate = (TextView) view.findViewById(R.id.latestDate);
        latestDate.setText(item.latestDate);

        // Listビュー_最終判定
        TextView latestResult = (TextView) view.findViewById(R.id.latestResult);
        latestResult.setText(item.latestResult);

        // Listビュー_解答回数
        TextView counter = (TextView) view.findViewById(R.id.counter);
        counter.setText(String.valueOf(item.count));
        Log.d(logtag, "解答回数="+item.count);

        // Listビュー_正解率
        Float rate = 0.0f;
        // 0除算回避
        if (item.count > 0) {
            // Computed only when count is positive, to avoid dividing by zero; for example,
            // hitCount 3 out of count 4 gives 0.75.
            rate = (float) item.hitCount / (float) item.count;
        }
        // The percent pattern multiplies by 100 and shows no decimals: 0.75 prints "75%", 2 out of
        // 3 prints "67%", and the zero-count case prints "0%".
        DecimalFormat df = new DecimalFormat("##0%"); // インスタンス生成時にパターン文字列を指定します。
        String corRate = df.format(rate);
        TextView correctRate = (TextView) view.findViewById(R.id.correctRate);
        correctRate.setText(String.valueOf(corRate));

        // Listビュー_問題Qidボタン
        int num = Integer.parseInt(item.num);
        // item.num must parse as an integer, or parseInt throws NumberFormatException. The label
        // is num minus the subject's first number plus one, so num "012" with a first number of 10
        // shows "問3".
        GetQidStringSet data = new GetQidStringSet();
        // 全体に対する科目ごとの最初の問題番号を取得
        int firstNum = data.get1stNumIntheKamoku(item.kaCode);
        // 画面表示用問題番号文字列の生成
        String no = String.valueOf(num-firstNum+1);
        Button goMondai = (Button) view.findViewById(R.id.goBtn);
        goMondai.setText("問"+ no);

        // ボタン押下時は行のクリックとして扱う
        goMondai.setOnClickListener(new View.OnClickListener() {
            // Passes id 0; QuestionListView.onItemClick looks the row up by position only, so the
            // id is not used there.
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(view, position, 0);
            }
        });


        return view;
    }
}
