/*
 * Sets up a new play for the game id passed as an extra. It builds the header from the game's
 * stored icon and name and loads the game's player fragment. For games other than badminton and
 * tennis it also fills a bottom sheet with number pickers taken from the game's stored settings. On
 * save it takes players from the fragment, and the '#'-joined configuration from the fragment
 * (badminton and tennis) or from the pickers, inserts a play row through the content provider,
 * and returns the new id as the playId extra. An interstitial is shown first when one has loaded,
 * and closing it finishes the same way.
 */
package in.dalvidex.scoreboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker;

import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AddPlayActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String EXTRA_GAME_ID = "extraGameId";

    private int gameId;
    private ImageView ivSave;

    private int playId;

    private int settingsCount;
    private LinearLayout llBsSettingsContent;

    private InterstitialAd interstitialAd;

    private BaseAddPlayFragment playFragment;

    /**
     * Callers start this screen through here so that EXTRA_GAME_ID is present; without it onCreate
     * finishes at once.
     */
    public static Intent getInstance(Context context, int gameId) {
        Intent instance = new Intent(context, AddPlayActivity.class);
        instance.putExtra(EXTRA_GAME_ID, gameId);
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_play);

        BaseApplication.loadFonts(findViewById(android.R.id.content));

        Bundle extras = getIntent().getExtras();

        // Without the extra the screen closes before any view or ad setup, so ivSave and
        // playFragment stay unset.
        if (extras != null && extras.containsKey(EXTRA_GAME_ID)) {
            gameId = extras.getInt(EXTRA_GAME_ID);

            // ivSave is assigned before the fragment is committed, so getSaveView has a view to
            // return once the fragment reacts to picks.
            prepareTopNavBar();

            prepareContent();

            prepareBottomView();

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ad_mob_interstitial_unit_id));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(adRequest);

            // Closing the ad completes the save flow that onSaveClicked handed over to it.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    startInPlayScreen();
                }
            });

        } else {
            finish();
        }
    }

    public View getSaveView () {
        return ivSave;
    }

    private void prepareTopNavBar() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ivSave = findViewById(R.id.iv_save);
        // Save starts disabled; a fragment turns it on through getSaveView.
        ivSave.setEnabled(false);
        ivSave.setOnClickListener(this);

        ImageView ivGameType = findViewById(R.id.iv_game_type);
        int iconId = DbOps.getGameIcon(this, gameId);
        // DbOps returns -1 when there is no icon, and the layout's own image then stays.
        if (iconId != -1) {
            ivGameType.setImageResource(iconId);
        }

        String gameName = DbOps.getGameName(this, gameId);

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.new_game_format, gameName));
    }

    /**
     * Chooses the fragment and orientation by game id: rummy and carroms are portrait, while
     * badminton and tennis share the landscape fragment, which receives the id.
     */
    private void prepareContent() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        switch (gameId) {
            case Util.TYPE_RUMMY:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                playFragment = new AddRummyFragment();
                break;
            case Util.TYPE_CARROMS:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                playFragment = new AddCarromsFragment();
                break;
            case Util.TYPE_BADMINTON:
            case Util.TYPE_TENNIS:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                playFragment = AddBadmintonPlayFragment.getInstance(gameId);
                break;
        }

        fragmentTransaction.replace(R.id.fl_play_type, playFragment)
                .commit();
    }

    private void prepareBottomView() {

        // Badminton and tennis hide the settings sheet and its shadow, and onSaveClicked takes
        // their configuration from the fragment instead.
        if (gameId == Util.TYPE_BADMINTON || gameId == Util.TYPE_TENNIS) {
            findViewById(R.id.bottom_sheet).setVisibility(View.GONE);
            findViewById(R.id.bs_shadow).setVisibility(View.GONE);
        } else {
            LinearLayout linearLayout = findViewById(R.id.bottom_sheet);
            View bsHeader = linearLayout.findViewById(R.id.rl_bs_header);

            final ImageView ivBsArrow = linearLayout.findViewById(R.id.iv_bs_arrow);

            llBsSettingsContent = linearLayout.findViewById(R.id.ll_bs_settings_content);
            final BottomSheetBehavior<LinearLayout> sheetBehavior = BottomSheetBehavior.from(linearLayout);

            bsHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Header taps only toggle between collapsed and expanded; any other sheet
                    // state is left alone.
                    if (BottomSheetBehavior.STATE_COLLAPSED == sheetBehavior.getState()) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else if (BottomSheetBehavior.STATE_EXPANDED == sheetBehavior.getState()) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            });
            sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        ivBsArrow.setRotation(180);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        ivBsArrow.setRotation(0);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });

            // Names and values are stored as '#'-separated strings and parsed into arrays, where
            // index i of both describes one setting.
            String[] settingName = Util.parseItems(-1, DbOps.getGameSettingNames(this, gameId), "#");
            String[] settingValue = Util.parseItems(-1, DbOps.getGameSettingValues(this, gameId), "#");

            // Kept so getConfigurations reads exactly this many picker rows, in the same order.
            this.settingsCount = settingName.length;

            for (int i = 0; i < settingName.length; i++) {
                View childSettingView = LayoutInflater.from(this).inflate(R.layout.item_game_settings, null);

                BaseApplication.loadFonts(childSettingView);

                ((TextView) childSettingView.findViewById(R.id.tv_game_setting_name)).setText(settingName[i]);

                ScrollableNumberPicker scrollableNumberPicker = childSettingView.findViewById(R.id.snp_game_setting_value);

                // Rummy steps by 10 and carroms by 1; any other id keeps the picker's default
                // step.
                if (gameId == Util.TYPE_RUMMY) {
                    scrollableNumberPicker.setStepSize(10);
                } else if (gameId == Util.TYPE_CARROMS) {
                    scrollableNumberPicker.setStepSize(1);
                }

                // Each stored value must parse as an int, and there must be at least as many
                // values as names.
                scrollableNumberPicker.setValue(Integer.parseInt(settingValue[i]));

                llBsSettingsContent.addView(childSettingView);
            }
        }
    }

    private void onSaveClicked() {

        List<PlayerModel> players = playFragment.getPlayers();

        // A null or empty list stops the save with a toast, and nothing is inserted.
        if (players == null || players.size() == 0) {
            Util.toast(this, getString(R.string.please_add_players));
            Util.log("No players");
            return;
        }

        Util.log("Players count: " + players.size());

        List<String> playerIds = new ArrayList<>();

        // Ids are joined with '#' in the fragment's order, so players with ids 5 and 8 give "5#8".
        for (PlayerModel player : players) {
            playerIds.add(String.valueOf(player._id));
        }

        ContentValues values = new ContentValues();
        values.put("c", gameId);
        values.put("d", Util.STATUS_STARTED);
        values.put("e", Util.formatItems(playerIds, "#"));
        if (gameId == Util.TYPE_BADMINTON || gameId == Util.TYPE_TENNIS) {
            values.put("f", playFragment.getConfigurations());
        } else {
            values.put("f", getConfigurations());
        }
        // Both parts of this field get the same save time, joined with '#'.
        String time = String.valueOf(System.currentTimeMillis());
        values.put("h", Util.formatItems(new String[]{time, time}, "#"));

        Uri playUri = getContentResolver().insert(ScoreProvider.PlayTable.CONTENT_URI, values);

        // The new row id is the last path segment of the returned URI and is kept for
        // startInPlayScreen.
        playId = Integer.parseInt(playUri.getLastPathSegment());

        // When an ad is shown, finishing waits for onAdClosed; otherwise the screen finishes right
        // away.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startInPlayScreen();
        }


    }

    /**
     * Puts playId on the launching intent, returns it with RESULT_OK and closes; both the direct
     * path and the ad-closed path end here.
     */
    private void startInPlayScreen() {
        Intent intent = getIntent();
        intent.putExtra("playId", playId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads each picker in row order and joins the values with '#', so pickers at 100 and 5 give
     * "100#5"; it relies on the sheet holding just the settingsCount rows added in
     * prepareBottomView.
     */
    private String getConfigurations() {
        List<String> configs = new ArrayList<>();

        for (int i = 0; i < settingsCount; i++) {
            LinearLayout itemLayout = (LinearLayout) llBsSettingsContent.getChildAt(i);
            ScrollableNumberPicker picker = itemLayout.findViewById(R.id.snp_game_setting_value);

            configs.add(String.valueOf(picker.getValue()));
        }

        return Util.formatItems(configs, "#");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_save:
                onSaveClicked();
                // Disabled after a tap so that a second tap cannot insert another play while the
                // ad shows or the screen closes.
                v.setEnabled(false);
                break;
        }
    }
}
