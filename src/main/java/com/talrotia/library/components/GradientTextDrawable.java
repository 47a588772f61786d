/*
 * Draws a menu item: a theme background, an icon reduced to its alpha mask and tinted through a
 * shader, and a bold centered label under it whose size shrinks to fit the item width. The
 * constructor loads the theme colors before setGradient, which reads them and, for some ad types,
 * overwrites the up and down colors. draw then uses those fields together with the MenuFragment
 * dimensions.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.mq.MenuFragment;
import app.resources.ResIds;

public class GradientTextDrawable extends Drawable {
	Context context;
	private String text;
	private Bitmap bitmap;
	private Shader bitmapShader;
	private Shader textShader;
	private int backgroundColor;
	private int upColor;
	private int downColor;
	private Matrix matrix;
	private boolean isUp = false;

	public GradientTextDrawable(Context context, int resourceId, String text, boolean isUp, int adType) {
		this.isUp = isUp;
		this.context = context;
		this.text = text;
		// Must come before setGradient, which reads upColor and downColor.
		loadColors();
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		matrix = new Matrix();
		matrix.reset();
		// Scales the icon so its width is half of MENU_HEIGHT, keeping its aspect ratio; for
		// example, MENU_HEIGHT 120 and a 240-wide image give 0.25, which makes a 60-wide icon.
		float scale = (MenuFragment.MENU_HEIGHT/2f) / bitmap.getWidth();
		matrix.postScale(scale, scale);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// Keeps only the alpha channel, so draw colors the icon entirely through bitmapShader.
		Bitmap alphaBitmap = bitmap.extractAlpha();
		bitmap = alphaBitmap;
		setGradient(adType);
	}

	private void loadColors() {
		int[] styleColors = {ResIds.AttrIds.menu_background_color, ResIds.AttrIds.menu_up_color, ResIds.AttrIds.menu_down_color};
		TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(styleColors);
		backgroundColor = typedArray.getColor(0, Color.BLACK);
		upColor = typedArray.getColor(1, Color.BLACK);
		downColor = typedArray.getColor(2, Color.BLACK);
		typedArray.recycle();
	}

	// Shrinks the text size until the text fits the allowed width, never below 1.
	private float fitTextSize(String text, float initialTextSize, float allowedWidth, Paint paint){
		float textSize = initialTextSize;
		paint.setTextSize(textSize);
		// Steps down 0.3 at a time, and once a step reaches 1.0 or less it returns 1.0; for
		// example, a size of 1.2 that is too wide becomes 0.9, so 1.0 is returned. A start size of
		// 0.7 or less is returned unchanged.
		while (textSize > 0.7 && paint.measureText(text) > allowedWidth){
			textSize = (float) (textSize - 0.3);
			if(textSize > 1.0){
				paint.setTextSize(textSize);
			}else {
				textSize = 1.0f;
				break;
			}
		}

		return textSize;
	}

	public void setGradient(int adType) {
		// Any adType other than the four cases keeps these two zero, fully transparent colors for
		// the icon.
		int[] colors = new int[2];
		switch (adType){
			case 0:
				colors = new int[]{0xffffffff,0xffffffff};
				// Cases 0 and 6 also overwrite upColor and downColor, which the text shader below
				// and draw's paint color then use; calling setGradient again does not restore the
				// theme values.
				upColor = 0xffffffff;
				downColor = 0xffffffff;
				break;
			case 2:
				colors = new int[]{downColor,downColor};
				break;
			case 6:
				int orange = Color.rgb(0xff,0x7e,0x00);
				colors = new int[]{orange,orange};
				upColor = orange;
				downColor = orange;
				break;
			case 11:
				colors = new int[]{upColor,upColor};
				break;
		}

		bitmapShader = new LinearGradient(0, 0, 0, bitmap.getHeight(), colors, null, Shader.TileMode.MIRROR);


		if(isUp){
			// Both stops are the same color, so the text is one solid color chosen by isUp.
			textShader = new LinearGradient(0, 0, 0, 10, new int[]{upColor,upColor}, null, Shader.TileMode.MIRROR);
		}else {
			textShader = new LinearGradient(0, 0, 0, 10, new int[]{downColor,downColor}, null, Shader.TileMode.MIRROR);
		}
	}
	

	@Override
	public void draw(Canvas canvas) {
		// Integer arithmetic centers the icon horizontally within ITEM_WIDTH.
		int startX = (MenuFragment.ITEM_WIDTH - bitmap.getWidth()) / 2;
		int startY = MenuFragment.TENTH_MENU_HEIGHT;
		canvas.drawColor(backgroundColor);
		Paint paint = new Paint();
		paint.setColor(upColor);
		paint.setStyle(Paint.Style.FILL);
		int mTextSize = MenuFragment.FIFTH_MENU_HEIGHT;
		// The text is measured against the full ITEM_WIDTH, with no side margin.
		paint.setTextSize(fitTextSize(text, mTextSize, MenuFragment.ITEM_WIDTH,paint));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setShader(textShader);
		// The baseline sits one unshrunk text size below the icon's bottom edge, so the gap stays
		// fixed even when the text is shrunk.
		canvas.drawText(text, MenuFragment.ITEM_WIDTH / 2, startY + bitmap.getHeight() + mTextSize, paint);
		
		paint.setShader(bitmapShader);
		// With an alpha-only bitmap, the paint's shader supplies the color wherever the icon is
		// opaque.
		canvas.drawBitmap(bitmap, startX, startY, paint);
	}
	
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// 0 is PixelFormat.UNKNOWN.
		return 0;
	}

}
