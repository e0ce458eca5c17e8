/*
 * Absence screen for sick leave, personal leave or holiday. The radio choice selects the code, and
 * the required detail text is sent as the first text. The time of the last accepted request is
 * kept in preferences and shown under the form.
 */
package ccm.sys.maid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import ccm.sys.maid.MyApplication;
import ccm.sys.maid.R;

import java.text.DateFormat;
import java.util.Date;

import static ccm.sys.maid.Constant.TAG_ANALOG_HOLIDAY;
import static ccm.sys.maid.Constant.TAG_ANALOG_LEAVE;
import static ccm.sys.maid.Constant.TAG_ANALOG_SICK;
import static ccm.sys.maid.Constant.TAG_TIME_SICK;

public class SickFragment extends BaseFragment {

    private RadioGroup radioGroup;
    private EditText edtDetail;
    private TextView txtTime;

    public static SickFragment newInstance() {
        return new SickFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sick, container, false);
        radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        edtDetail = (EditText) v.findViewById(R.id.edtDetail);
        txtTime = (TextView) v.findViewById(R.id.txtTime);
        // Shows the stored time of the last accepted request, or nothing if there has been none.
        txtTime.setText(MyApplication.prefs(getActivity()).getString(TAG_TIME_SICK, ""));
        v.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only detail is refused with a toast, and no request is
                // sent.
                if (edtDetail.getText().toString().trim().equals("")) {
                    ToastMessage(getString(R.string.txt_input_detail));
                } else {
                    int checked = radioGroup.getCheckedRadioButtonId();
                    // Leave and holiday map to their own codes. Every other id, including -1 when
                    // nothing is checked, falls back to the sick code.
                    sendGate(checked == R.id.radioLeave ? TAG_ANALOG_LEAVE : checked == R.id.radioHoliday ? TAG_ANALOG_HOLIDAY : TAG_ANALOG_SICK,
                            edtDetail.getText().toString(), "");
                }
            }
        });
        return v;
    }

    @Override
    protected void onSuccess(String code) {
        // The timestamp is local device time in the default locale format, not a value from the
        // server.
        String time = DateFormat.getDateTimeInstance().format(new Date());
        MyApplication.prefs(getActivity()).edit().putString(TAG_TIME_SICK, time).apply();
        txtTime.setText(time);
    }
}
