/*
 * Checks that resource ids reach code intact under Robolectric. An attribute set built in the test
 * is read by MyGridView's constructor, and two themes referenced through StringIds2 resolve
 * AttrIds.cardBackground to different colours. The plain Application keeps the test to resource
 * lookup.
 */
package com.talrotia.library.mq.dashboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.ettrade.ssplus.android.mib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.AttrIds;
import app.resources.StringIds2;

/** The resource pipeline: aapt's R, the id holders and the themes that the code gives as numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // resources only: MyApplication's start is not needed
public class MyGridViewTest {

    @Test
    public void gridReadsItsLineColourAndTheNumberedThemesResolveTheirAttributes() {
        Context app = RuntimeEnvironment.getApplication();
        MyGridView grid = new MyGridView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gridLineColor, "#FF112233").build());
        // gridColor holds the parsed ARGB value of the gridLineColor attribute, so #FF112233
        // becomes 0xFF112233.
        assertEquals(0xFF112233, grid.gridColor);

        // StringIds2 keeps its numbers (res/values/public.xml): white and dark themes give different backgrounds
        TypedArray white = new ContextThemeWrapper(app, StringIds2.strResA).obtainStyledAttributes(new int[]{AttrIds.cardBackground});
        // Each wrapper applies one theme, and obtainStyledAttributes reads cardBackground from it.
        // getColor's default of 0 would show up if the theme lacked the attribute, and it matches
        // neither expected colour.
        TypedArray dark = new ContextThemeWrapper(app, StringIds2.strResB).obtainStyledAttributes(new int[]{AttrIds.cardBackground});
        assertEquals(Color.parseColor("#F5F5F5"), white.getColor(0, 0));
        assertEquals(Color.parseColor("#1E2228"), dark.getColor(0, 0));
    }
}
