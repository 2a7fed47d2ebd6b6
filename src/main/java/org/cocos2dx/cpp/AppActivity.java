/*
 * Sets up the main screen. It loads the layout, sends clicks on four buttons to one KakinManager,
 * moves that manager's text view into the buttons' layout at index 4, and adds a loading-screen
 * fragment. The static me field lets savePay write the "paid" flag to shared preferences, so
 * onCreate must run before savePay.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.cocos2dx.jamms.phuket.R;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    static AppActivity me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        setContentView(R.layout.activity_main);
        KakinManager kakinManager = KakinManager.getInstance();
        for (int id : new int[] {R.id.button_get_skus, R.id.button_purchase, R.id.button_purchase_history, R.id.button_query_owned}) {
            findViewById(id).setOnClickListener(kakinManager);
        }
        // The manager's text view may still sit in an earlier activity's layout, and addView
        // throws IllegalStateException for a view that already has a parent, so it is detached
        // first.
        if (kakinManager.textView1.getParent() != null) {
            ((ViewGroup) kakinManager.textView1.getParent()).removeView(kakinManager.textView1);
        }
        ((LinearLayout) findViewById(R.id.button_query_owned).getParent()).addView(kakinManager.textView1, 4);
        getSupportFragmentManager().beginTransaction().add(R.id.loading_screen, new LoadingScreenFragment()).commit();
    }

    static void savePay() {
        me.getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE).edit().putBoolean("paid", true).apply();
    }
}
