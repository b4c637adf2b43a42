package com.rallator.trotpick.view.activity;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.koin.core.context.GlobalContext;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void launcherIntentCreatesIntroActivity() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.rallator.trotpick", IntroActivity.class.getName());
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, launcher).create().get();
        assertNotNull(activity.getWindow().getDecorView());
    }
}
