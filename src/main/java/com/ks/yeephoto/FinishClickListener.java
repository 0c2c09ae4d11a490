/*
 * Dialog button listener that finishes the Gallery activity for any button.
 */
package com.ks.yeephoto;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	
	final Gallery gallery;
	
	FinishClickListener(Gallery gallery){
		this.gallery=gallery;
	}

	public void onClick(DialogInterface dialog, int which) {
		gallery.finish();
	}
}
