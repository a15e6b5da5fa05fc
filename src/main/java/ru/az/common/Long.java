/*
 * Holds a primitive long, given directly or parsed from text. Its name hides java.lang.Long in
 * this class, hence the qualified calls.
 */
package ru.az.common;

public class Long{
    private long val = 0;

    public Long(String val){
        // Throws NumberFormatException for null or non-numeric text such as "12a".
        this.val = java.lang.Long.parseLong(val);
    }

    public Long(long val){
        this.val = val;
    }

    public long longValue() { return val; }

    @Override
    public String toString() {
        return java.lang.Long.toString(val);
    }
}
