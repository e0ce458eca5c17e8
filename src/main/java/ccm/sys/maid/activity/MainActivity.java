/*
 * Main screen with a toolbar, a navigation drawer and a content container whose fragment is
 * swapped by the selected drawer item. The stored TAG_STATUS value decides which items may open.
 * Leave is allowed only when the user is clocked out or has no status. Task scanning and repair
 * reporting are allowed only when clocked in; any other case shows a dialog instead. The activity
 * title records which fragment is showing, so choosing the item already on screen does nothing.
 * Opening the drawer reloads the username shown in its header from preferences.
 */
package ccm.sys.maid.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ccm.sys.maid.MyApplication;
import ccm.sys.maid.R;
import ccm.sys.maid.fragment.ImageFragment;
import ccm.sys.maid.fragment.InOutFragment;
import ccm.sys.maid.fragment.ScanFragment;
import ccm.sys.maid.fragment.SettingFragment;
import ccm.sys.maid.fragment.SickFragment;

import static ccm.sys.maid.Constant.TAG_ANALOG_FLOOR;
import static ccm.sys.maid.Constant.TAG_ANALOG_FURNITURE;
import static ccm.sys.maid.Constant.TAG_ANALOG_IN;
import static ccm.sys.maid.Constant.TAG_ANALOG_OUT;
import static ccm.sys.maid.Constant.TAG_ANALOG_TOILET;
import static ccm.sys.maid.Constant.TAG_ANALOG_TOOL;
import static ccm.sys.maid.Constant.TAG_ANALOG_WINDOWS;
import static ccm.sys.maid.Constant.TAG_STATUS;
import static ccm.sys.maid.Constant.USERNAME;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private TextView txtUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These title strings must match exactly those compared in onNavigationItemSelected,
        // because the title is how the activity knows the current fragment.
        setTitle("เข้างาน-เลิกงาน");
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The header view is looked up on every open, so a username saved by
                // RegisterActivity appears without a restart. When nothing is stored, the Thai
                // placeholder text shows instead.
                TextView txtUser = (TextView) drawerView.findViewById(R.id.txtUser);
                txtUser.setText(MyApplication.prefs(activity).getString(USERNAME, "ยังไม่ได้ลงทะเบียน"));
            }
        };
        drawer.addDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Adds the fragment only on first creation; after a configuration change the fragment
        // manager restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_main, InOutFragment.newInstance()).commit();
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the activity only when the drawer is
        // already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch follows one pattern: check the stored status if the item needs it, then
        // replace the content fragment only when the title shows a different screen.
        int id = item.getItemId();

        if (id == R.id.nav_clock) {
            // Comparing the title skips rebuilding InOutFragment when it is already showing.
            if (!getTitle().toString().equals("เข้างาน-เลิกงาน")) {
                setTitle("เข้างาน-เลิกงาน");
                getSupportFragmentManager().beginTransaction().replace(R.id.content_main, InOutFragment.newInstance()).commit();
            }
        } else if (id == R.id.nav_sick) {
            // Leave opens when the status is "200" (clocked out) or empty (never clocked). For
            // example, a status of "100" falls to the else branch and asks the user to clock out
            // first.
            if (MyApplication.prefs(activity).getString(TAG_STATUS, "").equals(TAG_ANALOG_OUT) ||
                    MyApplication.prefs(activity).getString(TAG_STATUS, "").equals("")) {
                if (!getTitle().toString().equals("ลางาน")) {
                    item.setCheckable(true);
                    setTitle("ลางาน");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_main, SickFragment.newInstance()).commit();
                }
            } else {
                // The refused item is made non-checkable so the drawer does not show it as the
                // selected entry.
                item.setCheckable(false);
                showDialog(getString(R.string.app_check_out), getString(R.string.app_cancel));
            }
        } else if (id == R.id.nav_toilet) {
            // Each task item needs status "100" and hands its own category code to ScanFragment,
            // here "401" for toilets. The floor, window, furniture and tool branches below follow
            // the same shape with their own codes.
            if (MyApplication.prefs(activity).getString(TAG_STATUS, "").equals(TAG_ANALOG_IN)) {
                if (!getTitle().toString().equals("งานห้องน้ำ")) {
                    item.setCheckable(true);
                    setTitle("งานห้องน้ำ");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ScanFragment.newInstance(TAG_ANALOG_TOILET)).commit();
                }
            } else {
                item.setCheckable(false);
                showDialog(getString(R.string.app_check_in), getString(R.string.app_cancel));
            }

        } else if (id == R.id.nav_floor) {
            if (MyApplication.prefs(activity).getString(TAG_STATUS, "").equals(TAG_ANALOG_IN)) {
                if (!getTitle().toString().equals("งานพื้น-พรม")) {
                    item.setCheckable(true);
                    setTitle("งานพื้น-พรม");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ScanFragment.newInstance(TAG_ANALOG_FLOOR)).commit();
                }
            } else {
                item.setCheckable(false);
                showDialog(getString(R.string.app_check_in), getString(R.string.app_cancel));
            }

        } else if (id == R.id.nav_window) {
            if (MyApplication.prefs(activity).getString(TAG_STATUS, "").equals(TAG_ANALOG_IN)) {
                if (!getTitle().toString().equals("งานประตูหน้าต่าง")) {
                    item.setCheckable(true);
                    setTitle("งานประตูหน้าต่าง");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ScanFragment.newInstance(TAG_ANALOG_WINDOWS)).commit();
                }
            } else {
                item.setCheckable(false);
                showDialog(getString(R.string.app_check_in), getString(R.string.app_cancel));
            }

        } else if (id == R.id.nav_furniture) {
            if (MyApplication.prefs(activity).getString(TAG_STATUS, "").equals(TAG_ANALOG_IN)) {
                if (!getTitle().toString().equals("งานเฟอนิเจอร์")) {
                    item.setCheckable(true);
                    setTitle("งานเฟอนิเจอร์");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ScanFragment.newInstance(TAG_ANALOG_FURNITURE)).commit();
                }
            } else {
                item.setCheckable(false);
                showDialog(getString(R.string.app_check_in), getString(R.string.app_cancel));
            }

        } else if (id == R.id.nav_tool) {
            if (MyApplication.prefs(activity).getString(TAG_STATUS, "").equals(TAG_ANALOG_IN)) {
                if (!getTitle().toString().equals("อุปกรณ์ และน้ำยาต่างๆ")) {
                    item.setCheckable(true);
                    setTitle("อุปกรณ์ และน้ำยาต่างๆ");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ScanFragment.newInstance(TAG_ANALOG_TOOL)).commit();
                }
            } else {
                item.setCheckable(false);
                showDialog(getString(R.string.app_check_in), getString(R.string.app_cancel));
            }

        } else if (id == R.id.nav_image) {
            // The repair report needs the same clocked-in status but opens ImageFragment, which
            // takes no category code.
            if (MyApplication.prefs(activity).getString(TAG_STATUS, "").equals(TAG_ANALOG_IN)) {
                if (!getTitle().toString().equals("แจ้งซ่อม")) {
                    item.setCheckable(true);
                    setTitle("แจ้งซ่อม");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ImageFragment.newInstance()).commit();
                }
            } else {
                item.setCheckable(false);
                showDialog(getString(R.string.app_check_in), getString(R.string.app_cancel));
            }

        } else if (id == R.id.nav_setting) {
            // Settings has no status check, so it opens in any state.
            if (!getTitle().toString().equals("ตั้งค่า")) {
                item.setCheckable(true);
                setTitle("ตั้งค่า");
                getSupportFragmentManager().beginTransaction().replace(R.id.content_main, SettingFragment.newInstance()).commit();
            }

        }

        // The drawer closes after every selection, including refused ones, so the dialog appears
        // over the main content. Returning true marks the event as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
