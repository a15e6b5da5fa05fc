/*
 * Row holding one inflated button, 40 dip high and full width, whose text comes from the control
 * data; it carries no value of its own.
 */
package ru.az.terminal.container;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import az.terminal.R;

import ru.az.terminal.transport.ControlData;

public class ButtonControl extends BaseControl {
    private final Button field;

    public ButtonControl(Context context, ControlData data) {
        super(context, data);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        field = (Button) layoutInflater.inflate(R.layout.button_template, null);
        field.setText(data.getData());

        field.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics()),
                10.f));

        // Not focusable in either mode, so a touch goes straight to a click instead of first
        // taking focus.
        field.setFocusableInTouchMode(false);
        field.setFocusable(false);

        setFontStyle();
        addView(field, 0);
    }

    @Override
    public View getControl() {
        return field;
    }


    @Override
    public String getValue() {
        return null;
    }

    @Override
    public boolean setFocus() {
        // Reports success for an enabled button but clears focus right away, so the button never
        // holds it.
        if (field.isEnabled()) {
            field.requestFocus();
            field.clearFocus();
            return true;
        }
        return false;
    }
}
