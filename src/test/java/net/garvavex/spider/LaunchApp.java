/*
 * Runs the launch path end to end: the splash screen is built, SplashAdsTest.handOver yields the
 * intent it passes on, and SpiderActivity starts with that intent as it would from the launcher.
 * After the main looper idles, the status bar text and every pile's sizes are printed; nothing is
 * asserted beyond the hand-over happening.
 */
package net.garvavex.spider;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import net.garvavex.apps4bro.SplashActivity;
import net.garvavex.apps4bro.SplashAdsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cards.app.core.spider.SpiderGame;

/**
 * Starts the app in Robolectric from its launcher and prints the game screen; run only by the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash shown, waiting for the ad result...");
        Intent next = SplashAdsTest.handOver(splash);
        // A null intent means the splash never moved on, so the run stops here instead of opening
        // the game screen without its launch intent.
        if (next == null) {
            throw new AssertionError("the splash never handed over");
        }
        System.out.println("Splash handed over to " + next.getComponent().getClassName());
        SpiderActivity activity = Robolectric.buildActivity(SpiderActivity.class, next).setup().get();
        // Gives the new game's posted work 100 ms of simulated time before its views and piles are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        SpiderGame game = activity.game;
        System.out.println("Status bar: '" + activity.timeView.getText() + "'  '" + activity.scoreView.getText() + "'");
        StringBuilder sb = new StringBuilder("Columns (face down/cards):");
        for (int i = 0; i < game.stacks.length; i++) {
            // Each entry reads face-down count over card count, such as 5/6 for a column whose top
            // card alone is face up.
            sb.append(' ').append(game.stacks[i].getDepth()).append('/').append(game.stacks[i].size());
        }
        System.out.println(sb);
        sb = new StringBuilder("Reserves:");
        for (int i = 0; i < game.reserves.length; i++) {
            sb.append(' ').append(game.reserves[i].size());
        }
        System.out.println(sb);
        sb = new StringBuilder("Foundations:");
        for (int i = 0; i < game.foundations.length; i++) {
            sb.append(' ').append(game.foundations[i].size());
        }
        System.out.println(sb);
    }
}
