/*
 * Panel that shows a server form entirely through BasePanel, adding no controls or actions of its
 * own.
 */
package ru.az.terminal.container;

import android.content.Context;

import ru.az.terminal.BasePanel;
import ru.az.terminal.transport.Form;
import ru.az.terminal.transport.MethodObject;

public class DynForm extends BasePanel {

    public DynForm() {
    }
    public DynForm(Context context, Form form, MethodObject methodObject) {
        super(context, form, methodObject);
    }

}
