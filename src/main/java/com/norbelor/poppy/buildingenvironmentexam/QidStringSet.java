package com.norbelor.poppy.buildingenvironmentexam;

/**
 * Plain holder with package-private fields that callers fill in directly.
 */
public class QidStringSet {
    String year; // 年度(4桁）
    String kaCode; // 科目（2桁）
    String num; // 当該科目の問題番号（三桁）
    String subCode; // 枝問番号
    String subKaName; // 科目サブ名
    String qid; // 問題ID
    String kaName; // 科目名
    int num1st; // 当該科目の問題番号最初
    int numLen; // 当該科目の問題数

}
