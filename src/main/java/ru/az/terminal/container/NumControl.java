/*
 * Builds a numeric entry row. The constructor configures a NumberBox from ControlData (enabled
 * state, precision, optional scale limit, initial value) and inserts it at index 1 of this row.
 * getValue reads the parsed number back in invariant form, and setBarCode writes a scanned code
 * into the same box.
 */
package ru.az.terminal.container;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;

import az.terminal.R;

import java.math.BigDecimal;

import ru.az.controls.DecimalDigitsInputFilter;
import ru.az.controls.NumberBox;
import ru.az.controls.RefNumber;
import ru.az.terminal.transport.ControlData;

/**
 * numeric entry ctrl
 */
public class NumControl extends LabeledControl{

    private final NumberBox field;

    public NumControl(Context context, ControlData cd) {
        super(context, cd);
        field = (NumberBox) LayoutInflater.from(context).inflate(R.layout.numberbox, null);
        field.setEnabled(!cd.isReadOnly());
        field.setPrecision(cd.getPrecision());
        // A max scale of zero or below leaves the box's own default in place.
        if(cd.getMaxScale()>0) {
            field.setMaxScale(cd.getMaxScale());
        }
        field.setLines(1);
        field.setSingleLine(true);
        // Initial data goes in twice: once as display text and once as the parsed number that
        // getValue later reads.
        if(cd.getData()!=null) {
            field.setText(cd.getData());
            field.setNumberValue(RefNumber.parseInvariant(cd.getData()));
        }
        // Zero width with weight 9 makes TableRow share spare width by weight rather than by
        // content size.
        field.setLayoutParams(new TableRow.LayoutParams(0, 
                TableRow.LayoutParams.WRAP_CONTENT, 9));
        field.setFocusableInTouchMode(true);

        setFontStyle();

        this.addView(field, 1);
        // setFilters replaces any filters set earlier, so this digit filter is the only one on the
        // box.
        field.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getContext(), field)});
        field.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    public View getControl() {
        return field;
    }

    @Override
    public String getValue() {
        RefNumber number = field.getNumberValue();
        // When there is no number the result is an empty string, not null.
        return number==null ? "" : number.toStringInvariant();
    }

    @Override
    public boolean setFocus() {
        if(field.isEnabled()){
            field.requestFocus();
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void setBarCode(String barCode) {
        // The scanned text must parse as a BigDecimal, so "4601234567890" becomes that integer
        // value. A non-numeric code throws NumberFormatException out of this method.
        field.setValue(new BigDecimal(barCode));
        field.invalidate();
    }
}
