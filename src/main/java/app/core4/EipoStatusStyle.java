/*
 * Maps an IPO application status string to a color resource id and a text resource id. Both are
 * found by building resource names from the status, with fallback to the _OTHER resources. For
 * example, status X looks up text_color_eipo_status_X and falls back to
 * text_color_eipo_status_OTHER. Results are stored in a static cache keyed by the status string,
 * so each status is resolved once per process.
 */
package app.core4;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

public class EipoStatusStyle implements Serializable {
    /**
     * Created on first use and keyed only by status, so the resource ids resolved with the first
     * Context are reused for later calls.
     */
    private static HashMap<String, EipoStatusStyle> cache;
    private int colorRes;
    private int textRes;

    public static EipoStatusStyle forStatus(Context context, String statusStr) {
        if (cache == null) {
            cache = new HashMap<String, EipoStatusStyle>();
        }
        EipoStatusStyle style = null;
        if (cache.containsKey(statusStr)) {
            style = cache.get(statusStr);
        } else {
            style = new EipoStatusStyle();
            String colorName = "text_color_eipo_status_" + statusStr;
            int colorId = getResourceId(context, "color", colorName);
            // getIdentifier returns 0 when no resource has that name, so 0 sends the lookup to the
            // _OTHER fallback.
            if (colorId <= 0) {// not found
                colorId = getResourceId(context, "color", "text_color_eipo_status_OTHER");
            }
            style.setColorRes(colorId);
            String textName = "eipoapplications_status_" + statusStr;
            int textId = getResourceId(context, "string", textName);
            if (textId <= 0) {
                textId = getResourceId(context, "string", "eipoapplications_status_OTHER");
            }
            style.setTextRes(textId);
            cache.put(statusStr, style);
        }
        return style;
    }

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
    }
}
