/*
 * Button that carries what a toolbar needs: an action identifier and code, a sequential button ID,
 * and the row and column it occupies in the grid. The ID, row and column stay -1 until a
 * ToolbarBtnCollection assigns them when the button is added.
 */
package ru.az.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TableRow;

public class ToolbarBtn extends Button {

    private int btnID = -1;
    private long actionID = -1;
    private String actionCode = "";
    private int colIndex = -1;
    private int rowIndex = -1;

    public ToolbarBtn(Context context, String text, long actionID, String actionCode) {
        this(context);
        setText(text);
        // 40 dp converted to pixels for the current display density; this value is passed as the
        // row layout height, with full width and weight 10.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, height, 10));
        setActionID(actionID);
        setActionCode(actionCode);
    }

    public ToolbarBtn(Context context) {
        // Delegates with null attributes and the platform button style so the default button look
        // applies.
        this(context, null);
    }

    public ToolbarBtn(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ToolbarBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getButtonID() {
        return btnID;
    }

    public void setButtonID(int value) {
        btnID = value;
    }

    public long getActionID() {
        return actionID;
    }

    public void setActionID(long value) {
        actionID = value;
    }

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String value) {
        actionCode = value;
    }

    public int getColIndex() {
        return colIndex;
    }

    public void setColIndex(int value) {
        colIndex = value;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int value) {
        rowIndex = value;
    }
}
