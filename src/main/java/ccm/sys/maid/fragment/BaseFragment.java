/*
 * Common base for the task screens. While resumed it keeps the latest GPS fix, and sendGate posts
 * that fix to the server's gate endpoint together with the stored credentials, a code chosen by
 * the screen and two texts. A reply body of exactly "OK" calls the onSuccess hook, which
 * subclasses override to record local state. Every outcome is reported through dialogs owned by
 * the host BaseActivity, and sendGate does nothing until onLocationChanged has delivered a fix.
 */
package ccm.sys.maid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import ccm.sys.maid.MyApplication;
import ccm.sys.maid.R;
import ccm.sys.maid.activity.BaseActivity;
import ccm.sys.maid.rest.ApiClient;
import ccm.sys.maid.rest.ApiInterface;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import static ccm.sys.maid.Constant.PASSWORD;
import static ccm.sys.maid.Constant.TAG_BUTTON_1;
import static ccm.sys.maid.Constant.TAG_BUTTON_2;
import static ccm.sys.maid.Constant.TAG_BUTTON_3;
import static ccm.sys.maid.Constant.TAG_TRACKING;
import static ccm.sys.maid.Constant.USERNAME;

public class BaseFragment extends Fragment implements LocationListener {

    /**
     * Latest fix from the GPS provider; it stays null until the first update, and while it is null
     * sendGate returns at once.
     */
    protected Location mLocation;
    protected Observable<Response<ResponseBody>> responseObservable;
    protected Subscription subscription;

    /**
     * Attached with doOnError, so a failure is logged before the observer's onError shows it.
     */
    protected Action1<Throwable> errorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            Log.e("maid", "request failed", throwable);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The interval comes from the tracking setting in minutes, defaulting to 1. For
            // example, 15 becomes 15 * 60000 = 900000 ms between updates, and a minimum distance
            // of 0 means no movement is needed.
            long minutes = MyApplication.prefs(getActivity()).getLong(TAG_TRACKING, 1);
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minutes * 60000, 0, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so updates arrive only while the fragment is resumed.
        locationManager().removeUpdates(this);
    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private LocationManager locationManager() {
        return (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * ส่งข้อมูล (ตำแหน่ง ผู้ใช้ และรหัส) ไปยังเซิฟเวอร์ เมื่อได้ "OK" จะเรียก onSuccess(code)
     */
    public void sendGate(final String code, String text1, String text2) {
        // Without a fix there is no request, no spinner and no dialog.
        if (mLocation == null) {
            return;
        }
        showProgressDialog();
        SharedPreferences prefs = MyApplication.prefs(getActivity());
        ApiInterface serviceAPI = ApiClient.getClient(getActivity()).create(ApiInterface.class);
        // Numbers are sent in their Java string form, and the password is reversed from its stored
        // form before sending.
        responseObservable = serviceAPI.setGate(mLocation.getLongitude() + "",
                mLocation.getLatitude() + "",
                mLocation.getAltitude() + "",
                mLocation.getSpeed() + "",
                mLocation.getBearing() + "",
                prefs.getString(USERNAME, ""),
                MyApplication.m_InvertString(prefs.getString(PASSWORD, "")),
                TAG_BUTTON_1, TAG_BUTTON_2, TAG_BUTTON_3, code, text1, text2)
                .doOnError(errorAction).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // Network work runs on the io scheduler and results are observed on the main thread, so
        // the dialog calls below run on the UI thread. Each call replaces the subscription field,
        // and onDestroy cancels only the latest one.
        subscription = responseObservable.subscribe(new Observer<Response<ResponseBody>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Transport failures end here: the spinner is hidden and the exception message is
                // shown.
                hideProgressDialog();
                showDialog(e.getMessage(), getString(R.string.app_cancel));
            }

            @Override
            public void onNext(Response<ResponseBody> bodyResponse) {
                hideProgressDialog();
                // Any status other than 200 is reported as a connection problem, and the body is
                // not read.
                if (bodyResponse.code() != 200) {
                    showDialog(getString(R.string.app_internet), getString(R.string.app_cancel));
                    return;
                }
                try {
                    String body = bodyResponse.body().string();
                    // onSuccess runs before the success dialog, so subclass state is saved first.
                    // Any other body text is shown to the user as the server's message.
                    if (body.equals("OK")) {
                        onSuccess(code);
                        showDialog(getString(R.string.app_success), getString(R.string.app_ok));
                    } else {
                        showDialog(body, getString(R.string.app_cancel));
                    }
                } catch (IOException e) {
                    showDialog(e.getMessage(), getString(R.string.app_cancel));
                }
            }
        });
    }

    protected void onSuccess(String code) {
    }

    public void ToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * These three helpers cast the host to BaseActivity, so any other host activity throws
     * ClassCastException.
     */
    public void showProgressDialog() {
        ((BaseActivity) getActivity()).showProgressDialog();
    }

    public void hideProgressDialog() {
        ((BaseActivity) getActivity()).hideProgressDialog();
    }

    public void showDialog(String content, String buttonText) {
        ((BaseActivity) getActivity()).showDialog(content, buttonText);
    }
}
