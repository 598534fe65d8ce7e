package com.norbelor.poppy.buildingenvironmentexam;

public class FileUpdateData {
    // FileUpdateLog一覧で使用

    String fyear;       // 年度
    String fupdateId;       // 更新Id
    String fname;       // ファイル名
    int fupdateFlag;    // 更新処理完了フラグ 0:未完了 1:完了

    String fupdateDate;    // 更新処理完了日時

    String comment;    // コメント
}
