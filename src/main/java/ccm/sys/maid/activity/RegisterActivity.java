/*
 * Registration screen that fills the username and password fields from preferences and, on button
 * press, checks that both are non-blank. It then sends the username and the password, transformed
 * by MyApplication.m_InvertString, through ApiInterface.setRegister. The call runs on a new thread
 * and reports on the main thread. Only HTTP 200 with the body "OK" saves the credentials and
 * closes the screen; any other outcome shows a dialog.
 */
package ccm.sys.maid.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ccm.sys.maid.MyApplication;
import ccm.sys.maid.R;
import ccm.sys.maid.rest.ApiClient;
import ccm.sys.maid.rest.ApiInterface;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static ccm.sys.maid.Constant.PASSWORD;
import static ccm.sys.maid.Constant.USERNAME;

public class RegisterActivity extends BaseActivity {

    private Button btnRegister;
    private EditText edtUser, edtPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("ลงทะเบียน");
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bindView();
        setupView();
    }

    /**
     * ทำหน้าที่ในการ Bind View ทั้งหมดเข้ากับ Variable
     */
    private void bindView() {
        edtUser = (EditText) findViewById(R.id.edtUser);
        edtPass = (EditText) findViewById(R.id.edtPass);

        btnRegister = (Button) findViewById(R.id.btnRegister);

        // Fields are filled from the last successful registration; setSelection puts the cursor at
        // the end of the text.
        edtUser.setText(MyApplication.prefs(getApplication()).getString(USERNAME, ""));
        edtUser.setSelection(edtUser.length());

        edtPass.setText(MyApplication.prefs(getApplication()).getString(PASSWORD, ""));
        edtPass.setSelection(edtPass.length());
    }

    /**
     * ทำหน้าที่ในการจัดการ View ทั้งหมด เช่น โชว์ หรือ เซ็ตค่าการแสดงผล
     */
    private void setupView() {
        btnRegister.setOnClickListener(onClickListener);
    }

    /**
     * การกำหนด Listener View ต่างๆ ของ Button
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btnRegister:
                    // The check uses trimmed text, so whitespace-only input counts as empty, but
                    // the untrimmed text is what gets sent.
                    if (!edtUser.getText().toString().trim().equals("") && !edtPass.getText().toString().trim().equals("")) {
                        // Only the value sent to the server is passed through m_InvertString; the
                        // typed text in edtPass is unchanged.
                        FeedData(edtUser.getText().toString(), MyApplication.m_InvertString(edtPass.getText().toString()));
                    } else {
                        ToastMessage(getString(R.string.txt_input_detail));
                    }
                    break;
            }
        }
    };

    /**
     * ทำหน้าที่ในการส่งข้อมูลลงทะเบียนไปยังเซิฟเวอร์ ผ่าน Retrofit
     */
    public void FeedData(String user, String pin) {
        // The progress dialog shown here is hidden at the start of both onError and onNext, so
        // every outcome clears it.
        showProgressDialog();
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        // subscribeOn moves the request off the UI thread, and observeOn brings callbacks back to
        // the main thread so they can touch views and dialogs.
        responseObservable = apiService.setRegister(user, pin)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        subscription = responseObservable.subscribe(new Observer<Response<ResponseBody>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                showDialog(e.getMessage(), getString(R.string.app_cancel));
            }

            @Override
            public void onNext(Response<ResponseBody> response) {
                hideProgressDialog();
                // Any non-200 code shows the generic internet message, whatever the body says.
                if (response.code() == 200) {
                    try {
                        // Reading the body can throw IOException, which is caught below and shown
                        // as a dialog.
                        String responses = response.body().string();
                        if (responses.equals("OK")) {
                            ToastMessage(getString(R.string.app_success));
                            // Stores the typed password text, not the transformed value, so the
                            // next visit refills the field with what the user entered.
                            MyApplication.prefs(activity).edit()
                                    .putString(USERNAME, edtUser.getText().toString())
                                    .putString(PASSWORD, edtPass.getText().toString()).apply();

                            finish();
                        } else {
                            showDialog(responses, getString(R.string.app_cancel));
                        }

                    } catch (IOException e) {
                        showDialog(e.getMessage(), getString(R.string.app_cancel));
                    }
                } else {
                    showDialog(getString(R.string.app_internet), getString(R.string.app_cancel));
                }
            }
        });
    }

    /**
     * ทำหน้าที่ในการ แสดง Toast Message
     */
    public void ToastMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
