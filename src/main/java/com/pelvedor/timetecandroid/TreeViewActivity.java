/*
 * Hosts a single fragment whose class arrives under the "fragment" extra, passing all the extras
 * on as its arguments.
 */
package com.pelvedor.timetecandroid;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public class TreeViewActivity extends Activity {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treeview);
		
		Intent intent = getIntent();
		Bundle args = intent.getExtras();

		Class fragmentClass = (Class) args.get("fragment");

		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on the first creation.
		if (savedInstanceState == null) {
			Fragment fragment = Fragment.instantiate(this, fragmentClass.getName());
			fragment.setArguments(args);

			getFragmentManager().beginTransaction().replace(R.id.fragment, fragment, fragmentClass.getName()).commit();
		}
	}
}
