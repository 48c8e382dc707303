// Stand-in for the PhotoCropper library (not served by any registry): where and how a photo is cropped.
package org.hybridsquad.android.library;

import android.net.Uri;

import java.io.File;

public class CropParams {

	/** The file that the cropped photo is written to, in the app's temporary folder. */
	public Uri uri = Uri.fromFile(new File(System.getProperty("java.io.tmpdir"), "crop_cache_file.png"));
	public int aspectX = 1;
	public int aspectY = 1;
	public int outputX = 300;
	public int outputY = 300;
}
