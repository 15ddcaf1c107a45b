/*
 * Launches the picker activity with an intent from its result contract, carrying cmd "feed". It
 * posts a fragment result under "picker" and checks that the activity finishes with RESULT_OK,
 * carrying the pick plus the launch's cmd in place of the pick's own. It also checks that the
 * contract's parseResult returns the bundle for OK and null for cancel.
 */
package com.mh.shortx.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerDataActivityTest {

    /** A pick posted under "picker" ends the activity with the pick and the launch's "cmd". */
    @Test
    public void pickerResultFinishesWithPickAndCommand() {
        // The launch intent comes from the contract itself, the same way a caller registered for
        // the result would build it.
        Intent launch = PickerDataActivity.getResultContract()
                .createIntent(RuntimeEnvironment.getApplication(), bundle("cmd", "feed"));
        ActivityController<PickerDataActivity> controller =
                Robolectric.buildActivity(PickerDataActivity.class, launch).setup();
        PickerDataActivity activity = controller.get();

        Bundle pick = bundle("text", "hello");
        // The pick carries its own cmd of "other", so the result can show that the launch's value
        // wins.
        pick.putString("cmd", "other");
        // Checked right after, with no idle: the activity is resumed after setup, so a listener
        // already registered on the manager receives the result immediately.
        activity.getSupportFragmentManager().setFragmentResult("picker", pick);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("hello", result.getStringExtra("text"));
        // "feed", not the "other" that was in the pick.
        assertEquals("feed", result.getStringExtra("cmd"));
        Bundle parsed = PickerDataActivity.getResultContract().parseResult(Activity.RESULT_OK, result);
        assertEquals("hello", parsed.getString("text"));
        // A cancel gives null even though a result intent is present.
        assertNull(PickerDataActivity.getResultContract().parseResult(Activity.RESULT_CANCELED, result));
    }

    /**
     * Builds a Bundle holding a single string entry.
     */
    static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
