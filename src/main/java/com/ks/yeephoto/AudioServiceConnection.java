/*
 * Binds Gallery to the audio service. On connect it unwraps the binder to the service and stores
 * it in gallery.audioService; on disconnect it clears that field, so the field is null whenever no
 * service is bound.
 */
package com.ks.yeephoto;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AudioServiceConnection implements ServiceConnection {
	final Gallery gallery;
	
	AudioServiceConnection(Gallery gallery){
		this.gallery=gallery;
	}
	
    public void onServiceConnected(ComponentName className, IBinder service) {
    	ServiceBinder binder = (ServiceBinder) service;
        gallery.audioService = binder.getService(); 
    }

    public void onServiceDisconnected(ComponentName className) {
    	gallery.audioService = null;
    }
}
