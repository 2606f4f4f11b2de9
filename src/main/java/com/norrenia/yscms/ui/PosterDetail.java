package com.norrenia.yscms.ui;

import android.app.Activity;

/** SKELETON (compiles only): to be written. */
public class PosterDetail extends Activity {
}
