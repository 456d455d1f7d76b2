/*
 * Base activity for a card game that stores preferences under a per-game key prefix, measures the
 * card assets, detects menu-key and TV devices, and runs a repeating tick while the activity is in
 * the foreground. initialize must run before the preference methods or the renderer are used,
 * since it creates prefs, prefsEditor and renderer. onPause and onResume keep GameClock's paused
 * time in step with the ticker, so time spent paused is added to pausedMillis.
 */
package app.game;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.view.ViewConfiguration;
import android.view.Window;

import app.game.core.GameClock;
import app.game.core.PileListener;

import java.io.IOException;
import java.io.InputStream;

import net.garvavex.solitaire.OptionsActivity;

public class GameActivity extends Activity implements PileListener {
	protected final Ticker tickTask;
	protected final Handler ticks;
	protected SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	protected final String prefix;
	protected SoundPool soundPool;
	protected int cardPixelHeight;
	protected int cardPixelWidth;
	protected CardRenderer renderer;
	protected boolean showMenuButton;
	protected boolean isTv;
	
	protected GameActivity(String prefix){
		this.prefix = prefix;
		ticks = new Handler();
		// Ticker reposts itself every 15 ms on ticks once onResume posts it.
		tickTask = new Ticker(ticks, 15);
	}
	
	public int getIntPref(String name, int fallback){
    // Keys are prefix, an underscore, then name; with prefix "spider", name "score" reads
    // "spider_score".
    return prefs.getInt(prefix + "_" + name, fallback);
	}
	
  public String getStringPref(String name, String fallback){
    return prefs.getString(prefix + "_" + name, fallback);
  }

  protected void stopTicker(){
	  ticks.removeCallbacks(tickTask);
  }

  /**
   * Only stages the value on prefsEditor; the caller commits it.
   */
  public void putIntPref(String name, int value){
    prefsEditor.putInt(prefix + "_" + name, value);
  }

  public void putStringPref(String name, String value){
    prefsEditor.putString(prefix + "_" + name, value);
  }

  protected void openOptions() {
    Intent settingsActivity = new Intent(getBaseContext(), OptionsActivity.class);
    startActivityForResult(settingsActivity, 0);
  }
  
  protected void tick(){
	  GameClock.updateElapsed();
  }
  
  protected void initialize(){
    // Requested before any content is set, as Android requires for window features.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFormat(PixelFormat.RGB_565);
	prefs = getSharedPreferences(getPackageName() + "_preferences", 0);
	prefsEditor = prefs.edit();
	renderer = new CardRenderer();
	// the menu button is shown unless the device is known to have a hardware menu key
	showMenuButton = !(!(Build.MODEL.contains("NOOK") || System.getProperty("os.name").equals("qnx") || Build.MODEL.contains("BlackBerry")) &&
		   (Build.VERSION.RELEASE.startsWith("1.") || !Build.MANUFACTURER.contains("Amazon") && ViewConfiguration.get(this).hasPermanentMenuKey()));
	try {
		// False on 1.x and 2.x releases without querying UiModeManager; any exception also leaves
		// it false.
		isTv = !(Build.VERSION.RELEASE.startsWith("2.") || (Build.VERSION.RELEASE.startsWith("1."))) && ( ((UiModeManager)getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
	}
	catch(Exception ex){
		ex.printStackTrace();
		isTv = false;
	}
	
    try (InputStream in = getResources().getAssets().open("images/c2.png")) {
      BitmapFactory.Options o = new BitmapFactory.Options();
      // Reads only the asset's dimensions without decoding pixels; 73x97 is used when the file
      // can't be opened.
      o.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(in, null, o);
      cardPixelWidth = o.outWidth;
      cardPixelHeight = o.outHeight;
    } catch (IOException e) {
      cardPixelHeight = 97;
	  cardPixelWidth = 73;
      e.printStackTrace();
    }

    soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
  }

	@Override
  protected void onPause() {
		super.onPause();
		// Only the first pause is stamped, so a second onPause without a resume keeps the original
		// start time.
		if (GameClock.pausedAt == 0){
			GameClock.pausedAt = System.currentTimeMillis();
		}
		stopTicker();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (GameClock.pausedAt != 0){
			// Adds the length of this pause to the total and clears the marker so the next pause
			// starts fresh.
			GameClock.pausedMillis += System.currentTimeMillis() - GameClock.pausedAt;
			GameClock.pausedAt = 0;
		} 
		GameClock.updateElapsed();
		
		ticks.post(tickTask);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}
	
	private class Ticker implements Runnable{
		private final Handler ticks;
		private final int delay;
		public Ticker(Handler ticks, int delay){
			this.delay = delay;
			this.ticks = ticks;
		}
		@Override
		public void run(){
			// Failures in tick are logged so the reschedule below still runs; the loop ends only
			// when stopTicker removes the callback.
			try{
				tick();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				ticks.postDelayed(this, delay);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
