/*
 * Wraps the app's default SharedPreferences to remember the last screen viewed and the year,
 * subject code and question ID last shown. Each setter writes its keys and commits synchronously.
 * Each getter returns a fixed default when its key is absent. The screens shown here write code 1
 * for the year and subject list, 2 for the question list, and 0 when returning to MainActivity.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreViewedCodePreferences {

    Context context;

    // SharedPreferences
    public SharedPreferences sp;  // SharedPreferences
    private String qid;
    private int preViewedCode; // 前回画面Code
    private String preYear; // 年度
    private String preKaCode;

    // コンストラクタ
    PreViewedCodePreferences(Context cntxt) {
        // コンテキストを設定
        this.context = cntxt;
    }

    // SharedPreferencesへの独自データの保存
    public void putPreViewedInfo(int code, String year, String kaCode) {
        // All three keys go into a single editor and are committed together, so code, year and
        // subject code from one call are stored as one update.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("preViewedCode", code);
        editor.putString("preYear", year);
        editor.putString("preKaCode", kaCode);
        editor.commit();
    }

    // SharedPreferencesへの独自データの保存
    public void putPreViewedCode(int code) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("preViewedCode", code);
        editor.commit();
    }

    // SharedPreferencesへの独自データの保存
    public void putPreViewedYear(String year) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("preYear", year);
        editor.commit();
    }

    // SharedPreferencesへの独自データの保存
    public void putPreViewedKaCode(String kaCode) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("preKaCode", kaCode);
        editor.commit();
    }

    // SharedPreferencesへの独自データの保存
    public void putPreViewedQid(String qid) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("preQid", qid);
        editor.commit();
    }


    // SharedPreferencesから独自データ取得
    public int getPreViewedCode() {
        // Falls back to 0, the code goUpperView writes for the MainActivity screen, when no code
        // has been stored yet.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit();

        // アプリ起動画面をデフォルトに設定
        return  sp.getInt("preViewedCode", 0);
    }

    // SharedPreferencesから独自データ取得
    public String getPreViewedYear() {
        // Returns "2017" when no year has been stored, so callers get a usable year string before
        // any question list has been opened.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit();

        // 2017年をデフォルトに設定
        return  sp.getString("preYear", "2017");
    }

    // SharedPreferencesから独自データ取得
    public String getPreViewedKaCode() {
        // Falls back to subject code "01" when nothing has been stored.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit();

        // 科目01をデフォルトに設定
        return  sp.getString("preKaCode", "01");
    }

    // SharedPreferencesから独自データ取得
    public String getPreViewedQid() {
        // Returns "201701001" when no question ID has been stored.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit();

        // 201701001をデフォルトに設定
        return  sp.getString("preQid", "201701001");
    }
}
