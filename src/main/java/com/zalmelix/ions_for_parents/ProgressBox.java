/*
 * Borderless, indeterminate progress dialog built through the static setup methods. setup applies
 * the window settings before the dialog is shown, and onCreate then replaces the content with the
 * progress_box layout.
 */
package com.zalmelix.ions_for_parents;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

public class ProgressBox extends ProgressDialog {
	public ProgressBox(Context context) {
		super(context);
	}	
	
	public static ProgressBox setup(Context context) {
		return setup(context, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.progress_box);
	}	
	
	public static ProgressBox setup(Context context, boolean cancelable) {
		ProgressBox ppdProgressBox = new ProgressBox(context);
		
		// A window feature has to be requested before the dialog's content is set, so it is done
		// here rather than after super.onCreate.
		ppdProgressBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ppdProgressBox.setCanceledOnTouchOutside(false);
		ppdProgressBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ppdProgressBox.setIndeterminate(true);
		// The one-argument setup passes false, so Back does not close it; touches outside never
		// do.
		ppdProgressBox.setCancelable(cancelable);
		
		return ppdProgressBox;
	}
}
