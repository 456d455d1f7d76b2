/*
 * Runs a Spider solitaire game in an activity: onCreate finds the views and wires the buttons,
 * then setupGame reads the preferences, builds a SpiderGame and either restores a saved session or
 * deals a fresh 104-card deck. Key presses and button clicks go to the game, and each ones that
 * changes state marks the canvas dirty so it is redrawn. The tick method keeps the clock, the time
 * and score labels and the game-over dialog in step with the game. onConfigurationChanged
 * recomputes pile bounds and card scale for the new screen size. The game is saved on stop, before
 * a new deal, and when the options screen returns.
 */
package net.garvavex.spider;

import ads.facebook.AdEvents;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.game.GameActivity;
import app.game.core.CascadePile;
import app.game.core.GameClock;
import app.geometry.Rect2;
import app.solitaire.pile.action.ActionManager;
import app.solitaire.pile.action.BaseAction;
import cards.app.core.spider.SpiderGame;
import cards.app.dialogs.GameMenuClickListener;
import cards.app.dialogs.GameMenuDismissListener;
import cards.app.dialogs.GameOverClickListener;
import cards.app.dialogs.GameOverDismissListener;

import java.util.ArrayList;
import java.util.Random;

import net.garvavex.solitaire.GameCanvas;
import net.garvavex.spider_free.R;

public class SpiderActivity extends GameActivity implements View.OnClickListener {
	public SpiderGame game;

	public GameCanvas canvas;
	public ViewGroup menu,statusBar;
	/**
	 * Display density, used to turn dp sizes into pixels for the height adjustment and the status
	 * bar padding.
	 */
	public float density;
	public int difficultyLevel;
	public TextView timeView;
	public TextView scoreView;
	public boolean useTimer;
	/**
	 * True when the screen is taller than wide; updateStatusBarPadding only adds the larger
	 * padding in portrait.
	 */
	public boolean isPortrait;
	public boolean animateAutoMoves;
	/**
	 * 1 shows the on-screen back button; 0 makes the hardware Back key undo a move instead.
	 */
	public int backType;
	/**
	 * 1 means the menu is an AlertDialog built in toggleMenu; any other value slides the menu view
	 * in and out.
	 */
	public int gameMenuType;
	public String timeLabel;
	public String scoreLabel;
	/**
	 * Set once the game-over dialog has been shown, so tick does not open it again on every later
	 * tick while the game stays finished.
	 */
	public boolean gameOverShown;
	public View menuButton;
	public View backButton;
	public View rotateButton;

	public SpiderActivity()
	{
		super("Spider");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs before the layout is set; the sound pool and prefs used below come from the
		// superclass.
		this.initialize();

		this.soundPool.load(this, R.raw.tock, 0);


		setContentView(R.layout.main);

		this.canvas = (GameCanvas)findViewById(R.id.canvas);
		this.menu = (ViewGroup)findViewById(R.id.menu);
		this.timeView = (TextView)findViewById(R.id.label_time);
		this.scoreView = (TextView)findViewById(R.id.label_score);
		this.statusBar = (ViewGroup)findViewById(R.id.status_bar);

		View menu = findViewById(R.id.button_menu);
		menu.setOnClickListener(this);

		View refresh = findViewById(R.id.button_refresh);
		refresh.setOnClickListener(this);

		// setupGame and toggleMenu change visibility and focus through these fields, so they must
		// be set before setupGame runs.
		this.menuButton = findViewById(R.id.button_menu);
		this.rotateButton = findViewById(R.id.button_rotate);
		this.backButton = findViewById(R.id.button_back);

		this.rotateButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);

		this.timeLabel = getResources().getString(R.string.time)+ " ";
		this.scoreLabel = getResources().getString(R.string.score) + " ";

		boolean saveSession = this.prefs.getBoolean("save_session", true);
		// Called last because setupGame writes to timeView, menu, rotateButton and backButton.
		this.setupGame(saveSession);
	}

	public final void setupGame(boolean loadGame)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		//noinspection deprecation
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		this.density = metrics.density;

		// A 1080x1920 screen gives true; a square screen counts as landscape.
		this.isPortrait = metrics.heightPixels > metrics.widthPixels;

		this.useTimer = this.prefs.getBoolean("use_timer", true);
		this.animateAutoMoves = this.prefs.getBoolean("animate_auto_moves", true);
		this.backType = Integer.parseInt(this.prefs.getString("back_type", "1"));
		this.difficultyLevel = Integer.parseInt(this.prefs.getString("difficulty_level", "1"));

		if (this.isTv)
		{
			this.gameMenuType = 1;
		}
		else
		{
			// The default menu type depends on input: touch devices default to "0", others to "1".
			this.gameMenuType = Integer.parseInt(this.prefs.getString("game_menu_type", AdEvents.isTouchDevice(this)?"0":"1"));
		}

		boolean useSound = this.prefs.getBoolean("use_sound", true);
		boolean scale = this.prefs.getBoolean("scale", true);
		boolean autoRotate = this.prefs.getBoolean("auto_rotate", true);
		this.prefs.getBoolean("save_score", false);
		boolean fullScreen = this.prefs.getBoolean("full_screen", false);

		this.timeView.setVisibility( this.useTimer ? View.VISIBLE : View.GONE );
		this.scoreView.setVisibility( View.VISIBLE );

		// The ticker is stopped here and posted again near the end, so it never runs while the
		// game object is being replaced.
		this.stopTicker();


		int screenHeight = metrics.heightPixels;
		// The height lost to bars is scaled by density; at density 2 a non-fullscreen window loses
		// 104 px.
		int screenHeightAdjustment = (int)((fullScreen?32:52) * metrics.density);
		screenHeight -= screenHeightAdjustment;
		int screenWidth = metrics.widthPixels;

		float div = (float)screenWidth/(float)screenHeight;
		// Wide screens turn overlap off; 1920x1080 at density 2 leaves 976 px of height, a ratio
		// of about 1.97, so allowOverlap is false.
		boolean allowOverlap = div <= 1.6f;

		this.game = new SpiderGame(this, this.cardPixelWidth, this.cardPixelHeight, screenWidth, screenHeight, !scale, this.animateAutoMoves, this.difficultyLevel, allowOverlap);

		if ( !this.showMenuButton )
		{
			this.menu.setVisibility(View.GONE);
		}
		else
		{
			this.menu.setVisibility(View.VISIBLE);
		}

		if ( autoRotate )
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			this.rotateButton.setVisibility(View.GONE);
		}
		else
		{
			// Only a sensor-driven orientation is pinned; an orientation already fixed by the
			// rotate button is kept.
			if ( this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR )
			{
				this.setRequestedOrientation(metrics.widthPixels > metrics.heightPixels ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			this.rotateButton.setVisibility(View.VISIBLE);
		}


		Window window = this.getWindow();
		if ( fullScreen )
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		this.backButton.setVisibility( this.backType == 1 ? View.VISIBLE : View.GONE );

		// Card images are loaded at the scaled width, so this must follow SpiderGame's
		// constructor, which sets scale.
		this.renderer.load(this, (int)(this.game.scale * this.cardPixelWidth), false, useSound? this.soundPool : null);

		// Clearing the pause state before updateElapsed makes the new game's startTime start from
		// an unpaused clock.
		GameClock.pausedAt = 0L;
		GameClock.pausedMillis = 0L;

		GameClock.updateElapsed();

		// A session stored as finished is never restored; a new deal follows instead.
		loadGame = loadGame && this.getIntPref("finished", 0) != 1;

		SpiderGame spiderGame = this.game;
		spiderGame.running = true;
		spiderGame.startTime = GameClock.elapsedMillis;
		spiderGame.penalty = 1000;
		// reset runs before deserializing so piles start empty and the loaded counts are not added
		// to old cards.
		spiderGame.reset();

		deal:
		{
			if ( loadGame )
			{
				spiderGame.penalty = spiderGame.storage.getIntPref("timer", 0);
				spiderGame.finished = spiderGame.storage.getIntPref("finished", 0) == 1;
				spiderGame.moveCount = spiderGame.storage.getIntPref("moveCount", 0);

				// each pile reports how many cards it restored
				int loadedCards = 0;
				for ( int i = 0; i < spiderGame.stacks.length; i++ )
				{
					// Each deserialize returns the number of cards it restored, and the sum is
					// checked against a full deck below.
					loadedCards += spiderGame.stacks[i].deserialize(spiderGame.storage.getStringPref("stack_" + i, null));
				}
				for ( int i = 0; i < spiderGame.reserves.length; i++ )
				{
					loadedCards += spiderGame.reserves[i].deserialize(spiderGame.storage.getStringPref("reserve_" + i, null));
				}
				for ( int i = 0; i < spiderGame.foundations.length; i++ )
				{
					loadedCards += spiderGame.foundations[i].deserialize(spiderGame.storage.getStringPref("foundation_" + i, null));
				}

				// updateState runs on the restored piles even when the count check below then
				// rejects them.
				spiderGame.updateState();

				// only a complete saved deck counts as a restored session
				if ( loadedCards == 104 )
				{
					// Leaving the labelled block skips the fresh deal and startGame, keeping the
					// restored piles as they are.
					break deal;
				}

				// An incomplete save, for example 96 cards, is discarded and play falls through to
				// a new deal.
				spiderGame.reset();
			}

			// 8 runs of 13 cards; the suit bits depend on the difficulty level
			ArrayList<Integer> cards = new ArrayList<Integer>();
			for ( int i = 0; i < 8; i++ )
			{
				// The suit value is ORed with each rank from 1 to 13; cases that set nothing keep
				// this default.
				int suit = 224;
				switch ( spiderGame.difficulty )
				{
					// Difficulty 0 gives all eight runs the same suit value, 1 alternates two
					// values between even and odd runs, and 2 cycles four values with i % 4.
					case 0:
					{
						suit = 240;
						break;
					}

					case 1:
					{
						if ( i % 2 == 0 )
						{
							suit = 240;
						}
						break;
					}

					case 2:
					{
						switch ( i % 4 )
						{
							case 0:
								suit = 240;
								break;
							case 1:
								break;
							case 2:
								suit = 208;
								break;
							case 3:
								suit = 192;
								break;
							default:
								throw new AssertionError("Unknown suite: " + i);
						}
						break;
					}

					default:
						// Any difficulty other than 0, 1 or 2 stops the deal with an
						// AssertionError.
						throw new AssertionError("Unknown difficulty level: " + spiderGame.difficulty);
				}

				for ( int rank = 1; rank <= 13; rank++ )
				{
					cards.add(Integer.valueOf(suit | rank));
				}
			}

			for ( int i = 0; i < spiderGame.stacks.length; i++ )
			{
				spiderGame.stacks[i].clear();
			}
			for ( int i = 0; i < spiderGame.reserves.length; i++ )
			{
				spiderGame.reserves[i].clear();
			}
			for ( int i = 0; i < spiderGame.foundations.length; i++ )
			{
				spiderGame.foundations[i].clear();
			}

			// deal round-robin to the stacks, keeping enough cards for the reserves
			Random random = new Random();
			// Cards kept back for the reserves are subtracted first; with ten stacks and five
			// reserves, 104 - 50 = 54 cards go to the tableau.
			int tableauCards = cards.size() - spiderGame.reserves.length * spiderGame.stacks.length;
			int column = 0;
			for ( int i = 0; i < tableauCards; i++ )
			{
				// Picking a random index and removing it draws without replacement, so every card
				// is dealt exactly once.
				int index = random.nextInt(cards.size());
				int card = cards.get(index);
				cards.remove(index);
				spiderGame.stacks[column].addCard(card);
				column++;
				// Round-robin: with ten stacks the 54 cards leave the first four stacks with six
				// cards and the rest with five.
				if ( column == spiderGame.stacks.length )
				{
					column = 0;
				}
			}

			for ( int i = 0; i < spiderGame.stacks.length; i++ )
			{
				// Depth is set from the dealt size, so a six-card stack gets depth 5.
				spiderGame.stacks[i].setDepth(spiderGame.stacks[i].size() - 1);
			}

			for ( int i = 0; i < spiderGame.reserves.length; i++ )
			{
				// Each reserve takes ten cards from what is left of the list after the tableau
				// deal.
				for ( int j = 0; j < 10; j++ )
				{
					int index = random.nextInt(cards.size());
					int card = cards.get(index);
					cards.remove(index);
					spiderGame.reserves[i].addCard(card);
				}
			}

			spiderGame.startGame(false);
		}

		// The tick loop restarts only after the game is fully dealt or restored.
		this.ticks.post(this.tickTask);

		this.canvas.setGame(this.game);
		this.canvas.setClearCanvas(true);
		this.canvas.markDirty();
	}
	public boolean hasTouchInput()
	{
		// A view in touch mode is enough; otherwise the device's touch capability decides.
		if ( this.menu.isInTouchMode() )
		{
			return true;
		}

		return AdEvents.isTouchDevice(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_MENU )
		{
			// The menu key is consumed even when the game is finished, but then it does nothing.
			if ( !this.game.finished )
			{
				// Passing the current visibility as "disappear" makes the key hide a visible menu
				// and show a hidden one.
				this.toggleMenu( this.isMenuVisible() );
			}

			return true;
		}

		// With the menu showing on a non-touch device, keys go to the superclass so focus can move
		// among the menu buttons.
		if ( this.isMenuVisible() && !this.hasTouchInput() )
		{
			return super.onKeyDown(keyCode, event);
		}

		// game key codes: -1 none, 1 left, 2 right, 3 up, 4 down
		int button = -1;

		switch ( keyCode )
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
			{
				button = 1;
				break;
			}

			case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				button = 2;
				break;
			}

			case KeyEvent.KEYCODE_DPAD_DOWN:
			{
				button = 4;
				break;
			}

			case KeyEvent.KEYCODE_DPAD_UP:
			{
				button = 3;
				break;
			}

			// Back undoes only when backType is 0; otherwise it falls through to the default
			// handling.
			case KeyEvent.KEYCODE_BACK:
			{
				if ( this.backType == 0 )
				{
					if ( !this.game.finished )
					{
						this.undoMove();
					}
					return true;
				}

				break;
			}
		}

		// Direction keys are consumed even when pressButton reports no change.
		if ( button != -1 )
		{
			if ( this.game.pressButton(button) )
			{
				this.game.update();
				this.canvas.markDirty();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if ( this.isMenuVisible() && !this.hasTouchInput() )
		{
			return super.onKeyUp(keyCode, event);
		}

		// game key codes: -1 none, 0 press
		int button = -1;

		switch ( keyCode )
		{
			// The centre key acts on key-up, unlike the direction keys, which act on key-down.
			case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				button = 0;
				break;
			}
		}

		if ( button != -1 )
		{
			if ( this.game.pressButton(button) )
			{
				this.game.update();
				this.canvas.markDirty();
			}

			return true;
		}

		return super.onKeyUp(keyCode, event);
	}


	public final boolean isMenuVisible()
	{
		// In dialog mode the menu view never counts as open, so keys always reach the game.
		return this.gameMenuType == 1 ? false : this.menu.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The game object is kept and its layout is rebuilt in place, so the deal in progress
		// survives rotation.
		DisplayMetrics metrics = new DisplayMetrics();
		//noinspection deprecation
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		this.density = metrics.density;
		this.isPortrait = metrics.heightPixels > metrics.widthPixels;

		boolean scale = this.prefs.getBoolean("scale", true);
		boolean useSound = this.prefs.getBoolean("use_sound", true);
		boolean fullScreen = this.prefs.getBoolean("full_screen", false);

		int screenHeight = metrics.heightPixels;
		int screenHeightAdjustment = (int)((fullScreen?32:52) * metrics.density);
		screenHeight -= screenHeightAdjustment;
		int screenWidth = metrics.widthPixels;

		float div = (float)screenWidth/(float)screenHeight;
		boolean allowOverlap = div <= 1.6f;

		SpiderGame spiderGame = this.game;
		spiderGame.screenWidth = screenWidth;

		// ten columns, each card fitted into its column with a small margin
		int columnWidth = screenWidth / 10;
		int margin = screenWidth / 64;
		// The margin is at least 4 px, so narrow screens still leave a gap between columns.
		int maxCardWidth = columnWidth - (margin < 4 ? 4 : margin);

		float scaleFactor;
		// Cards shrink when they would not fit, and with the scale preference on they also grow to
		// fill the column; a 100 px card in a 92 px slot gets factor 0.92.
		if ( maxCardWidth < this.cardPixelWidth || scale )
		{
			scaleFactor = (float)maxCardWidth / this.cardPixelWidth;
		}
		else
		{
			scaleFactor = 1.0f;
		}

		spiderGame.scale = scaleFactor;
		spiderGame.cardWidth = (int)(this.cardPixelWidth * scaleFactor);
		spiderGame.cardHeight = (int)(this.cardPixelHeight * scaleFactor);

		boolean portrait = screenHeight > screenWidth;

		int left = (columnWidth - spiderGame.cardWidth) / 2;
		// The top edge is a quarter of the side inset but never under 28 px.
		int top = left / 4;
		if ( top < 28 )
		{
			top = 28;
		}

		int bottom = screenHeight - top - spiderGame.cardHeight;
		int reserveRight = screenWidth - spiderGame.cardWidth - left;
		int pileStep = spiderGame.cardWidth / 5;
		int foundationLeft = spiderGame.cardWidth + left;

		spiderGame.closedOffset = portrait ? spiderGame.cardHeight / 6 : spiderGame.cardHeight / 8;
		// Portrait or an overlap-allowed layout spaces face-up cards by a quarter card height,
		// otherwise by a fifth.
		spiderGame.openOffset = portrait || allowOverlap ? spiderGame.cardHeight / 4 : spiderGame.cardHeight / 5;

		for ( int i = 0; i < spiderGame.stacks.length; i++ )
		{
			CascadePile stack = spiderGame.stacks[i];
			// Stack bounds are five card heights tall, starting at the top edge of each column.
			stack.bounds = new Rect2(i * columnWidth + left, top, spiderGame.cardWidth, spiderGame.cardHeight * 5);
			stack.openOffset = spiderGame.openOffset;
			stack.closedOffset = spiderGame.closedOffset;
		}

		for ( int i = 0; i < spiderGame.reserves.length; i++ )
		{
			// Reserves fan leftwards from the bottom right, each shifted by a fifth of a card
			// width.
			spiderGame.reserves[i].setBounds(reserveRight - spiderGame.cardWidth - i * pileStep, bottom, spiderGame.cardWidth, spiderGame.cardHeight);
		}

		for ( int i = 0; i < spiderGame.foundations.length; i++ )
		{
			spiderGame.foundations[i].setBounds(i * pileStep + foundationLeft, bottom, spiderGame.cardWidth, spiderGame.cardHeight);
		}

		// layoutChanged tells the game its pile geometry was replaced.
		spiderGame.layoutChanged = true;

		this.renderer.load(this, (int)(this.game.scale * this.cardPixelWidth), false, useSound? this.soundPool : null);

	}


	@Override
	public void onClick(View view)
	{
		boolean menuOff = false;

		switch ( view.getId() )
		{
			case R.id.button_menu:
			{
				// Returns early, so the canvas is not marked dirty while options are open; the
				// ticker stays stopped until setupGame posts it again.
				this.openOptions();
				this.stopTicker();

				if ( !this.game.finished && !this.showMenuButton )
				{
					this.menu.setVisibility(View.GONE);
				}

				this.updateStatusBarPadding();
				return;
			}

			case R.id.button_rotate:
			{
				if ( !this.game.finished )
				{
					DisplayMetrics metrics = new DisplayMetrics();
					//noinspection deprecation
					this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

					// Requests the orientation opposite to the one the display now has.
					this.setRequestedOrientation( metrics.widthPixels < metrics.heightPixels ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				}

				break;
			}

			case R.id.button_back:
			{
				if ( !this.game.finished )
				{
					this.undoMove();
				}
				break;
			}
			case R.id.button_refresh:
			{
				// The current game is saved before setupGame(false) replaces it with a new deal.
				this.game.save();

				this.setupGame(false);
				menuOff = true;
				break;
			}
		}

		this.canvas.markDirty();

		if ( menuOff )
		{
			// After a new deal the menu is hidden.
			this.toggleMenu(true);
		}
	}

	public final void undoMove()
	{
		if(this.game != null) {
			SpiderGame spiderGame = this.game;
			// beforeMove runs before the history is processed, so pending work is flushed before
			// undoing.
			spiderGame.beforeMove();
			ActionManager.getInstance().processPending();
			// Nothing happens when the history index is below zero, i.e. there is no move to undo.
			if (ActionManager.getInstance().historyIndex >= 0) {
				ActionManager history = ActionManager.getInstance();
				history.processPending();
				if (history.historyIndex >= 0) {
					BaseAction action = history.history.get(history.historyIndex);
					// The index moves back one step before the action is queued, so the next undo
					// reaches the action before it.
					history.historyIndex--;
					if (action != null && action.state != 6) {
						action.markUndoing();
						// The undo is queued on the pending list rather than applied here.
						history.pending.offer(action);
					}
				}
				// An undo counts as a move, so it raises moveCount.
				spiderGame.moveCount++;
			}
		}

		this.canvas.markDirty();
	}

	public final void toggleMenu(boolean disappear)
	{
		// In dialog mode the menu is an AlertDialog whose buttons go to GameMenuClickListener.
		if ( this.gameMenuType == 1 )
		{
			// The dialog menu only opens; there is nothing to hide.
			if ( disappear )
			{
				return;
			}

			DialogInterface.OnClickListener buttonHandler = new GameMenuClickListener(this);
			DialogInterface.OnDismissListener dismissHandler = new GameMenuDismissListener(this);

			AlertDialog alert = new AlertDialog.Builder(this).create();


			alert.setTitle(getResources().getString(R.string.game_menu_title));
			alert.setOnDismissListener(dismissHandler);
			//noinspection deprecation
			alert.setButton(getResources().getString(R.string.game_menu_preferences), buttonHandler);
			//noinspection deprecation
			alert.setButton2(getResources().getString(R.string.game_menu_start_over), buttonHandler);
			//noinspection deprecation
			alert.setButton3(getResources().getString(R.string.game_menu_undo_last_move), buttonHandler);
			alert.setIcon(R.mipmap.icon);

			alert.show();

		}
		else
		{

			// When the menu button is always shown, the menu is only made visible and focused; it
			// is never hidden here.
			if ( this.showMenuButton )
			{
				this.menu.setVisibility(View.VISIBLE);

				if ( !this.hasTouchInput() )
				{
					this.menuButton.requestFocus();
				}

				this.updateStatusBarPadding();
			}
			else
			{
				// The slide animation direction follows the requested visibility.
				Animation anim = AnimationUtils.loadAnimation(this, disappear?R.anim.slide_out_bottom:R.anim.slide_in_bottom);
				this.menu.startAnimation(anim);

				this.menu.setVisibility(disappear?View.GONE:View.VISIBLE);

				// Focus goes back to the canvas on hide or on touch devices, so key presses reach
				// the game.
				if ( disappear || this.hasTouchInput() )
				{
					this.canvas.requestFocus();
				}
				else
				{
					this.menuButton.requestFocus();
				}

				if ( disappear )
				{
					// On hide the padding is recalculated 250 ms later through refreshStatusBar
					// instead of at once.
					this.menu.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							SpiderActivity.refreshStatusBar(SpiderActivity.this);
						}
					}, 250);
				}
				else
				{
					this.updateStatusBarPadding();
				}
			}
		}
	}

	public final void updateStatusBarPadding()
	{
		// The large padding needs all four conditions; at density 2 it is 82 px, otherwise 10 px.
		if (
				this.isPortrait && this.menu.getVisibility() == View.VISIBLE && this.rotateButton.getVisibility() == View.VISIBLE && this.backButton.getVisibility() == View.VISIBLE)
		{
			this.statusBar.setPadding(0, 0, 0, (int)(this.density * 41.0f));
		}
		else
		{
			this.statusBar.setPadding(0, 0, 0, (int)(this.density * 5.0f));
		}
	}


	@Override
	public void tick()
	{
		// The clock is updated before the null check, so it advances even before a game exists.
		GameClock.updateElapsed();
		if ( this.game == null )
		{
			return;
		}

		boolean finished = this.game.finished;

		if ( finished )
		{
			if ( !this.gameOverShown )
			{
				// The pause time is recorded only if the clock is not already paused, so the
				// elapsed time freezes at the moment of finishing.
				if ( GameClock.pausedAt == 0L )
				{
					GameClock.pausedAt = System.currentTimeMillis();
				}

				// Canvas clearing is turned off while the game-over dialog is shown.
				this.canvas.setClearCanvas(false);
				this.menu.setVisibility(View.VISIBLE);

				this.updateStatusBarPadding();

				this.gameOverShown = true;
				this.showGameOver();
			}
		}
		else
		{
			this.gameOverShown = false;
			this.canvas.setClearCanvas(true);

			// Elapsed time is shown in whole seconds, so 65432 ms shows as 65.
			this.timeView.setText( this.timeLabel + this.game.getElapsedTime() / 1000 );
			this.scoreView.setText( this.scoreLabel + this.game.getScore() );
		}

		// The game updates on every tick, finished or not, and the canvas is redrawn only when
		// update reports a change.
		if ( this.game.update() )
		{
			this.canvas.markDirty();
		}
	}
	/**
	 * Static helper used by the delayed runnable in toggleMenu to recompute the padding.
	 */
	public static void refreshStatusBar(SpiderActivity activity) {
		activity.updateStatusBarPadding();
	}

	public void showGameOver()
	{
		DialogInterface.OnClickListener buttonHandler = new GameOverClickListener(this);
		DialogInterface.OnDismissListener dismissHandler = new GameOverDismissListener(this);

		AlertDialog alert = new AlertDialog.Builder(this).create();

		alert.setTitle(getResources().getString(R.string.game_over_title));
		alert.setOnDismissListener(dismissHandler);
		// The message is filled with the score and the elapsed whole seconds.
		alert.setMessage( String.format( getResources().getString(R.string.game_over_message), new Object[] { this.game.getScore(), this.game.getElapsedTime() / 1000 } ) );
		//noinspection deprecation
		alert.setButton(getResources().getString(R.string.game_over_start_over), buttonHandler);
		//noinspection deprecation
		alert.setButton2(getResources().getString(R.string.game_over_settings), buttonHandler);
		alert.setIcon(R.mipmap.icon);

		alert.show();
		// Once shown, the dialog cannot be cancelled, so it can only be left through its buttons.
		alert.setCancelable(false);
	}
	/**
	 * Static entry that opens the options screen for the given activity.
	 */
	public static void pauseGameStatic(SpiderActivity activity) {
		activity.openOptions();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The game is saved and then reloaded, so preferences changed in the options screen take
		// effect without losing the deal.
		this.game.save();
		this.setupGame(true);
	}
	@Override
	public void onStop()
	{
		super.onStop();
		// The game is saved each time the activity stops, so setupGame(true) can restore it later.
		this.game.save();
	}
}
