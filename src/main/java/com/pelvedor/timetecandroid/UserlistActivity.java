/*
 * Picks one of three list screens from the "parent" extra. It reuses a fragment already in the
 * frame after recreation, or else creates and commits a new one, and wires the shared header's
 * save and back buttons to that fragment. onCreate must run initialize, loadLabels and bindViews
 * before setupFragment, because setupFragment reads prefs, the labels and the static header views.
 */
package com.pelvedor.timetecandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvedor.timetecandroid.fragment.MemoUserListFragment;
import com.pelvedor.timetecandroid.fragment.MemoUserListFragment2;
import com.pelvedor.timetecandroid.object.SettingsEntry;

/**
 * Hosts one list fragment chosen by the "parent" extra. The static views point at the most
 * recently created instance's views until that instance is destroyed.
 */
public class UserlistActivity extends FragmentActivity {
	/**
	 * Static so other classes can reach the header of the running instance; onDestroy clears each
	 * one only if it still belongs to this instance's views.
	 */
	public static TextView titleView;
	public ImageView backButton;
	public static ImageView optionButton;
	public static ImageView subOptionButton;
	
	private Context context;
	private SharedPreferences prefs;
	private String parentName;
	private String memoLabel;
	private String workRateLabel;
	/**
	 * Both fields start as placeholder instances, and setupFragment replaces them with the
	 * fragment actually in the frame.
	 */
	private MemoUserListFragment2 multiSelectFragment = new MemoUserListFragment2();
	private MemoUserListFragment distanceFragment = new MemoUserListFragment();
	
	private void loadLabels() {
		memoLabel = prefs.getString("memo", getResources().getString(R.string.memo));
		workRateLabel = prefs.getString("workrate", getResources().getString(R.string.workrate));
	}
	
	/**
	 * The parent extra must be present, since equalsIgnoreCase is called on it. Any value other
	 * than the three keys adds no fragment and leaves the option button invisible.
	 */
	private void setupFragment(Intent data) {
		String parent = data.getStringExtra("parent");
		parentName = parent;
		SettingsEntry memoEntry = new SettingsEntry();
		if (parent.equalsIgnoreCase("multiselectuser")) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			
			String title = "memo";
			// After recreation the fragment manager has already restored the fragment in the
			// frame, so that instance is reused and no second one is committed.
			if (fragmentManager.findFragmentById(R.id.frame_subcontent) instanceof MemoUserListFragment2) {
				multiSelectFragment = (MemoUserListFragment2) fragmentManager.findFragmentById(R.id.frame_subcontent);
			} else {
				multiSelectFragment = MemoUserListFragment2.newInstance(memoEntry, title);
				
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.frame_subcontent, multiSelectFragment);
				fragmentTransaction.commit();
			}
			
			titleView.setText(memoLabel);
			optionButton.setVisibility(View.VISIBLE);
			optionButton.setImageResource(R.drawable.icn_save);
			optionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					multiSelectFragment.onConfirm();
				}
			});
		} else if (parent.equalsIgnoreCase("workrate")) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager.findFragmentById(R.id.frame_subcontent) instanceof MemoUserListFragment2) {
				multiSelectFragment = (MemoUserListFragment2) fragmentManager.findFragmentById(R.id.frame_subcontent);
			} else {
				// Same fragment class as multiselectuser, told apart only by the workrate title
				// argument.
				multiSelectFragment = MemoUserListFragment2.newInstance(memoEntry, "workrate");
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.frame_subcontent, multiSelectFragment);
				fragmentTransaction.commit();
			}
			
			titleView.setText(workRateLabel);
			optionButton.setVisibility(View.VISIBLE);
			optionButton.setImageResource(R.drawable.icn_save);
			optionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					multiSelectFragment.onConfirm();
				}
			});
		} else if (parent.equalsIgnoreCase("distancecalculator")) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			
			// Only this mode fills the entry, making it visible and enabled and naming it with the
			// select-recipients text.
			memoEntry.setVisible(true);
			memoEntry.setEnabled(true);
			memoEntry.setName(prefs.getString("msg_selectrecipients", context.getResources().getString(R.string.msg_selectrecipients)));
			
			if (fragmentManager.findFragmentById(R.id.frame_subcontent) instanceof MemoUserListFragment) {
				distanceFragment = (MemoUserListFragment) fragmentManager.findFragmentById(R.id.frame_subcontent);
			} else {
				distanceFragment = MemoUserListFragment.newInstance(memoEntry);
				
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.frame_subcontent, distanceFragment);
				fragmentTransaction.commit();
			}
			
			String label = "distancecalculator";
			titleView.setText(prefs.getString(label, context.getResources().getString(R.string.distancecalculator)));
			optionButton.setVisibility(View.VISIBLE);
			optionButton.setImageResource(R.drawable.icn_save);
			optionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// In this mode the save button calls onHeaderAction rather than onConfirm.
					distanceFragment.onHeaderAction();
				}
			});
		}
	}
	
	private void initialize() {
		context = UserlistActivity.this;
		// Here prefs is the language file, so each label is looked up there first and falls back
		// to the resource string.
		prefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_subcontent_title);
		backButton = (ImageView) findViewById(R.id.img_subcontent_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mirrors onBackPressed, so the on-screen back button and the hardware back key
				// act the same.
				if (parentName.equalsIgnoreCase("multiselectuser") || parentName.equalsIgnoreCase("workrate")) {
					multiSelectFragment.handleBack();
				} else if (parentName.equalsIgnoreCase("distancecalculator")) {
					distanceFragment.onBackPressed();
				}
			}
		});
		optionButton = (ImageView) findViewById(R.id.img_subcontent_option);
		optionButton.setVisibility(View.INVISIBLE);
		subOptionButton = (ImageView) findViewById(R.id.img_subcontent_suboption);
		subOptionButton.setVisibility(View.INVISIBLE);
	}

	public void closeActivity() {
		finish();
	}
	
	/**
	 * Never calls super, so back alone never closes this activity; the active fragment decides
	 * what happens, and with an unknown parent back does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (parentName.equalsIgnoreCase("multiselectuser") || parentName.equalsIgnoreCase("workrate")) {
			multiSelectFragment.handleBack();
		} else if (parentName.equalsIgnoreCase("distancecalculator")) {
			distanceFragment.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subcontent);
		initialize();
		loadLabels();
		bindViews();
		setupFragment(getIntent());
	}
	
	/**
	 * A newer instance may already have replaced the static views before this one is destroyed, so
	 * each view is cleared only when it shares a root view with this instance's back button.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (titleView != null && backButton != null && titleView.getRootView() == backButton.getRootView()) {
			titleView = null;
		}
		if (optionButton != null && backButton != null && optionButton.getRootView() == backButton.getRootView()) {
			optionButton = null;
		}
		if (subOptionButton != null && backButton != null && subOptionButton.getRootView() == backButton.getRootView()) {
			subOptionButton = null;
		}
	}
}
