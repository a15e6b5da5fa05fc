/*
 * Main menu panel that shows every server action as a button row and offers only its own F10
 * logoff action, which logs off on the server and goes back to the login form.
 */
package ru.az.terminal.container;

import android.content.Context;

import ru.az.terminal.BasePanel;
import ru.az.terminal.MainActivity;
import ru.az.terminal.transport.Connection;
import ru.az.terminal.transport.ActionData;
import ru.az.terminal.transport.ControlData;
import ru.az.terminal.transport.Form;
import ru.az.terminal.transport.MethodObject;

public class MainMenuForm extends BasePanel {

    public MainMenuForm() {
    }

    public MainMenuForm(Context context, Form form, MethodObject methodObject) {
        super(context, form, methodObject);

        ActionData[] actions = form.getActions();

        for (int i = 0; i < actions.length; i++) {

            addControl(new ControlData("","", "button",
                    actions[i].getLabel(), actions[i].getActionCode()));
        }

        // Added through super.addAction because this class's override discards every action it
        // receives.
        ActionData logoutAction = new ActionData(null, "logoff", "F10", "Выход");
        registerAction(logoutAction);
        super.addAction(logoutAction);
    }

    @Override
    protected void onAction(String code) {
        if (code.equals("logoff")) {
            Connection.logoff(contextActivity);
            MainActivity activity = (MainActivity) contextActivity;
            activity.removeCurrentPanel();
            activity.setForm(null, null, false);
        }
    }

    /**
     * Empty, so any action routed through this method adds nothing to the panel.
     */
    @Override
    protected void addAction(ActionData act) {
        // скрываем все действия сервера, контрол не рисуем
    }
}
