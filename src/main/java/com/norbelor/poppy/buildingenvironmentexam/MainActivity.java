/*
 * Top menu screen whose four buttons lead to the question list, setup or help. On creation it
 * reads "updateFileExistFlag" from the default SharedPreferences and, when it is true, shows a
 * notice and a toast. It then starts UpdateCheckService and jumps to the screen saved in
 * PreViewedCodePreferences. Button clicks and that jump share the go* helpers, which each start an
 * activity for a result.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    String logtag = "MainView";
    String msg;
    public SharedPreferences sp;

    private boolean updateFileExistFlag;
    private TextView top_message_title;
    private TextView top_message;


    /**
     * Named request codes for the menu buttons; the question list and question screens use the
     * literal codes 4 and 5 instead.
     */
    private static final int REQUEST_CODE_QUESTION_LIST = 1;
    private static final int REQUEST_CODE_SETUP = 2;
    private static final int REQUEST_CODE_HELP = 3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // 押したボタンを処理してもらうようにリスナーを登録する
        findViewById(R.id.questionListBtn).setOnClickListener(this);
        findViewById(R.id.questionListBtn2).setOnClickListener(this);
        findViewById(R.id.setupBtn).setOnClickListener(this);
        findViewById(R.id.helpBtn).setOnClickListener(this);

        // 共有設定からデータ取得
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // 更新ファイル存在状態の取得
        updateFileExistFlag = sp.getBoolean("updateFileExistFlag", false);

        // 表示設定
        top_message_title = (TextView) findViewById(R.id.top_message_title);
        top_message = (TextView) findViewById(R.id.top_message);

        // When the flag is false the title and message keep whatever the layout defines.
        if(updateFileExistFlag) {
            top_message_title.setText("*** お知らせ ***");
            top_message.setText("更新データがあります。\n設定画面で確認してください。");
            Log.d(logtag, "更新ファイルチェックフラグ="+updateFileExistFlag);
            Toast.makeText(this, "更新データがあります。設定画面で更新確認してください",Toast.LENGTH_SHORT).show();

        }

        // 更新確認サービスを起動する
        Intent serviceIntent = new Intent(this, UpdateCheckService.class);
        // Called on every onCreate; if the service is already running, Android delivers another
        // start command to it rather than creating a second instance.
        startService(serviceIntent);

        // 前回閲覧訪問先へ移動する
        goPreViewedActivity();

    }

    // 前回の閲覧情報を基に、前回の閲覧ページに遷移する
    private void goPreViewedActivity(){
        PreViewedCodePreferences pref = new PreViewedCodePreferences(this);
        int preViewedCode = pref.getPreViewedCode();
        Log.d(logtag,"プレビュープリファレンス="+preViewedCode);
        String year, kaCode, qid;
        // Code 1 opens the year and subject list, 2 opens a question list and 3 opens a single
        // question; 0, which HelpView writes, or any other value keeps the top menu.
        switch( preViewedCode ) {
            case 1:
                // 科目リストを表示する
                goNendoKamokuListView();
                break;
            case 2:
                // プリファレンスから年度と科目コードを取得する
                year = pref.getPreViewedYear();
                kaCode = pref.getPreViewedKaCode();
                Log.d(logtag,"プレビュープリファレンス year="+year+" kaCode="+kaCode);
                // "0" is treated as unset, so both the year and the subject code must have been
                // saved before the list is reopened.
                if( ! year.equals("0") && ! kaCode.equals("0") ) {
                    goQuestionListView(year, kaCode);
                }
                break;
            case 3:
                // プリファレンスから問題IDを取得する
                qid = pref.getPreViewedQid();
                // As with the list case, a saved ID of "0" means no question is reopened.
                if( ! qid.equals("0") ){
                    // 問題表示画面処理をする
                    goQuestionView(qid);
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.questionListBtn:
                // 科目リストを表示する
                goNendoKamokuListView();
                break;
            case R.id.setupBtn:
                // 設定画面処理をする
                goSetupView();
                break;
            case R.id.helpBtn:
                // ヘルプ画面処理をする
                goHelpView();
                break;
            // Both list buttons lead to the same year and subject list.
            case R.id.questionListBtn2:
                // 科目リストを表示する
                goNendoKamokuListView();
                break;
            default:
                break;
        }
    }



    // 年度・科目リスト画面へ遷移
    private void goNendoKamokuListView(){
        Intent intent = new Intent(this,  NendoKamokuListView.class);
        startActivityForResult(intent, REQUEST_CODE_QUESTION_LIST);
    }

    // 設定画面へ遷移する
    private void goSetupView(){
        Intent intent = new Intent(this, SetupView.class);
        startActivityForResult(intent, REQUEST_CODE_SETUP);
    }

    // ヘルプ画面へ遷移する
    private void goHelpView(){
        Intent intent = new Intent(this, HelpView.class);
        startActivityForResult(intent, REQUEST_CODE_HELP);
    }


    // 問題リスト画面へ遷移する
    private void goQuestionListView(String year, String kaCode) {
        Intent intent = new Intent(this, QuestionListView.class);
        // Sends the year and subject code as string extras under the keys "Year" and "KaCode" on
        // an explicit intent to QuestionListView.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("Year", year);
        intent.putExtra("KaCode", kaCode);
        startActivityForResult(intent, 4);
    }


    // 問題画面へ遷移する
    private void goQuestionView(String qid) {
        Intent intent = new Intent(this, QuestionView.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The question ID travels under the key "QuestionID"; request code 5 is not among the
        // named constants.
        intent.putExtra("QuestionID", qid);
        startActivityForResult(intent, 5);
    }

}
