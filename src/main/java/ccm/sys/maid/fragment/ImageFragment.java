/*
 * Repair-report screen: the user takes a photo with the camera app and types a detail, and both go
 * to the server through sendGate. The detail is sent as the first text and the photo as a Base64
 * JPEG in the second. The photo arrives in onActivityResult and stays in mPhoto for later sends.
 */
package ccm.sys.maid.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import ccm.sys.maid.R;

import java.io.ByteArrayOutputStream;

import static ccm.sys.maid.Constant.TAG_ANALOG_IMAGE;

public class ImageFragment extends BaseFragment {

    private static final int REQUEST_CAMERA = 1;

    private ImageView imgPhoto;
    private EditText edtDetail;
    private Bitmap mPhoto;

    public static ImageFragment newInstance() {
        return new ImageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image, container, false);
        imgPhoto = (ImageView) v.findViewById(R.id.imgPhoto);
        edtDetail = (EditText) v.findViewById(R.id.edtDetail);
        v.findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no output location given, the camera app returns only a small bitmap in the
                // "data" extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        v.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending needs both a photo and a detail; a detail of only whitespace counts as
                // empty.
                if (mPhoto == null || edtDetail.getText().toString().trim().equals("")) {
                    ToastMessage(getString(R.string.txt_input_detail));
                } else {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    // The bitmap is compressed at quality 90 on the 0 to 100 scale, and the bytes
                    // are then Base64-encoded so they can travel in a form field.
                    mPhoto.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                    sendGate(TAG_ANALOG_IMAGE, edtDetail.getText().toString(), Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves any earlier photo in place.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            mPhoto = (Bitmap) data.getExtras().get("data");
            imgPhoto.setImageBitmap(mPhoto);
        }
    }
}
