/*
 * Wraps a ListView filled from the control's entries, each value cast to ListViewData and rendered
 * by ListViewAdapter with the control's styling. After the first layout pass the list height is
 * set to fit every row, so all rows are laid out at once instead of scrolling inside a shorter
 * list. The control's value is the data string passed in, not the list selection.
 */
package ru.az.terminal;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import az.terminal.R;

import java.util.AbstractMap;
import java.util.ArrayList;

import ru.az.terminal.container.BaseControl;
import ru.az.terminal.transport.ControlData;
import ru.az.terminal.transport.ListViewData;

public class ListViewControl extends BaseControl {

    private String data;
    private final ListView list;


    public ListViewControl(Context context, ControlData data) {
        super(context, data);
        LayoutInflater inflater = LayoutInflater.from(context);
        list =(ListView)(inflater.inflate(R.layout.list_view,null));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.VERTICAL);
        setVerticalGravity(Gravity.FILL_VERTICAL);
        list.setEnabled(!data.isReadOnly());
        this.data = data.getData();
        ArrayList<ListViewData> listDS = new ArrayList<>();

        ArrayList<AbstractMap.SimpleEntry<Object, Object>> dataFromControl = data.getList();
        // Every entry value must be a ListViewData; any other type throws ClassCastException here.
        for (int i=0; i<dataFromControl.size(); i++) listDS.add((ListViewData)(dataFromControl.get(i).getValue()));


        ListViewAdapter adapter = new ListViewAdapter(context, listDS, data);
        list.setAdapter(adapter);
        // Posting delays the resize until after layout, when getWidth returns the real width used
        // to measure rows.
        list.post(new Runnable(){
            @Override
            public void run(){
                adjustListViewHeight(list);
            }
        });
        addView(list);
    }

    @Override
    public View getControl() {
        return list;
    }

    @Override
    public String getValue() {
        return data;
    }
    /**
     * Changes only the reported value; the list contents stay as built.
     */
    public void setValue(String value) {
        data=value;
    }

    public static void adjustListViewHeight(ListView listview) {
        ListAdapter adapter = listview.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count > 0) {
            // measure the first item and assume all items have the same height
            View listItem = adapter.getView(0, null, listview);
            listItem.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            listview.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // For 3 rows measured at 60 px with a 2 px divider, the height is 60*3 + 2*2 = 184 px;
            // an empty adapter leaves the height unchanged.
            int totalHeight = listItem.getMeasuredHeight() * count + listview.getDividerHeight()*(count-1);

            ViewGroup.LayoutParams params = listview.getLayoutParams();
            params.height = totalHeight;
            listview.setLayoutParams(params);
        }
    }

    @Override
    public boolean setFocus() {
        return false;
    }
}
