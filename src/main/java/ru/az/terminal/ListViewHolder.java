/*
 * Caches one row's text views, bands and style string so recycled list rows skip lookups.
 */
package ru.az.terminal;

import android.widget.LinearLayout;
import android.widget.TextView;

public class ListViewHolder {
    public TextView topText;
    public TextView topTextStatus;
    public TextView bottomText;
    public LinearLayout bottomLayout;
    public LinearLayout topLayout;
    public String style;
}
