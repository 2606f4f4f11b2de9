package com.norrenia.yscms.ui;

import android.support.v4.app.Fragment;

/** SKELETON (compiles only): replaced by app/frag/LiveRadioSubFragment joined to this package. */
public class LiveRadioSubFragment extends Fragment {

	public void SyncVolumeProgress() {
	}

	public void stopPlayBack() {
	}

	public boolean isPlaying() {
		return false;
	}

	public void pause() {
	}
}
