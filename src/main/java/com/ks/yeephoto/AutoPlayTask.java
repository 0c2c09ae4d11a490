/*
 * Runs one slideshow step on the gallery's handler. It advances a page, then either stops at the
 * last position when looping is off or reposts itself after intervalSeconds.
 */
package com.ks.yeephoto;

class AutoPlayTask implements Runnable{

	final FlingGallery gallery;
	
	AutoPlayTask(FlingGallery gallery){
		this.gallery=gallery;
	}
	
	public void run() {
		
	    // Clearing isPlaying elsewhere ends the chain, because the next run neither advances nor
	    // reposts.
	    if(AppSettings.isPlaying){ 
	     gallery.showNext(); 
	     
	     if(gallery.currentPosition >= gallery.getLastPosition() && !gallery.looping){
	         //不循环
	   	     AppSettings.isPlaying = false;   
	   		 gallery.handler.removeCallbacks(gallery.autoPlayTask);
	   		 gallery.showMessage("播放完毕");
	   	 }else{
	   	     //循环				 
	   		 gallery.handler.postDelayed(this, AppSettings.intervalSeconds * 1000);
	   	 } 
	    } 
	}
}
