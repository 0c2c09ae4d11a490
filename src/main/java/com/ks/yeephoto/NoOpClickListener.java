/*
 * Dialog button listener whose click does nothing of its own.
 */
package com.ks.yeephoto;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	
	final Gallery gallery;
	
	NoOpClickListener(Gallery gallery){
		this.gallery=gallery;
	}

	public void onClick(DialogInterface dialog, int which) {
		// dummy click listener
	}
}
