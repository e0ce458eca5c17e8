/*
 * Screen for editing the server address stored under TAG_URL; the field falls back to
 * MyApplication.GATE_URL when nothing is saved. Saving is refused while the user is clocked in. A
 * non-blank entry is written to preferences and the screen closes.
 */
package ccm.sys.maid.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ccm.sys.maid.MyApplication;
import ccm.sys.maid.R;

import static ccm.sys.maid.Constant.TAG_ANALOG_IN;
import static ccm.sys.maid.Constant.TAG_STATUS;
import static ccm.sys.maid.Constant.TAG_URL;

public class SeverActivity extends BaseActivity {

    private Button btnRegister;
    private EditText edtSever;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("เซิฟเวอร์");
        setContentView(R.layout.activity_sever);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bindView();
        setupView();
    }

    /**
     * ทำหน้าที่ในการ Bind View ทั้งหมดเข้ากับ Variable
     */
    private void bindView() {

        txtTitle = (TextView) findViewById(R.id.txtTitle);

        edtSever = (EditText) findViewById(R.id.edtSever);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        txtTitle.setText("Sever (ตัวอย่าง http://gate.example/)");

        // When no URL is saved, the default GATE_URL fills the field; the cursor is then placed at
        // the end.
        edtSever.setText(MyApplication.prefs(getApplication()).getString(TAG_URL, MyApplication.GATE_URL));
        edtSever.setSelection(edtSever.length());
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
                    // Saving is blocked only when the status equals "100" (clocked in); a status
                    // of "200" or an empty value lets it through to the input check.
                    if (MyApplication.prefs(getApplication()).getString(TAG_STATUS, "").equals(TAG_ANALOG_IN) && !MyApplication.prefs(getApplication()).getString(TAG_STATUS, "").equals("")) {
                        ToastMessage(getString(R.string.app_check_out));
                    } else {
                        if (!edtSever.getText().toString().trim().equals("")) {
                            // The URL is saved exactly as typed, without trimming, and the screen
                            // finishes only after a successful save.
                            MyApplication.prefs(getApplication()).edit().putString(TAG_URL, edtSever.getText().toString()).apply();
                            finish();
                        } else {
                            ToastMessage(getString(R.string.txt_input_detail));
                        }
                    }
                    break;
            }
        }
    };


    /**
     * ทำหน้าที่ในการ แสดง Toast Message
     */
    public void ToastMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button closes the screen without saving.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
