/*
 * Menu panel that shows each non-system server action as a button row labelled key-label, e.g.
 * F1-Open, with the action's font and colour settings.
 */
package ru.az.terminal.container;

import android.content.Context;

import ru.az.terminal.BasePanel;
import ru.az.terminal.transport.ActionData;
import ru.az.terminal.transport.ControlData;
import ru.az.terminal.transport.Form;
import ru.az.terminal.transport.MethodObject;

public class MenuForm extends BasePanel {

    public MenuForm() {
    }

    public MenuForm(Context context, Form form, MethodObject methodObject) {
        super(context, form, methodObject);

        ActionData[] actions = form.getActions();

        for (int i = 0; i < actions.length; i++) {

            if (!actions[i].isSystem()) {
                addControl(new ControlData(actions[i].getActionCode(),"", "button",
                            actions[i].getKey() + "-" + actions[i].getLabel(), actions[i].getActionCode(),
                actions[i].getFontSize(), actions[i].getFontColor(), actions[i].getFontStyle(), actions[i].getBackGroundColor()));
            } else {
                // System actions skip the discarding override and reach BasePanel's own addAction.
                super.addAction(actions[i]);
            }
        }
    }

    /**
     * Ignores every action passed to it; only calls through super.addAction add an action.
     */
    @Override
    protected void addAction(ActionData act) {
        // скрываем все действия сервера, контрол не рисуем
    }
}
