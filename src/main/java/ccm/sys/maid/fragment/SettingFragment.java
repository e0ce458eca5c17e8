/*
 * Settings screen showing the app version and four entries: tracking interval, user registration,
 * server setup and help. Help opens HELP_URL through an ACTION_VIEW intent straight away. The
 * other three first ask for an admin password in an input dialog, and a match opens the
 * tracking-interval dialog or starts RegisterActivity or SeverActivity. The tracking interval is
 * saved as a long under TAG_TRACKING in MyApplication.prefs, and the change is refused while the
 * stored status equals TAG_ANALOG_IN.
 */
package ccm.sys.maid.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ccm.sys.maid.MyApplication;
import ccm.sys.maid.R;
import ccm.sys.maid.activity.RegisterActivity;
import ccm.sys.maid.activity.SeverActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import static ccm.sys.maid.Constant.TAG_ANALOG_IN;
import static ccm.sys.maid.Constant.TAG_STATUS;
import static ccm.sys.maid.Constant.TAG_TRACKING;

public class SettingFragment extends BaseFragment {

    private TextView txtVersion;
    private LinearLayout btnTracking, btnUserPass, btnSever, btnHelp;
    /**
     * Bound only when the tracking dialog is shown and read by its positive callback, so it is
     * null until then.
     */
    private EditText edtTime;

    /**
     * Mode numbers passed to showDialog to choose what opens after the password matches; they only
     * need to be distinct.
     */
    private int MODE_TRACKING = 1;
    private int MODE_REGISTER = 2;
    private int MODE_SEVER    = 3;

    /**
     * Creates the fragment with an empty argument Bundle, which nothing in this class reads.
     */
    public static SettingFragment newInstance()
    {
        SettingFragment fragment = new SettingFragment();
        Bundle args              = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);

        // bindView must run before setupView, which sets text and listeners on the views bindView
        // finds.
        bindView(v);
        setupView();

        return v;
    }

    private void bindView(View v) {
        txtVersion   = (TextView) v.findViewById(R.id.txtVersion);
        btnTracking  = (LinearLayout) v.findViewById(R.id.btnTracking);
        btnUserPass  = (LinearLayout) v.findViewById(R.id.btnUserPass);
        btnSever     = (LinearLayout) v.findViewById(R.id.btnSever);
        btnHelp      = (LinearLayout) v.findViewById(R.id.btnHelp);
    }

    private void setupView() {
        txtVersion.setText("Version " + MyApplication.getVersion(getActivity()));
        btnTracking.setOnClickListener(onClickListener);
        btnUserPass.setOnClickListener(onClickListener);
        btnSever.setOnClickListener(onClickListener);
        btnHelp.setOnClickListener(onClickListener);
    }

    /**
     * A field initializer, so the listener already exists when setupView attaches it in
     * onCreateView. One instance serves all four entries by checking the clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.btnTracking) {
                showDialog(MODE_TRACKING);
            } else if (view.getId() == R.id.btnUserPass) {
                showDialog(MODE_REGISTER);
            } else if (view.getId() == R.id.btnSever) {
                showDialog(MODE_SEVER);
            } else if (view.getId() == R.id.btnHelp) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(MyApplication.HELP_URL));
                startActivity(i);
            }
        }
    };

    /**
     * Asks for an admin password before opening the area chosen by mode. With
     * alwaysCallInputCallback the callback runs on every edit, so the target opens as soon as the
     * typed text matches, with no button press. The single button is labelled cancel.
     */
    public void showDialog(final int mode) {
        new MaterialDialog.Builder(getActivity())
                .typeface(MyApplication.font(getActivity()), MyApplication.font(getActivity()))
                .title(R.string.txt_admin)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .alwaysCallInputCallback()
                .theme(Theme.LIGHT)
                .positiveText(R.string.app_cancel)
                .input(R.string.txt_input, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Any of the three password resources is accepted, ignoring case. A partly
                        // typed password matches none and falls to the else branch.
                        if (input.toString().equalsIgnoreCase(getString(R.string.txt_password_admin_1))
                                || input.toString().equalsIgnoreCase(getString(R.string.txt_password_admin_2))
                                        || input.toString().equalsIgnoreCase(getString(R.string.txt_password_admin_3)))
                            {
                                if (mode == MODE_TRACKING) {

                                    MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                                            .typeface(MyApplication.font(getActivity()), MyApplication.font(getActivity()))
                                            .customView(R.layout.dialog_customview_tacking, true)
                                            .title(R.string.app_alert)
                                            .theme(Theme.LIGHT)
                                            .positiveText(R.string.app_ok)
                                            .negativeText(R.string.app_cancel)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // Refuses the change and shows app_check_out while
                                                    // the stored status equals TAG_ANALOG_IN. An unset
                                                    // status reads as "" and never blocks.
                                                    if (TAG_ANALOG_IN.equals(MyApplication.prefs(getActivity()).getString(TAG_STATUS, "")) && !MyApplication.prefs(getActivity()).getString(TAG_STATUS, "").equals("")) {
                                                        ToastMessage(getString(R.string.app_check_out));
                                                    }
                                                    else
                                                    {
                                                        // A blank entry is rejected with a toast. Otherwise
                                                        // the text is parsed as a whole number, e.g. "15" is
                                                        // saved as 15L under TAG_TRACKING.
                                                        if (!edtTime.getText().toString().trim().equals("")) {
                                                            MyApplication.prefs(getActivity()).edit().putLong(TAG_TRACKING, Long.parseLong(edtTime.getText().toString())).apply();
                                                        } else {
                                                            ToastMessage(getString(R.string.txt_input_detail));
                                                        }
                                                    }
                                                }
                                            })
                                            .show();

                                    // Found after show() because the custom view exists only then.
                                    // It is prefilled with the stored interval, or 1 if none was
                                    // saved, and the cursor is placed after the text.
                                    edtTime = (EditText) materialDialog.getCustomView().findViewById(R.id.edtTime);
                                    edtTime.setText("" + MyApplication.prefs(getActivity()).getLong(TAG_TRACKING, 1));
                                    edtTime.setSelection(edtTime.length());
                                } else if (mode == MODE_REGISTER) {
                                    Intent i = new Intent(getActivity(), RegisterActivity.class);
                                    startActivity(i);
                                } else if (mode == MODE_SEVER) {
                                    Intent i = new Intent(getActivity(), SeverActivity.class);
                                    startActivity(i);
                                }

                                // Closes the password dialog whatever the mode. The tracking
                                // dialog is separate and stays open.
                                dialog.dismiss();
                            } else {
                                // While the text matches no password, the dialog shows the
                                // txt_password message and keeps the cancel-labelled positive
                                // button enabled, so the user can close it even with an empty
                                // field.
                                dialog.setContent(R.string.txt_password);
                                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                            }
                    }
        })
        .show();
    }
}
