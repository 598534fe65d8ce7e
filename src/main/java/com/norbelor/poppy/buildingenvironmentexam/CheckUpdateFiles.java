/*
 * Checks an XML index of question files on a server and records its entries in the T_file_update
 * table. Construction starts a worker thread at once. The thread downloads the index over HTTP
 * and, on a 200 response, calls updateUpdateFilesData, which parses each file entry and hands it
 * to writeToDatabase to insert or update that year's row. The thread shares responseBody,
 * updateCount and resultCode with those methods. At the end it turns the outcome into one result
 * code and copies it to the static fields of SetupView or UpdateCheckService, chosen by the caller
 * string, setting that class's finish flag last.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CheckUpdateFiles extends Application {

    // 更新用XMLファイル
    private String urlString = "http://files.example/app/fileIndex.xml";
    private  int CONNECTION_TIMEOUT = 5000;     // 接続時間(ミリ秒)
    private int READ_TIMEOUT = 10000;            // 読み込み時間(ミリ秒)
    BufferedInputStream bis;
    ByteArrayOutputStream baos;
    int responseCode = 0;
    String responseMessage = null;
    String responseBody;
    private int LOOP_WAIT = 100;
    private int LOOP_WAIT20 = 20;
    /**
     * Rebuilt on every run: the worker sets 2, 404 or 999 on failure, and parsing may set 999. The
     * value 1 is chosen only at the very end, when the run stayed at 0 and updateCount is above
     * zero.
     */
    private int resultCode = 0;    // 0:更新無、1:更新有、2:通信エラー、404:404エラー、999:その他エラー
    int updateCount = 0;

    String logtag = "CheckUpdateFiles";
    public QuestionDao questionDao;
    public SQLiteDatabase db;
    public DBHelper dbHelper;
    // 更新ファイル情報の保持用インスタンス
    public FileUpdateData fData;

    // 呼出し元保持
    String callerName;

    Context context;

    /**
     * The constructor does the whole check. The context and caller name are stored first because
     * serverRequestThread reads callerName straight away, and the worker later needs the context
     * to open the database.
     */
    public CheckUpdateFiles(Context cntxt, String caller) {
        this.context = cntxt;
        this.callerName = caller;
        serverRequestThread();
    }

    // DB接続
    private void openDatabase() {
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();
        //  データ取得の準備
        questionDao = new QuestionDao(db);

    }

    // DBクローズ
    private void closeDatabase() {
        db.close();
    }

    /**
     * Only the exact strings "setupView" and "UpdateCheckService" are recognised. Any other caller
     * name still runs the check, but no flag is reset here and no result is published at the end.
     */
    public void serverRequestThread() {
        // 完了フラグをfalseに初期化
        if(callerName.equals("setupView")){
            SetupView.isFinishFileUpdateFlag = false;
            SetupView.resultCode = 0;
        }
        if(callerName.equals("UpdateCheckService")){
            UpdateCheckService.isFinishFileUpdateFlag = false;
            UpdateCheckService.resultCode = 0;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // These are instance fields, so they are cleared at the start of each run;
                // writeToDatabase adds to updateCount while parsing.
                updateCount = 0; //更新件数クリア
                resultCode = 0; //結果コードを初期化

                HttpURLConnection con = null;
                InputStream is = null;

                // Redirects are not followed, so a 301 or 302 reply keeps its 3xx code and ends as
                // 999 below. A failed connect falls into the catch, which takes the error stream
                // instead of the input stream.
                try {
                    URL url = new URL(urlString);
                    con = (HttpURLConnection) url.openConnection();
                    // リクエストメソッドの設定
                    con.setRequestMethod("GET");
                    // リダイレクトを無効化
                    con.setInstanceFollowRedirects(false);
                    // 接続時間の設定
                    con.setConnectTimeout(CONNECTION_TIMEOUT);
                    // 読み込み時間の設定
                    con.setReadTimeout(READ_TIMEOUT);
                    // HTTP request headerのAccept-Charsetの指定
                    con.setRequestProperty("Accept-Charset", "UTF-8");
                    // 接続
                    con.connect();
                    // 正常の場合InputStreamを取得
                    is = con.getInputStream();

                } catch (IOException ioe) {
                    // エラーの場合ErrorStreamを取得
                    is = con.getErrorStream();

                } finally {
                    // The response code is read even after a failed connect. If no response could
                    // be obtained, this throws IOException, which lands in the catch below and
                    // sets code 2.
                    try {
                        // レスポンスコードを取得
                        responseCode = con.getResponseCode();
                        responseMessage = con.getResponseMessage();

                        // Only a 200 body is read. For any other status the stream is left unread
                        // and the connection is simply disconnected.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // responseBodyにHTTPレスポンスの内容を格納
                            bis = new BufferedInputStream(is);
                            baos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int length = 0;
                            // read returns -1 at the end of the stream, so the loop copies chunks
                            // of up to 1024 bytes until then.
                            while ((length = bis.read(buffer)) >= 0) {
                                baos.write(buffer, 0, length);
                            }
                            // toString decodes the bytes with the platform default charset;
                            // updateUpdateFilesData re-encodes the text as UTF-8 before parsing.
                            responseBody = baos.toString();

                            // inputStreamの解放
                            bis.close();
                            baos.close();
                        }

                        // HttpURLConnectionを切断
                        con.disconnect();

                    } catch (IOException ioe) {
                        resultCode = 2; // 通信エラー
                        con.disconnect();
                    }

                    // Code 2 is checked first because responseCode may already hold 200 when
                    // reading the body failed. In that case parsing is skipped and the result
                    // stays 2.
                    if (resultCode == 2) {
                        // 通信エラーのまま
                    } else if (responseCode == HttpURLConnection.HTTP_OK) {
                        // 更新ファイル履歴データを更新
                        updateUpdateFilesData();
                    } else if (responseCode == 404) { // 404エラー
                        resultCode = 404;
                    } else {
                        // Any other status, such as 500 or an unfollowed 302, becomes 999.
                        resultCode = 999;   // その他エラー
                    }
                }

                // 正常終了時(resultCode=0)は更新件数をチェック
                if(resultCode == 0 && updateCount > 0){
                    // Example: the index lists three years and one has a newer update id, so
                    // updateCount is 1 and the result becomes 1. If parsing set 999, the result
                    // stays 999 even when the count is above zero.
                    resultCode = 1; // 更新データあり
                }
                // 呼出し元に応じて、リザルトデータをセット
                if(callerName.equals("setupView")){
                    //SetupViewフラグセット
                    SetupView.resultCode=resultCode;
                    // The flag is set only after resultCode has been copied, so it is the last
                    // write of the run.
                    SetupView.isFinishFileUpdateFlag = true;

                }else if (callerName.equals("UpdateCheckService")){
                    //UpdateCheckServiceフラグセット
                    UpdateCheckService.resultCode=resultCode;
                    UpdateCheckService.isFinishFileUpdateFlag = true;
                }
            }
        }).start();
    }

    // 更新ファイル履歴データ更新処理
    public void updateUpdateFilesData(){

        // XMLパーサの準備
        try {
            // 解析準備
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // パーサー設定
            XmlPullParser xpp = factory.newPullParser();
            // responseBody holds the text the worker read. This method is reached only after a 200
            // body was read in full.
            String str = responseBody;
            InputStream is = null;
            // StringをByteに変換してInputStreamで読み出し、パーサーのinputにセット
            is = new ByteArrayInputStream(str.getBytes("utf-8"));
            // A null encoding lets the parser take the encoding from the XML declaration or its
            // own default.
            xpp.setInput(is, null);

            int eventType = xpp.getEventType();

            // DB接続
            openDatabase();

            //更新データ保持用のインスタンス生成
            fData = new FileUpdateData();

            // xmlの最後まで来てない。(END_DOCUMENT以外)
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType){

                    case XmlPullParser.START_TAG:
                        // nextText reads the element's text and leaves the parser on its END_TAG,
                        // so the next() at the bottom of the loop continues after that element.
                        String name = xpp.getName();
                        // fileタグは何もしない
                        if (name.equalsIgnoreCase("file")) {

                        }else if (name.equalsIgnoreCase("year")) {
                            // 年度データ
                            String temp = xpp.nextText();
                            // Whitespace is stripped from every value. This matters for the update
                            // id, which writeToDatabase parses with Long.parseLong: " 20190401\n"
                            // becomes "20190401".
                            temp = replaceAllRegex(temp);
                            fData.fyear = temp;


                        }else if (name.equalsIgnoreCase("update")) {
                            String temp = xpp.nextText();
                            temp = replaceAllRegex(temp);
                            fData.fupdateId = temp;


                        }else if (name.equalsIgnoreCase("fname")) {
                            String temp = xpp.nextText();
                            temp = replaceAllRegex(temp);
                            fData.fname = temp;


                        }else if (name.equalsIgnoreCase("comment")) {
                            String temp = xpp.nextText();
                            temp = replaceAllRegex(temp);
                            fData.comment = temp;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name= xpp.getName();
                        // Each closing file tag writes one row. fData is a single instance reused
                        // for all entries, so a field whose tag is absent from an entry keeps the
                        // value from the entry before it.
                        if (name.equalsIgnoreCase("file")) {
                            //終了タグとき、DAOを使って書込み
                            fData.fupdateFlag = 0;  // 更新完了フラグ 0：未処理　1：完了
                            fData.fupdateDate = null;
                            writeToDatabase(fData);
                        }
                        break;
                }
                //次の要素の種類を取得
                eventType = xpp.next();
            }

        }catch (Exception e){
            // Any exception stops parsing, such as malformed XML or a non-numeric update id in
            // writeToDatabase. Rows written before the failure stay in the table, and the 999 set
            // here is not replaced at the end of the run.
            resultCode = 999;   // その他エラー
        }finally {
            // DBクローズ
            if (db != null) {
                // db stays null if the failure came before openDatabase on the first run.
                closeDatabase();
            }
        }

    }

    // DB書込み・更新
    private void writeToDatabase(FileUpdateData data){

        // T_file_update is keyed by fyear, so the count for one year is 0 or 1.
        int cnt = questionDao.selectFileUpdateDataCount(data.fyear);

        if(cnt == 0){

            // 無い場合は新規登録
            questionDao.insertFileUpdateData(data);
            updateCount += 1;

        }else{
            // 有る場合 fupdateIdが最新か判定
            FileUpdateData currentData = questionDao.selectFileUpdateData(data.fyear);
            // Ids are compared as numbers, not as text: a stored "9" and a new "10" give 10 > 9,
            // so the row is updated.
            long curId = Long.parseLong(currentData.fupdateId);

            long newId = Long.parseLong(data.fupdateId);

            // With an equal or older id the row is not rewritten. It still counts as an update
            // while any row for that year is unprocessed, so repeated checks keep reporting 1
            // until that year is completed.
            if (newId > curId){
                // updateIdが更新されている場合は更新
                questionDao.updateFileUpdateData(data);
                updateCount += 1;

            } else {
                // 未完了が残っている場合はカウント
                int unupdatedCount = questionDao.selectFileUpdateDataUnupdatedCount(data.fyear);
                if (unupdatedCount > 0){
                    updateCount += 1;
                }
            }
        }

    }

    // ======文字整形用関数群======

    //replaceAllで統一処理
    private String replaceAllRegex(String str){
        if (str != null) {

            // CRLF is removed before LF. Half-width spaces, full-width spaces (U+3000) and tabs
            // are removed too, including ones inside the value: "2019 年度\t" becomes "2019年度".
            str = Pattern.compile("\r\n").matcher(str).replaceAll("");
            str = Pattern.compile("\n").matcher(str).replaceAll("");
            str = Pattern.compile(" ").matcher(str).replaceAll("");
            str = Pattern.compile("\u3000").matcher(str).replaceAll("");
            str = Pattern.compile("\t").matcher(str).replaceAll("");
        }
        return str;
    }

    private String replaceFirstRegex(String str){
        if (str != null) {
            str = Pattern.compile("r\n").matcher(str).replaceFirst("");
            str = Pattern.compile("\n").matcher(str).replaceFirst("");
            str = Pattern.compile( "\t").matcher(str).replaceAll("");

        }
        return str;
    }

    private String replaceCRcodeRegex(String str){
        if (str != null) {
            str = Pattern.compile("r\n").matcher(str).replaceAll("");
            str = Pattern.compile("\n").matcher(str).replaceAll("");
        }
        return str;
    }

}
