/*
 * Runs the setup screen of a question-data app: from here the user clears scores and logs or all
 * data, opens other screens, or starts a data update. An update has two stages. First a background
 * check hands off to CheckUpdateFiles and polls the static isFinishFileUpdateFlag and resultCode.
 * After the user confirms, GetEachUpdateFileControlThread runs one ServerAccessControlThread per
 * pending year file. That thread fetches and parses the file's XML into question rows, then
 * downloads each flagged image one at a time. Stages signal each other through shared boolean
 * fields polled in sleep loops, UI work is posted through handler, and database work is bracketed
 * by openDatabase and closeDatabase.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SetupView extends AppCompatActivity implements View.OnClickListener{

    /**
     * Replaced on each openDatabase call, so a caller must not keep a reference across a
     * closeDatabase.
     */
    public SQLiteDatabase db;
    public DBHelper dbHelper;
    public QuestionDao questionDao;
    /**
     * The question being built while the XML is parsed; one object is reused for every question
     * element.
     */
    public QuestionData qData;
    public ArrayList<FileUpdateData> flist;
    public SharedPreferences sp;
    private AlertDialog.Builder alertDialog;
    /**
     * Set outside this class and read after the check wait: 0 shows the "nothing to update" toast,
     * 1 makes the check return true, and any other value returns false with no message here.
     */
    public static int resultCode = 0;
    public GoogleApiClient client;

    /**
     * URL of the current year's XML file, set to urlBase1 plus the file name before each
     * ServerAccessControlThread starts.
     */
    private String urlString = null;
    /**
     * URL of the current image, rebuilt as urlBase2 plus the image name before each image request;
     * it is shared, so image requests must run one at a time, which the waiting loops ensure.
     */
    private String urlString2 = "http://files.example/data/"; //動的に切り替え

    private String urlBase1 = "http://files.example/data/"; //データファイルURL

    private String urlBase2 = "http://files.example/data/img/"; //画像ファイルURL

    /**
     * Connect and read timeouts, in milliseconds, for both the XML and the image requests.
     */
    private int CONNECTION_TIMEOUT = 5000;
    private int READ_TIMEOUT = 10000;
    /**
     * Filled by the XML request thread and read by updateQuestionData; holds the whole file as
     * text.
     */
    String responseBody;
    /**
     * Raw bytes of the last downloaded image, passed straight to updateQuestionImageData.
     */
    byte[] responseBody2;
    int responseCode = 0;
    String responseMessage = null;
    int responseCode2 = 0;
    String responseMessage2 = null;
    BufferedInputStream bis;
    ByteArrayOutputStream baos;
    BufferedInputStream bis2;
    ByteArrayOutputStream baos2;

    Button dataUpdateBtn;
    private TextView messageBox;
    private boolean updateFileExistFlag;
    int colorDefault;
    int colorLightPink;
    int colorLightGreen;

    /**
     * Number of images requested during the current file's run; reset before the image loops.
     */
    int getImgCnt = 0;
    /**
     * Set true when the XML fetch and parse end, whether they succeed or fail;
     * ServerAccessControlThread waits on it.
     */
    private boolean isFinish = false;
    /**
     * Poll intervals in milliseconds: 100 for the check and XML waits, 20 per image, 150 per year
     * file.
     */
    private int LOOP_WAIT = 100;
    private int LOOP_WAIT20 = 20;
    private int LOOP_WAIT150 = 150;
    /**
     * Set true by the image request thread once its image is stored or rolled back.
     */
    private boolean isImgThreadFinish = false;
    /**
     * Gate checked by every button in onClick, so no navigation or second update starts while it
     * is true.
     */
    private boolean isDownloading = false;
    /**
     * Created during activity construction on the main thread, so every runnable posted to it runs
     * on the UI thread, where toasts and dialogs must be shown.
     */
    private Handler handler = new Handler();
    /**
     * Rows inserted or replaced by writeToDatabase for the current XML file; reset when each
     * request starts.
     */
    int updateCount = 0;

    private ProgressDialog progressDialog;
    /**
     * Static completion flag of the update check, set outside this class and polled by
     * checkAndGetUpdateFiles.
     */
    public static boolean isFinishFileUpdateFlag = false;
    /**
     * Set at the end of ServerAccessControlThread.run; GetEachUpdateFileControlThread waits on it
     * for each file.
     */
    private boolean isFinishNendoFileUpdate;
    int numberOfFiles;
    int successCnt;
    /**
     * Only 0 counts a year file as a success; each step writes this field directly, so a later
     * write replaces an earlier code.
     */
    private int fileUpdateResultCode; //0=正常,1=系リトライ要求、2=致命的異常、3=特殊エラー

    String logtag = "SetUp";
    /**
     * Parallel lists, one set per image slot: entry k of qidList, urlList and updateFlagList
     * describe the same image. The parser appends to them and ServerAccessControlThread reads
     * them.
     */
    ArrayList<String> qidList1, qidList2, qidList3;
    ArrayList<String> urlList1, urlList2, urlList3;
    ArrayList<Boolean> updateFlagList1, updateFlagList2, updateFlagList3;
    private boolean isProgressShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_view);

        Resources res = this.getResources();

        dataUpdateBtn = (Button)findViewById(R.id.dataUpdateBtn);
        colorLightPink = res.getColor(R.color.colorLightPink);

        findViewById(R.id.dataUpdateBtn).setOnClickListener(this);
        findViewById(R.id.seisekiClearBtn).setOnClickListener(this);
        findViewById(R.id.dataClearAllBtn).setOnClickListener(this);
        findViewById(R.id.goNendoKamokuBtn).setOnClickListener(this);
        findViewById(R.id.quitSetupBtn).setOnClickListener(this);
        findViewById(R.id.goSetup2HelpBtn).setOnClickListener(this);
        findViewById(R.id.UpdateLogBtn).setOnClickListener(this);

        // App Indexing client, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        //未完了ファイルがあるかをチェックしてボタン色を設定
        openDatabase();
        // A positive count of year files whose update is not finished turns the log button red and
        // the update button yellow, so the user sees that an update is pending.
        int c = questionDao.selectFileUpdateDataUnupdatedCountAll();
        if(c > 0){
            Button btn = (Button)findViewById(R.id.UpdateLogBtn);
            btn.setText("更新が未完了の問題データ確認");
            btn.setTextColor(Color.RED);
            Button uBtn = (Button)findViewById(R.id.dataUpdateBtn);
            uBtn.setBackgroundColor(Color.YELLOW);
        }
        closeDatabase();

        //プレビュー読み込み有効コードを初期化する。
        PreViewedCodePreferences preferences;
        preferences = new PreViewedCodePreferences(this);
        // The preview code is reset to 0 each time this screen is created.
        preferences.putPreViewedCode(0);  //プレビュー有効コード0=無効にする。
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Every branch except default checks isDownloading first, so only one update runs and the
        // screen cannot be left during it.
        switch (id){

            case R.id.goNendoKamokuBtn:
                if(isDownloading){
                    showToastIsDownloading(); //更新中はページ遷移させない
                }else {
                    goNextView();
                }
                break;

            case R.id.goSetup2HelpBtn:
                if(isDownloading){
                    showToastIsDownloading(); //更新中はページ遷移させない
                }else {
                    goHelpView();
                }
                break;

            case R.id.quitSetupBtn:
                if(isDownloading){
                    showToastIsDownloading(); //更新中はページ遷移させない
                }else {
                    goUpperView();
                }
                break;

            case R.id.UpdateLogBtn:
                if(isDownloading){
                    showToastIsDownloading(); //更新中はページ遷移させない
                }else {
                    goFileUpdateLogView();
                }
                break;

            case R.id.dataUpdateBtn:
                if(isDownloading){
                    showToastIsDownloading(); //更新中は重ねて更新させない
                    break;
                }

                // The progress dialog is shown before the check starts; it is dismissed on cancel
                // or when there is nothing to update, and otherwise stays up until
                // GetEachUpdateFileControlThread posts its result.
                showUpdatingMessage(); //update処理開始メッセージ表示のため

                // 画面を止めないよう、更新ファイルの確認待ちは別スレッドで行う
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新ファイルの有無を確認して結果を取得する。
                        final boolean ret = checkAndGetUpdateFiles();

                        // The result is handled on the UI thread, since the dialog and
                        // progressDialog must be used there.
                        handler.post(new Runnable(){
                            public void run(){
                                if(ret == true){

                                    // 確認ダイアログの生成
                                    alertDialog = new AlertDialog.Builder(SetupView.this);
                                    alertDialog.setTitle("更新通知");
                                    alertDialog.setMessage("更新データがあります。\n データ取得開始");
                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        //OKボタンがクリックされた時
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming starts the per-file download in the
                                            // background; the progress dialog stays open
                                            // meanwhile.
                                            GetEachUpdateFileControlThread getEachUpdateFileControlThread = new GetEachUpdateFileControlThread();
                                            getEachUpdateFileControlThread.start();
                                            //donwload Start すべてのfupdateFlagをチェックしてdownload開始する。
                                        }
                                    });
                                    alertDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                                        //キャンセルボタンがクリックされた時
                                        public void onClick(DialogInterface dialog, int which) {
                                            progressDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();

                                }else{
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }).start();
                break;

            case R.id.seisekiClearBtn:
                if(isDownloading) {
                    showToastIsDownloading(); //更新中はページ遷移させない
                }else {
                    // 確認ダイアログの生成
                    alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("成績・履歴データ消去");
                    alertDialog.setMessage("成績・履歴データを消去します");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        //OKボタンがクリックされた時
                        public void onClick(DialogInterface dialog, int which) {
                            openDatabase();
                            // Only scores and logs are cleared; question data stays, so no update
                            // is triggered.
                            questionDao.clearSeisekiAndLog();
                            closeDatabase();
                            showToastClearSeisekiAndLog();
                        }
                    });
                    alertDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        //キャンセルボタンがクリックされた時
                        public void onClick(DialogInterface dialog, int which) {
                            // 何もしない
                        }
                    });
                    alertDialog.show();
                }
                break;

            case R.id.dataClearAllBtn:
                if(isDownloading) {
                    showToastIsDownloading(); //更新中はページ遷移させない
                }else {
                    // 確認ダイアログの生成
                    alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("全データ消去");
                    alertDialog.setMessage("問題文・成績・履歴などの全データを消去します");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        //OKボタンがクリックされた時
                        public void onClick(DialogInterface dialog, int which) {
                            openDatabase();
                            // After every table is cleared, UpdateCheckService is started so that
                            // question data is fetched again.
                            questionDao.clearAllDB();
                            closeDatabase();
                            showToastClearAllDB();
                            runUpdateCheckService();//年度ごとアップデートを自動起動
                        }
                    });
                    alertDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        //キャンセルボタンがクリックされた時
                        public void onClick(DialogInterface dialog, int which) {
                            // 何もしない
                        }
                    });
                    alertDialog.show();
                }
                break;

            default:
                break;
        }
    }

    private void runUpdateCheckService(){

        // Starting the service from here hands the update check to UpdateCheckService, apart from
        // this screen's own flow.
        Intent serviceIntent = new Intent(this, UpdateCheckService.class);
        startService(serviceIntent);
    }

    private void goUpperView() {
        // インテントオブジェクトの生成
        Intent intent = new Intent(this, MainActivity.class);

        // インテントにアクションをセット
        intent.setAction(Intent.ACTION_VIEW);

        // ここでアクティビティ実行
        startActivityForResult(intent, 0);
    }

    private void goNextView() {
        // インテントオブジェクトの生成
        Intent intent = new Intent(this, NendoKamokuListView.class);

        // インテントにアクションをセット
        intent.setAction(Intent.ACTION_VIEW);

        // ここでアクティビティ実行
        startActivityForResult(intent, 1);
    }

    private void goHelpView() {
        // インテントオブジェクトの生成
        Intent intent = new Intent(this, HelpView.class);

        // インテントにアクションをセット
        intent.setAction(Intent.ACTION_VIEW);

        // ここでアクティビティ実行
        startActivityForResult(intent, 2);
    }

    private void goFileUpdateLogView() {
        // インテントオブジェクトの生成
        Intent intent = new Intent(this, FileUpdateLogListView.class);

        // インテントにアクションをセット
        intent.setAction(Intent.ACTION_VIEW);

        // ここでアクティビティ実行
        startActivityForResult(intent, 3);
    }


    // 更新ファイルの有無を確認し、更新ありの場合にtrueを返す
    private boolean checkAndGetUpdateFiles() {

        // Runs on a worker thread, polls shared static fields and returns whether the user should
        // be asked to download.
        boolean ret = false;

        // Set for the length of the check so that the buttons stay blocked; the download thread
        // sets it again later.
        isDownloading = true;
        String caller = "setupView";

        //qidの更新確認とファイル取得指示
        new CheckUpdateFiles(SetupView.this, caller);

        /*
         * 処理完了待ち状態であることを示す
         */
        int tcount = 0;
        // Polls every 100 ms; on the 50th poll, about 5 s, it posts a network error toast and
        // stops waiting. resultCode is read either way, so a late check is judged by whatever
        // value the field holds then.
        while (!isFinishFileUpdateFlag) {
            try {
                Thread.sleep(LOOP_WAIT);
            } catch (InterruptedException e) {
                //エラー時は何もしない。
            }
            tcount++;

            if(tcount >= 50){
                handler.post(new Runnable(){
                    public void run(){
                        showToastNetworkConnectionError("！"); //5秒以上通信待ち
                    }
                });
                break;
            }

            if (isFinishFileUpdateFlag) {
                break;
            }
        }

        // Only code 1 returns true; codes 2 and 404 fall through and return false without a
        // message from here.
        if (resultCode == 0) {      // 0の場合 更新するものなし
            handler.post(new Runnable(){
                public void run(){
                    showToastNoFileToUpdate(); //0件の場合にメッセージ
                }
            });
        } else if (resultCode == 1) {      // 1の場合 更新あり

            ret = true;

            // trueの場合 ダウンロード実施 する
        } else if (resultCode == 2) {

        } else if (resultCode == 404) {

        }

        // Cleared before returning, so the buttons are free again while the confirmation dialog is
        // shown.
        isDownloading = false;
        return ret;
    }



    //スレッド２（サーバアクセスを捌く「スーパー司令塔」）の run メソッド記述
    public class ServerAccessControlThread extends Thread {

        @Override
        public void run() {

            // Marks a download in progress for this year file; the flag is cleared again at the
            // end of run.
            isDownloading = true;

            // The lists are created fresh for each year file, before the request starts, because
            // the parser appends to them and the image loops below read them.
            qidList1 = new ArrayList<String>();
            qidList2 = new ArrayList<String>();
            qidList3 = new ArrayList<String>();
            urlList1 = new ArrayList<String>();
            urlList2 = new ArrayList<String>();
            urlList3 = new ArrayList<String>();
            updateFlagList1 = new ArrayList<Boolean>();
            updateFlagList2 = new ArrayList<Boolean>();
            updateFlagList3 = new ArrayList<Boolean>();

            // Reset before the request so that the wait below cannot see the previous file's
            // finish.
            isFinish = false;

            // Either starts a request thread and returns at once, or, when urlString is empty,
            // sets isFinish and code 3 right away.
            serverRequestThread();
            /*
             * 　全問題のＸＭＬをサーバから取得、データベースに書きこみ
             */
            while(true) {
                if (isFinish) {
                    break; // 処理完了のため、ループから抜ける
                } else {
                    // 処理未完了のため、ループ抜けずに待ち状態で進む
                }

                try {
                    Thread.sleep(LOOP_WAIT);
                } catch (InterruptedException e) {
                    //thread中断による例外処理
                }
                if (isFinish) {
                    break;
                }
            }

            /*
             * 写真ＤＢ更新のためのリスト準備
             */
            getImgCnt = 0;

            int qidCnt1 = qidList1.size();
            int urlCnt1 = urlList1.size();
            int flgCnt1 = updateFlagList1.size();
            // For slot 1, each entry whose flag is true is fetched and stored before the next
            // starts; entries whose update id is not newer are skipped. The loop runs over
            // qidList1's size, since the parser grows all three slot-1 lists together.
            for(int k = 0; qidCnt1 > k; k++){
                String q = qidList1.get(k);
                String u = urlList1.get(k);
                Boolean f = updateFlagList1.get(k);

                if(f == true) {
                    urlString2 = urlBase2 + u;
                    // Reset before the request starts so that the wait below cannot end on the
                    // previous image's flag.
                    isImgThreadFinish = false;
                    serverRequestForImageDataThread(q, 1);

                    // Polls every 20 ms; the image request thread sets the flag on success and on
                    // failure.
                    while (true) {
                        if (isImgThreadFinish) {
                            break; // 処理完了のため、ループから抜ける
                        } else {
                            // 処理未完了のため、ループ抜けずに待ち状態で進む
                        }
                        try {
                            Thread.sleep(LOOP_WAIT20);
                        } catch (InterruptedException e) {
                            //thread中断による例外処理
                        }
                        if (isImgThreadFinish) {
                            break;
                        }
                    }
                    getImgCnt++;
                }
            }//for

            int qidCnt2 = qidList2.size();
            int urlCnt2 = urlList2.size();
            int flgCnt2 = updateFlagList2.size();
            // Same steps as slot 1, but images are stored in the second image column.
            for(int k = 0; qidCnt2 > k; k++){
                String q2 = qidList2.get(k);
                String u2 = urlList2.get(k);
                boolean f2 = updateFlagList2.get(k);

                if(f2 == true) {
                    urlString2 = urlBase2 + u2;
                    isImgThreadFinish = false;
                    serverRequestForImageDataThread(q2, 2);

                    while (true) {
                        if (isImgThreadFinish) {
                            break; // 処理完了のため、ループから抜ける
                        } else {
                            // 処理未完了のため、ループ抜けずに待ち状態で進む
                        }
                        try {
                            Thread.sleep(LOOP_WAIT20);
                        } catch (InterruptedException e) {
                            //thread中断による例外処理
                        }
                        if (isImgThreadFinish) {
                            break;
                        }
                    }
                    getImgCnt++;
                }
            }//for

            int qidCnt3 = qidList3.size();
            int urlCnt3 = urlList3.size();
            int flgCnt3 = updateFlagList3.size();
            // Same steps as slot 1, but images are stored in the third image column.
            for(int k = 0; qidCnt3 > k; k++){
                String q3 = qidList3.get(k);
                String u3 = urlList3.get(k);
                boolean f3 = updateFlagList3.get(k);

                if(f3 == true) {
                    urlString2 = urlBase2 + u3;
                    isImgThreadFinish = false;
                    serverRequestForImageDataThread(q3, 3);

                    while (true) {
                        if (isImgThreadFinish) {
                            break; // 処理完了のため、ループから抜ける
                        } else {
                            // 処理未完了のため、ループ抜けずに待ち状態で進む
                        }
                        try {
                            Thread.sleep(LOOP_WAIT20);
                        } catch (InterruptedException e) {
                            //thread中断による例外処理
                        }
                        if (isImgThreadFinish) {
                            break;
                        }
                    }
                    getImgCnt++;
                }
            }//for

            if(getImgCnt > 0) {
            }

            // Signals GetEachUpdateFileControlThread; whether this file counts as a success is
            // read from fileUpdateResultCode.
            isFinishNendoFileUpdate = true;
            isDownloading = false;

        }//run
    }//thread2



    private void showUpdatingMessage() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("ダウンロード中です");
        // Cancelable, so the back key can hide the dialog, but the background work still runs.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void quitUpdateingMessage() {
        progressDialog.dismiss();
    }

    public class ProgresMonitorThread extends Thread {
        @Override
        public void run() {
        }
    }


    public class GetEachUpdateFileControlThread extends Thread {

        @Override
        public void run() {

            isDownloading = true;

            // selectFileUpdateData fills and returns the list of year file records, each with its
            // year and file name.
            ArrayList<FileUpdateData> flist = new ArrayList<FileUpdateData>();
            openDatabase();
            flist = questionDao.selectFileUpdateData(flist);
            closeDatabase();

            // With an empty list nothing more happens here: no result dialog is posted.
            if(!flist.isEmpty()){

                numberOfFiles = flist.size();
                successCnt = 0;

                // Year files are handled one after another; each one gets its own
                // ServerAccessControlThread and is waited on, polling every 150 ms.
                for(int i = 0; i < numberOfFiles; i++){

                    String year   = flist.get(i).fyear;
                    String str    = flist.get(i).fname;
                    // Must be set before the thread starts, since serverRequestThread reads
                    // urlString.
                    urlString = urlBase1 + str;

                    isFinishNendoFileUpdate = false;
                    // Reset for each file so that a failure of an earlier file does not mark this
                    // one as failed.
                    fileUpdateResultCode = 0;

                    ServerAccessControlThread serverAccessControlThread = new ServerAccessControlThread();
                    serverAccessControlThread.start();

                    while (true) {
                        if (isFinishNendoFileUpdate) {
                            break; // 処理完了のため、ループから抜ける
                        } else {
                            // 処理未完了のため、ループ抜けずに待ち状態で進む
                        }
                        try {
                            Thread.sleep(LOOP_WAIT150);
                        } catch (InterruptedException e) {
                            //thread中断による例外処理
                        }
                        if (isFinishNendoFileUpdate) {
                            break;
                        }
                    }

                    // Only code 0 stamps the year as updated; a failed year keeps its flag and is
                    // tried again on the next update.
                    if(fileUpdateResultCode == 0){

                        //更新された年度ファイルの更新日と更新フラグを設定する
                        updateFileUdateStatus(year);
                        successCnt++;
                    }else{

                    }
                }

                // Summary on the UI thread. For example, with 3 files and successCnt 2 the
                // partial-failure message is shown, with 0 the failure message, and with 3 the
                // completion message.
                handler.post(new Runnable(){
                    public void run(){

                        quitUpdateingMessage();

                        if(successCnt == numberOfFiles) {
                            String message = "データ更新が完了しました";
                            showUpdateResult(message);
                        }else{
                            if(successCnt > 0) {
                                String message = "一部のデータ更新に失敗しました。\n再度データ更新してください。";
                                showUpdateResult(message);
                            }else{
                                String message = "データ更新に失敗しました";
                                showUpdateResult(message);
                            }
                        }
                    }
                });

                // Cleared right after the summary is posted, which frees the buttons again.
                isDownloading = false;

            }else {
            }
        }
    }

    private void showUpdateResult(final String message) {

        // Confirming the result dialog opens the update log screen.
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("データ更新結果");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            //OKボタンがクリックされた時
            public void onClick(DialogInterface dialog, int which) {
                goFileUpdateLogView();
            }
        });
        alertDialog.show();
    }

    public void serverRequestThread(){

        // With no URL, no thread is started: isFinish and code 3 are set at once so the waiting
        // thread goes on.
        if(urlString == null || urlString.isEmpty()){
            handler.post(new Runnable(){
                public void run(){
                    showToastNetworkUrlError();
                }
            });
            isFinish = true;
            fileUpdateResultCode = 3;
        }else{

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Counts only the current file's writes, since writeToDatabase increments it
                    // during this thread's parse.
                    updateCount = 0;
                    HttpURLConnection con = null;
                    InputStream is = null;

                    try {
                        URL url = new URL(urlString);
                        con = (HttpURLConnection)url.openConnection();
                        con.setRequestMethod("GET");
                        // Redirects are not followed, so a 3xx reply keeps its 3xx code, is not
                        // 200, and ends in the error toast with fileUpdateResultCode 1.
                        con.setInstanceFollowRedirects(false);
                        con.setConnectTimeout(CONNECTION_TIMEOUT);
                        con.setReadTimeout(READ_TIMEOUT);
                        con.setRequestProperty("Accept-Charset", "UTF-8");
                        con.connect();
                        is = con.getInputStream();
                    }catch(IOException e){
                        is = con.getErrorStream();
                    }finally{
                        try {
                            // For an error reply, responseCode is the server's code, such as 404,
                            // so the body is skipped below.
                            responseCode = con.getResponseCode();
                            responseMessage = con.getResponseMessage();
                            if(responseCode == 200){

                                bis = new BufferedInputStream(is);
                                baos = new ByteArrayOutputStream();

                                //実際の処理です
                                byte[] buf = new byte[1024];
                                int n = 0;
                                // Copies the body into memory in 1024-byte chunks until read
                                // returns -1.
                                while ((n = bis.read(buf)) >= 0) {
                                    baos.write(buf, 0, n);
                                }
                                // ByteArrayOutputStream.toString decodes with the platform default
                                // charset.
                                responseBody = baos.toString();

                                bis.close();
                                baos.close();
                            }
                            con.disconnect();
                        } catch (IOException e) {
                            // A read failure sets 999 and code 2 and sets isFinish; since 999 is
                            // not 200, the branch below then runs too, and its posted task shows a
                            // code-999 toast and sets the code to 1.
                            responseCode = 999;
                            con.disconnect();
                            responseMessage = "エラー";
                            isFinish = true;
                            fileUpdateResultCode = 2;
                        }
                        if(responseCode == 200){
                            // Parsing runs on this request thread; updateQuestionData sets
                            // isFinish in its finally block.
                            updateQuestionData(responseCode);

                        }else {
                            handler.post(new Runnable(){
                                public void run(){
                                    if(responseCode == 404) {
                                        showToast404Error();

                                    }else {
                                        showToastNetworkConnectionError("Code:" + responseCode);
                                    }
                                    // Set inside the posted runnable, so the waiting thread goes
                                    // on only after the UI thread has run it.
                                    isFinish = true;
                                    fileUpdateResultCode = 1;
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    public void updateQuestionData(int responseCode){

        int eventType;
        try {
            // The parser is namespace-aware; tag names are compared ignoring case below.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            // The text is encoded back to UTF-8 bytes; a null encoding in setInput lets the parser
            // detect it.
            InputStream is = new ByteArrayInputStream(responseBody.getBytes("utf-8"));
            parser.setInput(is, null);
            eventType = parser.getEventType();

            //問題データを格納するインスタンスを生成する
            openDatabase();
            // Each recognised tag overwrites only its own field of this object before the end tag
            // writes it.
            qData = new QuestionData();

            //文末にきたらループ脱出
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:

                        String sTagName = parser.getName();
                        if (sTagName.equalsIgnoreCase("kakomon")) {
                        } else if (sTagName.equalsIgnoreCase("update")) {
                            String temp = parser.nextText();
                            temp = replaceAllRegex(temp);
                            // The update id has all whitespace removed so that checkUpdateId can
                            // parse it as a number.
                            qData.updateId = temp;
                        } else if (sTagName.equalsIgnoreCase("qid")) {
                            String temp = parser.nextText();
                            temp = replaceAllRegex(temp);
                            qData.qid = temp;
                            // The qid is split by position, for example "201801005" gives year
                            // "2018", kaCode "01" and num "005". A qid shorter than 9 characters
                            // makes substring throw, which ends the parse with code 2.
                            qData.year = temp.substring(0, 4);
                            qData.kaCode = temp.substring(4, 6);
                            qData.num = temp.substring(6, 9);
                        } else if (sTagName.equalsIgnoreCase("mon")) {
                            String temp = parser.nextText();
                            // Only the first line break is removed, so later line breaks in the
                            // question text are kept.
                            temp = replaceFirstRegex(temp);
                            qData.mon = temp;
                        } else if (sTagName.equalsIgnoreCase("s0")) {
                            String temp = parser.nextText();
                            // Choices and answer lose every line break but keep their spaces.
                            temp = replaceCRcodeRegex(temp);
                            qData.s0 = temp;
                        } else if (sTagName.equalsIgnoreCase("s1")) {
                            String temp = parser.nextText();
                            temp = replaceCRcodeRegex(temp);
                            qData.s1 = temp;
                        } else if (sTagName.equalsIgnoreCase("s2")) {
                            String temp = parser.nextText();
                            temp = replaceCRcodeRegex(temp);
                            qData.s2 = temp;
                        } else if (sTagName.equalsIgnoreCase("s3")) {
                            String temp = parser.nextText();
                            temp = replaceCRcodeRegex(temp);
                            qData.s3 = temp;
                        } else if (sTagName.equalsIgnoreCase("s4")) {
                            String temp = parser.nextText();
                            temp = replaceCRcodeRegex(temp);
                            qData.s4 = temp;
                        } else if (sTagName.equalsIgnoreCase("s5")) {
                            String temp = parser.nextText();
                            temp = replaceCRcodeRegex(temp);
                            qData.s5 = temp;
                        } else if (sTagName.equalsIgnoreCase("ans")) {
                            String temp = parser.nextText();
                            temp = replaceCRcodeRegex(temp);
                            qData.ans = temp;
                        } else if (sTagName.equalsIgnoreCase("img1")) {
                            String temp = parser.nextText();
                            temp = replaceAllRegex(temp);
                            // An empty name means no image; otherwise the image is queued for slot
                            // 1. The flag compares with the stored update id, so qid and update
                            // must come before img1 inside the element.
                            if(temp.equals("")){
                                qData.img1 = null;
                            }else{
                                qData.img1 = temp;
                                qidList1.add(qData.qid);
                                urlList1.add(qData.img1);
                                // The row is written only at the end tag, so this compares against
                                // the id stored from an earlier update.
                                boolean check = checkUpdateId(qData.qid, qData.updateId);
                                updateFlagList1.add(check);
                            }
                        } else if (sTagName.equalsIgnoreCase("img2")) {
                            String temp = parser.nextText();
                            temp = replaceAllRegex(temp);
                            if(temp.equals("")){
                                qData.img2 = null;
                            }else{
                                qData.img2 = temp;
                                qidList2.add(qData.qid);
                                urlList2.add(qData.img2);
                                boolean check = checkUpdateId(qData.qid, qData.updateId);
                                updateFlagList2.add(check);
                            }
                        } else if (sTagName.equalsIgnoreCase("note")) {
                            String temp = parser.nextText();
                            temp = replaceFirstRegex(temp);
                            // An empty note is stored as null rather than as an empty string.
                            if(temp.equals("")){
                                qData.note = null;
                            }else{
                                qData.note = temp;
                            }
                        } else if (sTagName.equalsIgnoreCase("img3")) {
                            String temp = parser.nextText();
                            temp = replaceAllRegex(temp);
                            if(temp.equals("")){
                                qData.img3 = null;
                            }else {
                                qData.img3 = temp;
                                qidList3.add(qData.qid);
                                urlList3.add(qData.img3);
                                boolean check = checkUpdateId(qData.qid, qData.updateId);
                                updateFlagList3.add(check);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        String eTagName = parser.getName();
                        //カレントタグが問題単位の終わりの場合、データベースに書き込む。
                        if (eTagName.equalsIgnoreCase("kakomon")) {
                            qData.readyFlag = 1;
                            qData.byteImg1 = null;
                            qData.byteImg2 = null;
                            qData.byteImg3 = null;

                            writeToDatabase(qData);
                        }
                        break;
                    default:
                        break;
                }
                //次を読み込む。
                eventType = parser.next();
            }
        }
        catch (Exception e) {
            fileUpdateResultCode = 2;
            handler.post(new Runnable(){
                public void run(){
                    showToastUpdateError();
                }
            });
        }finally{
            closeDatabase();
            // Set in finally so that ServerAccessControlThread goes on after both success and
            // failure.
            isFinish = true;
        }
    }

    private String replaceAllRegex(String str){

        // Removes every CRLF, LF, ASCII space, full-width space and tab, for example " 2018 01\n"
        // becomes "201801"; null is returned unchanged.
        if(str != null) {
            str = Pattern.compile("\r\n").matcher(str).replaceAll("");
            str = Pattern.compile("\n").matcher(str).replaceAll("");
            str = Pattern.compile(" ").matcher(str).replaceAll("");
            str = Pattern.compile("　").matcher(str).replaceAll("");
            str = Pattern.compile("\t").matcher(str).replaceAll("");
        }
        return str;
    }

    private String replaceFirstRegex(String str){

        // Removes only the first CRLF and the first LF but every tab, for example "\nA\nB" becomes
        // "A\nB".
        if(str != null) {
            str = Pattern.compile("\r\n").matcher(str).replaceFirst("");
            str = Pattern.compile("\n").matcher(str).replaceFirst("");
            str = Pattern.compile("\t").matcher(str).replaceAll("");
        }
        return str;
    }

    private String replaceCRcodeRegex(String str){

        // Removes every CRLF and LF but keeps spaces, tabs and a lone CR.
        if(str != null) {
            str = Pattern.compile("\r\n").matcher(str).replaceAll("");
            str = Pattern.compile("\n").matcher(str).replaceAll("");
        }
        return str;
    }

    private void openDatabase() {
        // A new helper, connection and DAO are made on each call and replace the ones in the
        // fields.
        dbHelper = new DBHelper(this);
        db = dbHelper.getWritableDatabase();
        questionDao = new QuestionDao(db);
    }

    private void closeDatabase(){
        // Needs openDatabase to have run at least once, since db starts out null.
        if(db.isOpen()){
            db.close();
        }
    }

    private void writeToDatabase(QuestionData data){
        try {
            // A qid not yet in the table is inserted without checks; an existing one is replaced
            // only when the new update id is greater.
            int cnt = questionDao.selectQuestionCount(data.qid);
            if (cnt == 0) {
                //新問題は無条件登録
                questionDao.insertQuestionData(data);
                updateCount++;
            } else {

                String currSt = questionDao.selectQuestionToUpdate(data.qid);

                boolean check = checkUpdateId(data.qid, data.updateId);
                if(check) {
                    //データベースから削除してから書き込むことで、updateIdの書き込みOKとなる。
                    questionDao.deleteQuestionData(data.qid);
                    questionDao.insertQuestionData(data);
                    updateCount++;
                }
            }
            // The first question of a year also creates that year's status row, with enableFlag 1.
            int cnt2 = questionDao.selectStatusDataCount(data.year);
            if(cnt2 == 0){
                StatusData d = new StatusData();
                d.year = data.year;
                d.enableFlag = 1;
                questionDao.insertStatusData(d);
            }

        }catch (Exception e) {
            // A failed write sets code 2, but parsing goes on with the next question.
            fileUpdateResultCode = 2;
        }
    }

    private boolean checkUpdateId(String qid, String newUpdateId){

        boolean check = false;
        // Reads through questionDao, so the database must already be open.
        String currUpdateId = questionDao.selectQuestionToUpdate(qid);
        // Both ids are compared as long numbers, strictly: for example a new id 120 against a
        // stored 115 gives true and an equal id gives false. A value that is not numeric throws
        // NumberFormatException.
        if(Long.parseLong(newUpdateId) > Long.parseLong(currUpdateId) ){
            check =  true;
        }
        return check;
    }


    public void serverRequestForImageDataThread(final String qid, final int select){

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The request is made on its own thread; the caller waits for isImgThreadFinish
                // rather than for a return value.
                isImgThreadFinish = false;

                HttpURLConnection con = null;
                InputStream is = null;

                try {
                    URL url = new URL(urlString2);
                    con = (HttpURLConnection)url.openConnection();
                    con.setRequestMethod("GET");
                    con.setInstanceFollowRedirects(false);
                    con.setConnectTimeout(CONNECTION_TIMEOUT);
                    con.setReadTimeout(READ_TIMEOUT);
                    con.setRequestProperty("Accept-Charset", "UTF-8");
                    con.connect();
                    is = con.getInputStream();
                }catch(IOException e){
                    is = con.getErrorStream();
                    // A connect failure sets code 2; the response code read in finally still
                    // decides which branch runs.
                    fileUpdateResultCode = 2;
                }finally{
                    try {
                        responseCode2 = con.getResponseCode();
                        responseMessage2 = con.getResponseMessage();
                        if(responseCode2 == 200){
                            bis2 = new BufferedInputStream(is);
                            baos2 = new ByteArrayOutputStream();

                            //実際の処理です
                            byte[] buf2 = new byte[1024];
                            int n2 = 0;
                            while ((n2 = bis2.read(buf2)) >= 0) {
                                baos2.write(buf2, 0, n2);
                            }
                            // The image is kept as raw bytes and not decoded to text.
                            responseBody2 = baos2.toByteArray();
                            bis2.close();
                            baos2.close();
                        }
                        con.disconnect();
                    } catch (IOException e) {
                        responseCode2 = 999;
                        con.disconnect();
                        // A read failure sets 999 and code 1, and 999 leads to the rollback branch
                        // below.
                        fileUpdateResultCode = 1;
                    }
                    if(responseCode2 == 200){
                        updateQuestionImageData(qid, responseBody2, select);
                        isImgThreadFinish = true;
                    }else {
                        // Setting the stored update id to "0" makes any positive id in the next
                        // update newer, so that question and its image are fetched again.
                        rollbackQid(qid);
                        fileUpdateResultCode = 1;
                        handler.post(new Runnable(){
                            public void run(){
                                if(responseCode2 == 404) {
                                    showToast404Error();
                                }else {
                                    showToastNetworkConnectionError("Code:" + responseCode2);
                                }
                            }
                        });
                        // Set after the rollback, so the image loop goes on only once the database
                        // change is done.
                        isImgThreadFinish = true;
                    }
                }
            }
        }).start();



    }

    public void updateQuestionImageData(String qid, byte[] img, int select){

        openDatabase();
        // select picks the image column 1 to 3; any other value writes nothing.
        if(select == 1){
            questionDao.updateQuestionImage1(qid, img);
        }else if(select == 2){
            questionDao.updateQuestionImage2(qid, img);
        }else if(select == 3){
            questionDao.updateQuestionImage3(qid, img);
        }
        closeDatabase();
    }

    public void updateFileUdateStatus(String year){

        openDatabase();
        FileUpdateData fileUpdateData =  new FileUpdateData();
        // The record for the year is loaded, then stamped with today's date as yyyy/MM/dd and flag
        // 1, which marks it as updated.
        fileUpdateData = questionDao.selectFileUpdateData(year);

        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(System.currentTimeMillis());
        String datestr = df.format(date);

        fileUpdateData.fupdateDate = datestr;
        fileUpdateData.fupdateFlag = 1;
        questionDao.updateFileUpdateData(fileUpdateData);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // Clears the stored "update file exists" preference; commit writes it before returning.
        editor.putBoolean("updateFileExistFlag", false);
        editor.commit();

        closeDatabase();
    }

    public void rollbackQid(String qid){

        openDatabase();
        QuestionData questionData = new QuestionData();
        questionData = questionDao.selectQuestion(qid);
        // Only the update id is reset, so the other question data stays as it was.
        questionData.updateId = "0";
        questionDao.updateQuestionData(questionData);
        closeDatabase();

    }

    private void showToastNetworkConnectionResult(String responseMessage) {
        // Toast helpers must run on the UI thread; calls from worker threads go through handler.
        Toast.makeText(this,"ネットワーク接続 " + responseMessage, Toast.LENGTH_SHORT).show();
    }

    private void showToastNetworkAccessing() {
        Toast.makeText(this,"データ取得処理中です ", Toast.LENGTH_SHORT).show();
    }

    private void showToast404Error() {
        Toast.makeText(this,"指定データが見つかりません(404)", Toast.LENGTH_SHORT).show();
    }

    private void showToastNetworkConnectionError(String responseMessage) {
        Toast.makeText(this,"ネットワーク接続失敗しました " + responseMessage, Toast.LENGTH_SHORT).show();
    }

    private void showToastNetworkUrlError() {
        Toast.makeText(this,"サーバ接続情報エラー ", Toast.LENGTH_SHORT).show();
    }

    private void showToastIsDownloading() {
        Toast.makeText(this,"問題データをダウンロード中です。", Toast.LENGTH_SHORT).show();
    }

    private void showToastDownloadCompleted(int cnt) {
        Toast.makeText(this,"問題データを更新しました。(" + cnt + "件）", Toast.LENGTH_SHORT).show();
    }

    private void showToastNodataUpdated() {
        Toast.makeText(this,"新しい問題のデータがありませんでした。", Toast.LENGTH_SHORT).show();
    }

    private void showToastUpdateError() {
        Toast.makeText(this,"問題データ更新エラーが発生しました", Toast.LENGTH_SHORT).show();
    }

    private void showToastNetworkConnection2Result(String responseMessage) {
        Toast.makeText(this,"画像データをダウンロード中です。 ", Toast.LENGTH_SHORT).show();
    }

    private void showToastImageUpdateResult(int getCnt) {
        Toast.makeText(this,"画像データ更新しました(取得数=" + getCnt + ")", Toast.LENGTH_SHORT).show();
    }

    private void showToastNoImageForUpdate() {
        Toast.makeText(this,"新しい画像データはありませんでした", Toast.LENGTH_SHORT).show();
    }

    private void showToastNoFileToUpdate() {
        Toast.makeText(this,"更新すべき情報ファイルはありません", Toast.LENGTH_SHORT).show();
    }

    private void showToastStartToDownloadFileUpdateFile(String year) {
        Toast.makeText(this, year + "年度の更新データを取得します", Toast.LENGTH_SHORT).show();
    }

    private void showToastClearSeisekiAndLog(){
        Toast.makeText(this, "成績・履歴データを消去しました", Toast.LENGTH_SHORT).show();
    }

    private void showToastClearAllDB(){
        Toast.makeText(this, "全データを消去しました", Toast.LENGTH_SHORT).show();
    }

    private void showUpdatePrompt(final String message) {
    }


    public Action getIndexApiAction(){
        // Describes this screen as a completed view action for App Indexing.
        Thing object = new Thing.Builder().setName("SetupView Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder("http://schema.org/ViewAction").setObject(object).setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    @Override
    public void onStart(){
        super.onStart();
        client.connect();
        // The client is connected before the view is recorded, and in onStop the view is ended
        // before the client disconnects.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop(){
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}//setupview
