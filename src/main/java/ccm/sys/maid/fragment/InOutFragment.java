/*
 * Clock-in and clock-out screen whose state lives in preferences. TAG_STATUS holds the last code
 * the server accepted, and TAG_TIME_INOUT holds the local time of that action. The button sends
 * the opposite of the current state. onSuccess saves the accepted code and time before setupView
 * redraws the label and the button.
 */
package ccm.sys.maid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ccm.sys.maid.MyApplication;
import ccm.sys.maid.R;

import java.text.DateFormat;
import java.util.Date;

import static ccm.sys.maid.Constant.TAG_ANALOG_IN;
import static ccm.sys.maid.Constant.TAG_ANALOG_OUT;
import static ccm.sys.maid.Constant.TAG_STATUS;
import static ccm.sys.maid.Constant.TAG_TIME_INOUT;

public class InOutFragment extends BaseFragment {

    private TextView txtStatus;
    private Button btnInOut;

    public static InOutFragment newInstance() {
        return new InOutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inout, container, false);
        txtStatus = (TextView) v.findViewById(R.id.txtStatus);
        btnInOut = (Button) v.findViewById(R.id.btnInOut);
        btnInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When clocked in it sends the clock-out code; any other status, including an
                // empty one, sends clock-in.
                sendGate(isCheckIn() ? TAG_ANALOG_OUT : TAG_ANALOG_IN, "", "");
            }
        });
        setupView();
        return v;
    }

    private boolean isCheckIn() {
        // True only when the stored status equals the clock-in code.
        return MyApplication.prefs(getActivity()).getString(TAG_STATUS, "").equals(TAG_ANALOG_IN);
    }

    private void setupView() {
        String time = MyApplication.prefs(getActivity()).getString(TAG_TIME_INOUT, "");
        // With no saved time the label reads "not yet clocked in"; otherwise it names the last
        // action and its time.
        txtStatus.setText(time.equals("") ? "ยังไม่ได้เข้างาน" : (isCheckIn() ? "เข้างาน " : "เลิกงาน ") + time);
        btnInOut.setText(isCheckIn() ? "เลิกงาน" : "เข้างาน");
    }

    @Override
    protected void onSuccess(String code) {
        MyApplication.prefs(getActivity()).edit().putString(TAG_STATUS, code)
                .putString(TAG_TIME_INOUT, DateFormat.getDateTimeInstance().format(new Date())).apply();
        setupView();
    }
}
