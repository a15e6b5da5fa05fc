/*
 * Base for rows that show a caption beside their field: it inflates the label from the data's
 * label text, places it first with weight 3, and leaves index 1 for the subclass field.
 */
package ru.az.terminal.container;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TableRow;
import android.widget.TextView;

import az.terminal.R;

import ru.az.terminal.transport.ControlData;

public abstract class LabeledControl extends BaseControl {
    private final TextView label;

    public LabeledControl(Context context, ControlData data) {
        super(context, data);

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        label = (TextView) layoutInflater.inflate(R.layout.textviewcontrol, null);
        label.setText(data.getLabel());
        label.setLayoutParams(new TableRow.LayoutParams(0,
                TableRow.LayoutParams.WRAP_CONTENT, 3f));

        setLabelFontStyle(data);
        addView(label, 0);
    }

    /**
     * Applies the label font size, colour and style the same way setFontStyle does for fields;
     * colours that fail to parse are ignored and no background is set.
     */
    protected void setLabelFontStyle(ControlData data) {
        if (data.getLabelFontSize() > 0) {
            label.setTextSize(data.getLabelFontSize());
        }
        if (!isEmpty(data.getLabelFontColor())) {
            try {
                label.setTextColor(Color.parseColor(data.getLabelFontColor()));
            } catch (Exception ignore) {}
        }
        if (data.getLabelFontStyle() > 0) {
            label.setTypeface(null, data.getLabelFontStyle());
        }

    }
}
