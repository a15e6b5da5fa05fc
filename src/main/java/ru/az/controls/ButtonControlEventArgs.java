/*
 * Immutable holder that hands one ButtonControl to an event handler and returns it unchanged.
 */
package ru.az.controls;

import ru.az.terminal.container.ButtonControl;

public class ButtonControlEventArgs {

    private final ButtonControl curBtnControl;

    public ButtonControlEventArgs(ButtonControl button) {
        curBtnControl = button;
    }

    public ButtonControl getBtnControl() {
        return curBtnControl;
    }
}
