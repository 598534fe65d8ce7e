package com.norbelor.poppy.buildingenvironmentexam;

/**
 * One row of QuestionListView. The adapter divides hitCount by count to show the correct-answer
 * rate.
 */
public class QuestionListData {
    int enableFlag; // 0:問題廃止、1:問題有効
    int readyFlag; // 0:問題データ未取込、1:問題データ取得済み
    String year; // 年度(4桁）
    String kaCode; // 科目（2桁）
    String subCode; // 00～小問題
    String qid;
    String num;
    String latestDate;  // 最終回答日
    String latestResult;    // 最終回答結果
    int hitCount;
    int count;    // 回答回数

}
