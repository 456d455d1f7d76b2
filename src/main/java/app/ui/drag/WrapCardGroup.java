/*
 * Pile drawn as one fixed card image at its top-left corner whenever it holds any card, with a
 * second image over it while elevated is set. DpadCardStrategy sets and clears elevated as focus
 * is gained and lost. It accepts no drops, ignores depth changes, and its findMove always answers
 * 2.
 */
package app.ui.drag;

import app.game.CardRenderer;
import app.game.core.CardDrawer;
import app.game.core.Pile;
import app.geometry.Point;
import app.geometry.Rect2;
import java.util.List;

/**
 * Pile drawn as a single card, with an extra overlay while elevated
 */
public class WrapCardGroup extends Pile {
    public WrapCardGroup(int left, int top, int width, int height) {
        super(left, top, width, height);
    }

    @Override
    public int getKind() {
        // An empty pile yields kind 0, the value DpadStackDragStrategy rejects for picking;
        // otherwise the kind is the top card's value.
        if (cards.size() == 0)
            return 0;

        return cards.get(cards.size() - 1);
    }

    @Override
    public Rect2 draw(Object canvas) {
        if (cards.size() != 0) {
            CardDrawer.renderer.draw(514, canvas, bounds.left, bounds.top);
            if (elevated)
                CardDrawer.renderer.draw(8449, canvas, bounds.left, bounds.top);
        }

        return new Rect2(bounds.left, bounds.top, ((CardRenderer) CardDrawer.renderer).cardWidth, ((CardRenderer) CardDrawer.renderer).cardHeight);
    }

    public boolean elevated;

    @Override
    public boolean canAccept(int[] codes) {
        return false;
    }

    @Override
    public void setDepth(int value) {
    }

    @Override
    public int getDepth() {
        return cards.size() - 1;
    }

    @Override
    public Rect2 getCardBounds(int index) {
        return new Rect2(bounds.left, bounds.top, ((CardRenderer) CardDrawer.renderer).cardWidth, ((CardRenderer) CardDrawer.renderer).cardHeight);
    }

    @Override
    public int findMove(int x, int y, boolean down, boolean up, Point outDrag, List<Integer> outCards) {
        return 2;
    }
}
