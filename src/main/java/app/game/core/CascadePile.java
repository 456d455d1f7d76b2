/*
 * Models a tableau-style pile. The first depth cards lie face down and the rest lie face up, and
 * each kind is stacked downward by its own offset. Integer rule codes set at construction decide
 * which card may be dropped on top (canAccept) and which runs may be lifted (canDragPair, which
 * findMove and isLocked both use). getCardBounds, draw and findMove all place card i by the same
 * offset sum, so changing the spacing in only one of them would put hits and drawing out of line.
 */
package app.game.core;

import app.game.CardRenderer;
import app.geometry.Point;
import app.geometry.Rect2;

import java.util.List;

public class CascadePile extends Pile {
    /**
     * Rule codes: the empty rule takes 1 (any card) or 2 (rank 13 only), the type rules take 1 to
     * 4, and the value rules take 1 or 2. Any other value throws AssertionError the first time
     * that rule is checked.
     */
    public int acceptEmptyRule;
    public int acceptTypeRule;
    public int acceptValueRule;
    public int dragTypeRule;
    public int dragValueRule;
    /**
     * Sprite drawn for each face-down card in place of its own code.
     */
    public int faceDownSprite;
    /**
     * Vertical step below a face-up card (openOffset) and below a face-down card (closedOffset).
     */
    public int openOffset;
    public int closedOffset;

    @Override
    public boolean canAccept(int[] codes) {
        // Only the first code in codes is checked, and only against the current top card. Example
        // with acceptValueRule 2 and acceptTypeRule 2: a top rank of 7 admits only rank 6, and
        // only if its color differs.
        boolean sameSuit = false;
        int card = codes[0];
        int newRank = CardDrawer.getRank(card);
        if (this.cards.size() == 0) {
            int i = this.acceptEmptyRule;
            if (i == 1) {
                return true;
            }
            if (i == 2) {
                return newRank == 13;
            }
            throw new AssertionError("Unknown acceptCardsEmptyStackRule: " + this.acceptEmptyRule);
        }
        int topCard = this.cards.get(this.cards.size() - 1);
        // Rank is the low four bits of the card code; the suit comparisons below use the bits
        // under mask 240.
        int topRank = topCard & 15;
        switch (this.acceptValueRule) {
            case 1:
                if (newRank != topRank + 1) {
                    return false;
                }
                break;
            case 2:
                if (newRank != topRank - 1) {
                    return false;
                }
                break;
            default:
                throw new AssertionError("Unknown acceptCardsValueRule: " + this.acceptValueRule);
        }
        switch (this.acceptTypeRule) {
            case 1:
                return true;
            case 2:
                return !CardDrawer.sameColor(card, topCard);
            case 3:
                return CardDrawer.sameColor(card, topCard);
            case 4:
                if ((card & 240) == (topCard & 240)) {
                    sameSuit = true;
                }
                return sameSuit;
            default:
                throw new AssertionError("Unknown acceptCardsTypeRule: " + this.acceptTypeRule);
        }
    }

    public final boolean canDragPair(int card1, int card2) {
        // A -1 on either side stands for no neighbor, so the first card of a run always passes.
        // The rules read card1 as the lower card and card2 as the card laid on it: with
        // dragValueRule 2, a card1 of rank 9 needs a card2 of rank 8.
        if (card1 == -1 || card2 == -1) {
            return true;
        }
        int rank1 = CardDrawer.getRank(card1);
        int rank2 = card2 & 15;
        switch (this.dragValueRule) {
            case 1:
                if (rank2 != rank1 + 1) {
                    return false;
                }
                break;
            case 2:
                if (rank2 != rank1 - 1) {
                    return false;
                }
                break;
            default:
                throw new AssertionError("Unknown dragCardsValueRule: " + this.dragValueRule);
        }
        switch (this.dragTypeRule) {
            case 1:
                return true;
            case 2:
                if (!CardDrawer.sameColor(card2, card1)) {
                    return true;
                }
                return false;
            case 3:
                if (!CardDrawer.sameColor(card2, card1)) {
                    return false;
                }
                return true;
            case 4:
                if ((card1 & 240) == (card2 & 240)) {
                    return true;
                }
                return false;
            default:
                throw new AssertionError("Unknown dragCardsTypeRule: " + this.dragTypeRule);
        }
    }

    @Override
    public int getKind() {
        // Reports the top card's code, or 0 for an empty pile.
        if (this.cards.size() == 0) {
            return 0;
        }
        return this.cards.get(this.cards.size() - 1);
    }

    public int getClosedOffset() {
        return Math.round(this.closedOffset * 1.0f);
    }

    public int getOpenOffset() {
        return Math.round(this.openOffset * 1.0f);
    }

    @Override
    public Rect2 getCardBounds(int idx) {
        int y = 0;
        if (idx >= this.depth) {
            // closedOffset spaces the face-down cards and openOffset the face-up ones, both downward.
            // With depth 3, closedOffset 10 and openOffset 25, card 5 sits 3*10 + 2*25 = 80 below
            // the top.
            y = (getClosedOffset() * this.depth) + (getOpenOffset() * (idx - this.depth));
        } else {
            // Face-down cards sit closedOffset apart, counted from the pile top.
            y = getClosedOffset() * idx;
        }
        // Every card box has the renderer's card size; only the top edge varies with idx.
        return new Rect2(this.bounds.left, y + this.bounds.top, ((CardRenderer) CardDrawer.renderer).cardWidth,
                ((CardRenderer) CardDrawer.renderer).cardHeight);
    }

    @Override
    public Rect2 draw(Object context) {
        // Once a highlighted slot is met, highlight stays set, so that card and every card drawn
        // above it get the overlay.
        boolean highlight = false;
        if (isEmpty()) {
            // An empty pile still shows the overlay at its origin when slot 0 is highlighted.
            if (getSlot(0).highlighted) {
                // 8449 is the highlight overlay drawn over a card
                CardDrawer.renderer.draw(8449, context, this.bounds.left, this.bounds.top);
            }
            return Rect2.EMPTY;
        }
        int y = this.bounds.top;
        int openStep = getOpenOffset();
        int closedStep = getClosedOffset();
        for (int i = 0; i < this.depth; i++) {
            if (!highlight) {
                highlight = getSlot(i).highlighted;
            }
            CardDrawer.renderer.draw(this.faceDownSprite, context, this.bounds.left, y);
            if (highlight) {
                CardDrawer.renderer.draw(8449, context, this.bounds.left, y);
            }
            y += closedStep;
        }
        for (int i = this.depth; i < this.cards.size(); i++) {
            if (!highlight) {
                highlight = getSlot(i).highlighted;
            }
            CardDrawer.renderer.draw(this.cards.get(i).intValue(), context, this.bounds.left, y);
            if (highlight) {
                CardDrawer.renderer.draw(8449, context, this.bounds.left, y);
            }
            y += openStep;
        }
        // Always reports an empty rectangle, whatever was drawn.
        return Rect2.EMPTY;
    }

    @Override
    public int findMove(int x, int y, boolean down, boolean up, Point outDrag, List<Integer> outCards) {
        // Lifts the touched face-up card and every card above it, but only if that run passes
        // canDragPair pair by pair. On success the cards move into outCards, lowest first, and the
        // method returns 4. Otherwise the pile is untouched and it returns 0. A release (up) or an
        // empty pile returns 0 at once.
        boolean locked = true;
        int removeCount = 0;
        if (up || this.cards.size() <= 0) {
            return 0;
        }
        // yStart ends one open step past the last card's top: top + depth*closedStep + (size -
        // depth)*openStep.
        int yStart = this.bounds.top;
        int openStep = getOpenOffset();
        int closedStep = getClosedOffset();
        for (int i = 0; i < this.depth; i++) {
            yStart += closedStep;
        }
        for (int i = this.depth; i < this.cards.size(); i++) {
            yStart += openStep;
        }
        int startIdx = this.cards.size() - 1;
        // Walk back from the top card to the card under the touch point
        while (true) {
            // Walking past every face-up card means the touch hit a face-down card or missed the
            // pile.
            if (startIdx < this.depth) {
                return 0;
            }
            // Each pass moves yStart to the top edge of card startIdx. The lowest face-up card
            // accepts any y above its bottom edge. Example with top 0, depth 2, closed 10, open 25
            // and four cards: card 3 starts at 45, so y 50 hits it. y 30 misses card 3 and lands
            // on card 2, whose top is 20.
            yStart -= openStep;
            if ((startIdx == this.depth || y >= yStart)
                    && y <= yStart + ((CardRenderer) CardDrawer.renderer).cardHeight) {
                break;
            }
            startIdx--;
        }
        int prevCard = -1;
        int idx = startIdx;
        // Checks each adjacent pair from the grabbed card upward; one failing pair blocks the
        // whole drag.
        while (true) {
            if (idx >= this.cards.size()) {
                break;
            }
            int card = this.cards.get(idx).intValue();
            if (canDragPair(prevCard, card)) {
                idx++;
                prevCard = card;
            } else {
                locked = false;
                break;
            }
        }
        if (!locked) {
            return 0;
        }
        int count = this.cards.size() - startIdx;
        // Removing at startIdx each time shifts the next card down into that index, so outCards
        // gets the run in pile order.
        while (removeCount < count) {
            outCards.add(this.cards.get(startIdx));
            this.cards.remove(startIdx);
            removeCount++;
        }
        // outDrag receives the touch point's offset from the grabbed card's top-left corner.
        outDrag.x = x - this.bounds.left;
        outDrag.y = y - yStart;
        return 4;
    }

    /**
     * Argument order differs from field order: the type rule comes first.
     */
    public CascadePile(int left, int top, int width, int height, int openOffset, int closedOffset, int acceptCardsTypeRule, int acceptCardsValueRule, int acceptCardsEmptyStackRule, int dragCardsTypeRule, int dragCardsValueRule, int faceDownTextureId) {
        super(left, top, width, height);
        this.openOffset = openOffset;
        this.closedOffset = closedOffset;
        this.faceDownSprite = faceDownTextureId;
        this.acceptTypeRule = acceptCardsTypeRule;
        this.acceptValueRule = acceptCardsValueRule;
        this.acceptEmptyRule = acceptCardsEmptyStackRule;
        this.dragTypeRule = dragCardsTypeRule;
        this.dragValueRule = dragCardsValueRule;
    }

    @Override
    public boolean isLocked(int cardIdx) {
        // Returns true when every adjacent pair from cardIdx up to the top card passes
        // canDragPair, lower card first, and false at the first pair that fails. A cardIdx at or
        // past the top card returns true.
        int startIdx = this.cards.size() - 1;
        int prevCard = -1;
        while (startIdx >= cardIdx) {
            int card = this.cards.get(startIdx).intValue();
            if (canDragPair(card, prevCard)) {
                startIdx--;
                prevCard = card;
            } else {
                return false;
            }
        }
        return true;
    }
}
