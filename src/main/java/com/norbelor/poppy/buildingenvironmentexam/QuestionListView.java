/*
 * Lists the questions for one year and subject and opens the tapped one in QuestionView. onCreate
 * takes the "Year" and "KaCode" extras, builds the title from the subject name and year, and wires
 * up the Quit and Setup buttons. showList then loads QuestionListData rows through QuestionDao
 * into a QuestionListAdapter. After the list is shown, onCreate records screen code 2, the year
 * and the subject code in PreViewedCodePreferences. Quit starts a new NendoKamokuListView, which
 * scrolls back to the row saved when this screen was opened.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class QuestionListView extends AppCompatActivity
        implements AdapterView.OnItemClickListener{

    public QuestionListAdapter adapter;     // リストアダプタ
    public List<QuestionListData> list;     // 問題リストデータ
    public ListView listView;          // List View

    private String msg;
    private String logtag = "QuestionListView";
    // DB
    public DBHelper dbHelper;
    public SQLiteDatabase db;
    public QuestionDao questionDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_list_view);
        Log.d(logtag,"年別科目別問題リスト画面に遷移しました");

        Intent intent = getIntent();
        // getStringExtra returns null for a missing key; NendoKamokuListView.onItemClick sets both
        // extras before starting this screen.
        String year = intent.getStringExtra("Year");
        String kaCode = intent.getStringExtra("KaCode");
        Log.d(logtag, "年別=" + year + " 科目="+ kaCode);

        // リソース取得
        Resources res = getResources();
        GetQidStringSet getQidStringSet = new GetQidStringSet();

        // 科目名取得
        String title = getQidStringSet.getKamokuName(kaCode, res);

        // For example, a year of "2017" appends "(2017年度)" to the subject name.
        title = title + "(" + year + "年度)";
        // 科目名表示
        TextView kamokuName = (TextView)findViewById(R.id.listViewTitle);
        kamokuName.setText(title);

        //各ボタンのイベントリスナー

        // Quitボタン設定
        Button quitBtn = (Button)findViewById(R.id.quitBtn3);
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUpperView();
            }
        });

        // Setupボタン設定
        Button setupBtn = (Button)findViewById(R.id.setupBtn3);
        setupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSetup();
            }
        });

        // Needs setContentView to have run first, because it finds the list view by ID.
        showList(year, kaCode);

        // 先に見た画面Codeを記録
        PreViewedCodePreferences pref = new PreViewedCodePreferences(this);
        // Code 2 marks this list as the last one viewed; the year and subject code are stored with
        // it so the preference getters can return them.
        pref.putPreViewedCode(2);
        pref.putPreViewedYear(year);
        pref.putPreViewedKaCode(kaCode);

    }

    private void showList(String year, String kaCode) {

        // DB初期化
        dbHelper = new DBHelper(this);

        // DBオープン
        db = dbHelper.getWritableDatabase();

        // Dao設定
        questionDao = new QuestionDao(db);

        // Listデータメモリ確保
        list = new ArrayList<QuestionListData>();

        // DBアクセスし、Listに結果を読み込み
        list = questionDao.selectQuestionListData(list, year, kaCode);

        // 問題リストアダプタ生成
        db.close();
        // The database is already closed here, so the adapter reads only the QuestionListData
        // objects that were already loaded.
        adapter = new QuestionListAdapter(this, 0, list);
        Log.d(logtag, "問題リストアダプタ生成しました");

        // APIでListViewオブジェクトを取得
        listView = (ListView) findViewById(R.id.QuestionListItemView);
        listView.setAdapter(adapter);   // リストアダプタをリストビューにセット

        Log.d(logtag, "リストアダプタをリストビューにセットしました");
        // This listener also receives taps on each row's question button, which
        // QuestionListAdapter forwards through performItemClick.
        listView.setOnItemClickListener(this);

        // The empty check comes after the adapter is set, so the empty list is still attached and
        // the toast appears over it.
        if (list.isEmpty()) {
            // 取得データなければ、メッセージ表示
            Toast toast =
                    Toast.makeText(this,"問題データがありません",Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        msg = "QuestionListView onItemClick position =" + position + " id=" + id;
        Log.d(logtag, msg);

        ListView listView = (ListView) parent;
        QuestionListData item = (QuestionListData) listView.getItemAtPosition(position);
        msg = "QuestionListView 問題ID = " + item.qid;
        Log.d(logtag, msg);

        // 画面遷移処理

        Intent intent = new Intent(this, QuestionView.class);
        // QuestionView receives the question ID under the "QuestionID" extra; request code 201
        // identifies this launch.
        intent.setAction(Intent.ACTION_VIEW);

        // パラメータとして問題IDを渡す
        intent.putExtra("QuestionID", item.qid);

        // Intent発行
        startActivityForResult(intent, 201);
    }

    // 上位の年度・科目リスト画面に戻る
    private void goUpperView()  {
        // Starts a fresh year and subject list, which reads "listPosition" to scroll back to the
        // row tapped earlier.
        Intent intent = new Intent(this, NendoKamokuListView.class);
        intent.setAction(Intent.ACTION_VIEW);

        // Intent発行
        startActivityForResult(intent, 202);
    }

    // Setupボタン押下時のイベント
    private void goSetup() {
        Intent intent = new Intent(this, SetupView.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivityForResult(intent, 0);
    }

}
