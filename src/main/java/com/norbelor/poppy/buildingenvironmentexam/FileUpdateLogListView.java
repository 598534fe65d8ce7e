/*
 * Screen that lists the file update history stored in T_file_update and warns when any year still
 * has an unprocessed file. onCreate sets the layout, binds the buttons that move to MainActivity
 * and SetupView, then calls showList and showAttention in that order. Each of those two opens its
 * own DBHelper, reads through QuestionDao and closes the database before returning. No connection
 * stays open while the screen is shown.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FileUpdateLogListView extends AppCompatActivity {

    public QuestionDao questionDao;
    public SQLiteDatabase db;
    public DBHelper dbHelper;
    public ListView listView;
    public List<FileUpdateData> list;   // 表示用のリスト
    public FileUpdateLogListAdapter adapter;

    private String logtag = "FileUpdateLogListView";

    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.file_update_log_list_view);

        Log.d(logtag, "ファイル更新履歴リスト画面に遷移しました");

        // --------------------
        // 復帰ボタン(MainActivity)のイベントアクション定義
        Button quitBtn = (Button)findViewById(R.id.quitFupateLogBtn);
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                goUpperView();
            }
        });


        // --------------------
        // セットアップ画面(setupView)へ
        Button setupBtn = (Button) findViewById(R.id.goFupdateLog2setupBtn);
        setupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                goSetup();
            }
         });

        // ** リスト表示 **
        showList();

        // ** 未完了ファイルがあれば、リストの上部に注意書きを表示
        showAttention();


    }

    // リスト表示処理
    private void showList(){

        //　DB接続
        openDB();

        //リストView実装
        list = new ArrayList<FileUpdateData>();

        // リストに全件セット
        list = questionDao.selectAllFileUpdateData(list);
        // The list returned by selectAllFileUpdateData replaces the field and is what the adapter
        // shows.
        Log.d(logtag, "更新履歴リスト件数=" + list.size());

        //　DBクローズ
        closeDB();

        // アダプター生成
        adapter = new FileUpdateLogListAdapter(this, 0, list);
        Log.d(logtag, "更新履歴をリストアダプタ生成しました");

        // リストビューをセットしアダプタを適用
        listView = (ListView) findViewById(R.id.FileUpdateLogListItemView);
        // リストをアダプタ適用
        listView.setAdapter(adapter);
        Log.d(logtag, "リストアダプタをリストビューにセットしました");

        // 履歴が無い場合はメッセージ表示
        if(list.isEmpty()){
            // An empty history still gets its adapter, so the list stays blank and a short toast
            // explains why.
            Toast.makeText(FileUpdateLogListView.this,
                    "履歴データがありません", Toast.LENGTH_SHORT).show();
        }


    }

    // 注意喚起表示メソッド
    private void showAttention(){

        openDB();

        // 未完了ファイルの件数
        int c = questionDao.selectFileUpdateDataUnupdatedCountAll();
        // The count covers every year. With no unprocessed rows, the attention text keeps whatever
        // the layout defines.
        if (c > 0){
            TextView tv = (TextView) findViewById(R.id.FileUpdateLogAttention);
            tv.setText("未完了の更新ファイルがあります。" + "\n"
                    + "設定画面に戻り、問題データ取得・更新を行ってください。");
            tv.setTextColor(Color.RED);
        }

        closeDB();

    }

    // DB接続
    private void openDB(){
        // Each call makes a new helper and connection; each caller pairs it with closeDB.
        dbHelper = new DBHelper(FileUpdateLogListView.this);
        db = dbHelper.getWritableDatabase();
        //  データ取得の準備
        questionDao = new QuestionDao(db);

    }

    private void closeDB(){
        db.close();

    }

    // 復帰処理
    private void goUpperView(){
        // This activity is not finished here, so it stays on the back stack below the screen it
        // starts.
        Intent intent = new Intent(FileUpdateLogListView.this, MainActivity.class);
        intent.setAction("android.intent.action.VIEW");
        startActivityForResult(intent, 0);

    }

    private void goSetup(){
        Intent intent = new Intent(FileUpdateLogListView.this, SetupView.class);
        intent.setAction("android.intent.action.VIEW");
        startActivityForResult(intent, 1);

    }


}
