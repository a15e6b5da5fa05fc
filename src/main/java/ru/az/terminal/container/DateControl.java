/*
 * Labelled single-line text row showing a time sent as a millisecond count, formatted as dd/MM/yy
 * HH:mm:ss.
 */
package ru.az.terminal.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;

import az.terminal.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import ru.az.terminal.transport.ControlData;

public class DateControl extends LabeledControl {
    private final EditText field;

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public DateControl(Context context, ControlData data) {
        super(context, data);
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        field = (EditText) layoutInflater.inflate(R.layout.textcontrol, null);
        field.setLines(1);
        field.setSingleLine(true);

        // Without data the field stays empty; data that is not a whole number makes Long.parseLong
        // throw from the constructor.
        if (data.getData() != null) {
            field.setText(formatDate(data.getData()));
        }

        field.setEnabled(!data.isReadOnly());

        field.setLayoutParams(new TableRow.LayoutParams(0,
                TableRow.LayoutParams.WRAP_CONTENT, 9f));

        setFontStyle();
        addView(field, 1);
    }

    private static String formatDate(String data) {

        // The count is added to 1970-01-01 04:00 UTC rather than to midnight, so every result is
        // four hours past plain UTC: "0" gives 01/01/70 04:00:00 and "3600000" gives 01/01/70
        // 05:00:00.
        Calendar calendar = Calendar.getInstance(UTC);
        calendar.clear();

        calendar.set(1970, Calendar.JANUARY, 1, 4, 0, 0);
        long value = calendar.getTimeInMillis();

        long msTime = Long.parseLong(data);
        value += msTime;
        calendar.setTimeInMillis(value);

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
        // Formatter and calendar both use UTC, so the device time zone does not shift the output.
        formatter.setTimeZone(UTC);
        return formatter.format(calendar.getTime());
    }

    @Override
    public View getControl() {
        return field;
    }


    @Override
    public String getValue() {
        // Returns the displayed text, not the original millisecond count.
        return field.getText().toString();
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
