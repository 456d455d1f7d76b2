/*
 * Turns PNG card assets into framed bitmaps scaled to one width, caches them by card code, and
 * draws them on an Android Canvas as the shared CardDrawer renderer. load fills the cache and sets
 * cardWidth and cardHeight from the scaled two of clubs. draw reads the cache and rebuilds any
 * bitmap that has been recycled or has zero width. createCardBitmap does all decoding, framing and
 * scaling, and stores each result with its asset path so it can be rebuilt later. load must run
 * before draw, because the visibility test and the rebuild need the size, context and width that
 * load sets.
 */
package app.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;

import app.game.core.CardDrawer;

import java.io.IOException;
import java.io.InputStream;

public class CardRenderer extends CardDrawer {
	/**
	 * Keyed by card code; each entry keeps the asset path next to the bitmap so draw can recreate
	 * it from the same file.
	 */
	private final SparseArray<CachedBitmap<Bitmap, String>> bitmaps = new SparseArray<CachedBitmap<Bitmap, String>>();
	static final Paint paint = new Paint();
	public SoundPool soundPool;
	Context context;
	private int targetWidth;
	private boolean useRoundedCorners;
	public int cardWidth;
	public int cardHeight;
	
	private class CachedBitmap<T, K> {
		public CachedBitmap(T image, K source){
			this.image = image;
			this.source = source;
		}
		public final T image;
		public final K source;
	}
	
	{
		// Each new instance becomes the static CardDrawer.renderer that Game draws through, so the
		// most recently built renderer is the one in use.
		renderer = this;
	}

	@Override
	public void draw(int card, Object canvas, int dx, int dy){
		final Canvas c = (Canvas)canvas;
		final Rect cr = c.getClipBounds();		
		// Skips cards whose rectangle lies wholly outside the clip, using cardWidth and cardHeight
		// from load; all four bounds must overlap for the card to be drawn.
		if (!((cr.right > dx) & (cr.left <= dx + cardWidth) & (cr.bottom > dy) & (cr.top <= dy + cardHeight))){
			return;
		}
		
		final CachedBitmap<Bitmap, String> source = bitmaps.get(card);
		Bitmap bm;
		if (source == null){
			Log.e("AndroidCardHelper", "Asked to draw invalid card " + card);
			return;
		}
				
		// A zero width is handled like a recycled bitmap; createCardBitmap puts the rebuilt bitmap
		// back into the cache, replacing this entry.
		if ((source.image == null) || (source.image.isRecycled()) || (source.image.getWidth() == 0)){
			Log.d("AndroidCardHelper", "Trying to recreate bitmap for card " + card);
			bm = createCardBitmap(card, context, source.source, targetWidth);
		}else{
			bm = source.image;
		}
		c.drawBitmap(bm, dx, dy, paint);
	}
	
	public void load(final Context context, int targetWidth, final boolean useRoundedCorners, SoundPool soundPool){
		this.soundPool = soundPool;
		this.context = context;
		// The cache is rebuilt only when the width or corner style changes; otherwise only the
		// sound pool and context are refreshed and the existing bitmaps stay.
		if (this.targetWidth != targetWidth || this.useRoundedCorners != useRoundedCorners){
			this.useRoundedCorners = useRoundedCorners;
			this.targetWidth = targetWidth;
			bitmaps.clear();
		} else {
			return;
		}
		
		// clubs
		createCardBitmap(194, context, "images/c2.png", targetWidth);
		createCardBitmap(195, context, "images/c3.png", targetWidth);
		createCardBitmap(196, context, "images/c4.png", targetWidth);
		createCardBitmap(197, context, "images/c5.png", targetWidth);
		createCardBitmap(198, context, "images/c6.png", targetWidth);
		createCardBitmap(199, context, "images/c7.png", targetWidth);
		createCardBitmap(200, context, "images/c8.png", targetWidth);
		createCardBitmap(201, context, "images/c9.png", targetWidth);
		createCardBitmap(202, context, "images/ct.png", targetWidth);
		createCardBitmap(193, context, "images/ca.png", targetWidth);
		createCardBitmap(203, context, "images/cj.png", targetWidth);
		createCardBitmap(205, context, "images/ck.png", targetWidth);
		createCardBitmap(204, context, "images/cq.png", targetWidth);

		// diamonds
		createCardBitmap(210, context, "images/d2.png", targetWidth);
		createCardBitmap(211, context, "images/d3.png", targetWidth);
		createCardBitmap(212, context, "images/d4.png", targetWidth);
		createCardBitmap(213, context, "images/d5.png", targetWidth);
		createCardBitmap(214, context, "images/d6.png", targetWidth);
		createCardBitmap(215, context, "images/d7.png", targetWidth);
		createCardBitmap(216, context, "images/d8.png", targetWidth);
		createCardBitmap(217, context, "images/d9.png", targetWidth);
		createCardBitmap(218, context, "images/dt.png", targetWidth);
		createCardBitmap(209, context, "images/da.png", targetWidth);
		createCardBitmap(219, context, "images/dj.png", targetWidth);
		createCardBitmap(221, context, "images/dk.png", targetWidth);
		createCardBitmap(220, context, "images/dq.png", targetWidth);

		// hearts
		createCardBitmap(226, context, "images/h2.png", targetWidth);
		createCardBitmap(227, context, "images/h3.png", targetWidth);
		createCardBitmap(228, context, "images/h4.png", targetWidth);
		createCardBitmap(229, context, "images/h5.png", targetWidth);
		createCardBitmap(230, context, "images/h6.png", targetWidth);
		createCardBitmap(231, context, "images/h7.png", targetWidth);
		createCardBitmap(232, context, "images/h8.png", targetWidth);
		createCardBitmap(233, context, "images/h9.png", targetWidth);
		createCardBitmap(234, context, "images/ht.png", targetWidth);
		createCardBitmap(225, context, "images/ha.png", targetWidth);
		createCardBitmap(235, context, "images/hj.png", targetWidth);
		createCardBitmap(237, context, "images/hk.png", targetWidth);
		createCardBitmap(236, context, "images/hq.png", targetWidth);

		// spades
		createCardBitmap(242, context, "images/s2.png", targetWidth);
		createCardBitmap(243, context, "images/s3.png", targetWidth);
		createCardBitmap(244, context, "images/s4.png", targetWidth);
		createCardBitmap(245, context, "images/s5.png", targetWidth);
		createCardBitmap(246, context, "images/s6.png", targetWidth);
		createCardBitmap(247, context, "images/s7.png", targetWidth);
		createCardBitmap(248, context, "images/s8.png", targetWidth);
		createCardBitmap(249, context, "images/s9.png", targetWidth);
		createCardBitmap(250, context, "images/st.png", targetWidth);
		createCardBitmap(241, context, "images/sa.png", targetWidth);
		createCardBitmap(251, context, "images/sj.png", targetWidth);
		createCardBitmap(253, context, "images/sk.png", targetWidth);
		createCardBitmap(252, context, "images/sq.png", targetWidth);
		createCardBitmap(514, context, "images/back_spider.png", targetWidth);
		createCardBitmap(8449, context, "images/highlight.png", targetWidth);
		
		// Card size comes from the scaled two of clubs, code 194 (suit 192, rank 2), so every card
		// face is taken to share its proportions.
		Bitmap bm = bitmaps.get(194).image;
		cardHeight = bm.getHeight();
		cardWidth = bm.getWidth();
	}
	
	static {
		// Bitmaps are prescaled to the target width and drawn at their own size, so filtering and
		// smoothing are turned off for the final draw.
		paint.setFilterBitmap(false);
		paint.setDither(false);
		paint.setAntiAlias(false);
	}
	
	/**
	 * Decodes the asset, draws it scaled into a new bitmap targetWidth wide, optionally over a
	 * black-bordered white frame, caches it under card and returns it; returns null without
	 * caching when the asset can't be opened.
	 */
	Bitmap createCardBitmap(int card, Context context, String source, int targetWidth){
		int height;
		Bitmap resource; 
		try (InputStream in = context.getResources().getAssets().open(source)) {
      resource = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	    // Keeps the aspect ratio and multiplies before dividing to limit integer truncation: a
	    // 73x97 asset at width 146 gives height 97*146/73 = 194.
	    height = (resource.getHeight() * targetWidth / resource.getWidth());
		
		// regular suit cards use the 16-bit config
		boolean regularSuit = (getSuit(card) == 240 || getSuit(card) == 192 || getSuit(card) == 224 || getSuit(card) == 208);
		Bitmap temp = Bitmap.createBitmap(
		 targetWidth, height, regularSuit ?
		 Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		
		// Bits 0x1000 and 0x2000 skip the frame. The highlight code 8449 (0x2101) has 0x2000 set,
		// so it is drawn unframed and, below, at alpha 100. The back, 514, has neither bit and is
		// framed, but its suit bits are 0, so it gets ARGB_8888.
		boolean unframed = ((card & 0x1000) != 0) | ((card & 0x2000) != 0);
		
		if (!unframed){
			Paint extra = new Paint();
			extra.setAntiAlias(true);
			extra.setFilterBitmap(true);
			extra.setStyle(Paint.Style.FILL);		
			
			// Clears the new bitmap to transparent so the corners outside the rounded frame stay
			// see-through.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			// Frame sizes scale against a 73-pixel base width; at width 146 mult is 2, so the
			// border is 2 and, with rounded corners, the outer radius 6.
			float mult = targetWidth / 73f;
			extra.setColor(Color.BLACK);
			
			// Without rounded corners both radii are 0.
			float radius = useRoundedCorners ? mult : 0;
			RectF r = new RectF(0,0,targetWidth,height);
			canvas.drawRoundRect(r, 3*radius, 3*radius, extra);
			
			extra.setColor(Color.WHITE);
      // The white face is inset by mult on every side, leaving a black border mult pixels wide,
      // with a smaller corner radius (2.25 times instead of 3) so the border looks even around the
      // corners.
      r = new RectF(mult,mult,targetWidth - mult,height - mult);
      canvas.drawRoundRect(r, radius * 2.25f, radius * 2.25f, extra);
		}
		
		Paint bm = new Paint();
		bm.setFilterBitmap(true);
		bm.setDither(true);
		if ((card & 0x2000) != 0){
			bm.setAlpha(100);
		}
		
		// A null source rectangle draws the whole asset, stretched into the full target rectangle,
		// on top of the frame.
		canvas.drawBitmap(resource, null, new Rect(0,0,targetWidth, height), bm);
		
		try{
			// The decoded asset is no longer needed once it has been copied into temp; any failure
			// to recycle it is only logged.
			resource.recycle();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		
		bitmaps.put(card, new CachedBitmap<Bitmap, String>(temp, source));
		
		return temp;
	}
}
