/*
 * Labelled spinner row for choosing one entry of a key and text list. itemList and itemIdList are
 * parallel: the text at an index is shown and the key at the same index is the value, so both must
 * always change together. The row starts on the item whose key equals the incoming data, and a
 * scanned barcode can also select an item by key.
 */
package ru.az.terminal.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableRow;

import az.terminal.R;

import java.util.AbstractMap;
import java.util.ArrayList;

import ru.az.terminal.SpinnerAdapter;
import ru.az.terminal.transport.ControlData;

public class ListControl extends LabeledControl {

    private final Spinner list;
    private final ArrayList<String> itemList;
    private final ArrayList<String> itemIdList;
    private final String data;

    public ListControl(Context context, ControlData cnt) {

        super(context, cnt);
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        list = (Spinner) layoutInflater.inflate(R.layout.spinner, null);
        list.setEnabled(!cnt.isReadOnly());

        data = cnt.getData();

        itemList = new ArrayList<>();
        itemIdList = new ArrayList<>();

        ArrayList<AbstractMap.SimpleEntry<Object, Object>> vals = cnt.getList();
        AbstractMap.SimpleEntry<Object, Object> val;
        for (int i = 0; i < vals.size(); i++) {
            val = vals.get(i);
            // Keys and texts are stored as strings, so a numeric key 5 matches data "5".
            itemList.add(val.getValue().toString());
            itemIdList.add(val.getKey().toString());
        }

        // An empty list gets no adapter, leaving the spinner with nothing selected.
        if (vals.size() > 0) {
            SpinnerAdapter adapter = new SpinnerAdapter(context, R.layout.spinnertext,
                    itemList, cnt);

            list.setAdapter(adapter);
        }

        // Without a matching key the spinner keeps its default position.
        if (data != null) {
            for (int i = 0; i < itemIdList.size(); i++) {
                if (data.equals(itemIdList.get(i))) {
                    list.setSelection(i);
                    break;
                }
            }
        }

        list.setLayoutParams(new TableRow.LayoutParams(0,
                TableRow.LayoutParams.WRAP_CONTENT, 9f));
        // Lets setFocus move focus onto the spinner in touch mode as well.
        list.setFocusableInTouchMode(true);
        addView(list, 1);
    }

    /**
     * Replaces all options with one entry and selects it; a null id or name becomes an empty
     * string so neither list holds null.
     */
    public void setSingleItem(String id, String name) {
        itemList.clear();
        itemIdList.clear();
        itemList.add(name == null ? "" : name);
        itemIdList.add(id == null ? "" : id);
        SpinnerAdapter adapter = new SpinnerAdapter(getContext(), R.layout.spinnertext,
                itemList, getControlData());
        list.setAdapter(adapter);
        list.setSelection(0);
    }

    @Override
    public View getControl() {
        return list;
    }

    @Override
    public String getValue() {

        // With nothing selected, as on an empty list, the value is "0".
        if (list.getSelectedItemPosition() < 0 || list.getSelectedItem() == null) {
            return "0";
        }

        return itemIdList.get(list.getSelectedItemPosition());
    }

    @Override
    public boolean setFocus() {
        if (list.isEnabled()) {
            list.requestFocus();
            return true;
        }
        return false;

    }

    @Override
    protected void setBarCode(String barCode) {

        // An unmatched code leaves the selection unchanged, yet the public setBarCode has already
        // reported the scan as accepted.
        if (barCode == null) {
            return;
        }

        for (int i = 0; i < itemIdList.size(); i++) {
            if (barCode.equals(itemIdList.get(i))) {
                list.setSelection(i);
                return;
            }
        }
    }
}
