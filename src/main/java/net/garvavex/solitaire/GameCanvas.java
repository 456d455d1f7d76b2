/*
 * Renders the solitaire game and turns touches into card drags, taps and drops. onTouchEvent
 * detects double taps, asks each pile under the finger to classify a press or release, starts a
 * MoveBuilder drag stored on the game, follows it while the finger moves, and on release either
 * finds an accepting pile or puts the cards back before passing the resulting action to the
 * ActionManager. draw paints either straight onto the view canvas or into an off-screen RGB_565
 * bitmap, chosen by clearCanvas and useCache, and resizeCache keeps that bitmap matched to the
 * view size. onTouchEvent reads lastTouchPoint, which onSizeChanged creates.
 */
package net.garvavex.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.cards.move.MoveBuilder;
import app.game.CardRenderer;
import app.game.core.CardDrawer;
import app.game.core.Game;
import app.game.core.Pile;
import app.geometry.Point;
import app.geometry.Rect2;
import app.solitaire.pile.action.ActionManager;
import app.solitaire.pile.action.BaseAction;
import app.solitaire.pile.action.SimpleActionGroup;
import app.ui.drag.StackCardGroup;
import cards.app.core.spider.SpiderGame;

import java.util.ArrayList;

public class GameCanvas extends View
{
	/**
	 * onTouchEvent casts this to SpiderGame; while it is null, touches are ignored and draw paints
	 * only the background.
	 */
	public Game game;
	public boolean clearCanvas = true;
	/**
	 * With clearCanvas true and useCache false, frames go straight to the screen and resizeCache
	 * keeps no bitmap.
	 */
	public boolean useCache;
	public Bitmap cacheBitmap;
	public Paint paint;
	/**
	 * Set by markDirty and onSizeChanged; draw copies the cache bitmap to the screen only while
	 * this is set, then clears it.
	 */
	public boolean needsRedraw;
	public Point lastTouchPoint;
	public long lastTouchTime;
	public boolean lastTapWasDouble;

	public GameCanvas(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint = new Paint();
		paint.setFilterBitmap(false);
		paint.setAntiAlias(false);
		paint.setDither(false);
		setDrawingCacheEnabled(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (game == null) return true;

		boolean doubleTapped = false, motion = false;

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A press within 500 ms and under 50 px on both axes from the recorded press is a
			// double tap, e.g. (100,200) then (130,240) 300 ms later; lastTapWasDouble stops the
			// next quick press from chaining another one.
			long now = System.currentTimeMillis();
			long delta = now - lastTouchTime;
			if (delta <= 500 && Math.abs(lastTouchPoint.x - event.getX()) < 50 &&
				Math.abs(lastTouchPoint.y - event.getY()) < 50)
			{
				if (!lastTapWasDouble)
				{
					lastTouchTime = 0;
					doubleTapped = true;
				}
			}
			// Only a press that is not a double tap becomes the new reference point and time.
			if (!doubleTapped)
			{
				lastTouchTime = now;
				lastTouchPoint.x = (int) event.getX();
				lastTouchPoint.y = (int) event.getY();
			}
			lastTapWasDouble = doubleTapped;
		}

		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean down = (event.getAction() == MotionEvent.ACTION_DOWN);
		boolean up = (event.getAction() == MotionEvent.ACTION_CANCEL) ||
			(event.getAction() == MotionEvent.ACTION_UP);

		SpiderGame solitaire = (SpiderGame) game;
		// update reports whether the game changed, which seeds motion so a redraw can be
		// requested.
		motion = solitaire.update();
		if (solitaire.focusNode != null) solitaire.focusNode.setEnabled(false);

		// While queued actions are running, a new press starts nothing and only triggers a redraw.
		if (down && ActionManager.getInstance().isBusy())
		{
			motion = true;
		}
		else if (solitaire.drag == null)
		{
			if (down || up)
			{
				ArrayList<Integer> cards = new ArrayList<>();
				for (Pile pile : solitaire.piles)
				{
					if (pile instanceof StackCardGroup) continue;

					Rect2 bounds = pile.bounds;
					// Hit test includes the right and bottom edges; findMove then fills cards and
					// offset for a possible drag.
					if (x < bounds.left || x > bounds.left + bounds.width ||
						y < bounds.top || y > bounds.top + bounds.height)
						continue;

					Point offset = new Point(0, 0);
					int result = pile.findMove(x, y, down, up, offset, cards);

					// 4 starts dragging the picked cards, 2 is a tap on the pile
					if (result == 4)
					{
						MoveBuilder drag = new MoveBuilder(solitaire.createMoveFactory(), solitaire.openOffset);
						solitaire.drag = drag;
						drag.sourcePile = pile;
						drag.cards = new int[cards.size()];
						for (int i = 0; i < drag.cards.length; i++)
							drag.cards[i] = cards.get(i);
						drag.currentPoint = new Point(x, y);
						drag.startPoint = new Point(x, y);
						drag.grabOffset = new Point(offset.x, offset.y);
						drag.cancelled = false;
						drag.targetPile = null;
						drag.move = null;
						motion = true;
						break;
					}
					if (result == 2)
					{
						// A tap on a pile deals a row only on release, and a successful deal
						// counts as one move.
						if (up && solitaire.dealRow(true))
						{
							solitaire.moveCount++;
							motion = true;
						}
						break;
					}
				}
			}
		}
		else
		{
			MoveBuilder drag = solitaire.drag;
			// Motion is true only if the finger moved since the last event.
			motion = Math.abs(x - drag.currentPoint.x) > 0 || Math.abs(y - drag.currentPoint.y) > 0;
			drag.currentPoint.x = x;
			drag.currentPoint.y = y;

			if (up)
			{
				int dx = drag.currentPoint.x - drag.startPoint.x;
				int dy = drag.currentPoint.y - drag.startPoint.y;
				boolean dropped;

				// Squared distances avoid a square root: dx=3, dy=4 gives 25, and anything below
				// minDragDistanceSquared puts the cards back on the source pile and cancels.
				if (dy * dy + dx * dx >= drag.minDragDistanceSquared)
				{
					// find the first pile overlapped by the dragged cards that accepts them
					int left = drag.currentPoint.x - drag.grabOffset.x;
					// The overlap test uses one card's size at the dropped top-left corner, and
					// the source pile is skipped.
					int top = drag.currentPoint.y - drag.grabOffset.y;
					CardRenderer metrics = (CardRenderer) CardDrawer.renderer;
					int cardWidth = metrics.cardWidth;
					int cardHeight = metrics.cardHeight;
					for (Pile pile : solitaire.piles)
					{
						if (pile == drag.sourcePile) continue;

						Rect2 bounds = pile.bounds;
						boolean overlaps = bounds.left <= cardWidth + left && bounds.top <= cardHeight + top &&
							bounds.left + bounds.width >= left && bounds.top + bounds.height >= top;
						if (overlaps && pile.canAccept(drag.cards))
						{
							drag.targetPile = pile;
							break;
						}
					}
					// With no accepting pile the drag is not cancelled, so an instant move from
					// the source pile is built below.
					dropped = drag.targetPile != null;
				}
				else
				{
					drag.sourcePile.addCards(drag.cards);
					drag.cancelled = true;
					dropped = false;
				}

				if (dropped)
				{
					// Only an accepted drop counts as a move, and it opens a new undo group before
					// the move action is performed.
					solitaire.beforeMove();
					solitaire.moveCount++;
					ActionManager manager = ActionManager.getInstance();
					manager.undoStack.push(new SimpleActionGroup(true));
				}

				BaseAction move;
				if (drag.cancelled)
				{
					move = null;
				}
				else
				{
					if (drag.move == null)
					{
						Point offset = new Point(drag.currentPoint.x - drag.grabOffset.x,
							drag.currentPoint.y - drag.grabOffset.y);
						// A move already set on the drag is reused; otherwise one is built from
						// the drop position of the cards' top-left corner.
						drag.move = drag.targetPile != null
							? drag.moveFactory.createCardMoveTo(drag.cards, drag.sourcePile, drag.targetPile, offset)
							: drag.moveFactory.createInstantMove(drag.cards, drag.sourcePile, offset);
					}
					move = drag.move;
				}

				if (move != null) ActionManager.getInstance().perform(move);
				// Clearing the drag sends the next press through pile hit testing again.
				solitaire.drag = null;
				motion = true;
			}
		}

		if (motion)
		{
			// onTouchFinished runs only on release or cancel, and only when something changed.
			if (event.getAction() == MotionEvent.ACTION_UP ||
				event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				game.onTouchFinished();
			}

			markDirty();
		}

		return true;
	}

	public void markDirty()
	{
		needsRedraw = true;
		super.invalidate();
	}

	public final void resizeCache(int w, int h, boolean resizeGame)
	{
		// A live bitmap of the same size is kept as is.
		if (cacheBitmap != null &&
			!cacheBitmap.isRecycled() &&
			cacheBitmap.getWidth() == w &&
			cacheBitmap.getHeight() == h)
			return;

		if (cacheBitmap != null) cacheBitmap.recycle();
		cacheBitmap = null;

		// Direct mode needs no cache, and sizes outside 1 to 4096 on either axis leave it null.
		if (clearCanvas && !useCache) return;
		if (w <= 0 || h <= 0 || w > 4096 || h > 4096) return;

		try
		{
			cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}

		// When asked, the new cache is filled with the background and the current game.
		if (resizeGame)
		{
			Canvas cacheCanvas = new Canvas(cacheBitmap);
			cacheCanvas.drawColor(0xFF008000);
			game.drawTo(cacheCanvas);
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (canvas == null) return;

		// In direct mode the frame goes onto the view's canvas; otherwise onto the cache, which is
		// created lazily at the view size.
		boolean direct = (clearCanvas && !useCache);
		Canvas drawSurface = canvas;

		if (!direct)
		{
			if (cacheBitmap == null) resizeCache(getWidth(), getHeight(), false);
			drawSurface = new Canvas(cacheBitmap);
		}

		if (clearCanvas) drawSurface.drawColor(0xFF008000);

		if (game != null) game.drawTo(drawSurface);

		if (needsRedraw && (!clearCanvas || useCache) && cacheBitmap != null)
		{
			canvas.drawBitmap(cacheBitmap, 0, 0, paint);
		}

		needsRedraw = false;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		resizeCache(w, h, true);
		needsRedraw = true;
		// lastTouchPoint is first created here, before touch handling reads it.
		lastTouchPoint = new Point(0, 0);
	}

	public void setClearCanvas(boolean setting)
	{
		// Switching modes releases or rebuilds the cache.
		if (setting == clearCanvas) return;
		clearCanvas = setting;
		resizeCache(getWidth(), getHeight(), true);
	}

	public void setGame(Game g)
	{
		game = g;
	}

	public void setUseCache(boolean setting)
	{
		if (setting == useCache) return;
		useCache = setting;
		resizeCache(getWidth(), getHeight(), true);
	}
}
