package com.norrenia.yscms.app.frag;

import android.support.v4.app.Fragment;

/** SKELETON (compiles only): to be written. */
public class ConsultingsetFragment extends Fragment {
}
