/*
 * Shows the explanation for one exam question. The question ID comes from the launching intent,
 * the matching row is loaded through QuestionDao, and its year, number, note text and optional
 * third image are drawn into the layout. A pinch on the note board changes one zoom factor that
 * sets both the note text size and the image scale, and every change redraws the whole screen
 * through showQuestionNote. Two buttons open the question screen or the question list, passing IDs
 * taken from the loaded data.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class QuestionNoteView extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener{

    public int answer;
    public QuestionDao questionDao;
    public QuestionData data;
    private Button quitNoteBtn,back2mon_btn;
    public SQLiteDatabase db;
    public DBHelper dbHelper;

    private String year,kaCode,kaName,num;
    private int curNum;

    Display disp;
    WindowManager wm;
    /**
     * Screen size in pixels, filled in onCreate; showQuestionNote fits the image against size.x,
     * so it must be set before the first render.
     */
    Point size;
    int dpx,dpy;
    LinearLayout layout;

    int colorDefault,colorLightGreen,colorLightPink;
    String msg;
    float defaultTextSize=18;
    /**
     * Always kept equal to defaultTextSize times mScale, so it is 18 at scale 1.
     */
    float textsize = defaultTextSize;
    /**
     * Pinch zoom factor shared by text and image sizing; the scale listener keeps it within 0.5 to
     * 2.
     */
    private float mScale;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * True only between onScaleBegin and onScaleEnd; onTouch reads it to decide whether the parent
     * may intercept touches.
     */
    boolean onScaleFlag = false;
    String logtag ="QuestionNoteView";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_note_view);

        // Read under the same "QuestionID" key that goBackQuestionView uses when it opens the
        // question screen.
        String qid = (String)getIntent().getSerializableExtra("QuestionID");


        Resources res = getResources();
        GetQidStringSet getQidStringSet = new GetQidStringSet();
        QidStringSet qset = new QidStringSet();
        qset = getQidStringSet.getQidStringSetAll(qid, res);

        year = qset.year;
        kaCode = qset.kaCode;
        kaName = qset.kaName;
        num = qset.num;
        // Integer.parseInt throws NumberFormatException if num is not a plain decimal number,
        // which would abort onCreate.
        curNum = Integer.parseInt(qset.num);






        Log.d(logtag,"解説表示画面へ遷移しました。");

        quitNoteBtn = (Button)findViewById(R.id.quitNoteBtn);
        back2mon_btn = (Button)findViewById(R.id.back2mon_btn);
        quitNoteBtn.setOnClickListener(this);
        back2mon_btn.setOnClickListener(this);


        mScale = 1f;// 初期の拡大率



        mScaleGestureDetector = new ScaleGestureDetector(this, mOnScaleListener);//イベントリスナーのセット

        wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        disp = wm.getDefaultDisplay();
        size = new Point();
        // Display.getSize reports pixels, not dp, and showQuestionNote scales the image in pixels.
        disp.getSize(size);//画面解像度取得


        //デバイスピクセルを、dpに変換

        dpx = (int)convertPixelsToDp((float)size.x, this);
        dpy = (int)convertPixelsToDp((float)size.y, this);
        Log.d(logtag,"画面解像度 Width=" + size.x + "px "+ "Height="+size.y + "px");
        Log.d(logtag,"画面解像度 Width=" + dpx + "dp "+ "Height="+dpy + "dp");

        layout = (LinearLayout)findViewById(R.id.noteBoard);
        layout.setOnTouchListener(this);

       //問題データの検索・表示
        getQuestionNoteData(qid);

    }


    /**
     * Scales by densityDpi / 160, the baseline density; at 480 dpi the factor is 3, so 100 dp
     * becomes 300 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;

    }
    /**
     * Inverse of convertDpToPixel: 1080 px at 480 dpi gives 1080 / 3 = 360 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp =  px / (metrics.densityDpi / 160f);
        return  dp;
    }

    /**
     * Loads the question for qid into data and closes the database on both the success path and
     * the failure path. Any exception from the helper or DAO is logged and swallowed, so the null
     * check below alone decides whether the note is rendered or the activity finishes.
     */
    private void getQuestionNoteData(String qid){

        try {

            dbHelper = new DBHelper(this);
            db = dbHelper.getWritableDatabase();
            questionDao = new QuestionDao(db);
            data = new QuestionData();
            data =questionDao.selectQuestion(qid) ;
            msg="問題 DB SELECT qid  =" + data.qid;
            Log.d(logtag,msg);

            db.close();
        }catch(Exception e) {
            Log.d(logtag,"問題データ検索例外エラー発生");
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // 問題が見つからない場合は解説を表示せず、問題画面へ戻る
        if (data == null || data.qid == null) {
            // Uses num from the parsed ID rather than data, because data may be null here.
            Toast.makeText(this, "問題番号=" + num + "がありません。", Toast.LENGTH_SHORT).show();
            finish();
            // The return keeps showQuestionNote from reading a null data after finish has been
            // requested.
            return;
        }
        showQuestionNote();
    }

    /**
     * Runs once after loading and again on every scale event. Each run decodes the stored bytes
     * afresh, so scaling always starts from the original image rather than an already resized one.
     */
    private void showQuestionNote(){
        String str_qid = data.year +"年度 問題" + data.num +" 解説";
        TextView code  = (TextView) findViewById(R.id.qid4note);
        code.setText(str_qid);

        TextView note  = (TextView) findViewById(R.id.note);
        note.setText(data.note);
        note.setTextSize(textsize);


        Bitmap bmp3;

        // An image is drawn only when both img3 and its bytes are present; otherwise the view gets
        // a null bitmap so no earlier image stays visible.
        if ( data.img3 != null &&data.byteImg3 != null){
            bmp3= BitmapFactory.decodeByteArray(data.byteImg3, 0, data.byteImg3.length);
            Log.d(logtag,"画像3サイズ=" + data.byteImg3.length);



            int width = bmp3.getWidth();
            int height = bmp3.getHeight();


            float adjScale = 1;
            // Landscape or square images fit the screen width: 540 px wide on a 1080 px screen
            // gives adjScale 2. Portrait images at least half the screen wide keep scale 1.
            // Narrower ones are stretched to half the width, so 300 px gives 540 / 300 = 1.8.
            // size.x/2 is integer division.
            if (width >= height) {
                //幅に合わせる
                adjScale = ((float)size.x / (float)width);
            }else{
                if (width>= size.x/2) {
                    //縦横比変えず等倍（変化なし）
                }else{
                    adjScale = ((float)(size.x/2) / (float)width);
                }
            }


            // 実際に加工を実施
            Matrix matrix = new Matrix();
            // Zoom multiplies the fit scale, so mScale 1.5 with adjScale 2 draws the image at 3
            // times its stored size. Both axes use the same factor, so the aspect ratio is kept.
            matrix.postScale((mScale * adjScale ), (mScale * adjScale ));

            // 先ほど設定したビットマップの幅、高さと変更情報であるmatrixの情報を渡して、リサイズを実行
            Bitmap bmp3A = Bitmap.createBitmap(bmp3, 0, 0, width, height, matrix, true);

           ImageView image3 = (ImageView) findViewById(R.id.noteImage);
            image3.setImageBitmap(bmp3A);
        }else{
            Bitmap bmp=null;

            ImageView image3 = (ImageView) findViewById(R.id.noteImage);
            image3.setImageBitmap(bmp);
        }


    }


    /**
     * Dispatches the two buttons registered in onCreate; any other view ID is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch(id) {
            case R.id.quitNoteBtn:
                quitQuestionNoteView();
                break;
            case R.id.back2mon_btn:
                goBackQuestionView();
                break;

            default:
                break;
        }
    }

    /**
     * Resets both values together, so textsize stays equal to defaultTextSize times mScale.
     */
    private void initScaleAndTextSize(){
        mScale = 1.0f;
        textsize = defaultTextSize;
    }

    /**
     * This activity is not finished, so it stays on the back stack below the question screen.
     */
    private void goBackQuestionView(){
        Intent intent = new Intent(this, QuestionView.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("QuestionID", data.qid);
        startActivityForResult(intent, 1);
    }

    /**
     * Passes the loaded question's year and kaCode under the "Year" and "KaCode" keys to the list
     * screen.
     */
    private void quitQuestionNoteView(){
        Intent intent = new Intent(this, QuestionListView.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("Year", data.year);
        intent.putExtra("KaCode", data.kaCode);
        startActivityForResult(intent, 0);

    }

    /**
     * The begin and end callbacks bracket a gesture by setting onScaleFlag; onScale updates mScale
     * and redraws.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener mOnScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            onScaleFlag = true;
            Log.d(logtag,"onScale開始=" + mScale);
            return super.onScaleBegin(detector);

        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            onScaleFlag = false;
            Log.d(logtag,"onScale終了=" + mScale);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Factors multiply cumulatively across events. The scale is kept between 0.5 and 2, so
            // it can drop below 1 but the image never shrinks to nothing.
            mScale *=  detector.getScaleFactor();
            Log.d(logtag,"onScale発生 scale=" +mScale);


            if (mScale >= 2.0f) {
                mScale = 2.0f;
            }
            if (mScale <= 0.5f) {
                mScale = 0.5f;
            }

            // Text size follows the clamped scale: mScale 1.5 gives 18 × 1.5 = 27.
            textsize = defaultTextSize * mScale ;


            showQuestionNote();

            // Returning true marks the event as handled, so the detector measures the next factor
            // from this event instead of accumulating; multiplying into mScale relies on that.
            return true;
        }
    };

    /**
     * Only ACTION_MOVE events on the note board reach the scale detector. While a pinch is in
     * progress the parent is told not to intercept, so a scrolling container cannot take the
     * gesture; otherwise interception is allowed again. Returning true consumes every event sent
     * to this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int id = view.getId();
        int action =event.getActionMasked();


        switch (id) {
            case R.id.noteBoard:
                Log.d(logtag,"問題文でオンタッチイベント発生 Action=" + action);
                if (action == MotionEvent.ACTION_MOVE) {
                    mScaleGestureDetector.onTouchEvent(event);
                    if(onScaleFlag ){
                        // モバイルイベントでピンチアウト動作とイベントが重複する場合
                        Log.d(logtag,"インターセプトリクエスト");

                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }else{
                        Log.d(logtag,"インターセプトリクエスト解除（１）");
                        //通常モバイルイベントでを行う場合
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            default:
                Log.d(logtag,"インターセプトリクエスト解除（２）");
                //それ以外の動作ならモバイルイベントを開放しておく。
                view.getParent().requestDisallowInterceptTouchEvent(false);

                break;
        }

        //常にtrueを返す。
        return true;//処理終了

    }
}
