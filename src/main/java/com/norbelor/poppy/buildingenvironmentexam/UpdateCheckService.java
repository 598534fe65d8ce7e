/*
 * Checks for update files in the background. Each start resets two static fields, constructs
 * CheckUpdateFiles on a worker thread, and waits up to about five seconds for
 * isFinishFileUpdateFlag to become true. The value of resultCode after the wait decides whether
 * the "updateFileExistFlag" preference is saved as true or false, and then the service stops
 * itself. Because both fields are static, every start resets the same shared values.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class UpdateCheckService extends Service {

    private String logtag ="UpdateCheckService";
    private boolean updateFileExistFlag;
    /**
     * Only the value 1 records that an update file exists; this class itself sets it only to 0.
     */
    public static int resultCode;
    /**
     * Ends the wait loop when true; this class itself only ever sets it to false.
     */
    public static boolean isFinishFileUpdateFlag;
    public Context context;
    public SharedPreferences sp;

    public UpdateCheckService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    @Override
    public int onStartCommand(Intent intent,int flags,int StartId){
        Log.d(logtag,"アップデートチェックサービスが起動されました");

        // Reset before the thread starts, so values left from an earlier run cannot end the wait
        // early or mark an update.
        resultCode = 0;
        isFinishFileUpdateFlag =false;

        /*アップデートチェックを新規スレッドで実行 */


        context = this;

        CheckUpdateDataThread checkUpdateDataService = new CheckUpdateDataThread();
        checkUpdateDataService.start();    //スレッドスタート

        return START_NOT_STICKY;    //システムが終了させた場合は再起動しない
    }

    private class CheckUpdateDataThread extends Thread {
        @Override
        public void run() {
            String caller = "UpdateCheckService";
            new CheckUpdateFiles(context, caller);


            // Polls every 100 ms for at most 50 ticks, about 5 seconds. An interrupted sleep is
            // ignored and still counts as a tick. On timeout, resultCode keeps whatever value it
            // holds, 0 unless something else set it.
            int tcount = 0;
            int timeEnd = 50;
            while (!isFinishFileUpdateFlag) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                tcount += 1;
                if (tcount >= timeEnd) {
                    Log.d(logtag, "更新データチェックタイムアウト");
                    break;
                } else {
                    if (isFinishFileUpdateFlag) {
                        break;
                    }
                }
            }
            Log.d(logtag,"更新チェック結果=" + resultCode);

            // Runs on the worker thread after the wait, whether it finished or timed out.
            setPreferences();

            stopService();

        }
    }
    /**
     * Defaults to false when the key has never been written.
     */
    private void readPreferences(){
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        updateFileExistFlag = sp.getBoolean("updateFileExistFlag",false);
    }


    private void setPreferences(){
        //アップデートファイルが存在していたら、プリファレンス　updateFileExistFlag をtrueにする。
        sp =PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // Any value other than 1, including the 0 set at start, stores false; commit writes
        // synchronously on the worker thread.
        if (resultCode == 1){//アップデートファイル有り｜無し
            editor.putBoolean("updateFileExistFlag",true);
            editor.commit();
        }else{
            editor.putBoolean("updateFileExistFlag",false);
            editor.commit();
        }
    }

    private void stopService(){
        stopSelf();
    }



@Override
    public void onDestroy(){
        Log.d(logtag,"アップデートチェックサービスが停止しました");
    }
}
