package com.talrotia.mq.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testsupport.MainScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingJobTest {

    @Test
    public void settingsOpensEverySubPageAndSwitchesTheLanguage() throws Exception {
        MainActivity main = MainScreen.start();
        SettingFragment settings = (SettingFragment) MainScreen.open(main, 99);
        View root = settings.getView();
        assertNotNull(root);
        int[] rows = {R.id.setting_theme_color_layout, R.id.setting_updown_color_layout, R.id.setting_shortcut_layout,
                R.id.setting_mygroup_layout, R.id.setting_notice_layout, R.id.setting_step_btn_layout,
                R.id.setting_timeout_layout, R.id.setting_data_usage_layout, R.id.setting_statement_layout,
                R.id.setting_access_right};
        Class<?>[] pages = {BgColorFragment.class, UpDownColorFragment.class, SettingShortCutFM.class, MyGroupFM.class,
                NoticeSettingFragment.class, StepUpBtnFragment.class, TimeoutFragment.class, DataUsageFM.class,
                DisclaimerFragment.class, AccessRightFM.class};
        for (int i = 0; i < rows.length; i++) {
            root.findViewById(rows[i]).performClick();
            MainScreen.idle();
            Fragment page = settings.getChildFragmentManager().findFragmentByTag("CURRENT");
            assertEquals(pages[i], page.getClass());
            assertNotNull(pages[i].getSimpleName(), page.getView());
            settings.popSubPage();
            MainScreen.idle();
        }
        root.findViewById(R.id.setting_lan_en).performClick();
        MainScreen.idle();
        assertEquals(Locale.ENGLISH, main.getApplicationContext().getResources().getConfiguration().getLocales().get(0));
        assertEquals("E", SettingHelper.getLanCode());
    }
}
