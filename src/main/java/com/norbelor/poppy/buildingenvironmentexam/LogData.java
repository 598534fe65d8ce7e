/*
 * Package-visible record of one study attempt: date, question ID, its parsed parts, and the
 * result.
 */
package com.norbelor.poppy.buildingenvironmentexam;

public class LogData {

    String date;                    // 学習した日付
    String qid;                     // 問題ID
    String year;                    // 年度
    String kaCode;                  // 科目コード
    String subCode;                 // 小科目コード
    String num;                     // 問題番号
    int result;                     // 正解/不正解

}
