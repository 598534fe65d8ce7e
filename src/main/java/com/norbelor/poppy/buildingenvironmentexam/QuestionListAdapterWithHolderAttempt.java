/*
 * A BaseAdapter for QuestionListData rows that uses a view holder. A row view is inflated only
 * when the ListView offers none to recycle. Its TextViews are found once, kept in a ViewHolder
 * stored as the view's tag, and reused on later calls. Row IDs are simply positions, and the count
 * and items come straight from the list given to the constructor. It fills the same layout fields
 * as QuestionListAdapter but sets up no question button.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

public class QuestionListAdapterWithHolderAttempt extends BaseAdapter {

    //  ロギング用ログタグ
    private String logtag = "QuestionListAdapter";

    private String msg;

    private LayoutInflater mInflater;
    private List<QuestionListData> mDataSet;

    private QuestionListData item;

    /**
     * Keeps the caller's list reference, and getCount and getItem read that list directly, so the
     * caller must notify the adapter whenever it changes the list.
     */
    public QuestionListAdapterWithHolderAttempt(Context context, List<QuestionListData> data) {
        // コンストラクタ。インフレーターを取得しておく。
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDataSet = data; // List初期化
    }

    @Override
    public int getCount() {
        //  リストデータ全行を返す
        return mDataSet.size();
    }

    /**
     * The position doubles as the ID, so IDs start at 0 and change whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        //  リスト位置をインデックスとする
        return position;
    }

    @Override
    public QuestionListData getItem(int position) {
        //  リストデータのデータ１行を呼び出し位置のインデックスで取得する
        return mDataSet.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Viewホルダパターン

        Log.d(logtag, "getViewメソッドがコールされました");
        ViewHolder holder;

        // Each view this method returns carries a ViewHolder as its tag, which is what lets the
        // else branch cast getTag back to a holder.
        if (convertView == null) { // convertViewがnullの場合、新しくインフレートします。
            // 新規にインフレート
            Log.d(logtag, "新規にインフレートします");
            convertView = mInflater.inflate(R.layout.question_list_item_view, null);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

        } else { // すでにあるViewを再利用できます。つまりリサイクルします。
            // リサイクル
            // リサイクルのメリットは、xmlファイルからViewを完成させるまでの手間が省けることになります。
            Log.d(logtag, "リサイクルします");
            holder = (ViewHolder) convertView.getTag();
        }

        // 呼び出し位置に対応するデータを取り出す
        item = getItem(position);

        //  question_list_item_view.xmlで定義されたTextViewオブジェクトに
        //  リストデータの該当行からデータを取り出し、設定する
        holder.number.setText(item.num);    // 問題番号
        holder.lastDate.setText(item.latestDate);   // 最終回答日
        holder.lastResult.setText(item.latestResult);   // 最終回答結果
        holder.counter.setText(String.valueOf(item.count)); // 累計回答回数
        // 累積正解率（0除算回避）
        float rate = item.count > 0 ? (float) item.hitCount / (float) item.count : 0.0f;
        holder.correctRate.setText(new DecimalFormat("##0%").format(rate));

        //  TextViewオブジェクトをView（xmlファイル）から取得し直す
        holder.number = (TextView) convertView.findViewById(R.id.number);   // 問題番号
        holder.lastDate = (TextView) convertView.findViewById(R.id.latestDate);   // 最終回答日
        holder.lastResult = (TextView) convertView.findViewById(R.id.latestResult);    // 最終回答結果
        holder.counter = (TextView) convertView.findViewById(R.id.counter);    // 累積回答回数
        holder.correctRate = (TextView) convertView.findViewById(R.id.correctRate);    // 累積正解率

        return convertView;
    }


    /**
     * Static, so it holds no reference to the adapter; its fields point at the row's TextViews,
     * which the constructor looks up once.
     */
    static class ViewHolder {
        TextView number;   // 問題番号
        TextView lastDate;   // 最終回答日
        TextView lastResult;    // 最終回答結果
        TextView counter;    // 累積回答回数
        TextView correctRate;    // 累積正解率

        public ViewHolder(View view) {
            number = (TextView) view.findViewById(R.id.number);
            lastDate = (TextView) view.findViewById(R.id.latestDate);
            lastResult = (TextView) view.findViewById(R.id.latestResult);
            counter = (TextView) view.findViewById(R.id.counter);
            correctRate = (TextView) view.findViewById(R.id.correctRate);

            // このフィールドに参照が保持され、参照先ObjectからXML上のViewが読み込まれます。
        }
    }
}
