/*
 * Maps five SQLite tables of an exam-practice app to plain data objects: questions, per-question
 * results, an answer history, a per-year status flag, and records of question-file updates. Every
 * method runs its statements on the single SQLiteDatabase given to the constructor, so all reads
 * and writes share that connection and any transaction the caller has open on it. Lookups copy
 * cursor columns into a fresh holder object, counts read the one value of a count(*) query, and
 * writes build ContentValues keyed by the column constants. selectQuestionListData joins questions
 * to their results in Java by calling selectSeiseki once for each question row.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no cached rows: each call goes to the database, so what it returns reflects the tables at
 * the time of that call.
 */
public class QuestionDao {
    /**
     * Column names of T_mon. The s0 to s5 texts, the img1 to img3 names and the byteImg1 to
     * byteImg3 blobs are stored side by side, and the updateQuestionImage methods can also write
     * the byteImg columns on their own.
     */
    private static final String QUESTION_QID = "qid";
    private static final String QUESTION_YEAR = "year";
    private static final String QUESTION_KA_CODE = "kaCode";
    private static final String QUESTION_SUB_CODE = "subCode";
    private static final String QUESTION_NUM = "num";
    private static final String QUESTION_MON = "mon";
    private static final String QUESTION_S0 = "s0";
    private static final String QUESTION_S1 = "s1";
    private static final String QUESTION_S2 = "s2";
    private static final String QUESTION_S3 = "s3";
    private static final String QUESTION_S4 = "s4";
    private static final String QUESTION_S5 = "s5";
    private static final String QUESTION_IMG1 = "img1";
    private static final String QUESTION_IMG2 = "img2";
    private static final String QUESTION_ANS = "ans";
    private static final String QUESTION_NOTE = "note";
    private static final String QUESTION_UPDATE_ID = "updateId";
    private static final String QUESTION_READY_FLAG = "readyFlag";
    private static final String QUESTION_ENABLE_FLAG = "enableFlag";
    private static final String QUESTION_BYTE_IMG1 = "byteImg1";
    private static final String QUESTION_BYTE_IMG2 = "byteImg2";
    private static final String QUESTION_IMG3 = "img3";
    private static final String QUESTION_BYTE_IMG3 = "byteImg3";

    /**
     * Column names of T_seiseki. They reuse the question table's names, and selectQuestionListData
     * pairs a result row with its question only by equal qid text.
     */
    private static final String SEISEKI_QID = "qid";
    private static final String SEISEKI_YEAR = "year";
    private static final String SEISEKI_KA_CODE = "kaCode";
    private static final String SEISEKI_SUB_CODE = "subCode";
    private static final String SEISEKI_NUM = "num";
    private static final String SEISEKI_LATEST_DATE = "latestDate";
    private static final String SEISEKI_LATEST_RESULT = "latestResult";
    private static final String SEISEKI_COUNT = "count";
    private static final String SEISEKI_HIT_COUNT = "hitCount";

    /**
     * Column names of T_log. insertLog adds a new row on every call, so several rows may share a
     * qid, and selectLogCount counts those rows by result.
     */
    private static final String LOG_QID = "qid";
    private static final String LOG_YEAR = "year";
    private static final String LOG_KA_CODE = "kaCode";
    private static final String LOG_SUB_CODE = "subCode";
    private static final String LOG_NUM = "num";
    private static final String LOG_DATE = "date";
    private static final String LOG_RESULT = "result";

    /**
     * The T_status update and lookup methods both select rows by the year column alone.
     */
    private static final String STATUS_YEAR = "year";
    private static final String STATUS_ENABLE_FLAG = "enableFlag";

    /**
     * Column names of T_file_update. A row with fupdateFlag equal to 0 is what the unupdated-count
     * queries and the list overload of selectFileUpdateData pick out.
     */
    private static final String FILE_UPDATE_YEAR = "fyear";
    private static final String FILE_UPDATE_ID = "fupdateId";
    private static final String FILE_UPDATE_NAME = "fname";
    private static final String FILE_UPDATE_FLAG = "fupdateFlag";
    private static final String FILE_UPDATE_DATE = "fupdateDate";
    private static final String FILE_UPDATE_COMMENT = "comment";

    /**
     * Table and column names are concatenated into the SQL text, so they must stay fixed
     * identifiers. Only caller-supplied values are bound with ?.
     */
    private static final String MON_TABLE = "T_mon";
    private static final String SEISEKI_TABLE = "T_seiseki";
    private static final String LOG_TABLE = "T_log";
    private static final String STATUS_TABLE = "T_status";
    private static final String FILE_UPDATE_TABLE = "T_file_update";

    //ログで使用する識別タグ
    String logtag = "QuestionDao";

    /**
     * Connection supplied by the caller. This class never opens or closes it, so the caller must
     * keep it open for as long as the DAO is used.
     */
    private SQLiteDatabase db;

    public QuestionDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Writes every column, qid included, and returns the new rowid, or -1 if SQLite rejects the
     * row. A null field in qa is stored as SQL NULL.
     */
    public long insertQuestionData(QuestionData qa) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(QUESTION_QID,qa.qid);
        contentValues.put(QUESTION_YEAR,qa.year);
        contentValues.put(QUESTION_KA_CODE,qa.kaCode);
        contentValues.put(QUESTION_SUB_CODE,qa.subCode);
        contentValues.put(QUESTION_NUM,qa.num);
        contentValues.put(QUESTION_MON,qa.mon);
        contentValues.put(QUESTION_S0,qa.s0);
        contentValues.put(QUESTION_S1,qa.s1);
        contentValues.put(QUESTION_S2,qa.s2);
        contentValues.put(QUESTION_S3,qa.s3);
        contentValues.put(QUESTION_S4,qa.s4);
        contentValues.put(QUESTION_S5,qa.s5);
        contentValues.put(QUESTION_IMG1,qa.img1);
        contentValues.put(QUESTION_IMG2,qa.img2);
        contentValues.put(QUESTION_ANS,qa.ans);
        contentValues.put(QUESTION_NOTE,qa.note);
        contentValues.put(QUESTION_UPDATE_ID,qa.updateId);
        contentValues.put(QUESTION_READY_FLAG,qa.readyFlag);
        contentValues.put(QUESTION_ENABLE_FLAG, qa.enableFlag);
        contentValues.put(QUESTION_BYTE_IMG1,qa.byteImg1);
        contentValues.put(QUESTION_BYTE_IMG2,qa.byteImg2);
        contentValues.put(QUESTION_IMG3,qa.img3);
        contentValues.put(QUESTION_BYTE_IMG3,qa.byteImg3);

        return db.insert(MON_TABLE,null,contentValues);
    }

    //問題データを更新
    public int updateQuestionData(QuestionData qa) {
        // qid is left out of the values and used only in the WHERE clause, so a question's id
        // cannot be changed here. Every other column is overwritten, and a null field clears it.
        // Returns the number of rows matched. It returns 0 when qa.qid is absent, and in that case
        // nothing is inserted.
        ContentValues contentValues = new ContentValues();
        contentValues.put(QUESTION_YEAR,qa.year);
        contentValues.put(QUESTION_KA_CODE,qa.kaCode);
        contentValues.put(QUESTION_SUB_CODE, qa.subCode);
        contentValues.put(QUESTION_NUM,qa.num);
        contentValues.put(QUESTION_MON,qa.mon);
        contentValues.put(QUESTION_S0,qa.s0);
        contentValues.put(QUESTION_S1,qa.s1);
        contentValues.put(QUESTION_S2,qa.s2);
        contentValues.put(QUESTION_S3,qa.s3);
        contentValues.put(QUESTION_S4,qa.s4);
        contentValues.put(QUESTION_S5,qa.s5);
        contentValues.put(QUESTION_IMG1,qa.img1);
        contentValues.put(QUESTION_IMG2,qa.img2);
        contentValues.put(QUESTION_ANS,qa.ans);
        contentValues.put(QUESTION_NOTE,qa.note);
        contentValues.put(QUESTION_UPDATE_ID,qa.updateId);
        contentValues.put(QUESTION_READY_FLAG,qa.readyFlag);
        contentValues.put(QUESTION_ENABLE_FLAG, qa.enableFlag);
        contentValues.put(QUESTION_BYTE_IMG1,qa.byteImg1);
        contentValues.put(QUESTION_BYTE_IMG2,qa.byteImg2);
        contentValues.put(QUESTION_IMG3,qa.img3);
        contentValues.put(QUESTION_BYTE_IMG3,qa.byteImg3);


        String whereClause = QUESTION_QID+" = ?";
        return db.update(MON_TABLE,contentValues,whereClause,new String[]{String.valueOf(qa.qid)});
    }

    /**
     * Always returns a QuestionData, even on a miss, so a miss cannot be told apart by null. Use
     * selectQuestionCount to check whether the question exists.
     */
    public QuestionData selectQuestion(String qid) {
        String sqlstr = "SELECT * FROM "+MON_TABLE+" WHERE "+QUESTION_QID+" = ?";
        // String.valueOf turns a null qid into the text "null", and that text is then bound as the
        // search value.
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(qid)});
        QuestionData qa = new QuestionData();
        // If several rows share the qid, each pass overwrites all the fields, so the last row the
        // cursor returns wins.
        while(cursor.moveToNext()) {

            qa.qid = cursor.getString(cursor.getColumnIndex(QUESTION_QID));
            qa.year = cursor.getString(cursor.getColumnIndex(QUESTION_YEAR));
            qa.kaCode = cursor.getString(cursor.getColumnIndex(QUESTION_KA_CODE));
            qa.subCode = cursor.getString(cursor.getColumnIndex(QUESTION_SUB_CODE));
            qa.num = cursor.getString(cursor.getColumnIndex(QUESTION_NUM));
            qa.mon = cursor.getString(cursor.getColumnIndex(QUESTION_MON));
            qa.s0 = cursor.getString(cursor.getColumnIndex(QUESTION_S0));
            qa.s1 = cursor.getString(cursor.getColumnIndex(QUESTION_S1));
            qa.s2 = cursor.getString(cursor.getColumnIndex(QUESTION_S2));
            qa.s3 = cursor.getString(cursor.getColumnIndex(QUESTION_S3));
            qa.s4 = cursor.getString(cursor.getColumnIndex(QUESTION_S4));
            qa.s5 = cursor.getString(cursor.getColumnIndex(QUESTION_S5));
            qa.img1 = cursor.getString(cursor.getColumnIndex(QUESTION_IMG1));
            qa.img2 = cursor.getString(cursor.getColumnIndex(QUESTION_IMG2));
            qa.ans = cursor.getString(cursor.getColumnIndex(QUESTION_ANS));
            qa.note = cursor.getString(cursor.getColumnIndex(QUESTION_NOTE));
            qa.updateId = cursor.getString(cursor.getColumnIndex(QUESTION_UPDATE_ID));
            qa.readyFlag = cursor.getInt(cursor.getColumnIndex(QUESTION_READY_FLAG));
            qa.enableFlag = cursor.getInt(cursor.getColumnIndex(QUESTION_ENABLE_FLAG));
            qa.byteImg1 =cursor.getBlob(cursor.getColumnIndex(QUESTION_BYTE_IMG1));
            qa.byteImg2 =cursor.getBlob(cursor.getColumnIndex(QUESTION_BYTE_IMG2));
            qa.img3 = cursor.getString(cursor.getColumnIndex(QUESTION_IMG3));
            qa.byteImg3 =cursor.getBlob(cursor.getColumnIndex(QUESTION_BYTE_IMG3));
        }

        cursor.close();
        return qa;
    }

    /**
     * count(*) always yields exactly one row, so the loop runs once and the initial 0 is only a
     * fallback. A result of 0 means the qid is absent, 1 means it exists, and more means it is
     * duplicated.
     */
    public int selectQuestionCount(String qid) {
        String sqlstr = "SELECT count(*) FROM "+MON_TABLE+" WHERE "+QUESTION_QID+" = ?";
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(qid)});
        int rows = 0;
        while(cursor.moveToNext()) {
            rows=cursor.getInt(0);
        }
        cursor.close();
        return rows;
    }

    /**
     * Counts the questions whose year and kaCode both equal the given texts. Both values are bound
     * as text and compared for exact equality, so their format must match the stored values.
     */
    public int selectQuestionCountInTheKamoku(String year,String kaCode) {
        String sqlstr = "SELECT count(*) FROM "+MON_TABLE+" WHERE "+QUESTION_YEAR+" = ?"
                +" AND "+QUESTION_KA_CODE+" = ?";
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(year),String.valueOf(kaCode)});
        int rows = 0;
        while(cursor.moveToNext()) {
            rows=cursor.getInt(0);
        }
        cursor.close();
        return rows;
    }

    /**
     * Reads only the updateId of the question. "00000000" is returned when no row has this qid.
     * With several matching rows, the last one read wins, and each value read is logged.
     */
    public String selectQuestionToUpdate(String qid) {
        String sqlstr = "SELECT * FROM "+MON_TABLE+" WHERE "+QUESTION_QID+" = ?";
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(qid)});
        String updateId = "00000000";
        while(cursor.moveToNext()) {
            updateId = cursor.getString(cursor.getColumnIndex(QUESTION_UPDATE_ID));
            Log.d(logtag,"updateId="+updateId);
        }
        cursor.close();
        return updateId;
    }

    /**************************************************************************/
    //問題画像保存処理

    public int updateQuestionImage1(String qid,byte[] byteImg1) {
        // Overwrites only the byteImg1 blob of the matching question and leaves every other column
        // unchanged; a null array clears the blob. Returns the number of rows changed, which is 0
        // for an unknown qid.
        ContentValues contentValues = new ContentValues();
        contentValues.put(QUESTION_BYTE_IMG1,byteImg1);
        String whereClause = QUESTION_QID+" = ?";
        return db.update(MON_TABLE,contentValues,whereClause,new String[]{String.valueOf(qid)});
    }

    public int updateQuestionImage2(String qid,byte[] byteImg2) {
        // Same as updateQuestionImage1, but for the byteImg2 column.
        ContentValues contentValues = new ContentValues();
        contentValues.put(QUESTION_BYTE_IMG2,byteImg2);
        String whereClause = QUESTION_QID+" = ?";
        return db.update(MON_TABLE,contentValues,whereClause,new String[]{String.valueOf(qid)});
    }

    public int updateQuestionImage3(String qid,byte[] byteImg3) {
        // Same as updateQuestionImage1, but for the byteImg3 column.
        ContentValues contentValues = new ContentValues();
        contentValues.put(QUESTION_BYTE_IMG3,byteImg3);
        String whereClause = QUESTION_QID+" = ?";
        return db.update(MON_TABLE,contentValues,whereClause,new String[]{String.valueOf(qid)});
    }

    //問題一覧作成
    public List<QuestionListData> selectQuestionListData(List<QuestionListData> list,String qYear,String qKaCode) {
        // Appends to the caller's list instead of creating one, so items already in it stay there,
        // and a second call with the same list adds duplicates. Rows arrive in qid order, and each
        // one costs one extra query through selectSeiseki. i only feeds the final log line.
        int i;
        Log.d(logtag,"特定年度＆特定科目の問題リスト生成　Year="+qYear +"kaCode="+qKaCode);
        i=0;
        String sqlstr = "SELECT * FROM "+MON_TABLE+" WHERE "
                +QUESTION_YEAR+" = ?"
                +" AND "+QUESTION_KA_CODE+" = ?"+
                " ORDER BY "+QUESTION_QID;
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(qYear),String.valueOf(qKaCode)});
        //問題クエリ実行
        while(cursor.moveToNext()) {
            i++;
            QuestionListData qld = new QuestionListData();
            qld.qid = cursor.getString(cursor.getColumnIndex(QUESTION_QID));
            qld.year = cursor.getString(cursor.getColumnIndex(QUESTION_YEAR));
            qld.kaCode = cursor.getString(cursor.getColumnIndex(QUESTION_KA_CODE));
            qld.subCode = cursor.getString(cursor.getColumnIndex(QUESTION_SUB_CODE));
            qld.num = cursor.getString(cursor.getColumnIndex(QUESTION_NUM));

            //問題IDによる成績データ検索
            SeisekiData srt = selectSeiseki(qld.qid);

            // selectSeiseki never returns null. A question with no result row therefore gets its
            // defaults here: count 0, hitCount 0, latestDate "--/--/--" and latestResult "-".
            qld.latestDate = srt.latestDate;
            qld.latestResult = srt.latestResult;
            qld.count = srt.count;
            qld.hitCount = srt.hitCount;
            // The flags come from the question row, not the result row. selectSeiseki runs on its
            // own cursor, so this cursor is still on the current question.
            qld.readyFlag = cursor.getInt(cursor.getColumnIndex(QUESTION_READY_FLAG));
            qld.enableFlag = cursor.getInt(cursor.getColumnIndex(QUESTION_ENABLE_FLAG));

            //作成した問題リストログ
            Log.d(logtag,("num="+qld.num));
            Log.d(logtag,("latestDate="+qld.latestDate));
            Log.d(logtag,("latestResult="+qld.latestResult));
            Log.d(logtag,("count="+qld.count));
            Log.d(logtag,("hitCout="+qld.hitCount));

            list.add(qld);
        }
        //リスト生成件数ログ
        Log.d(logtag,"リストアイテムカウンタ="+i);

        cursor.close();
        return list;
    }

    //全問題データ消去
    public int deleteQuestionDataAll() {
        // Removes every question but leaves the T_seiseki and T_log rows for those qids in place.
        return db.delete(MON_TABLE,null,null);
    }

    //問題消去
    public int deleteQuestionData(String qid) {
        // Deletes only the question row. Its result and history rows are removed separately, by
        // deleteSeisekiData and deleteLog.
        String whereClause = QUESTION_QID+" = ?";
        return db.delete(MON_TABLE,whereClause,new String[]{String.valueOf(qid)});
    }

    //成績データ書き込み
    public long insertSeisekiData(SeisekiData srt) {
        // Adds a result row without checking for an existing one. To keep one row per qid, call
        // selectSeisekiCount first and use updateSeisekiData when the count is non-zero. If
        // several rows do exist, selectSeiseki keeps the last one read.
        ContentValues contentValues = new ContentValues();
        contentValues.put(SEISEKI_QID,srt.qid);
        contentValues.put(SEISEKI_YEAR, srt.year);
        contentValues.put(SEISEKI_KA_CODE,srt.kaCode);
        contentValues.put(SEISEKI_SUB_CODE, srt.subCode);
        contentValues.put(SEISEKI_NUM,srt.num);
        contentValues.put(SEISEKI_LATEST_DATE, srt.latestDate);
        contentValues.put(SEISEKI_LATEST_RESULT, srt.latestResult);
        contentValues.put(SEISEKI_COUNT,srt.count);
        contentValues.put(SEISEKI_HIT_COUNT,srt.hitCount);

        return db.insert(SEISEKI_TABLE,null,contentValues);
    }

    //成績データ更新
    public int updateSeisekiData(SeisekiData srt) {
        //ログ（デバッグ用）
        Log.d(logtag,"成績レコード更新実行");

        // Rewrites every column, qid included, on the rows whose qid equals srt.qid, so writing
        // qid back leaves the key unchanged. Returns the number of rows matched; 0 means no result
        // row existed and nothing was written.
        ContentValues contentValues = new ContentValues();
        contentValues.put(SEISEKI_QID,srt.qid);
        contentValues.put(SEISEKI_YEAR, srt.year);
        contentValues.put(SEISEKI_KA_CODE,srt.kaCode);
        contentValues.put(SEISEKI_SUB_CODE, srt.subCode);
        contentValues.put(SEISEKI_NUM,srt.num);
        contentValues.put(SEISEKI_LATEST_DATE, srt.latestDate);
        contentValues.put(SEISEKI_LATEST_RESULT, srt.latestResult);
        contentValues.put(SEISEKI_COUNT,srt.count);
        contentValues.put(SEISEKI_HIT_COUNT,srt.hitCount);

        String whereClause = SEISEKI_QID+" = ?";
        return db.update(SEISEKI_TABLE,contentValues,whereClause,new String[]{String.valueOf(srt.qid)});
    }

    //成績データ検索
    public SeisekiData selectSeiseki(String qid) {
        // Never returns null. With no matching row the holder keeps the defaults set below; with
        // several rows the last one read wins.
        Log.d(logtag,"特定問題ID成績レコード検索　qid="+qid);
        String sqlstr = "SELECT * FROM "+SEISEKI_TABLE+" WHERE "+SEISEKI_QID+" = ?";
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(qid)});
        Log.d(logtag,"検索実行");

        //査定結果格納用インスタンス生成
        SeisekiData srt = new SeisekiData();
        // Defaults for a qid that has no result row: zero attempts, zero hits, and placeholder
        // date and result texts.
        srt.qid=qid;
        srt.hitCount=0;
        srt.latestDate="--/--/--";
        srt.latestResult="-";
        srt.count=0;

        //問題IDにより科目コード・番号取得
        GetQidStringSet gqss = new GetQidStringSet();
        // kaCode and num come from the qid through GetQidStringSet, so even a miss carries them.
        // year and subCode get no default here. A found row overwrites all four.
        QidStringSet qss = new QidStringSet();
        qss = gqss.getQidStringSet(qid);
        srt.kaCode=qss.kaCode;
        srt.num=qss.num;

        Log.d(logtag,"qid="+qid+" kaCode="+srt.kaCode+" num="+srt.num);

        // i counts matched rows only for the log line after the loop.
        int i=0;
        while(cursor.moveToNext()) {
            i=i+1;
            srt.qid = cursor.getString(cursor.getColumnIndex(SEISEKI_QID));
            srt.year = cursor.getString(cursor.getColumnIndex(SEISEKI_YEAR));
            srt.kaCode = cursor.getString(cursor.getColumnIndex(SEISEKI_KA_CODE));
            srt.subCode = cursor.getString(cursor.getColumnIndex(SEISEKI_SUB_CODE));
            srt.num = cursor.getString(cursor.getColumnIndex(SEISEKI_NUM));
            srt.latestDate = cursor.getString(cursor.getColumnIndex(SEISEKI_LATEST_DATE));
            srt.latestResult = cursor.getString(cursor.getColumnIndex(SEISEKI_LATEST_RESULT));
            srt.count = cursor.getInt(cursor.getColumnIndex(SEISEKI_COUNT));
            srt.hitCount = cursor.getInt(cursor.getColumnIndex(SEISEKI_HIT_COUNT));
        }
        Log.d(logtag,"成績テーブル検索レコードカウント="+i);

        cursor.close();
        return srt;
    }

    //成績レコードカウント
    public int selectSeisekiCount(String qid) {
        // A single-row count(*), as in selectQuestionCount. A non-zero result tells the caller to
        // update rather than insert.
        String sqlstr = "SELECT count(*) FROM "+SEISEKI_TABLE+" WHERE "+SEISEKI_QID+" = ?";
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(qid)});
        int rows=0;
        while(cursor.moveToNext()){
            rows = cursor.getInt(0);
        }
        cursor.close();
        return rows;
    }

    //成績データ全削除
    public int deleteSeisekiDataAll() {
        // Clears every result row but keeps T_log.
        return db.delete(SEISEKI_TABLE,null,null);
    }

    //特定問題成績消去
    public int deleteSeisekiData(String qid) {
        // Deletes every result row for this qid, whether there is one or several.
        String whereClause = SEISEKI_QID+" = ?";
        return db.delete(SEISEKI_TABLE,whereClause,new String[]{String.valueOf(qid)});
    }

    //履歴データ書き込み
    public long insertLog(LogData log) {
        // Always inserts and never updates, so T_log grows by one row per call even for the same
        // qid and result.
        ContentValues contentValues = new ContentValues();
        contentValues.put(LOG_QID,log.qid);
        contentValues.put(LOG_YEAR, log.year);
        contentValues.put(LOG_KA_CODE,log.kaCode);
        contentValues.put(LOG_SUB_CODE, log.subCode);
        contentValues.put(LOG_NUM, log.num);
        contentValues.put(LOG_DATE, log.date);
        contentValues.put(LOG_RESULT, log.result);

        return db.insert(LOG_TABLE,null,contentValues);
    }

    //履歴データ取り出し
    public LogData selectLog(String qid) {
        // With several history rows for one qid, the loop keeps the last row the cursor returns.
        // No ORDER BY is given, so which row that is depends on SQLite's scan order.
        String sqlstr = "SELECT * FROM "+LOG_TABLE+" WHERE "+LOG_QID+" = ?";
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(qid)});
        LogData log = new LogData();
        while(cursor.moveToNext()) {
            log.qid = cursor.getString(cursor.getColumnIndex(LOG_QID));
            log.year = cursor.getString(cursor.getColumnIndex(LOG_YEAR));
            log.kaCode = cursor.getString(cursor.getColumnIndex(LOG_KA_CODE));
            log.subCode = cursor.getString(cursor.getColumnIndex(LOG_SUB_CODE));
            log.num = cursor.getString(cursor.getColumnIndex(LOG_NUM));
            log.date = cursor.getString(cursor.getColumnIndex(LOG_DATE));
            log.result = cursor.getInt(cursor.getColumnIndex(LOG_RESULT));
        }
        cursor.close();
        return log;
    }

    //履歴レコードカウント
    public int selectLogCount(String qid,int result) {
        // qid is bound, while result is an int concatenated into the SQL text. For result 1, the
        // WHERE clause reads qid = ? AND result = 1. Returns how many history rows of that qid
        // carry that result.
        String sqlstr = "SELECT count(*) FROM "+LOG_TABLE+" WHERE "+LOG_QID+" = ?"
                +" AND "+LOG_RESULT+" = "+result;
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(qid)});
        int rows=0;
        while(cursor.moveToNext()){
            rows = cursor.getInt(0);
        }
        cursor.close();
        return rows;
    }

    //全履歴データ削除
    public int deleteLogAll() {
        return db.delete(LOG_TABLE,null,null);
    }

    //指定問題履歴レコードを削除
    public int deleteLog(String qid) {
        // Removes every history row of the qid, leaving its question and result rows.
        String whereClause = LOG_QID+" = ?";
        return db.delete(LOG_TABLE,whereClause,new String[]{String.valueOf(qid)});
    }

    //学習状態データ書き込み
    public long insertStatusData(StatusData sts) {
        // Inserts without checking whether the year already has a row; selectStatusDataCount tells
        // whether one exists.
        ContentValues contentValues = new ContentValues();

        contentValues.put(STATUS_YEAR,sts.year);
        contentValues.put(STATUS_ENABLE_FLAG,sts.enableFlag);
        return db.insert(STATUS_TABLE,null,contentValues);
    }

    //学習状態データ更新
    public int updateStatusData(StatusData sts) {
        // Rows are found by sts.year and the same year is written back, so in effect only
        // enableFlag changes, on every row with that year.
        ContentValues contentValues = new ContentValues();

        contentValues.put(STATUS_YEAR,sts.year);
        contentValues.put(STATUS_ENABLE_FLAG,sts.enableFlag);
        String whereClause = STATUS_YEAR+" = ?";
        return db.update(STATUS_TABLE,contentValues,whereClause,new String[]{String.valueOf(sts.year)});
    }

    //学習データ検索
    public StatusData selectStatusData(String yykk) {
        // The argument is matched against the year column. With no match, the returned StatusData
        // is not filled from any row. With several matches, the last one read wins.
        String sqlstr = "SELECT * FROM "+STATUS_TABLE+" WHERE "+STATUS_YEAR+" = ?";
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(yykk)});
        StatusData sts = new StatusData();
        while(cursor.moveToNext()) {
            sts.year = cursor.getString(cursor.getColumnIndex(STATUS_YEAR));
            sts.enableFlag = cursor.getInt(cursor.getColumnIndex(STATUS_ENABLE_FLAG));
        }
        cursor.close();
        return sts;
    }

    //特定年次学習データカウント
    public int selectStatusDataCount(String year) {
        // A single-row count(*); 0 means the year has no status row yet.
        String sqlstr = "SELECT count(*) FROM "+STATUS_TABLE+" WHERE "+STATUS_YEAR+" = ?";
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(year)});
        int count = 0;
        while(cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        Log.d(logtag,"年度別ステータス件数="+count);
        cursor.close();
        return count;
    }

    //学習状態リスト作成のため年度降順に読み込み
    public List<StatusData> selectNendoStatusList(List<StatusData> list) {

        // No WHERE clause, so every status row is appended to the caller's list. The rows are
        // sorted by year in descending order, as SQLite compares the stored values.
        String sqlstr = "SELECT * FROM "+STATUS_TABLE+" ORDER BY "+STATUS_YEAR+" DESC";
        Cursor cursor = db.rawQuery(sqlstr,null);
        //クエリ実行
        while(cursor.moveToNext()) {
            StatusData sts = new StatusData();
            sts.year = cursor.getString(cursor.getColumnIndex(STATUS_YEAR));
            sts.enableFlag = cursor.getInt(cursor.getColumnIndex(STATUS_ENABLE_FLAG));
            //作成した学習状態リストログ
            Log.d(logtag,"年度別ステータス="+sts.year);

            list.add(sts);
        }

        cursor.close();
        return list;
    }

    //問題更新ファイル情報書き込み
    public long insertFileUpdateData(FileUpdateData fupd) {
        // Adds a record for one update file without checking the year. Several rows may share a
        // year, and an fupdateFlag of 0 makes the record count as unfinished in the queries below.
        Log.d(logtag,":問題ファイル挿入　年度="+fupd.fyear+" 更新ファイルID="+fupd.fupdateId+" コメント:"+fupd.comment);
        ContentValues contentValues = new ContentValues();
        contentValues.put(FILE_UPDATE_YEAR,fupd.fyear);
        contentValues.put(FILE_UPDATE_ID,fupd.fupdateId);
        contentValues.put(FILE_UPDATE_NAME,fupd.fname);
        contentValues.put(FILE_UPDATE_FLAG,fupd.fupdateFlag);
        contentValues.put(FILE_UPDATE_DATE,fupd.fupdateDate);
        contentValues.put(FILE_UPDATE_COMMENT,fupd.comment);

        return db.insert(FILE_UPDATE_TABLE,null,contentValues);
    }

    //問題更新ファイル情報更新
    public int updateFileUpdateData(FileUpdateData fupd) {
        Log.d(logtag,":問題ファイル更新　年度="+fupd.fyear+" 更新ファイルID="+fupd.fupdateId+" コメント:"+fupd.comment);
        // Matches on fyear only. When a year has several file records, every one of them receives
        // the same id, name, flag, date and comment.
        ContentValues contentValues = new ContentValues();
        contentValues.put(FILE_UPDATE_YEAR,fupd.fyear);
        contentValues.put(FILE_UPDATE_ID,fupd.fupdateId);
        contentValues.put(FILE_UPDATE_NAME,fupd.fname);
        contentValues.put(FILE_UPDATE_FLAG,fupd.fupdateFlag);
        contentValues.put(FILE_UPDATE_DATE,fupd.fupdateDate);
        contentValues.put(FILE_UPDATE_COMMENT,fupd.comment);

        String whereClause = FILE_UPDATE_YEAR+" = ?";
        return db.update(FILE_UPDATE_TABLE,contentValues,whereClause,new String[]{String.valueOf(fupd.fyear)});
    }

    //問題更新ファイル検索
    public FileUpdateData selectFileUpdateData(String year) {
        // Returns a single holder even if the year has several records, because the last row read
        // overwrites the earlier ones. With no match, the holder is not filled from the table.
        String sqlstr = "SELECT * FROM "+FILE_UPDATE_TABLE+" WHERE "+FILE_UPDATE_YEAR+" = ?";
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(year)});
        FileUpdateData fupd = new FileUpdateData();
        while(cursor.moveToNext()) {
            fupd.fyear = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_YEAR));
            fupd.fupdateId = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_ID));
            fupd.fname = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_NAME));
            fupd.fupdateFlag = cursor.getInt(cursor.getColumnIndex(FILE_UPDATE_FLAG));
            fupd.fupdateDate = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_DATE));
            fupd.comment = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_COMMENT));
        }
        cursor.close();
        return fupd;
    }

    //問題更新ファイル情報カウント
    public int selectFileUpdateDataCount(String year) {
        // A single-row count(*) of the file records for the year.
        String sqlstr = "SELECT count(*) FROM "+FILE_UPDATE_TABLE+" WHERE "+FILE_UPDATE_YEAR+" = ?";
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(year)});
        int count = 0;
        while(cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        Log.d(logtag,"年度="+year+" 更新ファイルデータ件数="+count);
        cursor.close();
        return count;
    }

    //特定年度未完了ファイル更新ファイル情報カウント
    public int selectFileUpdateDataUnupdatedCount(String year) {
        // Counts the year's records whose fupdateFlag is exactly 0. Any other value, including
        // NULL, does not match and is not counted.
        String sqlstr = "SELECT count(*) FROM "+FILE_UPDATE_TABLE+" WHERE "+FILE_UPDATE_YEAR+" = ?"
                +" AND "+FILE_UPDATE_FLAG+" = 0";
        Cursor cursor = db.rawQuery(sqlstr,new String[]{String.valueOf(year)});
        int count = 0;
        while(cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        Log.d(logtag,"年度="+year+" 更新ファイル（未完了）データ件数="+count);
        cursor.close();
        return count;
    }

    //全ての未完了ファイル情報カウント
    public int selectFileUpdateDataUnupdatedCountAll() {
        // The same test as the per-year count, but across all years. 0 means no file record is
        // still unfinished.
        String sqlstr = "SELECT count(*) FROM "+FILE_UPDATE_TABLE+" WHERE "+FILE_UPDATE_FLAG+" = 0";
        Cursor cursor = db.rawQuery(sqlstr,null);
        int count = 0;
        while(cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        Log.d(logtag,"更新ファイル（未完了）データ件数="+count);
        cursor.close();
        return count;
    }
    //未完了問題アップデートデータ取得
    public ArrayList<FileUpdateData> selectFileUpdateData(ArrayList<FileUpdateData> fupdlist) {
        // List overload of the per-year lookup. It appends every record with fupdateFlag 0 to
        // fupdlist, in no set order, and returns that same list.
        String sqlstr = "SELECT * FROM "+FILE_UPDATE_TABLE+" WHERE "+FILE_UPDATE_FLAG+" = 0";
        Cursor cursor = db.rawQuery(sqlstr,null);
        while(cursor.moveToNext()) {
            FileUpdateData fupd = new FileUpdateData();
            fupd.fyear = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_YEAR));
            fupd.fupdateId = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_ID));
            fupd.fname = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_NAME));
            fupd.fupdateFlag = cursor.getInt(cursor.getColumnIndex(FILE_UPDATE_FLAG));
            fupd.fupdateDate = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_DATE));
            fupd.comment = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_COMMENT));

            //更新ファイルリストへ追加
            fupdlist.add(fupd);
        }

        cursor.close();
        return fupdlist;
    }
    //全更新履歴リスト取得
    public List<FileUpdateData> selectAllFileUpdateData(List<FileUpdateData> fupdlist) {
        // Appends every record, finished or not, ordered by fupdateId descending, so the largest
        // id comes first among the rows added.
        String sqlstr = "SELECT * FROM "+FILE_UPDATE_TABLE+" ORDER BY "+FILE_UPDATE_ID+" DESC";
        Cursor cursor = db.rawQuery(sqlstr,null);
        while(cursor.moveToNext()) {
            FileUpdateData fupd = new FileUpdateData();
            fupd.fyear = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_YEAR));
            fupd.fupdateId = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_ID));
            fupd.fname = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_NAME));
            fupd.fupdateFlag = cursor.getInt(cursor.getColumnIndex(FILE_UPDATE_FLAG));
            fupd.fupdateDate = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_DATE));
            fupd.comment = cursor.getString(cursor.getColumnIndex(FILE_UPDATE_COMMENT));

            //更新ファイルリストへ追加
            fupdlist.add(fupd);
            Log.d(logtag,"年度="+fupd.fyear+" 更新ファイルID="+fupd.fupdateId+" コメント:"+fupd.comment);
        }

        cursor.close();
        return fupdlist;
    }

    //更新履歴データ削除
    public int deleteFileUpdateData(String year) {
        // Removes all file records of the given year.
        String whereClause = FILE_UPDATE_YEAR+" = ?";
        return db.delete(FILE_UPDATE_TABLE,whereClause,new String[]{String.valueOf(year)});

    }
    /*************************************************************************************/
    //DB全消去関係
    //成績・履歴消去処理
    public void clearSeisekiAndLog() {
        //成績データ消去
        db.delete(SEISEKI_TABLE,null,null);
        //履歴データ消去
        db.delete(LOG_TABLE,null,null);
    }

    //問題・成績・履歴・学習状態・更新履歴消去処理
    public void clearAllDB() {
        //問題データ消去
        db.delete(MON_TABLE,null,null);
        //成績データ消去
        db.delete(SEISEKI_TABLE,null,null);
        //履歴データ消去
        db.delete(LOG_TABLE,null,null);
        //学習状態データ消去
        db.delete(STATUS_TABLE,null,null);
        //更新履歴データ消去
        db.delete(FILE_UPDATE_TABLE,null,null);
    }
}
