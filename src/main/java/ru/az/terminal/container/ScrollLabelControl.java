/*
 * Shows read-only text built from the values of ControlData's list, one per line, in a text view
 * placed at index 0 with weight 10. It returns no value and never accepts focus, so it serves only
 * to display data.
 */
package ru.az.terminal.container;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import az.terminal.R;

import java.util.AbstractMap;
import java.util.ArrayList;

import ru.az.terminal.transport.ControlData;

/**
 * read-only multi-line text ctrl
 */
public class ScrollLabelControl extends BaseControl {

    private final TextView field;

    public ScrollLabelControl(Context context, ControlData cd) {
        super(context, cd);
        field = (TextView) LayoutInflater.from(context).inflate(R.layout.scrolltextviewcontrol, null);
        field.setLayoutParams(new TableRow.LayoutParams(0,
                TableRow.LayoutParams.WRAP_CONTENT, 10));
        // Any row count other than 1 switches the view to multi-line. Horizontal scrolling with
        // ScrollingMovementMethod is added only in that case, which lets the user drag across long
        // lines.
        if (cd.getRows() != 1) {
            field.setLines(cd.getRows());
            field.setSingleLine(false);
            if(cd.isHorizontallyScrolling()) {
                field.setHorizontallyScrolling(true);
                field.setMovementMethod(new ScrollingMovementMethod());
            }
        }
        ArrayList<AbstractMap.SimpleEntry<Object, Object>> list = cd.getList();
        if (list.size() == 0)
            return;
        // Each non-null value is followed by a newline and keys are ignored. For example, values
        // A, null, B give the text A, newline, B, newline.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            AbstractMap.SimpleEntry<Object, Object> se = list.get(i);
            if (se.getValue() != null) {
                sb.append(se.getValue()).append('\n');
            }
        }
        field.setText(sb.toString());

        setFontStyle();

        this.addView(field, 0);
    }

    @Override
    public View getControl() {
        return field;
    }

    @Override
    public String getValue() {
        // Null stands for no input value, unlike the empty string NumControl returns.
        return null;
    }

    @Override
    public boolean setFocus() {
        return false;
    }

}
