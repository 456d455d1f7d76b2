package app.cards.move;

import app.game.core.Game;
import app.game.core.Pile;
import app.geometry.Point;

/**
 * Creates the different kinds of move objects supported.
 */
public class MoveFactoryBase {
  public final Game game;

  public MoveFactoryBase(Game game) {
    this.game = game;
  }

  /**
   * The base factory moves cards instantly; from is ignored here.
   */
  public FocusUpdate createInstantMove(int[] cards, Pile pile, Point from) {
    return new FocusUpdate(game, cards, pile);
  }

  public FocusAction createCardMove(int[] cards, Pile from, Pile to) {
    return new FocusAction(game, cards, from, to, true);
  }

  public FocusAction createCardMoveTo(int[] cards, Pile from, Pile to, Point start) {
    // start is ignored; started false means the cards are not lifted from the source pile at the
    // start.
    return new FocusAction(game, cards, from, to, false);
  }
}
