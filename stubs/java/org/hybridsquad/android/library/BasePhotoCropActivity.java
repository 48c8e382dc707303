// Stand-in for the PhotoCropper library (not served by any registry): an activity that takes the
// gallery crop and the camera capture, sends a capture on to be cropped, and reports the crop.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public abstract class BasePhotoCropActivity extends Activity {

	public abstract CropParams getCropParams();

	public abstract void onPhotoCropped(Uri uri);

	public abstract void onCropCancel();

	public abstract void onCropFailed(String message);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CropHelper.REQUEST_CROP && requestCode != CropHelper.REQUEST_CAMERA) {
			return;
		}
		if (resultCode == RESULT_CANCELED) {
			onCropCancel();
		} else if (resultCode != RESULT_OK) {
			onCropFailed("result " + resultCode);
		} else if (requestCode == CropHelper.REQUEST_CAMERA) {
			startActivityForResult(CropHelper.buildCropFromUriIntent(getCropParams()), CropHelper.REQUEST_CROP);
		} else if (new File(getCropParams().uri.getPath()).exists()) {
			onPhotoCropped(getCropParams().uri);
		} else {
			onCropFailed("no cropped photo at " + getCropParams().uri);
		}
	}
}
