/*
 * Builds one list row per StatusData entry, showing that entry's year and seven subject buttons. A
 * button press is passed to the enclosing ListView as an item click, with the row position as
 * position and the subject number 1 to 7 as id. That lets a single OnItemClickListener learn both
 * the year row and the chosen subject. A new row is inflated on every call, and convertView is not
 * reused.
 */
package com.norbelor.poppy.buildingenvironmentexam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class NendoKamokuListAdapter extends ArrayAdapter<StatusData> {

    private LayoutInflater mInflater;
    private StatusData item;
    private List<StatusData> mDataSet;
    private String logtag = "NendoKamokuListAdapter";
    private String msg;

    public NendoKamokuListAdapter(Context context, int rid, List<StatusData> objects) {
        super(context, rid, objects);

        // The inflater is fetched once from the context here and reused for every row.
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        Log.d(logtag, "getViewメソッドがコールされました" );
        // Takes the row's data from the list handed to the ArrayAdapter constructor.
        final StatusData item = getItem(position);
        Log.d(logtag, "リストからその行のデータを取り出す" );
        // Inflating with a null root means layout_ attributes on the row layout's root element are
        // not applied, and a fresh view is created even when the ListView offers one to recycle.
        final View view = mInflater.inflate(R.layout.nendo_kamoku_list_item_view, null);
        // Sets a minimum height of 50 pixels, not density-independent units.
        view.setMinimumHeight(50);
        Log.d(logtag, "年度・科目レイアウトファイルからViewを生成" );
        TextView nendo = (TextView)view.findViewById(R.id.nendo);
        // For example, a year of "2019" is shown as "2019年度".
        nendo.setText(item.year+ "年度");

        // 各科目ボタンの押下は、科目番号をidとして行のクリックとして通知する
        Button btn01 = (Button)view.findViewById(R.id.btn01);
        btn01.setText("科目1");
        // The parent is cast to ListView, so this adapter only works inside a ListView; any other
        // parent throws ClassCastException when a button is pressed.
        btn01.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                ((ListView) parent).performItemClick(view, position, (long) 1);
            }
        });

        Button btn02= (Button)view.findViewById(R.id.btn02);
        btn02.setText("科目2");
        btn02.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                ((ListView) parent).performItemClick(view, position, (long) 2);
            }
        });

        Button btn03 = (Button)view.findViewById(R.id.btn03);
        btn03.setText("科目3");
        btn03.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                ((ListView) parent).performItemClick(view, position, (long) 3);
            }
        });

        Button btn04 = (Button)view.findViewById(R.id.btn04);
        btn04.setText("科目4");
        btn04.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                ((ListView) parent).performItemClick(view, position, (long) 4);
            }
        });

        Button btn05 = (Button)view.findViewById(R.id.btn05);
        btn05.setText("科目5");
        btn05.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                ((ListView) parent).performItemClick(view, position, (long) 5);
            }
        });

        Button btn06 = (Button)view.findViewById(R.id.btn06);
        btn06.setText("科目6");
        btn06.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                ((ListView) parent).performItemClick(view, position, (long) 6);
            }
        });

        Button btn07 = (Button)view.findViewById(R.id.btn07);
        btn07.setText("科目7");
        btn07.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                ((ListView) parent).performItemClick(view, position, (long) 7);
            }
        });

        // The row's own item click is not disabled here, so a tap outside the buttons still
        // reaches the ListView with the adapter's normal item id.
        return view;
    }

}
