/*
 * Scales the margins and text sizes of a view hierarchy in proportion to how its measured size
 * compares with a base design size. updateScale must set the factors before scaleViewTree runs,
 * because until then all three are 0 and every margin and text size would collapse to 0.
 * scaleOnPreDraw measures the root once, at its first pre-draw. When the measured shape does not
 * match the locked orientation, it substitutes stored dimensions, then calls updateScale and runs
 * the caller's callback, where scaleViewTree can be applied.
 */
package app.chart4;

import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;

public class ViewScaler {
    /**
     * Horizontal and vertical factors; both are zero until updateScale is called.
     */
    float scaleX;
    float scaleY;
    float textScale;
    float baseWidth;
    float baseHeight;
    float baseTextSize;

    public ViewScaler(float baseWidth, float baseHeight, float baseText) {
		super();
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
		this.baseTextSize = baseText;
	}

	/**
	 * getTextSize returns pixels, so the new size is also set in pixels to avoid applying density
	 * a second time; for example, 20px with textScale 1.5 becomes 30px. Scaling the same view
	 * twice compounds the factor.
	 */
	private void scaleTextView(View v) {
        if(v instanceof TextView) {
            TextView tv = (TextView)v;
            float oldSize = tv.getTextSize();
            float newSize = oldSize * textScale;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        }
    }

    private void scaleMargins(MarginLayoutParams parms) {
        // The int casts truncate, so a 15px margin at scale 0.5 becomes 7px.
        parms.setMargins((int)(parms.leftMargin * scaleX), (int)(parms.topMargin * scaleY), (int)(parms.rightMargin * scaleX), (int)(parms.bottomMargin * scaleY));
    }

    /**
     * Margins are scaled on every view, groups included, but text is scaled only on views that are
     * not ViewGroups.
     */
    public void scaleViewTree(View v) {
        if(v.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams parms = (MarginLayoutParams)v.getLayoutParams();
            scaleMargins(parms);
        }
        if(v instanceof ViewGroup) {
            ViewGroup panel = (ViewGroup)v;
            for(int i = 0; i < panel.getChildCount(); ++i) {
                View nVew = panel.getChildAt(i);
                scaleViewTree(nVew);
            }
        } else {
            scaleTextView(v);
        }
    }

    public void scaleOnPreDraw(final View vg, final Runnable onDone) {
        vg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the listener acts only once, even though later layout passes
                // keep raising pre-draw events.
                vg.getViewTreeObserver().removeOnPreDrawListener(this);
                int w = vg.getWidth();
                int h = vg.getHeight();
                if(AppHelper.currentActivity!=null) {
	                // If landscape is requested but the view is not wider than tall, the
	                // measurement belongs to the previous orientation. In that case the last saved
	                // landscape size is used, or fixed fallback values if none was saved; the
	                // portrait branch mirrors this.
	                if (AppHelper.currentActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
	                	if (vg.getWidth() > vg.getHeight()) {
	                		AppHelper.getAppPrefs().edit().putInt("landW", vg.getWidth()).apply();
	                		AppHelper.getAppPrefs().edit().putInt("landH", vg.getHeight()).apply();
		                } else {
		                	w = AppHelper.getAppPrefs().getInt("landW", 1794);
		                	h = AppHelper.getAppPrefs().getInt("landH", 1005);
		                }
	                } else if (AppHelper.currentActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
	                	 if (vg.getWidth() < vg.getHeight()) {
	                		 AppHelper.getAppPrefs().edit().putInt("portW", vg.getWidth()).apply();
	                		 AppHelper.getAppPrefs().edit().putInt("portH", vg.getHeight()).apply();
	                	 } else {
	                		 w = AppHelper.getAppPrefs().getInt("portW", 1080);
	                		 h = AppHelper.getAppPrefs().getInt("portH", 1719);
	                	 }
	                }
                }
                updateScale(w, h);
                if(onDone != null)
                    onDone.run();
                // Returning false cancels this frame's draw, so the next frame is drawn with the
                // sizes set by the callback.
                return false;
            }
        });
    }

    /**
     * For a base of 1080x1920 with w 540 and h 1920, scaleX is 0.5, scaleY is 1 and textScale is
     * 0.5; taking the smaller factor keeps text within the tighter axis. The base sizes must be
     * non-zero.
     */
    public void updateScale(float w, float h) {
        scaleX = w / baseWidth;
        scaleY = h / baseHeight;
        textScale = Math.min(scaleX, scaleY);
    }


}
