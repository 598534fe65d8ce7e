/*
 * Creates and versions the local SQLite database kakomon.db, which holds question data, scores, an
 * answer log, a per-year status and the file update history. SQLiteOpenHelper calls onCreate when
 * the file does not exist yet, and onUpgrade when the stored version is below DATABASE_VERSION.
 * onUpgrade drops every table and calls onCreate again, so an upgrade discards all stored rows
 * instead of migrating them. In the code shown, callers open the database through
 * getWritableDatabase and close it themselves.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    // dbファイル
    private static final String DATABASE_NAME = "kakomon.db";
    /**
     * Raising this number wipes and rebuilds every table the next time an existing database is
     * opened. Lowering it below the installed version makes SQLiteOpenHelper's default onDowngrade
     * throw.
     */
    private static final int DATABASE_VERSION = 22;

    // ロガー用文字列オブジェクト
    String logtag = "DBHelper";

    // 問題マスタ(T_mon)テーブル
    private static final String CREATE_T_mon_TABLE_SQL =
            "create table if not exists T_mon(" +
                    "qid          text primary key\t" +
                    ",year\t          text\t\t\t\t" +
                    ",kaCode\t\t\ttext\t\t\t\t" +
                    ",subCode\t\t\ttext\t\t\t\t" +
                    ",num\t\t       text\t\t\t\t" +
                    ",mon\t\t       text\t\t\t\t" +
                    ",s0\t\t       text\t\t\t\t" +
                    ",s1\t\t       text\t\t\t\t" +
                    ",s2\t\t       text\t\t\t\t" +
                    ",s3\t\t       text\t\t\t\t" +
                    ",s4\t\t       text\t\t\t\t" +
                    ",s5\t\t       text\t\t\t\t" +
                    ",img1\t\t\t    text\t\t\t\t" +
                    ",img2\t\t       text\t\t\t\t" +
                    ",ans  \t\t\ttext\t\t\t\t" +
                    ",note  \t\t\ttext\t\t\t\t" +
                    ",updateId     text               " +
                    ",readyFlag    integer            " +
                    ",enableFlag   integer\t   \u3000\t    " +
                    ",byteImg1     blob               " +
                    ",byteImg2     blob               " +
                    ",img3         text               " +
                    ",byteImg3     blob               " +
                    ")";

    // 成績マスタ(T_seiseki)テーブル
    private static final String CREATE_T_seiseki_TABLE_SQL =
            "create table if not exists T_seiseki(" +
                    "qid \t\t  text primary key\t" +
                    ",year         text                  " +
                    ",kaCode       text                  " +
                    ",subCode      text                  " +
                    ",num          text                  " +
                    ",latestDate   text                  " +
                    ",latestResult text                  " +
                    ",count        intger                " +
                    ",hitCount     integer               " +
                    ")";

    // ログデータ(T_log)テーブル
    private static final String CREATE_T_log_TABLE_SQL =
            "create table if not exists T_log(" +
                    "qid \t\t  integer primary key\t" +
                    ",year         text                  " +
                    ",kaCode       text                  " +
                    ",subCode      text                  " +
                    ",num          text                  " +
                    ",date         text                  " +
                    ",result       integer               " +
                    ")";

    // 年度ステータス(T_status)テーブル
    private static final String CREATE_T_status_TABLE_SQL =
            "create table if not exists T_status(" +
                    "year \t\t  text primary key\t" +
                    ",enableFlag   integer               " +
                    ")";

    // ファイル更新(T_file_update)テーブル
    private static final String CREATE_T_file_update_TABLE_SQL =
            "create table if not exists T_file_update(" +
                    "fyear \t\t  text      primary key\t" +
                    ",fupdateId    text                  " +
                    ",fname        text                  " +
                    ",fupdateFlag  integer               " +      // 0:未処理　1:完了
                    ",fupdateDate  text                  " +      // 更新完了日時
                    ",comment      text                  " +
                    ")";

    // drop用SQL
    private static final String DROP_T_mon_SQL = "drop table if exists T_mon";
    private static final String DROP_T_seiseki_SQL = "drop table if exists T_seiseki";
    /**
     * Every drop uses if exists, so onUpgrade succeeds even for a table such as T_tips that
     * onCreate never creates.
     */
    private static final String DROP_T_tips_SQL = "drop table if exists T_tips";
    private static final String DROP_T_log_SQL = "drop table if exists T_log";
    private static final String DROP_T_status_SQL = "drop table if exists T_status";
    private static final String DROP_T_file_update_SQL = "drop table if exists T_file_update";


    //  コンストラクタ
    public DBHelper(Context context) {
        // A null cursor factory selects the default cursor. The file itself is opened or created
        // only when a database is first requested, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // DBファイル生成処理 テーブルを作成
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each create statement uses if not exists, so onCreate can also run from onUpgrade after
        // the drops.
        db.execSQL(CREATE_T_mon_TABLE_SQL);
        db.execSQL(CREATE_T_seiseki_TABLE_SQL);
        db.execSQL(CREATE_T_log_TABLE_SQL);
        db.execSQL(CREATE_T_status_TABLE_SQL);
        // T_file_update holds one row per year, keyed by fyear. Its columns are the update id,
        // file name, completion flag, completion date and comment written by CheckUpdateFiles.
        db.execSQL(CREATE_T_file_update_TABLE_SQL);

        Log.d(logtag, "DB生成実行");
    }

    //  DBファイルアップグレード処理 全テーブルを削除して再作成
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All six drops run before onCreate so every table is rebuilt with the current column
        // lists; the old and new version numbers are not consulted.
        db.execSQL(DROP_T_mon_SQL);
        db.execSQL(DROP_T_seiseki_SQL);
        db.execSQL(DROP_T_tips_SQL);
        db.execSQL(DROP_T_log_SQL);
        db.execSQL(DROP_T_status_SQL);
        db.execSQL(DROP_T_file_update_SQL);
        Log.d(logtag, "DBアップグレード実行");
        onCreate(db);
    }

}
