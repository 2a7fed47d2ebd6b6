/*
 * Starts AppActivity under Robolectric and checks the finished screen. Each of the four buttons
 * must be visible and use the KakinManager from getInstance as its click listener. The
 * loading-screen fragment must be present and shown, and the manager's text view must sit in the
 * buttons' layout showing a billing response name.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.cocos2dx.jamms.phuket.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startShowsButtonsLoadingScreenAndBillingAnswer() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs any tasks still queued on the main looper so the fragment and text view are in
        // their settled state before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        KakinManager kakinManager = KakinManager.getInstance();
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.button_get_skus).getParent();
        for (int id : new int[] {R.id.button_get_skus, R.id.button_purchase, R.id.button_purchase_history, R.id.button_query_owned}) {
            View button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertSame(kakinManager, shadowOf(button).getOnClickListener());
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.loading_screen);
        assertTrue(fragment instanceof LoadingScreenFragment);
        assertTrue(fragment.getView().isShown());
        // The text view must have been moved into the same layout that holds the buttons, not left
        // in a previous parent.
        assertSame(layout, kakinManager.textView1.getParent());
        // The expected text is a response name, not product data: the test environment reports
        // billing as unavailable.
        assertEquals("BILLING_UNAVAILABLE", kakinManager.textView1.getText().toString());
    }
}
