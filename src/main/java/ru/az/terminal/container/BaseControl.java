/*
 * Base row for one form field described by ControlData: a horizontal LinearLayout with small
 * padding that a subclass fills with its own view and exposes through getControl, getValue and
 * setFocus. A scan enters through the public setBarCode, which filters and normalises it and hands
 * the text to the protected hook that subclasses override. setFontStyle styles the subclass view
 * and is meant to run after that view exists.
 */
package ru.az.terminal.container;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.az.barcode.BarCodeData;
import ru.az.terminal.transport.ControlData;

public abstract class BaseControl extends LinearLayout {

    public abstract String getValue();

    public abstract View getControl();
    private final ControlData cntData;

    public BaseControl(Context context, ControlData cntData) {
        super(context);
        this.cntData = cntData;
        // Padding is in dip, so at density 2.0 the row gets 6 px at the sides and 2 px above and
        // below.
        float paddingHorz = 3;
        float paddingVert = 1;
        setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingHorz, context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingVert, context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingHorz, context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingVert, context.getResources().getDisplayMetrics()));
    }

    public String getCode() {
        return cntData.getCode();
    }
    /**
     * Receives the filtered value; the base version ignores it.
     */
    protected void setBarCode(String barCode) {
    }

    public ControlData getControlData() {
        return cntData;
    }

    public abstract boolean setFocus();

    public boolean setBarCode(BarCodeData barCodeData) {

        // Read-only rows refuse scans unless the data also allows barcodes.
        if (cntData.isReadOnly() && !cntData.isExceptBarcode()) {
            return false;
        }

        // Only the count of barcode types is checked, not the scanned type; with none the scan is
        // refused.
        if (cntData.getBarTypes().size() > 0) {

            boolean found = true;

            String value = null;

            ArrayList<String> barPrefixes = cntData.getBarPrefixes();
            // The first matching prefix is cut off, e.g. prefixes ["01", "02"] and code "02ABC"
            // give "ABC"; a code matching none is refused.
            if (barPrefixes.size() > 0) {
                String code = barCodeData.getCode();
                found = false;
                for (int i = 0; i < barPrefixes.size(); i++) {
                    String prefix = barPrefixes.get(i);

                    if (code.startsWith(prefix)) {
                        // отрезаем префикс
                        value = code.substring(prefix.length());
                        found = true;
                        break;
                    }
                }

            } else {
                value = barCodeData.getCode();
            }

            if (!found) {
                return false;
            }

            if (value != null) {
                value = value.replace(String.valueOf((char)29),"<GS>"); // заменяем символ GS на "<GS>"
            }

            // The literal READ_FAIL is treated as a failed read.
            if (value == null || "READ_FAIL".equals(value)) {
                return false;
            }

            // Reports true once the hook runs, even if the subclass ignores the value.
            setBarCode(value);
            return true;
        }
        return false;
    }

    public void onShow() {
    }

    protected void setFontStyle() {
        // getControl reads a subclass field, so this returns early if called before that field is
        // set.
        View control = getControl();
        if (control == null) {
            return;
        }
        // Button is tested first because it is also a TextView; otherwise buttons would miss the
        // gray default tint.
        if (control instanceof Button) {
            Button btn = (Button) control;
            if (cntData.getFontSize() > 0) {
                btn.setTextSize(cntData.getFontSize());
            }
            if (! isEmpty(cntData.getFontColor())) {
                // Color.parseColor throws on unknown names or bad hex; the error is swallowed and
                // the colour stays.
                try {
                    btn.setTextColor(Color.parseColor(cntData.getFontColor()));
                } catch (Exception ignore) {}
            }
            if (cntData.getFontStyle() > 0) {
                btn.setTypeface(null, cntData.getFontStyle());
            }
            if (! isEmpty(cntData.getBackGroundColor())) {
                try {
                    tintBackground(btn, Color.parseColor(cntData.getBackGroundColor()));
                } catch (Exception ignore) {}
            } else {
                tintBackground(btn, Color.parseColor("lightgray"));
            }

        } else if (control instanceof TextView) {
            TextView textView = (TextView) control;
            if (cntData.getFontSize() > 0) {
                textView.setTextSize(cntData.getFontSize());
            }
            if (! isEmpty(cntData.getFontColor())) {
                try {
                    textView.setTextColor(Color.parseColor(cntData.getFontColor()));
                } catch (Exception ignore) {}
            }
            if (cntData.getFontStyle() > 0) {
                textView.setTypeface(null, cntData.getFontStyle());
            }
            if (! isEmpty(cntData.getBackGroundColor())) {
                try {
                    textView.setBackgroundColor(Color.parseColor(cntData.getBackGroundColor()));
                } catch (Exception ignore) {}
            }
        }
    }

    static boolean isEmpty(String a) {
        return a == null || a.length() == 0;
    }

    /**
     * MULTIPLY tints the existing background instead of replacing it, keeping its shape and
     * states; mutate keeps the filter from reaching other views that share the same drawable
     * resource.
     */
    private static void tintBackground(View v, int color) {
        Drawable d = v.getBackground();
        if (d == null) {
            return;
        }
        d = d.mutate();
        d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

}
