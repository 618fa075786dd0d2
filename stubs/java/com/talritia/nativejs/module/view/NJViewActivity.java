package com.talritia.nativejs.module.view;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the runtime's host activity: it shows the view that createView() gives. */
public abstract class NJViewActivity extends Activity {
	public abstract NJGL2View createView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createView());
	}
}
