// Stand-in for the PhotoCropper library (not served by any registry): the intents that pick, take
// and crop a photo, and reading the result.
package org.hybridsquad.android.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class CropHelper {

	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;

	/** Picks a photo from the gallery and crops it into params.uri. */
	public static Intent buildCropFromGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return putCropExtras(intent, params);
	}

	/** Crops the photo at params.uri in place. */
	public static Intent buildCropFromUriIntent(CropParams params) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(params.uri, "image/*");
		return putCropExtras(intent, params);
	}

	public static Intent buildCaptureIntent(Uri uri) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
	}

	private static Intent putCropExtras(Intent intent, CropParams params) {
		return intent.putExtra("crop", "true")
				.putExtra("aspectX", params.aspectX).putExtra("aspectY", params.aspectY)
				.putExtra("outputX", params.outputX).putExtra("outputY", params.outputY)
				.putExtra("return-data", false).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/** @return the image, or null when it can't be read */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
