package app.cards.move;

import app.game.core.CardDrawer;
import app.game.core.Game;
import app.game.core.Pile;
import app.geometry.Point;
import app.geometry.Rect2;

/**
 * Moves a set of cards from one pile to another with an animation.
 */
public class SlideMove extends FocusAction {
  /**
   * The first constructor starts with the cards on the source pile; the second starts them at the
   * free point start, with no pile holding them.
   */
  public Slide slide;
  public int speed;
  public int spacing;
  public Point start;

  public SlideMove(Game game, int[] cards, Pile from, Pile to, int speed, int spacing) {
    super(game, cards, from, to, true);
    this.speed = speed;
    this.spacing = spacing;
  }

  public SlideMove(Game game, int[] cards, Pile from, Pile to, Point start, int speed,
      int spacing) {
    super(game, cards, from, to, false);
    this.speed = speed;
    this.spacing = spacing;
    this.start = start;
  }

  @Override public boolean needsDraw() {
    if (slide != null && slide.needsDraw()) {
      return true;
    } else if ((state == 2 || state == 1 || state == 0) && !started) {
      return true;
    } else {
      return false;
    }
  }

  @Override public Rect2 drawAction(Object canvas) {
    if (slide != null) {
      return slide.draw(canvas);
    } else if ((state == 2 || state == 1) && !started) {
      // Reached only when started is false, which only the second constructor sets, so start is
      // never null here.
      int x = start.x;
      int y = start.y;
      for (int i = 0; i < cards.length; i++) {
        CardDrawer.renderer.draw(cards[i], canvas, x, y);
        y += spacing;
      }
    }
    return Rect2.EMPTY;
  }

  @Override public void onRedoStart() {
    // The superclass lifts the cards first, so the source size then gives the slot the lowest
    // moving card occupied.
    super.onRedoStart();
    if (started) {
      start = from.getCardPosition(from.size());
    }
    // Taken before the cards are added, so it is the slot they will land on.
    Point end = to.getCardPosition(to.size());
    slide = new Slide(cards, start, end, speed, spacing, false, false);
    slide.state = 1;
  }

  @Override public void onUndoStart() {
    if (started) {
      to.removeCards(cards);
    }
    Point end = from.getCardPosition(from.size());
    // The slide runs back: it ends on the source pile and starts on the target pile.
    start = to.getCardPosition(to.size());
    slide = new Slide(cards, start, end, speed, spacing, false, false);
    slide.state = 1;
  }

  @Override public boolean isDrawPending() {
    if (slide != null && slide.needsDraw() && slide.drawPending) {
      return true;
    } else if ((state == 0 || state == 1 || state == 2) && !started) {
      return true;
    } else {
      return drawPending;
    }
  }

  @Override public void onRedoFinished() {
    // Undo builds its slide from the target back to the source, so it too has run forward and ends
    // as a redo.
    slide.finish();
    slide = null;
    super.onRedoFinished();
  }

  @Override public void onUndoFinished() {
    slide.finish();
    slide = null;
    super.onUndoFinished();
  }

  @Override public boolean isRedoComplete(long timeSliceNs) {
    // Both directions drive the slide forward, since undo swaps its endpoints instead.
    return slide.process();
  }

  @Override public boolean isUndoComplete(long timeSliceNs) {
    return slide.process();
  }
}
