package com.norrenia.yscms.util;

import android.app.Activity;

/** SKELETON (compiles only): to be written. */
public class ChoosePhotos extends Activity {
}
