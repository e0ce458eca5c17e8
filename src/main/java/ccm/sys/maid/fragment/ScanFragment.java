/*
 * Scans QR codes with a full-screen camera view and, for each accepted code, asks the user to
 * record a work result, then uploads it with the current location. The camera runs between
 * onResume and onPause. After it delivers a result, the scanner view waits for
 * resumeCameraPreview, so the paths through handleResult, the dialog buttons and the upload
 * callbacks end by calling resumeCamera. The code given to newInstance and the scanned text travel
 * together into FeedData, which sends them through the REST client on an IO thread and reports the
 * reply on the main thread.
 */
package ccm.sys.maid.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import ccm.sys.maid.MyApplication;
import ccm.sys.maid.R;
import ccm.sys.maid.rest.ApiClient;
import ccm.sys.maid.rest.ApiInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.zxing.Result;

import java.io.IOException;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static ccm.sys.maid.Constant.PASSWORD;
import static ccm.sys.maid.Constant.TAG_BUTTON_1;
import static ccm.sys.maid.Constant.TAG_BUTTON_2;
import static ccm.sys.maid.Constant.TAG_BUTTON_3;
import static ccm.sys.maid.Constant.USERNAME;

public class ScanFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    /**
     * Set from the "code" argument in onCreate and sent as the analog1 field of every upload.
     */
    private String mCode;

    /**
     * Rebound each time showDialog opens a dialog; the positive callback reads them to build the
     * status text.
     */
    private RadioButton radioOk, radioEtc;
    private EditText edtInput;

    /**
     * Stores the code in the arguments Bundle under "code". onCreate reads it back, so the
     * fragment must be created here, or getArguments() returns null and onCreate throws.
     */
    public static ScanFragment newInstance(String code)
    {
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCode = getArguments().getString("code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scanner view is the whole layout and is created fresh each time the view is built.
        mScannerView = new ZXingScannerView(getActivity());

        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starting here and stopping in onPause keeps the camera open only while the fragment is
        // in the foreground.
        startCamera();
    }

    public void startCamera() {
        // The handler is registered before the camera starts, so the first decode has a receiver.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();

        // Registers this fragment again through resumeCameraPreview, the same call used after each
        // handled result.
        resumeCamera();
    }

    public void stopCamera() {
        mScannerView.stopCamera();
    }

    public void resumeCamera() {
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void handleResult(Result result) {
        // Only QR codes are accepted, and the format is compared by its enum name as text. Any
        // other barcode type shows the error toast and scanning resumes.
        if (result.getBarcodeFormat().toString().equals("QR_CODE"))
        {
            // mLocation is inherited. Without a location fix the upload has no coordinates to
            // send, so the scan is dropped silently and the preview resumes.
            if (mLocation != null)
            {
                showDialog(result.getText());
            }
            else
            {
                resumeCamera();
            }
        }
        else
        {
            Toast.makeText(getActivity(), "ประเภทของ Qr-Code ไม่ถูกต้อง", Toast.LENGTH_SHORT).show();
            resumeCamera();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the fragment leaves the foreground.
        stopCamera();
    }

    /**
     * The dialog is not cancelable, so only its buttons close it. Cancel resumes scanning; OK
     * uploads the scanned text, and the upload callbacks resume scanning once the reply arrives.
     */
    public void showDialog(final String txtQr) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .typeface(MyApplication.font(getActivity()), MyApplication.font(getActivity()))
                .customView(R.layout.dialog_customview_maid, true)
                .title("บันทึกการทำงาน")
                .theme(Theme.LIGHT)
                .positiveText(R.string.app_ok)
                .negativeText(R.string.app_cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Numbers become strings by concatenation, e.g. a longitude of 100.5 is
                        // sent as "100.5". The status text is the fixed Thai completion text when
                        // radioOk is checked, otherwise whatever the user typed, which may be
                        // empty.
                        FeedData(mLocation.getLongitude() + "",
                                mLocation.getLatitude() + "",
                                mLocation.getAltitude() + "",
                                mLocation.getSpeed() + "",
                                mLocation.getBearing() + "",
                                MyApplication.prefs(getActivity()).getString(USERNAME, ""),
                                MyApplication.prefs(getActivity()).getString(PASSWORD, ""),
                                TAG_BUTTON_1,
                                TAG_BUTTON_2,
                                TAG_BUTTON_3,
                                mCode,
                                txtQr,
                                radioOk.isChecked() ? "เสร็จสิ้น" : edtInput.getText().toString());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        resumeCamera();
                    }
                })
                .show();

        // Views are looked up after show() because the custom view exists only once the dialog is
        // built.
        radioOk   = (RadioButton) dialog.getCustomView().findViewById(R.id.radioOk);
        radioEtc  = (RadioButton)  dialog.getCustomView().findViewById(R.id.radioEtc);
        edtInput   = (EditText) dialog.getCustomView().findViewById(R.id.edtInput);

        radioOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the fixed status clears and hides the free-text field so stale input is
                // not kept.
                edtInput.setText("");
                edtInput.setVisibility(View.GONE);
            }
        });

        radioEtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtInput.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Arguments map by position onto ApiInterface.setGate. The password passes through
     * MyApplication.m_InvertString before sending, and the progress dialog stays up until onNext
     * or onError hides it.
     */
    public void FeedData( String longitude,
                         String latitude,
                         String altitude,
                         String speed,
                         String heading,
                         String username,
                         String pw,
                         String button1,
                         String button2,
                         String button3,
                         String analog1,
                         String text1,
                         String text2 ) {

        showProgressDialog();

        ApiInterface serviceAPI = ApiClient.getClient(getActivity()).create(ApiInterface.class);
        // doOnError runs the inherited errorAction before this observer's onError. The request
        // runs on the IO scheduler, and results arrive on the main thread so the callbacks can
        // touch views. The Observable and its Subscription are kept in inherited fields.
        responseObservable = serviceAPI.setGate(longitude,
                latitude,
                altitude,
                speed,
                heading,
                username,
                MyApplication.m_InvertString(pw), button1, button2,
                button3, analog1, text1, text2).doOnError(errorAction).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        subscription = responseObservable.subscribe(new Observer<Response<ResponseBody>>() {
            // Nothing to do here, because onNext already hid the progress dialog and resumed the
            // camera.
            @Override
            public void onCompleted() {

            }

            public void onError(Throwable e) {
                hideProgressDialog();

                // This is the two-argument showDialog inherited from the base class, not the scan
                // dialog above.
                showDialog(e.getMessage(), getString(R.string.app_cancel));
                resumeCamera();
            }

            public void onNext(Response<ResponseBody> bodyResponse) {
                hideProgressDialog();
                // The camera resumes before the result dialog, so scanning continues whatever the
                // reply says.
                resumeCamera();

                if (bodyResponse.code() == 200) {
                    try {
                        // The body can be read only once
                        String body = bodyResponse.body().string();
                        // Only an exact, case-sensitive "OK" body counts as success; any other
                        // server text is shown as the error message.
                        if (body.equals("OK"))
                        {
                            showDialog(getString(R.string.app_success), getString(R.string.app_ok));
                        }
                        else
                        {
                            showDialog(body, getString(R.string.app_cancel));
                        }
                    } catch (IOException e) {
                        showDialog(e.getMessage(), getString(R.string.app_cancel));
                    }
                }
                else
                {
                    // Any status other than 200 shows the generic app_internet message instead of
                    // the body.
                    showDialog(getString(R.string.app_internet), getString(R.string.app_cancel));
                }
            }
        });

    }
}
