/*
 * TableLayout that shows a ToolbarBtnCollection as rows of buttons and relays their clicks to one
 * registered listener. The collection holds the grid positions. showToolbar recomputes those
 * positions and builds table rows from them. Clicks travel from the collection's listener through
 * onToolbarClick to the ClickListener. rows is the current row limit and curRows is the value
 * collapse restores.
 */
package ru.az.controls;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ToolbarControl extends TableLayout {

    private ToolbarBtnCollection buttons = new ToolbarBtnCollection();
    private ClickListener toolbarClick;
    public static int screenKoef = 1;
    private int btnWidth = screenKoef * 60;
    private int btnHeight = screenKoef * 20;
    private int rows = 2;
    private int cols = 3;
    private int curRows;
    private boolean twoRows = false;
    private final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 10);
    private final TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 10);
    private Context context;

    public ToolbarControl(Context context) {
        super(context);
        buttons = new ToolbarBtnCollection();
        // Without the parent link, a button click would fail in the collection's listener.
        buttons.setParent(this);
        this.context = context;
        curRows = rows;
        // With no buttons yet the last row index is -1, so this lowers both rows and curRows from
        // 2 to 0.
        recalc();
    }

    public void setOnToolbarClickListener(ToolbarControl.ClickListener onClick) {
        this.toolbarClick = onClick;
    }

    public interface ClickListener {
        void onClick(ToolbarControl sender, ToolbarClickEventArgs e);
    }

    public void onToolbarClick(@SuppressWarnings("unused") Object sender, ToolbarBtn button) {
        // Clicks that arrive before a listener is set are dropped.
        if (toolbarClick != null) {
            ToolbarClickEventArgs args = new ToolbarClickEventArgs(button);
            toolbarClick.onClick(this, args);
        }
    }

    public void recalc() {
        // Only ever lowers the row limit, to the number of rows the buttons fill; it never raises
        // it.
        if (this.getButtons().getMaxRowIndex() + 1 < this.getMaxRows()) this.setMaxRows(this.getButtons().getMaxRowIndex() + 1);
        this.getButtons().recalc();
    }

    public void showToolbar(Context context) {
        recalc();
        TableRow rowA = new TableRow(context);
        TableRow rowB = new TableRow(context);
        boolean twoRowsAdded = false;
        this.setLayoutParams(tableParams);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getContext().getResources().getDisplayMetrics());
        // The shared row parameters get a 40 dp height in pixels, and each button receives its own
        // copy of them.
        rowParams.height = px; // в пикселях
        rowA.setLayoutParams(rowParams);
        rowB.setLayoutParams(rowParams);
        for (ToolbarBtn curBtn : buttons) {
            curBtn.setLayoutParams(new TableRow.LayoutParams(rowParams.width, rowParams.height, rowParams.weight));
            if (curBtn.getRowIndex() == 0) {
                // Adding at the column index needs buttons in ID order, so that each column index
                // equals the row's current child count.
                rowA.addView(curBtn, curBtn.getColIndex());
            } else if (curBtn.getRowIndex() == 1) {
                rowB.addView(curBtn, curBtn.getColIndex());
                twoRowsAdded = true;
            }
        }
        // Only rows 0 and 1 are built; the second row is added, and twoRows set, only when a
        // button sits in it. A second call would re-add views that already have a parent.
        this.addView(rowA);
        if (twoRowsAdded) {
            this.addView(rowB);
            this.setTwoRows(true);
        }
    }

    @SuppressWarnings("unused")
    public void collapse() {
        rows = curRows;
        recalc();
    }

    @SuppressWarnings("unused")
    public void expand() {
        // Raises the limit to every filled row without touching curRows, so collapse can return to
        // the previous limit.
        rows = this.getButtons().getMaxRowIndex() + 1;
        recalc();
    }

    public ToolbarBtnCollection getButtons() {
        return buttons;
    }

    public int getButtonWidth() {
        return btnWidth;
    }

    @SuppressWarnings("unused")
    public void setButtonWidth(int value) {
        btnWidth = value;
    }

    public int getButtonHeight() {
        return btnHeight;
    }

    @SuppressWarnings("unused")
    public void setButtonHeight(int value) {
        btnHeight = value;
    }

    public int getMaxRows() {
        return rows;
    }

    public void setMaxRows(int value) {
        // Also sets curRows, making this the value collapse restores.
        rows = value;
        curRows = value;
    }

    public int getMaxCols() {
        return cols;
    }

    @SuppressWarnings("unused")
    public void setMaxCols(int value) {
        cols = value;
    }

    public boolean getTwoRows() {
        return twoRows;
    }

    public void setTwoRows(boolean value) {
        twoRows = value;
    }
}
