package app.cards.move;

import android.media.SoundPool;
import app.game.CardRenderer;
import app.game.core.CardDrawer;
import app.game.core.Game;
import app.game.core.Pile;
import cards.app.core.spider.SpiderGame;
import app.solitaire.pile.action.BaseAction;
import app.ui.focus.FocusNode;

/**
 * Denotes and performs a move of cards between two piles, playing a sound once the move is done.
 */
public class FocusAction extends BaseAction {
  public final int[] cards;
  public final Pile from;
  public final Pile to;
  public final Game game;
  public int savedDepth;
  public boolean started;

  /**
   * Initializes a new FocusAction.
   *
   * @param   game the game in which the move occurs
   * @param   cards the cards to move
   * @param   from the source pile
   * @param   to the target pile
   * @param   started true if the cards still lie on the source pile when the move starts
   */
  public FocusAction(Game game, int[] cards, Pile from, Pile to, boolean started) {
    super(true);
    this.game = game;
    // -1 marks that no source depth is saved.
    this.savedDepth = -1;
    this.cards = cards;
    this.from = from;
    this.to = to;
    this.started = started;
  }

  @Override public void onRedoStart() {
    if (from != null) {
      // Saves the source depth so undo can restore it.
      savedDepth = from.getDepth();
    }
    if (started) {
      from.removeCards(cards);
    }
  }

  @Override public void onUndoStart() {
    if (started) {
      to.removeCards(cards);
    }
  }

  @Override
  public void onRedoFinished() {
    from.removeLast();
    to.addCards(cards);
    // Once completed, the cards lie on a pile, so every later undo or redo starts by lifting them
    // off.
    started = true;
    // Requires game to be a SpiderGame; any other Game throws ClassCastException.
    SpiderGame screen = (SpiderGame) game;
    SoundPool soundPool = ((CardRenderer) CardDrawer.renderer).soundPool;
    // Without a sound pool the move completes silently.
    if (soundPool != null) {
      soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
    }
    screen.updateState();
    screen.focusAction = this;
  }

  @Override
  public void onUndoFinished() {
    to.removeLast();
    from.addCards(cards);
    started = true;
    // Each saved depth is restored once, then cleared.
    if (savedDepth != -1) {
      if (from != null) {
        from.setDepth(savedDepth);
      }
      savedDepth = -1;
    }
    SpiderGame screen = (SpiderGame) game;
    SoundPool soundPool = ((CardRenderer) CardDrawer.renderer).soundPool;
    if (soundPool != null) {
      soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
    }
    FocusNode focus = screen.focusNode;
    if (focus != null) {
      // Undo puts the focus back on the source pile.
      focus.setFocused(from.getView());
    }
    screen.focusAction = this;
  }

  @Override
  public boolean isRedoComplete(long timeSliceNs) {
    // Completes in the first time slice; subclasses override to animate.
    return true;
  }

  @Override
  public boolean isUndoComplete(long timeSliceNs) {
    return true;
  }

  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("Move cards ");
    for (int card : cards) {
      b.append(CardDrawer.cardName(card)).append(", ");
    }
    b.append("from ").append(from).append(" to ").append(to);
    return b.toString();
  }
}
