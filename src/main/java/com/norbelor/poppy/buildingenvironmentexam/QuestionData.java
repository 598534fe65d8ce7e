package com.norbelor.poppy.buildingenvironmentexam;

/**
 * One question as held in memory. Each image appears both as a string and as a byte array.
 */
public class QuestionData {

    // 問題データを保持するクラスオブジェクト
    String qid; // 問題ID
    String year; // 年度(4桁）
    String kaCode; // 科目（2桁）
    String subCode; // 00～小問題
    String num; // 当該科目の問題番号（三桁）

    String s0;
    int enableFlag; // 0:問題廃止、1:問題有効
    int readyFlag; // 0:問題データ未取込、1:問題データ取得済み
    String img1;

    byte[] byteImg1;
    byte[] byteImg2;
    byte[] byteImg3;

    String img2;
    String img3;
    String ans; // 解答
    String s1;
    String s2;
    String s3;
    String s4;
    String s5;

    String mon; // 問題文
    String note; // 備考
    String updateId; // 最終更新者登録情報
}
