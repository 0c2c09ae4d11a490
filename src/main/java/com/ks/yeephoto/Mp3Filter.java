/*
 * Accepts file names ending in lowercase .mp3; a name ending in .MP3 is rejected.
 */
package com.ks.yeephoto;

import java.io.File;
import java.io.FilenameFilter;

class Mp3Filter implements FilenameFilter { 
	final AudioService service;
    
	Mp3Filter(AudioService service){
    	this.service = service;
    } 
	
    public boolean accept(File dir, String name) { 
        return (name.endsWith(".mp3")); 
    } 
}
