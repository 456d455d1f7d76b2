/*
 * Renders the Spider board into an off-screen bitmap and compares pixels with the asset images. It
 * checks a card drawn directly, drawn through the cache, dragged, and sliding back after a drop
 * that no pile takes. shot() marks the canvas dirty before each draw, and assetColour samples the
 * centre pixel of an image for comparison.
 */
package net.garvavex.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.geometry.Point;

/** Cards drawn from the asset images, directly, through the cache, dragged and sliding. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest extends SpiderTestBase {

    Bitmap shot() {
        Bitmap bitmap = Bitmap.createBitmap(activity.canvas.getWidth(), activity.canvas.getHeight(), Bitmap.Config.ARGB_8888);
        activity.canvas.markDirty();
        activity.canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    int assetColour(String name) throws Exception {
        Bitmap image = BitmapFactory.decodeStream(activity.getAssets().open("images/" + name));
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** The cache is RGB_565, so channels may differ by its rounding. */
    static void assertColour(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red in turn, and alpha is not compared; a
        // tolerance of 8 covers one rounding step of a 5-bit channel.
        for (int shift = 0; shift < 24; shift += 8) {
            int e = (expected >> shift) & 0xFF;
            int a = (actual >> shift) & 0xFF;
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), Math.abs(e - a) <= 8);
        }
    }

    @Test
    public void cardsAreDrawnFramedDirectlyOrCachedAndWhileDraggedOrMoving() throws Exception {
        start();
        clearBoard();
        deal(game.stacks[0], 1, 0xC8, 0xF5);
        Point card = game.stacks[0].getCardPosition(1);
        int x = card.x + game.cardWidth / 2;
        int y = card.y + game.cardHeight / 2;
        int fiveOfSpades = assetColour("s5.png");
        Bitmap direct = shot();
        // Without the cache, the centre of the dealt card matches the centre pixel of its image
        // exactly.
        assertEquals(fiveOfSpades, direct.getPixel(x, y));
        // One pixel inside the card's left edge is white, which is the frame drawn around the
        // face.
        assertEquals(Color.WHITE, direct.getPixel(card.x + 1, y));
        Point back = game.stacks[0].getCardPosition(0);
        int corner = direct.getPixel(back.x, back.y);
        assertEquals("a square corner lets no green board through", Color.red(corner), Color.green(corner));
        assertEquals(assetColour("back_spider.png"), direct.getPixel(x, game.stacks[0].getCardPosition(0).y + 2));
        assertEquals(0xFF008000, direct.getPixel(game.stacks[5].bounds.left + 2, game.stacks[5].bounds.top + 2));

        activity.canvas.setUseCache(true);
        assertColour(fiveOfSpades, shot().getPixel(x, y));

        // Pressing near the card's top and moving 100 right and 250 down drags it, so its centre
        // is then sampled at that same offset.
        touch(MotionEvent.ACTION_DOWN, x, card.y + 2);
        touch(MotionEvent.ACTION_MOVE, x + 100, card.y + 252);
        assertColour(fiveOfSpades, shot().getPixel(x + 100, y + 250));
        touch(MotionEvent.ACTION_UP, x + 100, card.y + 252);
        idle(15);
        // Dropped where no pile takes it, the card slides back from the drop point.
        assertColour(fiveOfSpades, shot().getPixel(x + 100, y + 250));
        // After a long idle the slide has ended and the card is drawn back at its place in column
        // 0.
        idle(1000);
        assertColour(fiveOfSpades, shot().getPixel(x, y));
    }
}
