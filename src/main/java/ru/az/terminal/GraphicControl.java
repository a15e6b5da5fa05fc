/*
 * Shows the control's entries as a single table row of equal-weight cells. Each cell shows the
 * entry key as white text on a background chosen by the entry value. With an empty list nothing is
 * added, and the control exposes no input view, value or focus.
 */
package ru.az.terminal;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.ArrayList;

import ru.az.terminal.container.BaseControl;
import ru.az.terminal.transport.ControlData;

public class GraphicControl extends BaseControl {
    public GraphicControl(Context context, ControlData data) {
        super(context, data);
        ArrayList<AbstractMap.SimpleEntry<Object,Object>> ds = data.getList();
        if(ds.size()==0) return;
        TableRow tableRow = new TableRow(context);
        tableRow .setLayoutParams(new TableRow .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,10));
        int column=0;
        // Cells are appended left to right in list order; column tracks the index, so each insert
        // lands at the end of the row.
        for(int i=0;i<ds.size();i++){
            AbstractMap.SimpleEntry<Object,Object> d = ds.get(i);
            TextView textView = new TextView(context);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,10);
            layoutParams.leftMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            layoutParams.rightMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setText(d.getKey().toString());
            textView.setTextColor(Color.WHITE);
            // The size is 18 in dp units, passed with its unit, so it does not follow the user's
            // font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            Object value = d.getValue();
            // The value is matched against six lowercase colour names with equals, so case matters
            // and "Red" gives a grey cell like any other unknown value.
            if(value.equals("red")) {
                textView.setBackgroundColor(Color.RED);
            } else if(value.equals("blue")) {
                textView.setBackgroundColor(Color.BLUE);
            }else if(value.equals("yellow")) {
                // Yellow and white backgrounds switch the text to black so the key stays readable
                // on the light fill.
                textView.setBackgroundColor(Color.YELLOW);
                textView.setTextColor(Color.BLACK);
            }else if(value.equals("green")) {
                textView.setBackgroundColor(Color.GREEN);
            }else if(value.equals("white")) {
                textView.setBackgroundColor(Color.WHITE);
                textView.setTextColor(Color.BLACK);
            }else if(value.equals("black")) {
                textView.setBackgroundColor(Color.BLACK);
            }else {
                textView.setBackgroundColor(Color.GRAY);
            }
            tableRow .addView(textView, column);
            column++;
        }
        addView(tableRow);
    }

    @Override
    public View getControl() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public boolean setFocus() {
        return false;
    }
}
