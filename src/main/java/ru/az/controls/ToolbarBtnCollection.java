/*
 * List of toolbar buttons arranged in a grid three columns wide. Adding a button numbers it by its
 * position, computes its row and column from that number, and attaches a shared click listener.
 * That listener reports clicks to the parent ToolbarControl, so the parent must be set before any
 * click.
 */
package ru.az.controls;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToolbarBtnCollection implements Iterable<ToolbarBtn> {
    private final int maxCol = 3;
    private final List<ToolbarBtn> list;
    private ToolbarControl parent;

    public ToolbarBtnCollection() {
        list = new ArrayList<>();
    }

    public ToolbarBtn get(int index) {
        return list.get(index);
    }

    public void set(int index, ToolbarBtn value) {
        list.set(index, value);
    }

    public ToolbarControl getParent() {
        return parent;
    }

    public void setParent(ToolbarControl value) {
        parent = value;
    }

    public int add(ToolbarBtn btnRecord) {
        // The ID is the index the button is about to take; set does not renumber buttons.
        btnRecord.setButtonID(list.size());
        calcButton(btnRecord);
        btnRecord.setOnClickListener(clickListener);
        list.add(btnRecord);
        return list.size() - 1;
    }

    public int getCount() {
        return list.size();
    }

    public int getMaxRowIndex() {
        return calcMaxRowIndex(list.size());
    }

    public void recalc() {
        for (int i = 0; i < list.size(); i++) calcButton(list.get(i));
    }

    private final View.OnClickListener clickListener = v -> {
        ToolbarBtn btn = (v instanceof ToolbarBtn) ? (ToolbarBtn) v : null;
        getParent().onToolbarClick(this, btn);
    };

    public Iterator<ToolbarBtn> iterator() {
        return list.iterator();
    }

    private int calcMaxRowIndex(int count) {
        // Last row index for count buttons: 0 gives -1, 3 gives 0, 4 gives 1.
        return (count % maxCol == 0) ? (count / maxCol - 1) : (count / maxCol);
    }

    // метод private, который подсчитывает line & col
    private void calcButton(ToolbarBtn btnRecord) {
        int rowIndex = calcMaxRowIndex(btnRecord.getButtonID() + 1);
        btnRecord.setRowIndex(rowIndex);
        // ID 4 lands in row 1, column 1.
        btnRecord.setColIndex(btnRecord.getButtonID() - btnRecord.getRowIndex() * maxCol);
    }
}
