/*
 * Labelled row with a checkbox, written out as "1" or "0" and checked when the incoming data
 * parses to a non-zero number.
 */
package ru.az.terminal.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableRow;

import az.terminal.R;

import java.math.BigDecimal;

import ru.az.controls.RefNumber;
import ru.az.terminal.transport.ControlData;

public class CheckBoxControl extends LabeledControl {
    private final CheckBox field;

    public CheckBoxControl(Context context, ControlData data) {
        super(context, data);
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        field = (CheckBox) layoutInflater.inflate(R.layout.checkboxcontrol, null);

        // When parsing yields null the box stays unchecked; a zero value also leaves it unchecked
        // and any other number checks it.
        RefNumber refValue = RefNumber.parseInvariant(data.getData());
        field.setChecked(refValue != null && refValue.getValue().compareTo(BigDecimal.ZERO) != 0);
        field.setEnabled(!data.isReadOnly());

        // Weight 9 against the label's 3 gives the checkbox three quarters of the row width; index
        // 1 puts it after the label.
        field.setLayoutParams(new TableRow.LayoutParams(0,
                TableRow.LayoutParams.WRAP_CONTENT, 9f));

        addView(field, 1);
    }

    public boolean getBoolValue() {
        return field.isChecked();
    }

    @Override
    public View getControl() {
        return field;
    }


    @Override
    public String getValue() {
        return field.isChecked() ? "1" : "0";
    }

    @Override
    public boolean setFocus() {
        if (field.isEnabled()) {
            field.requestFocus();
            return true;
        }
        return false;
    }
}
