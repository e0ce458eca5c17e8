/*
 * Base class for the app's activities. On creation it asks for location and camera access if
 * either is missing. It owns the one progress dialog and the message dialogs that fragments reach
 * through their host. A subclass that keeps an Rx subscription in the subscription field has it
 * cancelled in onDestroy.
 */
package ccm.sys.maid.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import ccm.sys.maid.MyApplication;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;

public class BaseActivity extends AppCompatActivity {

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    protected AppCompatActivity activity;
    protected Observable<Response<ResponseBody>> responseObservable;
    protected Subscription subscription;
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // One missing permission is enough to request the whole array at once, and the break keeps
        // it to a single request per creation.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a pending request from calling back into a destroyed activity; null
        // means no request was started.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            // Built on first use and reused after that. It is not cancelable, so the spinner stays
            // until hideProgressDialog is called.
            progressDialog = new MaterialDialog.Builder(this).theme(Theme.LIGHT).progress(true, 0).cancelable(false).build();
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showDialog(String content, String buttonText) {
        new MaterialDialog.Builder(this)
                .typeface(MyApplication.font(this), MyApplication.font(this))
                .content(content)
                .theme(Theme.LIGHT)
                .positiveText(buttonText)
                .show();
    }
}
