package com.talritia.nativejs.module.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Stand-in for the runtime's GL surface: a plain black view, as nothing is rendered. */
public class NJGL2View extends View {
	public NJGL2View(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}
}
