/*
 * Renders ListViewData items as two-part rows: a top band with code and status, and a bottom band
 * with the label. Styling is layered. Control-wide fonts, colours and backgrounds from ControlData
 * are applied first, then each item's own style string overrides any field it sets. Rows are
 * recycled through a ListViewHolder stored as the view tag, so findViewById runs only when a row
 * is first inflated; a row that carried an item style is inflated afresh.
 */
package ru.az.terminal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import az.terminal.R;

import java.util.List;

import ru.az.terminal.transport.ControlData;
import ru.az.terminal.transport.ListViewData;

public class ListViewAdapter extends ArrayAdapter<ListViewData> {
    private final Context context;
    /**
     * Public and null-checked in getView, so a null value skips all styling and rows show only
     * their text.
     */
    public ControlData data;

    private final LayoutInflater inflater;

    public ListViewAdapter(Context context, List<ListViewData> items, ControlData data) {

        // Resource id 0 is passed because getView inflates listview_item itself and never uses
        // ArrayAdapter's default view.
        super(context, 0, items);
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ListViewData item = getItem(pos);
        ListViewHolder viewHolder;
        // A row that showed an item's own style is not reused, as its sizes, typefaces and colours
        // would carry over to the next item.
        if (convertView == null || !isEmpty(((ListViewHolder) convertView.getTag()).style)) {
            convertView = inflater.inflate(R.layout.listview_item, null);
            viewHolder = new ListViewHolder();
            viewHolder.topText = (TextView) convertView.findViewById(R.id.topText);
            viewHolder.topTextStatus = (TextView) convertView.findViewById(R.id.topTextStatus);
            viewHolder.bottomText = (TextView) convertView.findViewById(R.id.bottomText);
            viewHolder.topLayout = (LinearLayout) convertView.findViewById(R.id.topLayout);
            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottomLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) convertView.getTag();
        }

        // Здесь настраиваем отображение данных для каждого элемента ListView
        viewHolder.topText.setText(item.getCode());
        viewHolder.topTextStatus.setText(item.getStatus());
        viewHolder.bottomText.setText(item.getLabel());
        viewHolder.style=item.getStyle();
        if(data != null) {
            // Zero or negative sizes and styles mean unset; a style value goes to setTypeface as a
            // Typeface style constant, for example 1 for bold or 3 for bold italic.
            if (data.getFontSize() > 0) {
                viewHolder.topText.setTextSize(data.getFontSize());
                viewHolder.topTextStatus.setTextSize(data.getFontSize());
            }
            if (data.getFontStyle() > 0) {
                viewHolder.topText.setTypeface(null, data.getFontStyle());
                viewHolder.topTextStatus.setTypeface(null, data.getFontStyle());
            }
            if (data.getLabelFontSize() > 0) viewHolder.bottomText.setTextSize(data.getLabelFontSize());
            if (data.getLabelFontStyle() > 0) viewHolder.bottomText.setTypeface(null, data.getLabelFontStyle());
            if(!isEmpty(data.getFontColor())) {
                // Color.parseColor throws on an unknown string; the exception is swallowed, so one
                // bad colour leaves that text at its current colour and the other settings still
                // apply.
                try {
                    viewHolder.topText.setTextColor(Color.parseColor(data.getFontColor()));
                    viewHolder.topTextStatus.setTextColor(Color.parseColor(data.getFontColor()));
                } catch (Exception e) {
                }
            }
            if(!isEmpty(data.getLabelFontColor())) {
                try {
                    viewHolder.bottomText.setTextColor(Color.parseColor(data.getLabelFontColor()));
                } catch (Exception e) {
                }
            }
            if(!isEmpty(data.getBackGroundColor())) {
                try {
                    viewHolder.topLayout.setBackgroundColor(Color.parseColor(data.getBackGroundColor()));
                } catch (Exception e) {
                }
            }
            if(!isEmpty(data.getLabelBackGroundColor())) {
                try {
                    viewHolder.bottomLayout.setBackgroundColor(Color.parseColor(data.getLabelBackGroundColor()));
                } catch (Exception e) {
                }
            }
            if(!isEmpty(viewHolder.style)) {
                try{
                    // style format: "top size,style,color;status size,style,color;bottom size,style,color;top background;bottom background"
                    String[] stArr= viewHolder.style.split(";",-1);
                    String[] topArr = stArr[0].split(",",-1);
                    String[] statusArr = stArr[1].split(",",-1);
                    String[] bottomArr = stArr[2].split(",",-1);
                    String topbackground = stArr[3];
                    String bottombackground = stArr[4];
                    // Each empty field is skipped, but a section with fewer than three fields, or
                    // a style with fewer than five sections, throws an index exception; settings
                    // applied before that point stay in place.
                    if(!isEmpty(topArr[0])) viewHolder.topText.setTextSize(Integer.parseInt(topArr[0]));
                    if(!isEmpty(topArr[1])) viewHolder.topText.setTypeface(null, Integer.parseInt(topArr[1]));
                    if(!isEmpty(topArr[2])) viewHolder.topText.setTextColor(Color.parseColor(topArr[2]));

                    if(!isEmpty(statusArr[0])) viewHolder.topTextStatus.setTextSize(Integer.parseInt(statusArr[0]));
                    if(!isEmpty(statusArr[1])) viewHolder.topTextStatus.setTypeface(null, Integer.parseInt(statusArr[1]));
                    if(!isEmpty(statusArr[2])) viewHolder.topTextStatus.setTextColor(Color.parseColor(statusArr[2]));

                    if(!isEmpty(bottomArr[0])) viewHolder.bottomText.setTextSize(Integer.parseInt(bottomArr[0]));
                    if(!isEmpty(bottomArr[1])) viewHolder.bottomText.setTypeface(null, Integer.parseInt(bottomArr[1]));
                    if(!isEmpty(bottomArr[2])) viewHolder.bottomText.setTextColor(Color.parseColor(bottomArr[2]));

                    if(!isEmpty(topbackground)) viewHolder.topLayout.setBackgroundColor(Color.parseColor(topbackground));
                    if(!isEmpty(bottombackground)) viewHolder.bottomLayout.setBackgroundColor(Color.parseColor(bottombackground));
                }catch (Exception e){
                    // Any parse or index failure shows its message as a short toast instead of
                    // aborting the row.
                    Toast.makeText(this.context, e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        }

        return convertView;
    }
    /**
     * Treats null and zero-length strings alike, so a missing colour or style field is simply
     * skipped.
     */
    private static boolean isEmpty(String s){
        return s == null || s.length()==0;
    }
}
