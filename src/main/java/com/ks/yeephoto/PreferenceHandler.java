/*
 * Applies progress codes from background tasks on the activity's thread: 0 hides the loading
 * indicator, 1 shows it, 2 shows msg.obj as a toast. Other codes are ignored.
 */
package com.ks.yeephoto;

import android.os.Handler;
import android.os.Message;

class PreferenceHandler extends Handler{

	final MyPreferenceActivity activity;
	
	PreferenceHandler(MyPreferenceActivity activity){
		this.activity = activity;
	}
	  
	
	@Override
    public void  handleMessage(Message msg) {
    	
    	switch (msg.what)
    	{
    		case 0:
    		{
    		    activity.hideLoading();
    			break;
    		} 
    		case 1:
    		{
    		    activity.showLoading(false);
    			break;
    		} 
    		case 2:
    		{
    		    // Code 2 needs a non-null obj, or toString() throws.
    		    activity.showToast(msg.obj.toString());
    			break;
    		} 
    		
    	} 
    	super.handleMessage(msg);
    }
}
