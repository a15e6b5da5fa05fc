/*
 * Draws a grid of container slots from the control's entry list. Entries are padded with
 * placeholder slots up to the maximum count, each entry becomes a bordered cell with an image,
 * counts and labels, and the cells are packed into table rows of a computed width. An entry with a
 * non-empty id is drawn as an occupied container, styled by its colour, plan count and status; any
 * other entry becomes a grey empty slot. The entry whose key equals the control's data string gets
 * a blinking image.
 */
package ru.az.terminal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import az.terminal.R;

import java.util.AbstractMap;
import java.util.ArrayList;

import ru.az.terminal.container.BaseControl;
import ru.az.terminal.transport.ContainerData;
import ru.az.terminal.transport.ControlData;

public class ContainerControl extends BaseControl {
    public ContainerControl(Context context, ControlData data) {
        super(context,data);
        int maxContainerNumber= data.getMaxContainers();
        int numofcols = data.getColumnsCount();
        ArrayList<AbstractMap.SimpleEntry<Object,Object>> ds = data.getList();
        // With no entries the constructor returns before adding any view, so the control stays
        // empty and no placeholders are made.
        if(ds.size()==0) return;
        // pad the list with empty slots up to the maximum container count
        for(int i=ds.size();i<maxContainerNumber;i++) {
            // Each pass appends one entry, so with 4 entries and a maximum of 9 it adds five,
            // numbered empty4 through empty8 from the size at that moment, all with key "".
            ds.add(new AbstractMap.SimpleEntry<>("",new ContainerData("","empty"+ds.size(),null,null,null,null,"Status")));
        }
        String currentid = data.getData();
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,10));
        tableLayout.setStretchAllColumns(true);
        // One animation instance is shared by every matching image: alpha runs from 0.2 to 0.8
        // over 300 ms, then reverses, repeating forever.
        AlphaAnimation animation = new AlphaAnimation(0.2f, 0.8f);
        animation.setDuration(300); //You can manage the blinking time with this parameter
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        LayoutInflater inflater = LayoutInflater.from(context);

        // One border drawable and one LayoutParams object are reused by all cells; per-cell
        // colours go through setBackgroundColor, which replaces only that cell's background.
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        Paint borderPaint = drawable.getPaint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xff000000);
        TableRow tableRow = null;
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,10);
        layoutParams.topMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
        layoutParams.leftMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        layoutParams.rightMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        int column=0;
        for(int i=0;i<ds.size();i++){
            AbstractMap.SimpleEntry<Object,Object> d = ds.get(i);
            // Entries without a value are skipped and take no grid column.
            if(d.getValue()==null) continue;
            ContainerData value = (ContainerData)d.getValue();
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackground(drawable);
            FrameLayout view = (FrameLayout)(inflater.inflate(R.layout.container_template,null));
            linearLayout.addView(view);
            view.setLayoutParams(layoutParams);
            // A non-empty id marks an occupied slot; a null or empty id falls through to the grey
            // placeholder branch below.
            if(value.getId()!=null && value.getId().length()>0) {
                ImageView img = (ImageView)(inflater.inflate(R.layout.containerimage,null));
                view.addView(img);

                // An unparseable colour string is ignored, and the cell keeps the black border
                // drawable.
                if(value.getColor()!=null && value.getColor().length()>0) {
                    try {
                        linearLayout.setBackgroundColor(Color.parseColor(value.getColor()));
                    } catch (Exception e){

                    }
                }
                // A plan count switches the image to container_in and centres the count at the
                // bottom of the frame; without one, a checkmark appears when a fixed count exists
                // or the status is CONTAINER.
                if(value.getPlancount()!=null) {
                    TextView planCount = new TextView(context);
                    planCount.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                    planCount.setText(value.getPlancount());
                    planCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    planCount.setTypeface(null, Typeface.BOLD);
                    img.setImageResource(R.drawable.container_in);
                    view.addView(planCount);
                }else {
                    if(value.getFixedcount()!=null || (value.getStatus()!=null && value.getStatus().equals("CONTAINER"))) {
                        ImageView img2 = new ImageView(context);
                        img2.setImageResource(R.drawable.checkmark);
                        FrameLayout.LayoutParams flay = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        flay.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        img2.setLayoutParams(flay);
                        view.addView(img2);
                    }

                    // Any status other than PROTOTYPE, including null, paints the cell light grey
                    // and overrides a colour parsed above.
                    if(value.getStatus()==null || !value.getStatus().equals("PROTOTYPE")){
                        linearLayout.setBackgroundColor(Color.LTGRAY);
                    }
                }

                if(value.getFixedcount()!=null) {
                    TextView fixedcount = new TextView(context);
                    fixedcount.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
                    fixedcount.setText(value.getFixedcount());
                    fixedcount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    fixedcount.setTypeface(null, Typeface.BOLD);
                    view.addView(fixedcount);
                }

                // The label goes under the frame in the vertical cell, while the place text is
                // overlaid top-left inside the frame.
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
                textView.setText(value.getLabel());
                textView.setTypeface(null,Typeface.NORMAL);
                linearLayout.addView(textView);


                TextView sku = new TextView(context);
                sku.setGravity(Gravity.START|Gravity.TOP);
                sku.setText(value.getPlace());
                sku.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                sku.setTypeface(null, Typeface.BOLD);
                view.addView(sku);

                // The entry key, not the id, is compared with the control's data string.
                if(currentid!= null && currentid.equals(d.getKey().toString())) {
                    img.startAnimation(animation);
                }

            } else {
                linearLayout.setBackgroundColor(Color.GRAY);
                ImageView view1 = (ImageView)(inflater.inflate(R.layout.emptyimage,null));
                view.addView(view1);
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
                textView.setText("    ");
                textView.setTypeface(null,Typeface.NORMAL);
                linearLayout.addView(textView);
            }
            // Columns per row default to a third of the maximum when it is above 6 and to half
            // otherwise, with integer division: 9 gives 3, 12 gives 4, 6 gives 3, 5 gives 2. A
            // positive column count from the data overrides this.
            int num = maxContainerNumber>6? maxContainerNumber/3:maxContainerNumber/2;
            if(numofcols>0) num = numofcols;
            // On the first cell tableRow is null, so a row is created and column is reset to 0.
            // After that, column is pre-incremented and a new row starts once it exceeds num-1.
            // With num 3, cells go to columns 0, 1 and 2, then a new row starts at 0.
            if (++column> num-1 || tableRow==null) {
                tableRow = new TableRow(context);
                tableRow.setLayoutParams(layoutParams);
                tableLayout.addView(tableRow);
                column = 0; // переносим на новую строку
            }
            tableRow .addView(linearLayout, column);
        }
        addView(tableLayout);
    }

    /**
     * The grid offers no single input view, carries no value and never takes focus.
     */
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
