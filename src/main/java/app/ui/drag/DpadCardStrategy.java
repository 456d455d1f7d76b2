/*
 * Focus strategy for the deal pile. The deal pile can take focus only while it holds cards and the
 * stack drag strategy is not holding picked cards. Pressing it deals a row, counts a move and
 * drops focus. Focus gain and loss toggle the pile's elevated flag, which WrapCardGroup.draw uses
 * to add an overlay. All four movement methods return false, so focus never steps inside the pile.
 */
package app.ui.drag;

import app.game.core.Pile;
import cards.app.core.spider.SpiderGame;
import app.ui.focus.FocusNode;
import app.ui.focus.FocusStrategy;
import app.ui.focus.FocusableChild;

public final class DpadCardStrategy implements FocusStrategy {
    public final SpiderGame host;

    public DpadCardStrategy(SpiderGame host) {
        this.host = host;
    }

    @Override
    public boolean isFocusable(FocusableChild child) {
        // State 2 means the stack drag strategy holds picked cards, so the deal pile refuses focus
        // until they are dropped.
        if (host.stackStrategy != null)
            if (host.stackStrategy.state == 2)
                return false;

        // Only the game's deal pile is focusable, and only while it holds cards
        Pile pile = ( WrapCardGroup ) child.group;
        return pile == host.getDealPile() && !pile.isEmpty();
    }

    @Override
    public boolean requestFocus(FocusNode node, FocusableChild child, boolean pressed) {
        // The move count and the focus change happen only after a successful deal; on failure
        // focus stays on the pile and false is returned.
        boolean moveDone = host.dealRow(true);
        if (moveDone)
            ++host.moveCount;

        if (moveDone)
            node.clearFocus();

        return moveDone;
    }

    @Override
    public void onFocusGained(FocusNode node, FocusableChild child) {
        ( ( WrapCardGroup ) child.group ).elevated = true;
    }

    @Override
    public void onFocusLost(FocusNode node, FocusableChild child) {
        ( ( WrapCardGroup ) child.group ).elevated = false;
    }

    @Override
    public boolean moveForward(FocusNode node, FocusableChild child) {
        return false;
    }

    @Override
    public boolean canEnterForward(FocusNode node, FocusableChild child) {
        return false;
    }

    @Override
    public boolean moveBackward(FocusNode node, FocusableChild child) {
        return false;
    }

    @Override
    public boolean canEnterBackward(FocusNode node, FocusableChild child) {
        return false;
    }
}
