/*
 * One item of a containerlist control, as ControlData.setListViewValues reads it: the item's ID,
 * CODE, LABEL, DESCRIPTION, STATUS and STYLE values.
 */
package ru.az.terminal.transport;

public class ListViewData {
    private final String id;
    private final String code;
    private final String label;
    private final String description;
    private final String status;
    private final String style;

    public ListViewData(String id, String code, String label, String description, String status, String style) {
        this.id = id;
        this.code = code;
        this.label = label;
        this.description = description;
        this.status = status;
        this.style = style;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getStatus() {
        return status;
    }

    public String getStyle() {
        return style;
    }
}
