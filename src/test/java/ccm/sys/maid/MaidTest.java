/*
 * Robolectric tests that drive the real activities and fragments against a local stub gate server,
 * whose users map and posts list the assertions read. setUp points the saved server address at the
 * stub and grants location and camera permissions. start seeds a registered user with a given
 * clock status, and locate supplies the GPS fix that sendGate needs. await and lastPost spin the
 * main looper until the background request's callbacks have run, and each test seeds the
 * preference state it relies on.
 */
package ccm.sys.maid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.TextView;

import ccm.sys.maid.activity.MainActivity;
import ccm.sys.maid.activity.RegisterActivity;
import ccm.sys.maid.activity.SeverActivity;
import ccm.sys.maid.fragment.ImageFragment;
import ccm.sys.maid.fragment.InOutFragment;
import ccm.sys.maid.fragment.ScanFragment;
import ccm.sys.maid.fragment.SickFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.GateServer;

import static ccm.sys.maid.Constant.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaidTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GateServer gate;
    private String url;
    /**
     * The same default preference store the app reads, so writes made here are seen by the screens
     * under test.
     */
    private final SharedPreferences prefs = MyApplication.prefs(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        gate = new GateServer(0, tmp.getRoot().toPath());
        // Built from the port the stub reports, with the trailing slash that Retrofit base
        // addresses need.
        url = "http://127.0.0.1:" + gate.server.getAddress().getPort() + "/";
        prefs.edit().putString(TAG_URL, url).apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        gate.server.stop(0);
    }

    private MainActivity start(String status) {
        // The stub holds the reversed password: the app stores "1234" and sends it reversed, so
        // the stub must expect "4321".
        gate.users.put("somchai", "4321");
        prefs.edit().putString(USERNAME, "somchai").putString(PASSWORD, "1234").putString(TAG_STATUS, status).apply();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F open(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling lets the navigation's fragment transaction commit before the content fragment is
        // looked up.
        idle();
        return (F) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private static void locate(Activity activity) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(13.75);
        location.setLongitude(100.5);
        // The simulated fix reaches BaseFragment.onLocationChanged once the looper idles; without
        // it, sendGate returns without posting.
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10000 ms and idles the main looper between 10 ms sleeps, so callbacks
        // posted by observeOn(mainThread) get to run. Past the deadline it fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        return dialog().getContentView().getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private Map<String, String> lastPost() throws InterruptedException {
        // Waiting for the success dialog as well as a recorded post ensures onNext has finished,
        // including the preference writes in onSuccess, before anything is asserted.
        await(() -> !gate.posts.isEmpty() && dialogText().equals(string(R.string.app_success)));
        return gate.posts.get(gate.posts.size() - 1);
    }

    /**
     * Opens the drawer without animation, so the header is shown at once.
     */
    private static String drawerUser(MainActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        return ((TextView) activity.findViewById(R.id.txtUser)).getText().toString();
    }

    @Test
    public void startsOnClockScreenAndBackClosesDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("เข้างาน-เลิกงาน", activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof InOutFragment);
        // With no user saved, the drawer shows the "not yet registered" text.
        assertEquals("ยังไม่ได้ลงทะเบียน", drawerUser(activity));
        // The drawer is still open from drawerUser, so back should close it rather than finish the
        // activity.
        activity.onBackPressed();
        // Twenty 50 ms steps, each drawing the window, let the drawer's close animation run to its
        // end.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        }
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverSettingThenRegister() throws Exception {
        // With no saved address, the server screen must prefill the built-in default.
        prefs.edit().remove(TAG_URL).apply();
        SeverActivity sever = Robolectric.buildActivity(SeverActivity.class).setup().get();
        EditText edtSever = sever.findViewById(R.id.edtSever);
        assertEquals(MyApplication.GATE_URL, edtSever.getText().toString());
        // An empty address is refused with a toast; a valid one is saved and the screen closes.
        edtSever.setText("");
        sever.findViewById(R.id.btnRegister).performClick();
        assertEquals(string(R.string.txt_input_detail), ShadowToast.getTextOfLatestToast());
        edtSever.setText(url);
        sever.findViewById(R.id.btnRegister).performClick();
        assertTrue(sever.isFinishing());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.edtUser)).setText("somchai");
        ((EditText) register.findViewById(R.id.edtPass)).setText("1234");
        register.findViewById(R.id.btnRegister).performClick();
        // Registration goes over the network, so the test awaits the finish. Afterwards the stub
        // holds the reversed password and the device keeps the plain one.
        await(register::isFinishing);
        assertEquals("4321", gate.users.get("somchai"));
        assertEquals("1234", prefs.getString(PASSWORD, ""));
        assertEquals("somchai", drawerUser(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void refusalsOfRegisterAndServer() throws Exception {
        // The stub already knows this user with a different password, so registration must be
        // refused.
        gate.users.put("somchai", "other");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Empty fields are rejected on the device, before any request is sent.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(string(R.string.txt_input_detail), ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.edtUser)).setText("somchai");
        ((EditText) register.findViewById(R.id.edtPass)).setText("1234");
        register.findViewById(R.id.btnRegister).performClick();
        await(() -> dialogText().contains("another password"));
        assertFalse(register.isFinishing());
        // A refused registration leaves no username saved.
        assertEquals("", prefs.getString(USERNAME, ""));

        // While clocked in, a change of server address is refused with a check-out toast, and the
        // saved address still points at the stub.
        prefs.edit().putString(TAG_STATUS, TAG_ANALOG_IN).apply();
        SeverActivity sever = Robolectric.buildActivity(SeverActivity.class).setup().get();
        ((EditText) sever.findViewById(R.id.edtSever)).setText("http://elsewhere/");
        sever.findViewById(R.id.btnRegister).performClick();
        assertEquals(string(R.string.app_check_out), ShadowToast.getTextOfLatestToast());
        assertEquals(url, prefs.getString(TAG_URL, ""));
    }

    @Test
    public void clockInThenOutChangesWhatOpens() throws Exception {
        // An empty status counts as clocked out, so the button offers clock-in.
        MainActivity activity = start("");
        locate(activity);
        TextView button = activity.findViewById(R.id.btnInOut);
        assertEquals("เข้างาน", button.getText().toString());
        button.performClick();
        assertEquals(TAG_ANALOG_IN, lastPost().get("analog1"));
        assertEquals(TAG_ANALOG_IN, prefs.getString(TAG_STATUS, ""));
        assertEquals("เลิกงาน", button.getText().toString());
        // While clocked in, the sick screen is refused: the clock screen stays and a check-out
        // dialog is shown.
        assertTrue(open(activity, R.id.nav_sick) instanceof InOutFragment);
        assertEquals(string(R.string.app_check_out), dialogText());
        assertTrue(open(activity, R.id.nav_clock) instanceof InOutFragment);

        // Cleared so that lastPost returns the new clock-out post instead of the earlier one.
        gate.posts.clear();
        button.performClick();
        assertEquals(TAG_ANALOG_OUT, lastPost().get("analog1"));
        assertEquals(TAG_ANALOG_OUT, prefs.getString(TAG_STATUS, ""));
        assertTrue(open(activity, R.id.nav_sick) instanceof SickFragment);
    }

    @Test
    public void scanRecordsTaskAndRefusesOtherBarcodes() throws Exception {
        MainActivity activity = start(TAG_ANALOG_IN);
        ScanFragment scan = open(activity, R.id.nav_floor);
        // Clearing the scanner's result handler lets the test check that handling a result sets
        // the fragment as the handler again.
        ReflectionHelpers.setField(scan.getView(), "mResultHandler", null);
        scan.handleResult(new Result("ROOM-7", null, null, BarcodeFormat.QR_CODE));
        assertSame(scan, ReflectionHelpers.getField(scan.getView(), "mResultHandler"));
        locate(activity);
        // A format other than QR is refused with a toast and opens no dialog.
        scan.handleResult(new Result("EAN", null, null, BarcodeFormat.EAN_13));
        assertEquals("ประเภทของ Qr-Code ไม่ถูกต้อง", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        scan.handleResult(new Result("ROOM-7", null, null, BarcodeFormat.QR_CODE));
        // A QR result asks for confirmation, and pressing the positive button sends the floor code
        // with the scanned text and the text for "finished".
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Map<String, String> post = lastPost();
        assertEquals(TAG_ANALOG_FLOOR, post.get("analog1"));
        assertEquals("ROOM-7", post.get("text1"));
        assertEquals("เสร็จสิ้น", post.get("text2"));
    }

    @Test
    public void tasksAndRepairRefusedWhileClockedOut() {
        MainActivity activity = start(TAG_ANALOG_OUT);
        // While clocked out, both task screens are refused, and the clock screen stays with a
        // check-in dialog.
        for (int item : new int[]{R.id.nav_toilet, R.id.nav_image}) {
            assertTrue(open(activity, item) instanceof InOutFragment);
            assertEquals(string(R.string.app_check_in), dialogText());
        }
    }

    @Test
    public void sickLeaveSentWithReason() throws Exception {
        MainActivity activity = start(TAG_ANALOG_OUT);
        SickFragment sick = open(activity, R.id.nav_sick);
        locate(activity);
        // The first press, with no detail, must only show a toast.
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(string(R.string.txt_input_detail), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edtDetail)).setText("เป็นไข้");
        activity.findViewById(R.id.btnSend).performClick();
        // The detail text reaches the server unchanged as text1, and the saved sick time gets
        // filled in.
        Map<String, String> post = lastPost();
        assertEquals(TAG_ANALOG_SICK, post.get("analog1"));
        assertEquals("เป็นไข้", post.get("text1"));
        assertNotEquals("", prefs.getString(TAG_TIME_SICK, ""));
    }

    /**
     * Native graphics mode makes Bitmap.compress write real JPEG bytes for the stub to save.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void repairReportSendsJpegPhoto() throws Exception {
        MainActivity activity = start(TAG_ANALOG_IN);
        ImageFragment image = open(activity, R.id.nav_image);
        locate(activity);
        ((EditText) activity.findViewById(R.id.edtDetail)).setText("ก๊อกน้ำรั่ว");
        // A detail without a photo is still refused.
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(string(R.string.txt_input_detail), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        // The result comes back the way the camera app returns a thumbnail, in the "data" extra.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        activity.findViewById(R.id.btnSend).performClick();
        Map<String, String> post = lastPost();
        assertEquals(TAG_ANALOG_IMAGE, post.get("analog1"));
        // The stub writes the decoded photo to the temporary folder, and a JPEG starts with the FF
        // D8 start-of-image marker.
        byte[] jpeg = Files.readAllBytes(tmp.getRoot().toPath().resolve("photo-1.jpg"));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    /**
     * Opens an admin-guarded dialog, types the password into its input, and returns the dialog for
     * further checks.
     */
    private static MaterialDialog admin(MainActivity activity, int button, String password) {
        activity.findViewById(button).performClick();
        dialog().getInputEditText().setText(password);
        return dialog();
    }

    @Test
    public void adminPasswordGuardsSettingsAndHelpOpensBrowser() {
        MainActivity activity = start("");
        open(activity, R.id.nav_setting);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        // A wrong password shows the password prompt text and starts nothing.
        admin(activity, R.id.btnUserPass, "wrong");
        assertEquals(string(R.string.txt_password), dialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Typing the right password is expected on its own to start the registration screen, with
        // no button press.
        dialog().getInputEditText().setText(string(R.string.txt_password_admin_1));
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        admin(activity, R.id.btnSever, string(R.string.txt_password_admin_3));
        assertEquals(SeverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Help needs no password and starts an intent whose data is HELP_URL.
        activity.findViewById(R.id.btnHelp).performClick();
        assertEquals(MyApplication.HELP_URL, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void trackingIntervalSavedButRefusedEmptyOrWhileClockedIn() {
        MainActivity activity = start("");
        open(activity, R.id.nav_setting);
        // Three attempts: 15 is saved, an empty value is refused, and 30 is refused because the
        // status is switched to clocked in first. The stored value stays 15 after each one, and
        // the default of 1 matches the one BaseFragment uses.
        for (String minutes : new String[]{"15", "", "30"}) {
            if (minutes.equals("30")) {
                prefs.edit().putString(TAG_STATUS, TAG_ANALOG_IN).apply();
            }
            MaterialDialog tracking = admin(activity, R.id.btnTracking, string(R.string.txt_password_admin_2));
            ((EditText) tracking.getCustomView().findViewById(R.id.edtTime)).setText(minutes);
            tracking.getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals(15, prefs.getLong(TAG_TRACKING, 1));
        }
        // The last refusal, made while clocked in, gives the check-out toast.
        assertEquals(string(R.string.app_check_out), ShadowToast.getTextOfLatestToast());
        // Reopening the dialog prefills the saved 15 minutes.
        EditText shown = admin(activity, R.id.btnTracking, string(R.string.txt_password_admin_2)).getCustomView().findViewById(R.id.edtTime);
        assertEquals("15", shown.getText().toString());
    }
}
