/*
 * Help screen that fills six title and text pairs with fixed Japanese help text. It also offers
 * three buttons that open the setup screen, the top menu or the year and subject list. On creation
 * it resets the saved last-viewed screen code to 0. Because of that reset, MainActivity's resume
 * logic will not jump away from the top menu on its next creation.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class HelpView extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_view);

        // All three buttons share this activity as listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.goHelp2SetupBtn).setOnClickListener(this);
        findViewById(R.id.quitHelpBtn).setOnClickListener(this);
        findViewById(R.id.goHelp2MondaiBtn).setOnClickListener(this);

        // ヘルプ情報の表示設定
        TextView itemTitle1 = (TextView)findViewById(R.id.helpViewItemTitle);
        TextView itemText1 = (TextView)findViewById(R.id.helpViewItemText);
        TextView itemTitle2 = (TextView)findViewById(R.id.helpViewItemTitle2);
        TextView itemText2 = (TextView)findViewById(R.id.helpViewItemText2);
        TextView itemTitle3 = (TextView)findViewById(R.id.helpViewItemTitle3);
        TextView itemText3 = (TextView)findViewById(R.id.helpViewItemText3);
        TextView itemTitle4 = (TextView)findViewById(R.id.helpViewItemTitle4);
        TextView itemText4 = (TextView)findViewById(R.id.helpViewItemText4);
        TextView itemTitle5 = (TextView)findViewById(R.id.helpViewItemTitle5);
        TextView itemText5 = (TextView)findViewById(R.id.helpViewItemText5);
        TextView itemTitle6 = (TextView)findViewById(R.id.helpViewItemTitle6);
        TextView itemText6 = (TextView)findViewById(R.id.helpViewItemText6);


        // The help text is built in code rather than taken from string resources, so editing it
        // means editing these literals.
        itemTitle1.setText("1.問題データの取得方法");
        String text1
              = "初期状態では問題のデータは入っていません。\n"
              + " [設定]画面の問題データ取得・更新ボタンを押してください。\n"
              + " サーバから問題データを取得することができます。";
        itemText1.setText(text1);

        itemTitle2.setText("2.問題データの更新（追加・訂正など）");
        String text2
                = "問題や解説のデータは、不定期的に追加・訂正などの更新が行われる場合があります。\n"
                + " [設定]画面の問題データ取得・更新ボタンを押してください。\n"
                + " 問題や解説の追加や更新があった場合は、サーバから最新データを取得することができます。\n"
                + " 最新データがあるか否かは、問題データ取得・更新ボタンを押して確認してください。";
        itemText2.setText(text2);

        itemTitle3.setText("3.不具合が発生したとき");
        String text3
                = "問題データのダウンロードに失敗したとき、\nその他、アプリが停止するなどの不具合が発生するときは、\n"
                + "設定画面からデータ更新を行ってください。\n"
                + "それでも解消しない場合は、設定画面から全データを消去し、\n"
                + "データ更新ボタンを押して全データを取得し直してください。\n"
                + "（その場合は、成績等のデータもすべて初期化されます）";
        itemText3.setText(text3);

        itemTitle4.setText("4.画面の横スクロール・拡大縮小");
        String text4
                = "問題文、解説文には必要に応じて画像が含まれています。\n"
                + "画像が横にはみ出している場合は、横スクロールすることができます。\n"
                + "画像を拡大縮小したい場合は、画像の上ではなく文章の部分を\n"
                + "二本の指でピンチイン・ピンチアウトしてください。\n"
                + "文字と画像が同時に拡大・縮小します。";
        itemText4.setText(text4);

        itemTitle5.setText("5.全データを消去したとき");
        String text5
                = "全データを消去したときは、最初から問題データをダウンロードする必要があります。\n"
                + "更新情報が表示されない場合は、一旦TOPメニューに戻ってから再度設定画面に移動してください。";
        itemText5.setText(text5);

        itemTitle6.setText("6.免責事項");
        String text6
                = "本アプリの使用、または、その内容に関して、利用者が何らかの不利益（例：問題や解説内容等の記述誤り）があっても、本アプリ提供側は一切責任を負いませんのでご了承ください。";
        itemText6.setText(text6);

        // 前回閲覧情報の削除（空情報で初期化）
        PreViewedCodePreferences pref = new PreViewedCodePreferences(this);
        // Code 0 matches none of the cases in MainActivity.goPreViewedActivity, so after visiting
        // help the app stays on the top menu instead of reopening the last list or question.
        pref.putPreViewedCode(0);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each branch starts a new activity with its own request code; this class does not
        // override onActivityResult, so no result comes back here.
        switch(id){

            case R.id.goHelp2SetupBtn:
                Intent intent1 = new Intent(this, SetupView.class);
                startActivityForResult(intent1, 0);
                break;
            case R.id.quitHelpBtn:
                // Returns to the top menu by starting MainActivity through an intent rather than
                // by calling finish(), which runs MainActivity's onCreate logic again.
                Intent intent2 = new Intent(this, MainActivity.class);
                startActivityForResult(intent2, 1);
                break;
            case R.id.goHelp2MondaiBtn:
                Intent intent3 = new Intent(this, NendoKamokuListView.class);
                startActivityForResult(intent3, 3);
                break;
            default:
                break;
        }
    }
}
