// Stand-in for the cocos2d-x engine's activity: the engine is not rebuilt here.
package org.cocos2dx.lib;

import androidx.fragment.app.FragmentActivity;

/**
 * Empty body, unlike the engine's activity, which sets up its GL view.
 */
public abstract class Cocos2dxActivity extends FragmentActivity {
}
