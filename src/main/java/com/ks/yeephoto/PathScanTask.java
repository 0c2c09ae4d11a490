/*
 * Background job for the preference screen. It shows the loading indicator, copies files by mode,
 * then hides the indicator and reports the outcome as a toast, all through postToHandler.
 */
package com.ks.yeephoto;

import android.content.Context;

class PathScanTask implements Runnable{
    private Context context ; 
    private int mode;
    final MyPreferenceActivity activity;
    
	public PathScanTask(MyPreferenceActivity activity,Context context,int mode){
		this.activity = activity;
		this.context = context;
		this.mode = mode;
	}
	@Override
    public void run()
    {  
		try{	
			activity.postToHandler(1,null);
			// Mode 0 downloads from activity.smbUrl and mode 1 uploads /sdcard/. Any other mode
			// copies nothing but still reports success.
			if(mode==0){
				activity.downloadSmbDir(activity.smbUrl);
			}
			else if(mode==1){
				activity.uploadLocalDir("/sdcard/"); 
			}
    		
    		activity.postToHandler(0,null);
			activity.postToHandler(2,"处理完毕"); 
		}catch(Exception ex){
			//打印错误
			activity.postToHandler(2,"执行出错"); 
    		activity.postToHandler(0,null);
    		ex.printStackTrace();
		}
    }
}
