/*
 * Hosts one fragment whose class name arrives in the launching Intent, under a title bar with a
 * back button. start packs the title, class name and type into extras, and onCreate binds the
 * header views before calling doIntent. doIntent builds the fragment by reflection, passes it the
 * whole extras bundle as arguments and adds it to the container under a fixed tag. If a fragment
 * with that tag already exists, as after the activity is recreated, it is shown rather than added
 * a second time.
 */
package com.norrenia.yscms.app.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrenia.yscms.R;
import com.norrenia.yscms.util.UtilHelp;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SliderMenuActivity extends FragmentActivity {

	RelativeLayout mHeaderlayout;
	private TextView mTitleTx;
	private Fragment fragment;
	ImageButton mBackBtn;
	/**
	 * Set in onCreate before doIntent runs, because doIntent reaches the fragment manager through
	 * it.
	 */
	private FragmentActivity context;

	/** Opens the fragment class under the title, with "type" as its argument. */
	public static void start(Activity activity, String title, String fragmentName, int type) {
		Intent intent = new Intent(activity, SliderMenuActivity.class);
		intent.putExtra("fragment_title", title);
		intent.putExtra("fragment_name", fragmentName);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_default_frag);
		UtilHelp.applyKitKatTranslucency(this,this.getResources().getColor(R.color.cursor_bottm));
		mHeaderlayout = (RelativeLayout)findViewById(R.id.slider_act_header);
		mTitleTx = (TextView)findViewById(R.id.slider_title_tx);
		mBackBtn = (ImageButton)findViewById(R.id.slider_back_button);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		context = this;
		doIntent();
	}

	/**
	 * The header views must already be bound when this runs, since it may hide mHeaderlayout and
	 * sets the title text.
	 */
	private void doIntent() {
		String fragmentName = getIntent().getStringExtra("fragment_name");
		String title = getIntent().getStringExtra("fragment_title");
		// start never sets "fragment_header". A caller that builds its own Intent can put 1 there
		// to hide the header bar; when it is absent it reads as 0 and the bar stays.
		if(getIntent().getIntExtra("fragment_header", 0) == 1){
			mHeaderlayout.setVisibility(View.GONE);
		}
		mTitleTx.setText(title);
		try {
			FragmentManager fragmentManager = context.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			fragment = fragmentManager.findFragmentByTag("container_frag");
			if (fragment == null) {
				// Takes the first public constructor and calls it with no arguments, so the named
				// class must be a Fragment whose public constructor takes none.
				Constructor<Fragment> constructorFrag = (Constructor<Fragment>) Class.forName(fragmentName).getConstructors()[0];
				fragment = constructorFrag.newInstance();
				// The fragment receives every extra, so it can read "type" and the title from its
				// arguments.
				fragment.setArguments(getIntent().getExtras());
				transaction.add(R.id.container, fragment, "container_frag");				
			} else {
				transaction.show(fragment);
			}
			transaction.commit();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
