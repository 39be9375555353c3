/*
 * Gives its subclasses a navigation drawer. onCreate gets the analytics instance into a protected
 * field. onPostCreate runs after the subclass has built its views; if the layout has
 * drawer_layout, it ties an ActionBarDrawerToggle to the drawer and the action bar's home button,
 * and makes this activity nav_view's item listener. Menu taps reach the toggle first, and a drawer
 * item tap starts its screen and closes the drawer.
 */
package in.dalvidex.scoreboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base of the screens with the navigation drawer: the subclass's layout holds the DrawerLayout
 * drawer_layout with the NavigationView nav_view, whose items open the Games, Players and
 * Backup &amp; Restore screens.
 */
public class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate, so a subclass can use it only after its own onCreate has called super.
     */
    protected FirebaseAnalytics analytics;
    /**
     * Stays null when the layout has no drawer_layout, which is why onOptionsItemSelected checks
     * it.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * The drawer is joined here, once the subclass has set its content view and action bar.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // A layout without the drawer gets no toggle, no home button and no item listener.
        if (drawer == null) return;
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.open_drawer, R.string.close_drawer);
        drawer.addDrawerListener(drawerToggle);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // Synced after the listener and home button are set, so the indicator matches the drawer's
        // current open or closed state, including one restored from savedInstanceState.
        drawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button tap to open or close the drawer; any other item, or a
        // screen without a toggle, falls through to the superclass.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each known item starts its screen on top of this one and then closes the drawer; an
        // unknown id returns false and leaves the drawer as it is.
        switch (item.getItemId()) {
            case R.id.nav_games:
                startActivity(new Intent(this, GameListActivity.class));
                break;
            case R.id.nav_players:
                startActivity(new Intent(this, PlayerListActivity.class));
                break;
            case R.id.nav_backup_restore:
                startActivity(new Intent(this, BackupRestoreActivity.class));
                break;
            default:
                return false;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
        return true;
    }
}
