/*
 * Home screen with one pager page per game type read from the game table, each page a
 * GamePageFragment under a header chosen by game id. On the very first launch it opens the intro
 * screen instead and finishes. The pager adapter records each page's fragment by position, so the
 * floating button can ask the current page to start a new play for its game. The result of that
 * activity returns to the page fragment under REQ_CODE_PLAY_NEW.
 */
package in.dalvidex.scoreboard;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.intro.IntroActivity;
import in.dalvidex.scoreboard.model.GameModel;
import in.dalvidex.scoreboard.util.PrefUtil;
import in.dalvidex.scoreboard.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends DrawerActivity {

    /**
     * The add button starts the new-play screen with REQ_CODE_PLAY_NEW.
     */
    public static final int REQ_CODE_PLAY_NEW = 100;
    public static final int REQ_CODE_PLAY_EDIT = 101;

    private MaterialViewPager viewPager;
    private List<GameModel> gameTypes = new ArrayList<>();
    /**
     * Page fragments by position, filled by the adapter's getItem and instantiateItem and read by
     * the add button.
     */
    private SparseArray<Fragment> gamePagerFragments = new SparseArray<>();
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so no views or fields are set up on this path.
        if (PrefUtil.isVeryFirstLaunch(this)) {
            // go to intro screen
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        BaseApplication.loadFonts(findViewById(android.R.id.content));
        setTitle("");

        viewPager = findViewById(R.id.materialViewPager);
        Toolbar toolbar = viewPager.getToolbar();
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Games are sorted by column 'b' ascending; this list's order is the page order and its
        // size is the page count.
        Cursor gameCursor = getContentResolver().query(ScoreProvider.GameTable.CONTENT_URI, null, null, null, "b ASC");
        if (gameCursor != null && gameCursor.getCount() > 0) {
            while (gameCursor.moveToNext()) {
                gameTypes.add(GameModel.get(gameCursor));
            }
        }
        if (gameCursor != null)
            gameCursor.close();

        GamePagerAdapter pagerAdapter = new GamePagerAdapter(getSupportFragmentManager());
        viewPager.getViewPager().setAdapter(pagerAdapter);

        viewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
            @Override
            public HeaderDesign getHeaderDesign(int page) {
                // Header art is picked by the page's game id, not its position; unknown ids get a
                // header loaded from a URL.
                switch (gameTypes.get(page)._id) {
                    case Util.TYPE_RUMMY:
                        return HeaderDesign.fromColorResAndDrawable(R.color.colorPrimaryDark,
                                Util.getDrawable(MainActivity.this, R.drawable.plx_rummy));
                    case Util.TYPE_CARROMS:
                        return HeaderDesign.fromColorResAndDrawable(R.color.colorPrimaryDark,
                                Util.getDrawable(MainActivity.this, R.drawable.plx_carrom));
                    case Util.TYPE_BADMINTON:
                        return HeaderDesign.fromColorResAndDrawable(R.color.colorPrimaryDark,
                                Util.getDrawable(MainActivity.this, R.drawable.plx_badminton));
                    case Util.TYPE_TENNIS:
                        return HeaderDesign.fromColorResAndDrawable(R.color.colorPrimaryDark,
                                Util.getDrawable(MainActivity.this, R.drawable.plx_tennis));
                    default:
                        return HeaderDesign.fromColorResAndUrl(R.color.colorPrimaryDark,
                                "http://www.tothemobile.com/wp-content/uploads/2014/07/original.jpg");
                }
            }
        });

        // With the limit at the page count, no page is torn down while swiping, so the recorded
        // fragments stay attached.
        viewPager.getViewPager().setOffscreenPageLimit(viewPager.getViewPager().getAdapter().getCount());
        viewPager.getPagerTitleStrip().setBackgroundColor(Util.getColor(this, R.color.colorDisabled));
        viewPager.getPagerTitleStrip().setViewPager(viewPager.getViewPager());
        viewPager.getPagerTitleStrip().setTextColor(Color.WHITE);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current page's fragment may not be recorded yet, in which case the click is
                // ignored.
                GamePageFragment gamePageFragment = ((GamePagerAdapter) viewPager.getViewPager().getAdapter()).getFragment(viewPager.getViewPager().getCurrentItem());
                if (gamePageFragment == null) return;
                gamePageFragment.hideLlOptions();
                int gameId = gameTypes.get(viewPager.getViewPager().getCurrentItem())._id;
                // Starting through the page fragment delivers the result to that fragment.
                gamePageFragment.startActivityForResult(AddPlayActivity.getInstance(MainActivity.this, gameId), MainActivity.REQ_CODE_PLAY_NEW);
                Bundle params = new Bundle();
                // Logs the chosen game id as an analytics event.
                params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(gameId));
                Util.logFireBaseEvent(analytics, params);
            }
        });
    }

    public void showFab(boolean shouldShowFab) {
        if (shouldShowFab)
            fab.show();
        else
            fab.hide();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does the activity handle
        // back.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Makes one GamePageFragment per entry in gameTypes and records each one in
     * gamePagerFragments.
     */
    private class GamePagerAdapter extends FragmentPagerAdapter {

        GamePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = GamePageFragment.newInstance(gameTypes.get(position));
            // SparseArray.append falls back to a normal put when keys arrive out of order.
            gamePagerFragments.append(position, frag);
            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // pages restored by the fragment manager after a recreate skip getItem
            Fragment frag = (Fragment) super.instantiateItem(container, position);
            // put overwrites any entry getItem made, so the array holds the instance the pager
            // shows.
            gamePagerFragments.put(position, frag);
            return frag;
        }

        @Override
        public int getCount() {
            return gameTypes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return gameTypes.get(position)._name;
        }

        /**
         * Returns null for a position that has not been instantiated yet.
         */
        GamePageFragment getFragment(int position) {
            return ((GamePageFragment) gamePagerFragments.get(position));
        }
    }
}
