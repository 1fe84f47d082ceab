package com.ralvodor.busattence;

import static org.junit.Assert.assertNotNull;

import com.ralvodor.busattence.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void boots() {
        assertNotNull(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    }
}
