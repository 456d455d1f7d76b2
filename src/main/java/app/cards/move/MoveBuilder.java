package app.cards.move;

import app.game.CardRenderer;
import app.game.core.CardDrawer;
import app.game.core.Pile;
import app.solitaire.pile.action.BaseAction;
import app.geometry.Point;

/**
 * Holds the parts of a move while it is being assembled.
 */
public class MoveBuilder {
  public final int speed;
  public final MoveFactoryBase factory;
  public final int index;
  public int[] cards;
  public Point startPoint;
  public Point midPoint;
  public Point endPoint;
  public Pile fromPile;
  public Pile toPile;
  public BaseAction move;
  public boolean ready;

  public MoveBuilder(MoveFactoryBase factory, int index) {
    this.factory = factory;
    this.index = index;
    ready = false;
    int cardWidth = ((CardRenderer) CardDrawer.renderer).cardWidth;
    // Integer division, e.g. a card width of 90 gives 900 and 100 gives 1111.
    speed = cardWidth * cardWidth / 9;
  }
}
