/*
 * Background job that shows loading, calls deleteSmallFiles on AppSettings.defaultPath with the
 * given index, broadcasts a rescan, then hides loading and shows a result toast. Any exception
 * gives the error toast instead.
 */
package com.ks.yeephoto;

import android.content.Context;

class SearchImageTask implements Runnable{
	private Context context ; 
	private int index;
	final MyPreferenceActivity activity;
	
	public SearchImageTask(MyPreferenceActivity activity,Context context,int index){
		this.activity = activity;
		this.context = context;
		this.index = index;
	}
	@Override
    public void run()
    {  
		try{	
			activity.postToHandler(1,null);
			
			activity.deleteSmallFiles(AppSettings.defaultPath, index);
    		
			// The rescan follows the deletion, so the album list is rebuilt from the files that
			// remain.
			activity.broadcastScan("搜索图片");
    		 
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
