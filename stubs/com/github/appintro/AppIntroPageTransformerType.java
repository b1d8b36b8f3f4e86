// Stand-in for AppIntro 6's AppIntroPageTransformerType (com.github.appintro, not served): the
// page transformers the app picks from; each type here is also the ViewPager transformer itself.
package com.github.appintro;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Only Zoom is defined here; AppIntro's type also offers other transformers, such as Fade and
 * Depth.
 */
public abstract class AppIntroPageTransformerType implements ViewPager.PageTransformer {

    private AppIntroPageTransformerType() {}

    /**
     * Shrinks and fades a page as it moves away from the centre.
     */
    public static final class Zoom extends AppIntroPageTransformerType {
        public static final Zoom INSTANCE = new Zoom();

        private Zoom() {}

        @Override
        public void transformPage(View page, float position) {
            float offset = Math.min(1f, Math.abs(position));
            page.setScaleX(1f - 0.15f * offset);
            page.setScaleY(1f - 0.15f * offset);
            page.setAlpha(1f - offset);
        }
    }
}
