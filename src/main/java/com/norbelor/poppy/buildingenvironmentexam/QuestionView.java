/*
 * Shows one exam question, loaded from SQLite by the question ID passed in the launching Intent,
 * grades taps on five answer buttons, and moves among the questions of the same year and subject
 * code. onCreate splits the ID into year, subject code and number range, and trims that range to
 * the rows the database holds. It then wires the listeners, and getQuestionData reads the row into
 * the shared field data, which showQuestion draws. An answer tap is compared with answer; the
 * result board is shown, the buttons are recoloured, and an attempt count and a hit count are
 * stored per question. Next, pass and back build a neighbouring ID with wraparound and reload it,
 * while a pinch on the question board changes a shared scale that redraws the images and text.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * The activity is also the click and touch listener for its own views, and each handler dispatches
 * on the id of the view it receives.
 */
public class QuestionView extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener{

    // 問題表示画面クラス ボタンクリックイベント処理クラス

    //DBヘルパーオブジェクト
    public DBHelper dbHelper;
    // db変数
    public SQLiteDatabase db;
    //問題用DAO
    public QuestionDao questionDao;
    // 科目コード
    private String kaCode;
    private String kaName;
    /**
     * num keeps the number text taken from the launching ID, while curNum is its parsed value;
     * navigation changes curNum and leaves num untouched.
     */
    private String num;
    // 問題番号中の数字
    private int curNum;
    // 現科目の問題の第１番号と末番号
    private int num1st;
    /**
     * endNum is the inclusive last question number, num1st + numLen - 1, and navigation wraps
     * between num1st and endNum; for example num1st 1 and numLen 30 give endNum 30.
     */
    private int endNum;
    private int numLen;
    // 年度
    private String year;
    //受け取った問題フルID
    public QuestionData data;
    // 解答表示画面の解答ボタンクリック可否スイッチ
    private boolean answerClickLockSw = false;
    // 解答ボード関係設定
    private RelativeLayout answerSubBoard;
    private TextView answerText;
    private RelativeLayout answerBoard; // 解答ボード（解答文、ボタン、画像ボード）の大枠
    // 正解の設定
    public int answer;
    // 解答ボタン
    private Button ans1_btn;
    private Button ans2_btn;
    private Button ans3_btn;
    private Button ans4_btn;
    private Button ans5_btn;
    // 解答ボタンの背景色
    int colorLightGreen;
    /**
     * Pink marks the button the user chose and the result board after a wrong answer; green marks
     * the correct answer's button and the board after a right answer.
     */
    int colorLightPink;
    int colorDefault;

    // 次へ移動ボタン
    private Button next_btn;
    private Button next2_btn;
    /**
     * back_btn moves to the previous number and wraps from num1st to endNum.
     */
    private Button back_btn;

    // このページの問題をパスするボタン
    private Button pass_btn;
    // ヒントボタン
    private Button tips_btn;
    // VIEWを終了するボタン
    private Button quit_btn;

    // アンサーイメージボタン（包帯ニャンコ）
    private ImageButton ans_img_btn;
    // アンサーボード閉じるボタンボタン
    private ImageButton close_img_btn;
    // 成績フラグ
    private int seisekiFlag;


    // ----------------------------------------------------------------------------------
    // 画像初期サイズの縮尺
    private float mScale;
    // マルチタッチ縮尺用ジェスチャールクラス
    private ScaleGestureDetector mScaleGestureDetector;
    // タッチリスナー
    LinearLayout layout;

    Display disp;
    /**
     * size is filled with the display size in physical pixels, and showQuestion fits images
     * against size.x.
     */
    Point size;
    /**
     * dpx and dpy hold the screen size in dp and are only written to the log in onCreate.
     */
    int dpx;
    int dpy;

    // テキスト のサイズ変更サポート変数
    float defaultTextSize = 18.0f;
    /**
     * textsize is applied to the question and choice texts on every draw; a pinch sets it to
     * defaultTextSize times mScale, so the clamp gives 9 to 36, and navigation resets it to 18.
     */
    float textsize = defaultTextSize;



    /**
     * onScaleFlag is true between onScaleBegin and onScaleEnd, and onTouch reads it to decide
     * whether the parent may intercept touches.
     */
    boolean onScaleFlag = false;


    WindowManager wm;



    //--------------------------------------------------------------
    // デバック用ログタグ
    String logtag = "QuestionView";
    // デバック用その他メッセージ
    String msg;

    //==============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_view);

        //選択された問題IDを一覧リストビューから受け取る
        Intent intent = getIntent();
        // Everything below depends on this ID. qset.num must be a decimal string, because
        // Integer.parseInt throws on anything else and the activity then fails to start.
        String qid = intent.getStringExtra("QuestionID");

        // resオブジェクトを取得（値の取得のため）
        Resources res = getResources();

        // 問題IDから年度、科目コード、科目名、問題番号を取り出す
        // セット 年度、科目コード、科目名、問題番号
        GetQidStringSet getQidStringSet = new GetQidStringSet();
        QidStringSet qset = new QidStringSet();
        qset = getQidStringSet.getQidStringSetAll(qid,res);
        year = qset.year;
        kaCode = qset.kaCode;
        kaName = qset.kaName;
        num = qset.num;
        curNum = Integer.parseInt(qset.num);
        num1st = qset.num1st;
        numLen = qset.numLen;
        // With num1st 1 and numLen 25 this gives endNum 25, the highest number next and back can
        // reach before wrapping.
        endNum = num1st + numLen - 1;
        // 問題数チェック 正規数とDB登録数がずれている時に問題移動時のエラー防止
        checkQuestionCount();

        // 解答の背景色の設定
        colorLightGreen = res.getColor(R.color.colorLightGreen);
        colorLightPink = res.getColor(R.color.colorLightPink);

        Log.d(logtag,"個別問題表示画面へ遷移しました。");

        // リソースID設定
        // 解答表示（解答ボード）画面リソースID設定
        answerBoard = (RelativeLayout)findViewById(R.id.ansBoard);
        answerSubBoard = (RelativeLayout)findViewById(R.id.ansSubBoard);
        answerText = (TextView)findViewById(R.id.ansText);
        // 解答ボタン
        ans1_btn = (Button)findViewById(R.id.ans1_btn);
        ans2_btn = (Button)findViewById(R.id.ans2_btn);
        ans3_btn = (Button)findViewById(R.id.ans3_btn);
        ans4_btn = (Button)findViewById(R.id.ans4_btn);
        ans5_btn = (Button)findViewById(R.id.ans5_btn);
        // 次へ移動ボタン
        pass_btn = (Button)findViewById(R.id.pass_btn);
        next_btn = (Button)findViewById(R.id.next_btn);
        tips_btn = (Button)findViewById(R.id.tips_btn);
        quit_btn = (Button)findViewById(R.id.quit_btn);
        back_btn = (Button)findViewById(R.id.back_btn);

        // 解答ボードイメージボタン 解答ボタンを押すと表示される設定　押すと解答ボードを隠す
        ans_img_btn = (ImageButton)findViewById(R.id.ansImage);

        // リスナーを設定
        // 解答ボタン
        ans1_btn.setOnClickListener(this);
        ans2_btn.setOnClickListener(this);
        ans3_btn.setOnClickListener(this);
        ans4_btn.setOnClickListener(this);
        ans5_btn.setOnClickListener(this);
        // 次へ移動ボタン
        pass_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        tips_btn.setOnClickListener(this);
        quit_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        // 解答イメージボタン
        ans_img_btn.setOnClickListener(this);

        // --------------------------------------------------
        // 縮尺倍率
        mScale = 1.0f;
        // スケールジェスチャー検出器を設定する
        mScaleGestureDetector = new ScaleGestureDetector(this,mOnScaleListener);

        // --------
        // 画面サイズを取得
        wm = (WindowManager)getSystemService(WINDOW_SERVICE);

        // The display size must be read before getQuestionData, since showQuestion scales images
        // from size.x.
        disp = wm.getDefaultDisplay();


        size = new Point();


        disp.getSize(size);

        //デバイス独立ピクセルに変換
        dpx = (int)this.convertPixelsToDp(size.x,this);
        dpy = (int)this.convertPixelsToDp(size.y,this);

        Log.d(logtag,"画面解像度 Width=" + size.x + "px Height=" + size.y + "px");
        Log.d(logtag,"画面解像度 Width=" + dpx + "dp Height=" + dpy + "dp");

        // 問題ボードにタッチリスナーを設定
        layout = (LinearLayout)findViewById(R.id.questionBoard);
        // Only the question board gets the touch listener, so pinch zoom works only over that
        // view.
        layout.setOnTouchListener(this);


        // 解答ボードを隠しておく
        answerBoard.setVisibility(View.INVISIBLE);

        // The question is loaded and drawn only after every view lookup and the size reading,
        // because showQuestion uses both.
        getQuestionData(qid);

        // 表示した画面コードと問題IDをPreferencesに書き込む
        PreViewedCodePreferences pref = new PreViewedCodePreferences(this);
        // 表示した画面のコード 3=問題表示画面
        pref.putPreViewedCode(3);
        // Screen code 3 and this qid are stored together, so the preferences record this screen
        // and the question it opened with.
        pref.putPreViewedQid(qid);


    }  // onCreate end 　--------------------------------


    // 画面変換用関数
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the pixels-per-dp factor; at 480 dpi the factor is 3, so 100 dp
        // becomes 300 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse conversion: 1080 px at 480 dpi gives 360 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }


    // 正規の問題数とＤＢ登録数の比較チェック  -------------------------------
    private void checkQuestionCount(){

        // データベースヘルパーオブジェクトを作成
        dbHelper = new DBHelper(this);
        // データベース接続
        db = dbHelper.getWritableDatabase();
        // 問題用DAO
        questionDao = new QuestionDao(db);

        // 入力された科目の合計数値を取得
        int cnt = questionDao.selectQuestionCountInTheKamoku(year,kaCode);
        // The range is only ever lowered, never raised. With num1st 1, numLen 25 and 20 rows
        // found, numLen becomes 20 and endNum becomes 20.
        if (cnt < numLen){
            msg = "問題数チェック不足あり 正規=" + numLen + "登録=" + cnt;
            Log.d(logtag, msg);
            // 正規の問題数が登録より多い時点でそれを現在の数値に変更し問題移動処理を安定化
            numLen = cnt;
            endNum = num1st + numLen - 1;
        }
        // データベースを閉じる
        db.close();
    }



    // 問題表示用DB検索 -------------------------------
    private void getQuestionData(String qid){

        try{

            // データベースヘルパーオブジェクトを作成
            dbHelper = new DBHelper(this);
            // データベース接続
            db = dbHelper.getWritableDatabase();
            // 問題用DAO
            questionDao = new QuestionDao(db);

            //　選択された問題rowを取得
            int chk = questionDao.selectQuestionCount(qid);
            // When no row matches, a toast is shown and the method returns without drawing, so
            // data and the views keep the previous question. The caller has already moved curNum,
            // so the next navigation step continues from the missing number.
            if(chk == 0) {
                // 消去や登録の不備があった時点で保護処理
                QidStringSet setdata = new QidStringSet();
                GetQidStringSet getQidStringSet = new GetQidStringSet();
                // The short parser, without Resources, is used here only to get the number for the
                // message.
                setdata = getQidStringSet.getQidStringSet(qid);
                Toast.makeText(this, "問題番号=" + setdata.num + "がありません。\n一旦、終了して問題リストを確認してください "
                        , Toast.LENGTH_SHORT).show();
                // データベース切断
                db.close();
                // 問題がないので再描画しない
                return;

            }else {

                // DBのqidを使って問題データ取り出し
                data = new QuestionData();
                // The DAO result replaces the placeholder object created on the line above.
                data = questionDao.selectQuestion(qid);

                msg = "問題 DB SELECT qid =" + data.qid;
                Log.d(logtag, msg);

                // データベース切断
                db.close();

            }
        } catch (Exception e){

            // After an exception the method still falls through to showQuestion, which draws
            // whatever data holds at that moment.
            Log.d(logtag,"問題データ検索例外エラー発生");

        }


        // 問題再描画呼び出し
        showQuestion();

    } // getQuestion end



    // ＤＢから取り出した問題データ各ＶＩＥＷに表示 -------------------------------
    private void showQuestion(){

        // 控えの手元変数
        //問題登録画像を表示させる場合 byte型配列からのデコードによる画像作成
        Bitmap bmp1A;
        Bitmap bmp2A;

        Bitmap bmp1 = null;
        Bitmap bmp2 = null;

        // 年度、問題番号
        String str_qid = data.year + "年度 "+ "問題" + data.num;
        TextView code = (TextView)findViewById(R.id.qid);
        code.setText(str_qid);
        // 問題文
        TextView mon = (TextView)findViewById(R.id.mon);
        mon.setText(data.mon);
        // The size is reapplied on every draw, so a pinch that changed textsize takes effect when
        // onScale calls showQuestion.
        mon.setTextSize(textsize);

        // *************************************************************
        // 画像１ 画像指定有りのときのみ表示
        if(data.img1 != null && data.byteImg1 != null){


            // SQLITE格納用byte配列から画像データ修復
            // 画像表示の準備
            // dbからbyte型配列を使って画像復元からビットマップオブジェクトに変換
            bmp1 = BitmapFactory.decodeByteArray(data.byteImg1, 0, data.byteImg1.length);

            Log.d(logtag,"画像1サイズ=" + data.byteImg1.length);


            // 分割画像と全体画像で当初のサイズの拡大
            int width=  bmp1.getWidth();
            int height= bmp1.getHeight();


            float adjScale = 1.0f;

            // Landscape or square images are stretched to the full screen width; on a 1080 px
            // screen, a 540x300 image gets adjScale 2.0 and, at mScale 1.5, is drawn at 1620x900.
            if(width >= height){
                // 横長の画像の時 画面幅いっぱいに
                adjScale = (float)size.x / (float) width;
            }else{
                // Portrait images narrower than half the screen are widened to half of it; on a
                // 1080 px screen, 300 px wide gives 540/300 = 1.8, while a portrait image 600 px
                // wide keeps 1.0.
                if(width < size.x/2){
                    // 縦長画像の場合 ½ より小さいときは 画面 ½に
                    adjScale = (float)(size.x/2) / (float) width;
                }
            }


            Matrix matrix = new Matrix();
            // Change image size
            matrix.postScale(mScale * adjScale,mScale * adjScale);

            // A scaled copy is made through the matrix, with filtering enabled for smoother
            // resampling, so pinch zoom and fitting are applied together.
            bmp1A = Bitmap.createBitmap(bmp1,0,0,width,height,matrix,true);


        }else{
            bmp1A = null;  // 設定なし
        }
        // *************************************************************
        // 分割画像１
        ImageView image1 = (ImageView)findViewById(R.id.monImage1);

        image1.setImageBitmap(bmp1A);

        // 画像２
        if(data.img2 != null && data.byteImg2 != null){

            // SQLITE格納用byte配列から画像データ修復
            // 画像表示の準備
            // dbからbyte型配列を使って画像復元からビットマップオブジェクトに変換
            bmp2 = BitmapFactory.decodeByteArray(data.byteImg2, 0, data.byteImg2.length);

            Log.d(logtag,"画像2サイズ=" + data.byteImg2.length);

            // 分割画像と全体画像で当初のサイズの拡大
            int width=  bmp2.getWidth();
            int height= bmp2.getHeight();


            float adjScale = 1.0f;

            // The second image follows exactly the same fitting rules as the first.
            if(width >= height){
                // 横長の画像の時 画面幅いっぱいに
                adjScale = (float)size.x / (float) width;
            }else{
                if(width < size.x/2){
                    // 縦長画像の場合 ½ より小さいときは 画面 ½に
                    adjScale = (float)(size.x/2) / (float) width;
                }
            }

            Matrix matrix2 = new Matrix();
            // Change image size
            matrix2.postScale(mScale * adjScale,mScale * adjScale);
            bmp2A = Bitmap.createBitmap(bmp2,0,0,width,height,matrix2,true);

        }else{
            bmp2A = null;  // 設定なし
        }
        // 設定されている場合のみ表示
        ImageView image2 = (ImageView)findViewById(R.id.monImage2);
        // 2 end ***********************************************************


        image2.setImageBitmap(bmp2A);



        // 選択肢0
        TextView s0 = (TextView)findViewById(R.id.s0);
        // Choice 0 is shown whenever it is non-null, even if empty, and gets no number label,
        // unlike choices 1 to 5.
        if(data.s0 != null) {
            s0.setText(data.s0);
            s0.setTextSize(textsize);
        }else {
            s0.setText(null);  // 設定なし
        }

        // 選択肢1
        TextView s1num = (TextView)findViewById(R.id.s1num);
        TextView s1 = (TextView)findViewById(R.id.s1);
        // Choices 1 to 5 need non-empty text. Otherwise both the label and the text are cleared,
        // so a choice from the previous question does not stay on screen.
        if(data.s1 != null && !data.s1.equals(""))  {

            s1num.setText("(1) ");
            s1num.setTextSize(textsize);
            s1.setText(data.s1);
            s1.setTextSize(textsize);
        }else {
            s1num.setText(null);  // 設定なし
            s1.setText(null);
        }

        // 選択肢2
        TextView s2num = (TextView)findViewById(R.id.s2num);
        TextView s2 = (TextView)findViewById(R.id.s2);
        if(data.s2 != null && !data.s2.equals("") ) {
            s2num.setText("(2) ");
            s2num.setTextSize(textsize);
            s2.setText(data.s2);
            s2.setTextSize(textsize);
        }else {
            s2num.setText(null);  // 設定なし
            s2.setText(null);
        }

        // 選択肢3
        TextView s3num = (TextView)findViewById(R.id.s3num);
        TextView s3 = (TextView)findViewById(R.id.s3);
        if(data.s3 != null && !data.s3.equals("")) {
            s3num.setText("(3) ");
            s3num.setTextSize(textsize);
            s3.setText(data.s3);
            s3.setTextSize(textsize);
        }else {
            s3num.setText(null);  // 設定なし
            s3.setText(null);
        }


        // 選択肢4
        TextView s4num = (TextView)findViewById(R.id.s4num);
        TextView s4 = (TextView)findViewById(R.id.s4);
        if(data.s4 != null && !data.s4.equals("")) {

            s4num.setText("(4) ");
            s4num.setTextSize(textsize);
            s4.setText(data.s4);
            s4.setTextSize(textsize);
        }else {
            s4num.setText(null);  // 設定なし
            s4.setText(null);
        }

        // 選択肢5
        TextView s5num = (TextView)findViewById(R.id.s5num);
        TextView s5 = (TextView)findViewById(R.id.s5);
        if(data.s5 != null && !data.s5.equals("")) {

            s5num.setText("(5) ");
            s5num.setTextSize(textsize);
            s5.setText(data.s5);
            s5.setTextSize(textsize);
        }else {
            s5num.setText(null);  // 設定なし
            s5.setText(null);
        }

        // 正解データ
        answer = Integer.parseInt(data.ans);

    } // showQuestion end

    // ========================================================================
    // ボタンクリックリスナ
    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Each button id is matched to its handler, and ids without a case are ignored.
        switch(id){
            case R.id.back_btn:

                goBackPreviousQuestion();

                break;

            case R.id.quit_btn:

                // 問題一覧へ戻る
                quitQuestionView();


                break;


            case R.id.tips_btn:

                // ヒントテーブル表示
                goQuestionNoteView();

                break;

            case R.id.next_btn:

                // 次の問題へ
                goNextQuestion();

                break;

            case R.id.ans1_btn:

                checkAnswerAndToast(1);

                break;

            case R.id.ans2_btn:

                checkAnswerAndToast(2);

                break;

            case R.id.ans3_btn:

                checkAnswerAndToast(3);

                break;

            case R.id.ans4_btn:

                checkAnswerAndToast(4);

                break;

            case R.id.ans5_btn:

                checkAnswerAndToast(5);

                break;

            case R.id.pass_btn:
                // 問題をパスする
                passThisQuestion();


                break;

            case R.id.ansImage:
                // 解答メッセージボードを隠す
                goInvisibleImage();


                break;

        }  // end switch



    } // onclick end ------------------------------------------------------------

    // 解答確認、正解時不正解時それぞれイメージと解答メッセージを表示
    private void checkAnswerAndToast(int ans) {

        // 解答ボードクリック出ない時点で処理可
        if (!answerClickLockSw) {
            // 成績管理テーブル書き込み
            seisekiFlag = 0;
            // 正解時のリアクション
            if (ans == answer || answer == 0) {
                // 画像とトーストを自動選択表示
                autoSelectAnserImageForOK();
                // This branch runs when the tap matches answer, and for every tap when answer is
                // 0.
                answerText.setText("正解！ = " + answer);
                answerSubBoard.setBackgroundColor(colorLightGreen);

                // seisekiFlag 1 means correct and 2 means wrong; seisekiDataWriteToDB reads this
                // field to decide whether to add a hit.
                seisekiFlag = 1;

            } else {
                // 不正解時のリアクション
                autoSelectAnserImageForNG();
                answerText.setText("間違いです。正解は = " + answer);
                answerSubBoard.setBackgroundColor(colorLightPink);

                seisekiFlag = 2;
                // 間違い時
            }

            // 解答表示画面を表示
            answerBoard.setVisibility(View.VISIBLE);
            // While locked, further answer taps do nothing and record nothing, until the board
            // image is tapped or the user navigates.
            answerClickLockSw = true;
            // 文字パス=>次へ
            pass_btn.setText("次＞");
            
            // 色を初期化
            resetButtonColor();
            // The buttons are reset first and then recoloured: the chosen one pink, then the
            // correct one green. Choosing 2 when 4 is right leaves 2 pink and 4 green, and
            // choosing 3 when 3 is right ends green.
            changeAnsButtonColor(ans,answer);

            SeisekiData data2 = new SeisekiData();

            data2.qid       =   data.qid;
            data2.year      =   data.year;
            data2.kaCode    =   data.kaCode;
            data2.subCode   =   data.subCode;
            data2.num       =   data.num;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            // The attempt date comes from the device clock in yyyy/MM/dd form.
            data2.latestDate =   sdf.format(date);

            // Both grading branches above set the flag, so here it is 1 or 2 and the stored result
            // is ○ or ×.
            if(seisekiFlag == 0){
                data2.latestResult =   "-";
            }else if(seisekiFlag == 1){
                data2.latestResult =   "○";

            }else if(seisekiFlag == 2){
                data2.latestResult =   "×";
            }


            // Exactly one attempt is written for each unlocked tap.
            seisekiDataWriteToDB(data2);


        }

    }



    /**
     * Hiding the board also unlocks grading, so another tap on the same question is graded and
     * counted again. The pass button keeps the 次＞ label.
     */
    private void goInvisibleImage() {
        answerBoard.setVisibility(View.INVISIBLE);
        answerClickLockSw = false;
        pass_btn.setText("次＞");
    }


    // ランダムで正解画面イメージを選択表示
    private void autoSelectAnserImageForOK() {

        // nextInt(6) + 1 yields 1 to 6 with equal chance, and each value maps to one of the six
        // success images.
        int  n = new Random().nextInt(6) + 1;

        switch(n){
            case 1:

                ans_img_btn.setImageResource(R.drawable.nyanko_ok_01);

                break;

            case 2:

                ans_img_btn.setImageResource(R.drawable.nyanko_ok_02);

                break;
            case 3:

                ans_img_btn.setImageResource(R.drawable.nyanko_ok_03);

                break;
            case 4:

                ans_img_btn.setImageResource(R.drawable.nyanko_ok_04);

                break;
            case 5:

                ans_img_btn.setImageResource(R.drawable.nyanko_ok_05);

                break;
            case 6:

                ans_img_btn.setImageResource(R.drawable.nyanko_ok_06);

                break;
        } // end of switch



    }  //  正解画像選択　メソッド

    // ランダムで間違い画面イメージを選択表示
    private void autoSelectAnserImageForNG() {

        // The failure image is chosen the same way, from six images.
        int  n = new Random().nextInt(6) + 1;

        switch(n){
            case 1:

                ans_img_btn.setImageResource(R.drawable.nyanko_ng_01);

                break;

            case 2:

                ans_img_btn.setImageResource(R.drawable.nyanko_ng_02);

                break;
            case 3:

                ans_img_btn.setImageResource(R.drawable.nyanko_ng_03);

                break;
            case 4:

                ans_img_btn.setImageResource(R.drawable.nyanko_ng_04);

                break;
            case 5:

                ans_img_btn.setImageResource(R.drawable.nyanko_ng_05);

                break;
            case 6:

                ans_img_btn.setImageResource(R.drawable.nyanko_ng_06);

            break;
        } // end of switch



    }  //  不正解画像選択　メソッド


    // 解答ボタンの色を初期化後　手元の正解番号と解答番号の背景色を変更する
    private void changeAnsButtonColor(int selected,int answer) {

        // The chosen button is painted first and the correct one second, so when they are the same
        // the button ends green. An answer outside 1 to 5, such as 0, paints no button green.
        switch(selected){

            case 1:

                ans1_btn.setBackgroundColor(colorLightPink);

                break;

            case 2:
                ans2_btn.setBackgroundColor(colorLightPink);

                break;

            case 3:
                ans3_btn.setBackgroundColor(colorLightPink);

                break;

            case 4:
                ans4_btn.setBackgroundColor(colorLightPink);

                break;

            case 5:
                ans5_btn.setBackgroundColor(colorLightPink);

                break;


        }

        switch(answer)
        {

            case 1:

                ans1_btn.setBackgroundColor(colorLightGreen);

                break;

            case 2:
                ans2_btn.setBackgroundColor(colorLightGreen);

                break;

            case 3:
                ans3_btn.setBackgroundColor(colorLightGreen);

                break;

            case 4:
                ans4_btn.setBackgroundColor(colorLightGreen);

                break;

            case 5:
                ans5_btn.setBackgroundColor(colorLightGreen);

                break;
        }


    }

    // 解答ボタン背景色初期化
    private void resetButtonColor() {

        // This restores the platform's default button drawable, undoing the solid colours set by
        // changeAnsButtonColor.
        ans1_btn.setBackgroundResource(android.R.drawable.btn_default) ;

        ans2_btn.setBackgroundResource(android.R.drawable.btn_default) ;

        ans3_btn.setBackgroundResource(android.R.drawable.btn_default) ;

        ans4_btn.setBackgroundResource(android.R.drawable.btn_default) ;

        ans5_btn.setBackgroundResource(android.R.drawable.btn_default) ;


    }



    // この問題をパスして次の問題に移動 最後の問題の場合、最初の問題に移動
    private void passThisQuestion() {

        // ボタン無効を解除
        answerClickLockSw = false;
        // 色を初期化
        resetButtonColor();

        // 解答ボード、画像非表示
        answerBoard.setVisibility(View.INVISIBLE);

        // 処理後の問題IDを格納
        String nextQid;

        //現在の問題番号増加または初期化
        if(curNum < endNum){

            // Numbers below endNum step forward; at endNum the pass wraps to num1st, so with
            // num1st 1 and endNum 20, passing from 20 loads 1.
            curNum++;
            nextQid = formatNextQid(curNum);

        }else {

            nextQid = formatNextQid(num1st);
            curNum = this.num1st;

        }

        Log.d(logtag, "問題をパスする nextQid=" + nextQid);

        // The scale and text size go back to their defaults so the new question starts at normal
        // size.
        initScaleAndTextSize();
        resetButtonColor();
        // 文字次へ=>パス
        pass_btn.setText("パス");

        // 問題データを読み込んで各VIEWに表示
        getQuestionData(nextQid);

    }


    // 次の問題に移動および最後の問題の場合、最初の問題に移動
    private void goNextQuestion() {

        // ボタン無効を解除
        answerClickLockSw = false;
        // 色を初期化
        resetButtonColor();

        // 解答ボード、画像非表示
        answerBoard.setVisibility(View.INVISIBLE);

        // 処理後の問題IDを格納
        String nextQid;

        //現在の問題番号増加または初期化
        if(curNum < endNum){

            // Next follows the same forward wrap as pass, but leaves the pass button's label
            // unchanged.
            curNum++;
            // 再構成
            nextQid = formatNextQid(curNum);

        }else {

            nextQid = formatNextQid(num1st);
            curNum = this.num1st;


        }

        Log.d(logtag,"次の問題へ nextQid=" + nextQid);

        initScaleAndTextSize();
        // 問題データを読み込んで各VIEWに表示
        getQuestionData(nextQid);

    }




    // 前の問題に移動および最初の番号から一番最後の番号に移動
    private void goBackPreviousQuestion() {

        // ボタン無効を解除
        answerClickLockSw = false;
        // 色を初期化
        resetButtonColor();

        // 解答ボード、画像非表示
        answerBoard.setVisibility(View.INVISIBLE);

        // 処理後の問題IDを格納
        String nextQid;

        //現在の問題番号減少または最終番号へ
        if(curNum > this.num1st){

            // Back steps down while above num1st; at num1st it wraps to endNum, so with range 1 to
            // 20, going back from 1 loads 20.
            curNum--;
            nextQid = formatNextQid(curNum);

        }else {

            nextQid = formatNextQid(this.endNum);
            curNum = this.endNum;


        }

        Log.d(logtag,"次の問題へ nextQid=" + nextQid);

        initScaleAndTextSize();

        // 問題データを読み込んで各VIEWに表示
        getQuestionData(nextQid);

    }

    // 次の問題の問題IDを作成
    private String formatNextQid(int num) {

        // 問題番号を取得して３桁式に変換 nextIdとして作成
        DecimalFormat df = new DecimalFormat("000");
        // The pattern 000 pads to three digits, so 7 becomes 007 and 123 stays 123; 1234 would
        // keep all four digits.
        String numTemp = df.format(num);
        // The new ID is the current year, then the subject code, then the padded number.
        String nextQid = year + kaCode + numTemp;

        // This also resets scale and text size, so callers that reset them again do so twice.
        initScaleAndTextSize();

        return nextQid;
    }

    // ---------------------------------------------------------
    // 現問題の画像、拡大率、テキストサイズを初期化する
    private void initScaleAndTextSize() {

        mScale = 1.0f;
        textsize = defaultTextSize;

    }


    // ----------------------------------------------------------
    // ヒントテーブルを表示
    private void goQuestionNoteView() {
        // 画面遷移（問題IDを受け渡し）
        Intent intent = new Intent(QuestionView.this,QuestionNoteView.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The current question's ID is passed on, and request code 1 keeps this activity on the
        // back stack beneath the hint screen.
        intent.putExtra("QuestionID",data.qid);


        // 選択された問題IDを送信
        startActivityForResult(intent,1);



    }

    // 成績ＤＢ書き込み
    private void seisekiDataWriteToDB(SeisekiData data) {

        // データベースヘルパーオブジェクトを作成
        dbHelper = new DBHelper(this);
        // データベース接続
        db = dbHelper.getWritableDatabase();
        // 問題用DAO
        questionDao = new QuestionDao(db);

        // Results are kept as one row per question ID, so the count decides between insert and
        // update.
        int cnt = questionDao.selectSeisekiCount(data.qid);
        Log.d(logtag, "問題ID=" + data.qid);
        Log.d(logtag, "SelectSeisekiCount = " + cnt);
        if(cnt == 0){

            // A first attempt stores count 1, and hitCount 1 only when seisekiFlag is 1.
            data.count = 1;
            if(seisekiFlag == 1) {
                data.hitCount = 1;
            }else{
                data.hitCount = 0;
            }
            // データないので追加インサート
            questionDao.insertSeisekiData(data);
            Log.d(logtag, "成績データをinsertしました。");

        }else{
            // SELECT
            //  UPDATE
            SeisekiData temp = new SeisekiData();
            temp = questionDao.selectSeiseki(data.qid);

            Log.d(logtag, "前回解答カウント=" + temp.count);

            // Counts accumulate from the stored row; a stored count of 3 and hitCount of 2
            // followed by a correct tap become 4 and 3.
            data.count = ++temp.count;
            data.hitCount = temp.hitCount;

            Log.d(logtag, "今回解答カウント=" + temp.count);

            // 正解カウント処理　正解の時のみ+1
            if(seisekiFlag == 1) {
                data.hitCount = ++temp.hitCount;
            }


            // 管理DB UPDATE
            questionDao.updateSeisekiData(data);

            Log.d(logtag, "成績データをupdateしました。");


        }

        // データベースを閉じる
        db.close();


    } // seisekiDataWriteToDB End

    // ------------------------------------------------------------------
    // 問題一覧画面へ帰る
    private void quitQuestionView() {

        // 画面遷移（年度と科目コードを受け渡し）
        Intent intent = new Intent(QuestionView.this,QuestionListView.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("Year",data.year);
        intent.putExtra("KaCode",data.kaCode);

        // The list screen receives the current year and subject code; request code 0 is used and
        // this activity is not finished.
        startActivityForResult(intent,0);


    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {



        int id = view.getId();

        int action = motionEvent.getActionMasked();

        switch(id) {

            case R.id.questionBoard:

                Log.d(logtag, "問題文でオンタッチイベント発生 Action=" + action);

                // 移動中（ACTION_MOVE）のみスケール判定する
                if(action == 2){
                    // Action 2 is MotionEvent.ACTION_MOVE, so only move events are passed to the
                    // scale detector.
                    mScaleGestureDetector.onTouchEvent(motionEvent);

                    // ピッチ中はインタセプトを阻止する
                    if(onScaleFlag){
                        Log.d(logtag, "インターセプトリクエスト");

                        // While a pinch is in progress, the parent is asked not to intercept
                        // touches, so it cannot take over the gesture.
                        view.getParent().requestDisallowInterceptTouchEvent(true);

                    }else{
                        Log.d(logtag, "インターセプトリクエスト解除（１）");

                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;  // Scale用

            default:
                // 通常の時はこちらをしないとインタセプトリクエストが張られてしまう
                Log.d(logtag, "インターセプトリクエスト解除（２）");

                // Any view other than the question board gives interception back to its parent.
                view.getParent().requestDisallowInterceptTouchEvent(false);

                break;

        } // end of Switch

        // Returning true consumes every touch that reaches this listener.
        return true;

    }


    // ------------------------------------------------------------------------
    // マルチタッチスケールイベント動作
    private ScaleGestureDetector.SimpleOnScaleGestureListener mOnScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener(){

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Raising the flag here lets onTouch block parent interception for the rest of the
            // pinch.
            onScaleFlag = true;

            Log.d(logtag, "onScale開始=" + mScale);

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            super.onScaleEnd(detector);

            // Clearing the flag lets the next move event hand interception back to the parent.
            onScaleFlag = false;

            Log.d(logtag, "onScale終了=" + mScale);

        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // 倍率を変更
            // 初期値から反映 ＊２でMAX 文字も１８DP＊2＝３６DPまでオーケー


            mScale *= detector.getScaleFactor();

            // The pinch factor compounds across events: 1.2 times 1.1 gives 1.32, and the checks
            // below clamp the result to the range 0.5 to 2.0.
            Log.d(logtag, "onScale発生 scale=" + mScale);

            // 上限は2倍
            if(mScale >= 2.0f){
                mScale = 2.0f;
            }
            // 下限は0.5倍（画像の大きさが0にならないように）
            if(mScale <= 0.5f){
                mScale = 0.5f;
            }

            // 縮尺
            textsize = defaultTextSize * mScale;

            // Each scale event redraws the whole question, decoding and scaling both images again
            // at the new mScale.
            showQuestion();

            return true;

        }
    };
    // -----------------------------------------


}
