/*
 * Splits a question ID into a four-character year, a two-character subject code and a
 * three-character question number. It can also add the subject's name, its question count and its
 * first question number. The name and count come from app resources, while the first number comes
 * from a table fixed in code. Each lookup checks the codes "01" to "07" in turn and falls back to
 * an empty string or 0 for any other code.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.res.Resources;
import android.util.Log;

public class GetQidStringSet {


    String logtag = "GetQidStringSet";

    // 問題IDから、年・科目コード・問題番号を取得する
    public QidStringSet getQidStringSet(String qid){
        // The ID must be at least nine characters or substring throws
        // StringIndexOutOfBoundsException, and characters after index 8 are ignored; for example
        // "201903012" gives year "2019", kaCode "03", num "012".
        QidStringSet data = new QidStringSet();
        data.year = qid.substring(0,4);     // 年度、取得
        data.kaCode = qid.substring(4,6);  // 科目コード、取得
        data.num = qid.substring(6,9);      // 問題番号、取得
        Log.d(logtag, "year="+data.year+" kaCode="+data.kaCode+" mun="+data.num );
        return data;
    }

    // 問題IDから、年・科目名・科目コード・問題番号・科目の問題数・科目の先頭の問題番号を取得する
    public QidStringSet getQidStringSetAll(String qid, Resources res){

        // Repeats the parsing of getQidStringSet instead of calling it, so a change to the ID
        // layout has to be made in both places.
        QidStringSet data = new QidStringSet();
        data.year = qid.substring(0,4);     // 年度、取得
        data.kaCode = qid.substring(4,6);  // 科目コード、取得
        data.num = qid.substring(6,9);      // 問題番号、取得
        Log.d(logtag, "year="+data.year+" kaCode="+data.kaCode+" mun="+data.num );
        // All three lookups below are keyed only on kaCode, so an unknown code leaves kaName empty
        // and numLen and num1st at 0 rather than failing.
        data.kaName = getKamokuName(data.kaCode, res);  // 科目名の取得(resから取得する）
        data.numLen = getNumLenIntheKamoku(data.kaCode, res); // 科目中の問題数取得（ｒｅｓから取得）
        data.num1st = get1stNumIntheKamoku(data.kaCode);    // 科目の先頭の問題番号を取得
        return data;
    }

    // 科目名を取得する
    public String getKamokuName(String kaCode, Resources res){
        // Stays empty unless one of the seven codes matches; a null kaCode throws
        // NullPointerException at the first equals.
        String str = "";
        if( kaCode.equals("01") ){
            str = res.getString(R.string.kamoku1);
        }
        else if( kaCode.equals("02") ){
            str = res.getString(R.string.kamoku2);
        }
        else if( kaCode.equals("03") ){
            str = res.getString(R.string.kamoku3);
        }
        else if( kaCode.equals("04") ){
            str = res.getString(R.string.kamoku4);
        }
        else if( kaCode.equals("05") ){
            str = res.getString(R.string.kamoku5);
        }
        else if( kaCode.equals("06") ){
            str = res.getString(R.string.kamoku6);
        }
        else if( kaCode.equals("07") ){
            str = res.getString(R.string.kamoku7);
        }
        return str;
    }

    // 小科目名を取得する（常に空文字を返す）
    public String getSubKamokuNmae(String subCode, Resources res){
        String name = "";

        return name;
    }



// 科目に属する問題数を取得する
    public int getNumLenIntheKamoku(String kaCode, Resources res){
        // Returns 0 for any code outside "01" to "07".
        int no = 0;
        if( kaCode.equals("01") ){
            no = res.getInteger(R.integer.kamoku1_size);
        }
        else if( kaCode.equals("02") ){
            no = res.getInteger(R.integer.kamoku2_size);
        }
        else if( kaCode.equals("03") ){
            no = res.getInteger(R.integer.kamoku3_size);
        }
        else if( kaCode.equals("04") ){
            no = res.getInteger(R.integer.kamoku4_size);
        }
        else if( kaCode.equals("05") ){
            no = res.getInteger(R.integer.kamoku5_size);
        }
        else if( kaCode.equals("06") ){
            no = res.getInteger(R.integer.kamoku6_size);
        }
        else if( kaCode.equals("07") ){
            no = res.getInteger(R.integer.kamoku7_size);
        }
        return no;
    }


    // 科目に属する1番目の問題番号を取得する
    public int get1stNumIntheKamoku(String kaCode) {
        // Unlike the name and count, these starting numbers are written into the code, so changing
        // a subject's size in resources does not move them; for example "03" returns 46, and an
        // unknown code returns 0.
        int no = 0;
        if (kaCode.equals("01")) {
            no = 1;
        } else if (kaCode.equals("02")) {
            no = 21;
        } else if (kaCode.equals("03")) {
            no = 46;
        } else if (kaCode.equals("04")) {
            no = 91;
        } else if (kaCode.equals("05")) {
            no = 106;
        } else if (kaCode.equals("06")) {
            no = 141;
        } else if (kaCode.equals("07")) {
            no = 166;
        }
        return no;
    }

}
