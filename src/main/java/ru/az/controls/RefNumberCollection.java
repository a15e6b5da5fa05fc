/*
 * Ordered, index-based list of RefNumber values, iterated in insertion order.
 */
package ru.az.controls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RefNumberCollection implements Iterable<RefNumber> {
    private final List<RefNumber> list = new ArrayList<>();

    public RefNumber get(int index) {
        return list.get(index);
    }

    public void set(int index, RefNumber value) {
        list.set(index, value);
    }

    public int add(RefNumber value) {
        list.add(value);
        // Returns the index where the value was stored, which is always the last position.
        return list.size() - 1;
    }

    public void remove(RefNumber value) {
        // Removes the first element numerically equal to the argument, because RefNumber.equals
        // compares values; nothing happens when none matches.
        list.remove(value);
    }

    public boolean contains(RefNumber value) {
        return list.contains(value);
    }

    public int getCount() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    public void removeAt(int index) {
        list.remove(index);
    }

    public Iterator<RefNumber> iterator() {
        return list.iterator();
    }
}
