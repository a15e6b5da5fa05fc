/*
 * Full-width text row without a separate label, showing the control data as text with the data's
 * font settings.
 */
package ru.az.terminal.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import az.terminal.R;

import ru.az.terminal.transport.ControlData;

public class LabelControl extends BaseControl {
    private final TextView field;

    public LabelControl(Context context, ControlData data) {
        super(context, data);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        field = (TextView) layoutInflater.inflate(R.layout.textviewcontrol, null);
        // Any row count other than 1 switches to multi-line with that fixed number of lines.
        if (data.getRows() != 1) {
            field.setLines(data.getRows());
            field.setSingleLine(false);
        }
        field.setText(data.getData());

        // Weight 10 as the only child lets the text fill the row.
        field.setLayoutParams(new TableRow.LayoutParams(0,
                TableRow.LayoutParams.WRAP_CONTENT, 10f));

        setFontStyle();
        addView(field, 0);
    }

    @Override
    public View getControl() {
        return field;
    }


    @Override
    public String getValue() {
        return field.getText().toString();
    }

    /**
     * Never takes focus and always reports failure.
     */
    @Override
    public boolean setFocus() {
        return false;
    }
}
