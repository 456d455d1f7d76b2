package app.game.core;

import app.solitaire.pile.action.ActionManager;
import app.solitaire.pile.action.BaseAction;
import app.cards.move.MoveBuilder;
import app.cards.move.MoveFactoryBase;
import app.ui.focus.Direction;
import app.ui.focus.FocusFinder;
import app.ui.focus.FocusNode;
import app.ui.focus.Focusable;
import app.ui.drag.DpadCardStrategy;
import app.ui.drag.DpadStackDragStrategy;
import cards.app.core.spider.SpiderGame;
import app.ui.drag.WrapCardGroup;
import app.geometry.Point;
import app.geometry.Rect2;

/**
 * Every subclass is taken to be a SpiderGame; the casts throw otherwise.
 */
public abstract class Game {
	public float scale;
	
	public int penalty;
	public long startTime;
	public boolean dirty;
	
	public abstract MoveFactoryBase createMoveFactory();

	public int getElapsedTime(){
		// Milliseconds since startTime plus the penalty; the int cast wraps past about 24.8 days.
		return (int)(GameClock.elapsedMillis - startTime) + penalty;
	}

	public abstract void reset();
	
	public final Rect2 drawTo(Object target){
		for (Pile pile : ((SpiderGame)this).piles){
			pile.draw(target);
		}
		
    MoveBuilder mb = ((SpiderGame)this).drag;
    if (mb != null){
      // Dragged cards start at currentPoint less grabOffset and step down by mb.spacing per card.
      int y = mb.currentPoint.y - mb.grabOffset.y;
      for (int i = 0; i < mb.cards.length; i++, y += mb.spacing){
        CardDrawer.renderer.draw(mb.cards[i], target, mb.currentPoint.x - mb.grabOffset.x, y);
      }
    }
		
		// state 2: cards are being dragged
		DpadStackDragStrategy sc = ((SpiderGame)this).stackStrategy;
		if ((sc != null) && (sc.state == 2)
				&& (sc.pickedCards != null) && (sc.pickedCards.length != 0)) {
      int spacing = sc.getSpacing();
      Pile pile = sc.target.group;
      for (int i = 0; i < sc.pickedCards.length; i++) {
        // Cards are drawn past the pile's top, at the slots they would take, each with the
        // highlight overlay.
        Point position = pile.getCardPosition(pile.size() + i);
        CardDrawer.renderer.draw(sc.pickedCards[i], target, position.x, position.y + spacing);
        // highlight overlay
        CardDrawer.renderer.draw(8449, target, position.x, position.y + spacing);
      }
		}
		
		ActionManager am = ActionManager.getInstance();
		// Draws the current action when it asks to or when handled is set, then clears handled.
		if (am.handled || am.current != null && am.current.needsDraw()) {
		  if (am.current != null && am.current.needsDraw()){
		    am.current.draw(target);
		  }
      am.handled = false;
		}
		
		dirty = false;
	  return Rect2.EMPTY;
	}
	
	public abstract int getMode();

	/**
	 * Called by the canvas when a touch gesture that changed something ends.
	 */
	public void onTouchFinished(){
		dirty = true;
	}
	
	public boolean isSettled(){
		if (ActionManager.getInstance() != null){
			ActionManager am = ActionManager.getInstance();
			// finish the queued actions that are already done
			while (am.pending.size() != 0 || am.current != null){
				if (am.current == null){
					am.current = am.pending.poll();
				}
				BaseAction action = am.current;
				if (action == null || !action.isDone()){
					break;
				}
				am.current = null;
				am.processAction(action);
			}
		}
		// Reports false only when nothing is dirty, handled or active.
		if (!dirty){
			ActionManager am = ActionManager.getInstance();
			if (!am.handled && (am.current == null || !am.current.isDrawPending())){
				return false;
			}
		}
		return true;
	}
	
	public boolean pressButton(int button){
		// Pending action work takes the press first.
		if (ActionManager.getInstance().processPending()){
			return true;
		}
		SpiderGame g = (SpiderGame)this;
		
		// The focus tree is built on the first press: cascade piles first, then wrap groups.
		if (g.focusNode == null){
			FocusFinder fd = new FocusFinder();
      g.stackStrategy = new DpadStackDragStrategy(g);
      for (CascadePile p : g.stacks){
        Focusable view = p.createView(g.stackStrategy);
        fd.candidates.add(view);
      }
			g.cardStrategy = new DpadCardStrategy(g);
      for (WrapCardGroup reserve : g.reserves){
        Focusable view = reserve.createView(g.cardStrategy);
        fd.candidates.add(view);
      }
			g.focusNode = new FocusNode(fd);
		}
		
		FocusNode current = g.focusNode;
		// With nothing focused, a press only enables focus or restores it.
		if (current.focused == null){
			if (!current.focusEnabled) {
				current.setEnabled(true);
			} else {
				current.restoreFocus();
			}
			return true;
		}
		
		if (!current.focusEnabled){
			return false;
		}
	
		Direction delta;
		boolean doubleTap = false;
		final long newTime = System.currentTimeMillis(); 
		// The same button within 300 ms counts as a double tap; the record is reset so that a
		// third press starts over.
		if (current.lastButton == button && (newTime - current.timestamp <= 300)){
			doubleTap = true;
			current.timestamp = 0;
			current.lastButton = -1;
		}
		if (!doubleTap){
			current.lastButton = button;
			current.timestamp = newTime;
		}
		// Buttons 1 to 4 are LEFT, RIGHT, UP and DOWN: left and right move the focus sideways unless
		// the focused pile takes the press itself; up and down first grow or shrink the picked run, else
		// move the focus. 0 requests focus.
		switch (button){
    		case 1:
    			if (!current.focused.canLeaveBackward(current)){
    				delta = Direction.LEFT;
    			} else {
    				return true;
    			}
    			break;
    		case 2:
    			if (!current.focused.canLeaveTo(current)){
    				delta = Direction.RIGHT;
    			} else {
    				return true;
    			}
    			break;
    		case 0:
    			return current.focused.requestFocus(current, doubleTap);
    		case 3:
    			if (!current.focused.canEnterBackward(current)){
    				delta = Direction.UP;
    			} else {
    				return true;
    			}
    			break;
    		case 4:
    			if (!current.focused.canEnterFrom(current)){
    				delta = Direction.DOWN;
    			} else {
    				return true;
    			}
    			break;
    		default:
    			return false;
		}
		
		// Returns false when there is no finder or no target in that direction.
		Focusable next = (current.finder != null) ? current.finder.findNearest(current.focused, delta) : null;
		if (next != null){
			current.setFocused(next);
		}else{
			return false;
		}
		return true;
	}
}
