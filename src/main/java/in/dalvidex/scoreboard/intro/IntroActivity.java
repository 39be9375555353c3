/*
 * Onboarding screen that builds one image slide per title from Util's title, description and
 * drawable arrays, all on one background colour, then appends the add-player slide last. Skip and
 * Done run the same steps: mark the first launch as over in preferences, close this screen and
 * start MainActivity.
 */
package in.dalvidex.scoreboard.intro;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;

import in.dalvidex.scoreboard.MainActivity;
import in.dalvidex.scoreboard.R;
import in.dalvidex.scoreboard.util.PrefUtil;
import in.dalvidex.scoreboard.util.Util;

public class IntroActivity extends AppIntro2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] title = Util.getSlideTitles(this);
        String[] desc = Util.getSlideDesc(this);
        int bgColor = Util.getColor(this, R.color.slide_color_1);
        int[] images = Util.getSlideDrawableResIds();
        // desc and images must have at least as many entries as title, or indexing them throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < title.length; i++) {
            addSlide(AppIntroMyFragment.newInstance(title[i], desc[i], images[i], bgColor));
        }

        // Added after the loop, so the player list is always the final slide.
        addSlide(AddPlayerSlide.newInstance(R.layout.fragment_add_player_slide));
        showSkipButton(true);
        setProgressButtonEnabled(true);
        setDepthAnimation();
    }


    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Recorded before this activity finishes and MainActivity starts.
        PrefUtil.makeFirstLaunchOver(this);
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        PrefUtil.makeFirstLaunchOver(this);
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }
}
