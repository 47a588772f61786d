/*
 * Builds a menu button's face in one colour: the icon resource is scaled to half the menu height
 * and turned into an alpha mask, then drawn centred with its label under it, both through one
 * paint so alpha and colour filter reach them together.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.talrotia.library.mq.MenuFragment;

/**
 * Menu button drawable: the icon's alpha mask with the text below it, both in one colour
 * (-1 = white), on a transparent ground so the button's own background shows through.
 */
public class IconTextDrawable extends Drawable {
	private final String text;
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IconTextDrawable(Context context, int resourceId, String text, int color) {
		this.text = text;
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), resourceId);
		// The icon is half of MENU_HEIGHT wide, at least 1 px, and its height keeps the source
		// aspect: a 64x48 source at size 40 becomes 40x30.
		int size = Math.max(1, (int) (MenuFragment.MENU_HEIGHT / 2f));
		// If the resource does not decode, an empty square alpha bitmap stands in, so nothing is
		// drawn there but the label keeps its place.
		bitmap = src == null ? Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8)
				: Bitmap.createScaledBitmap(src, size, Math.max(1, src.getHeight() * size / Math.max(1, src.getWidth())), true).extractAlpha();
		paint.setColor(color);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(MenuFragment.FIFTH_MENU_HEIGHT);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		int top = b.top + MenuFragment.TENTH_MENU_HEIGHT;
		canvas.drawBitmap(bitmap, b.centerX() - bitmap.getWidth() / 2f, top, paint);
		// The label's baseline sits one text size below the icon's bottom, so its glyphs fall
		// under the icon.
		canvas.drawText(text, b.centerX(), top + bitmap.getHeight() + paint.getTextSize(), paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
