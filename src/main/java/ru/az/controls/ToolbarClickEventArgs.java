/*
 * Carries the clicked toolbar button, which is null when the clicked view was not a ToolbarBtn.
 */
package ru.az.controls;

public class ToolbarClickEventArgs {

    private final ToolbarBtn curButton;

    public ToolbarClickEventArgs(ToolbarBtn button) {
        curButton = button;
    }

    public ToolbarBtn getButton() {
        return curButton;
    }

    @SuppressWarnings("unused")
    public int getButtonID() {
        return curButton.getButtonID();
    }
}
