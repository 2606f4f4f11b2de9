/*
 * Lets the user pick one image in the system's ACTION_GET_CONTENT picker and copies it into the
 * cache directory. It then finishes with RESULT_OK and a "list" extra that holds only that copy's
 * absolute path. onCreate starts the picker, and onActivityResult takes the answer and calls copy.
 * A cancel, a missing Uri or a failed copy finishes without calling setResult.
 */
package com.norrenia.yscms.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norrenia.yscms.business.json.JsonHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Picks a picture with the system's picker and hands back RESULT_OK with "list": the path of a
 * local copy of it.
 */
public class ChoosePhotos extends Activity {
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation, so an activity recreated while the picker is open does not start
		// a second picker.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				ArrayList<String> list = new ArrayList<String>();
				list.add(copy(data.getData()));
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("list", list));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	private String copy(Uri uri) throws IOException {
		String name = uri.getLastPathSegment();
		if (name == null)
			name = "photo";
		// For example, a segment of "7" becomes "7.jpg", while "a.png" is kept as it is. A second
		// pick with the same name overwrites the earlier copy.
		if (name.indexOf('.') < 0)
			name += ".jpg";
		File file = new File(getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(JsonHelper.readBytes(getContentResolver().openInputStream(uri)));
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
