/*
 * Builds a free-text entry row. The constructor sizes an EditText by the row count in ControlData,
 * fills it with the initial data, disables it for read-only fields and inserts it at index 1.
 * getValue returns the current text, and setBarCode overwrites it with a scanned code.
 */
package ru.az.terminal.container;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;

import az.terminal.R;

import ru.az.terminal.transport.ControlData;

/**
 * text entry ctrl
 */
public class TextControl extends LabeledControl{

    private final EditText field;

    public TextControl(Context context, ControlData cd) {
        super(context, cd);
        field = (EditText) LayoutInflater.from(context).inflate(R.layout.textcontrol, null);
        // Any row count other than 1 gives a multi-line box of that height; exactly 1 forces
        // single-line.
        if (cd.getRows() != 1) {
            field.setLines(cd.getRows());
            field.setSingleLine(false);
        } else {
            field.setLines(1);
            field.setSingleLine(true);
        }
        field.setText(cd.getData());
        field.setEnabled(!cd.isReadOnly());
        field.setLayoutParams(new TableRow.LayoutParams(0,
                TableRow.LayoutParams.WRAP_CONTENT, 9));
        field.setFocusableInTouchMode(true);
        setFontStyle();

        this.addView(field, 1);
    }

    @Override
    public View getControl() {
        return field;
    }

    @Override
    public String getValue() {
        return field.getText().toString();
    }

    @Override
    public boolean setFocus() {
        // Returns true only when the field is enabled and focus was requested, so a false result
        // tells the caller this field cannot take input.
        if(field.isEnabled()){
            field.requestFocus();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // briefly show and dismiss an empty dialog after requesting focus
                Dialog dlg = new Dialog(getContext());
                dlg.show();
                dlg.hide();
                dlg.dismiss();
            }
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void setBarCode(String barCode) {
        // The scanned code replaces the whole text rather than being inserted at the cursor.
        field.setText(barCode);
    }
}
