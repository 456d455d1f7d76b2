/*
 * Callbacks that FocusableChild forwards to, each receiving the child so one strategy can serve
 * many piles. canEnterFrom maps to moveForward and canLeaveTo maps to canEnterForward.
 */
package app.ui.focus;

public interface FocusStrategy {

    boolean isFocusable(FocusableChild child);

    boolean requestFocus(FocusNode node, FocusableChild child, boolean pressed);

    void onFocusGained(FocusNode node, FocusableChild child);

    void onFocusLost(FocusNode node, FocusableChild child);

    boolean moveForward(FocusNode node, FocusableChild child);

    boolean moveBackward(FocusNode node, FocusableChild child);

    boolean canEnterForward(FocusNode node, FocusableChild child);

    boolean canEnterBackward(FocusNode node, FocusableChild child);
}
