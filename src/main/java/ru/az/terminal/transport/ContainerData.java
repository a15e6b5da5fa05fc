/*
 * Plain holder for one container's display data. Every field is a string, the counts included, and
 * each has a getter and a setter that do no checks or conversion.
 */
package ru.az.terminal.transport;

public class ContainerData {
    /**
     * Any field may hold null or an empty string, since nothing here rejects them.
     */
    private String id;
    private String label;
    private String place;
    private String plancount;
    private String fixedcount;
    private String status;
    private String color;

    /**
     * The arguments take color before status, unlike the field order, so callers must pass them in
     * this exact order. Each value goes through its setter.
     */
    public ContainerData(String id, String label, String place,
                            String plancount, String fixedcount, String color,
                            String status) {
        this.setId(id);
        this.setLabel(label);
        this.setPlace(place);
        this.setPlancount(plancount);
        this.setFixedcount(fixedcount);
        this.setStatus(status);
        this.setColor(color);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPlancount() {
        return plancount;
    }

    public void setPlancount(String plancount) {
        this.plancount = plancount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFixedcount() {
        return fixedcount;
    }

    public void setFixedcount(String fixedcount) {
        this.fixedcount = fixedcount;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
