/*
 * Shows the list of years and subjects that it reads through QuestionDao, and opens the question
 * list for the row the user taps. onCreate records screen code 1 in PreViewedCodePreferences and
 * reads the saved scroll position. showList then opens the database, loads StatusData rows, closes
 * the database, and wires up the adapter and the Help, Quit and Setup buttons. A tap saves its row
 * position to the default SharedPreferences under "listPosition" and starts QuestionListView with
 * the row's year and a two-digit subject code. A later new instance of this screen therefore
 * scrolls back to that row. onStart and onStop open and close an App Indexing session on the
 * client built in onCreate.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class NendoKamokuListView extends AppCompatActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener{

    //  ロギング用ログタグ
    private String logtag = "NendoKamokuListView";
    private String msg;

    // SharedPreferences
    public SharedPreferences sp;  // SharedPreferences
    /**
     * Row to scroll to when the screen is created; onCreate reads it from "listPosition" and falls
     * back to 0 when nothing has been saved yet.
     */
    private int listPosition; // リスト位置

    // View制御用
    public ListView listView;    // List View
    public QuestionDao questionDao;

    //  Listビューデータ
    public NendoKamokuListAdapter adapter;     // リストアダプタ
    public List<StatusData> list;
    public DBHelper dbHelper;
    public SQLiteDatabase db;
    private AlertDialog.Builder alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nendo_kamoku_list_view);
        Log.d(logtag,"年度科目リスト画面に遷移しました");

        // 先に見た画面Codeを記録
        PreViewedCodePreferences pref = new PreViewedCodePreferences(this);
        // Code 1 marks this screen as the last one viewed; goUpperView overwrites it with 0, and
        // QuestionListView writes 2.
        pref.putPreViewedCode(1);

        // SharedPreferences
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // 呼び出し元のリスト位置を取得
        listPosition = sp.getInt("listPosition",0);

        // 年度リスト表示
        showList();

        // Built here so that it exists before onStart, which calls connect on it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();


    }

    /**
     * Must run after setContentView, because it looks up the list and the buttons by ID. The
     * database is open only while selectNendoStatusList runs, and the list that call returns is
     * the one the adapter keeps.
     */
    private void showList() {

        // DB初期化
        dbHelper = new DBHelper(this);

        // DBオープン
        db = dbHelper.getWritableDatabase();

        // Dao設定
        questionDao = new QuestionDao(db);

        // Listデータメモリ確保
        list = new ArrayList<StatusData>();

        // DBアクセスし、Listに結果を読み込み
        list = questionDao.selectNendoStatusList(list);

        // show does not wait for the user: it returns at once, so the adapter and buttons below
        // are still set up and the empty list is displayed behind the dialog.
        if (list.isEmpty()) {
            Log.d(logtag,"年度・科目リストデータなし");
            // ポップアップメニュー表示
            alertDialog =new AlertDialog.Builder(this);
            alertDialog.setTitle("確認");
            alertDialog.setMessage("問題データがありません。\n設定画面から問題データ取得をしてください。");
            // ココでボタンの表示する
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(logtag,"設定画面へ遷移します");
                    // ヘルプ画面へ遷移
                    goHelpView();

                }
            });
            alertDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // "キャンセル"時の処理
                    showAttentionToast();
                }
            });
            alertDialog.show();
            // 画面表示はそのまま
        }

        // Closed before the adapter is built, so the adapter works only with the StatusData
        // objects already loaded into the list.
        db.close();

        // 年度・科目リストアダプタ生成
        adapter = new NendoKamokuListAdapter(this, 0, list);
        Log.d(logtag,"年度・科目リストアダプタ生成しました");

        // ListViewに「年度・科目リスト」を設定
        listView = (ListView) findViewById(R.id.NendoKamokuListView);
        listView.setAdapter(adapter);   // リストアダプタをリストビューにセット
        // Restores the row that onItemClick saved before leaving; with the default of 0 the list
        // starts at the top.
        listView.setSelection(listPosition);       // 呼び出し元のリスト位置を復元
        Log.d(logtag, "リストアダプタをリストビューにセットしました");

        // イベントリスナ設定
        listView.setOnItemClickListener(this);

        //各ボタンのイベントリスナー

        // Helpボタン設定
        Button helpBtn = (Button)findViewById(R.id.helpBtn2);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHelpView();
            }
        });

        // Quitボタン設定
        Button quitBtn = (Button)findViewById(R.id.quitBtn2);
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUpperView();
            }
        });

        // Setupボタン設定
        Button setupBtn = (Button)findViewById(R.id.setupBtn2);
        setupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSetup();
            }
        });
    }

    private void showAttentionToast() {
        Toast.makeText(this,"問題データがありません",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        msg = "NendoKamokuListView onItemClick position =" + position + " id=" + id;
        Log.d(logtag, msg);

        ListView listView = (ListView) parent;
        StatusData item = (StatusData) listView.getItemAtPosition(position);
        msg = "NendoKamokuListView 年度ID = " + item.year;
        Log.d(logtag, msg);

        // IDから科目コード識別変更
        String kaCode = "--";
        // Row IDs 1 to 7 map to the codes "01" to "07". For example, id 3 gives "03", while any
        // other id, including 0, keeps "--", which is still passed on to QuestionListView.
        if (id == 1) {
            kaCode = "01";
        } else if (id == 2) {
            kaCode = "02";
        } else if (id == 3) {
            kaCode = "03";
        } else if (id == 4) {
            kaCode = "04";
        } else if (id == 5) {
            kaCode = "05";
        } else if (id == 6) {
            kaCode = "06";
        } else if (id == 7) {
            kaCode = "07";
        }

        // 呼び出し元のリストViewのポジションをSharedPreferenceに保存
        Log.d(logtag, "リスト位置=" + position);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("listPosition", position);
        // commit writes synchronously, so the position is stored before the next screen starts and
        // before this activity can be destroyed.
        editor.commit();

        // 画面遷移処理

        Intent intent = new Intent(this, QuestionListView.class);
        // The extra keys "Year" and "KaCode" must match the getStringExtra calls in
        // QuestionListView, which uses them for its title, its query and the preferences it
        // stores.
        intent.setAction(Intent.ACTION_VIEW);

        // パラメータとして年度と科目コードを渡す
        intent.putExtra("Year", item.year);
        intent.putExtra("KaCode", kaCode);

        // Intent発行
        startActivityForResult(intent, 101);
    }

    // Quitボタン押下時のイベント
    private void goUpperView() {
        // 先に見た画面Codeをデフォルト「アプリ起動」に設定
        PreViewedCodePreferences pref = new PreViewedCodePreferences(this);
        // Resets the last-viewed screen code to 0 before opening MainActivity.
        pref.putPreViewedCode(0);

        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent, 0);
    }

    // Setupボタン押下時のイベント
    private void goSetup() {
        Intent intent = new Intent(this, SetupView.class);
        startActivityForResult(intent, 1);
    }

    // Helpボタン押下時のイベント
    private void goHelpView() {
        Intent intent = new Intent(this, HelpView.class);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onClick(View v) {

    }


    // App Indexing API用クライアント
    private GoogleApiClient client;

    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("NendoKamokuListView Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * start here is paired with end in onStop, and onStop sends end before disconnect, so the
     * client is still connected when the view action closes.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
