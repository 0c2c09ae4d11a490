/*
 * Android service that plays the files accepted by Mp3Filter in AppSettings.musicPath one after
 * another, wrapping back to the first after the last. onCreate builds the playlist and a
 * MediaPlayer that reports completion back to this service. onStartCommand starts playback only
 * when nothing is playing. Each completion advances trackIndex and plays the next path.
 */
package com.ks.yeephoto;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener
{
    /**
     * Raw list of file path strings, filled by scanMusicFiles and indexed by trackIndex.
     */
    private List playlist = new ArrayList();
    private final String musicDir = "/sdcard/";
    private MediaPlayer player;
    private int trackIndex=0;
    private final IBinder binder = new ServiceBinder(this);

    public void playTrack()
    {
        try
        {
            // An empty playlist stops the service instead of playing.
            if ( playlist.size() < 1 )
            {
                this.stopSelf();
            } else
            {
                // reset returns the player to its idle state, which setDataSource needs, so one
                // player is reused for every track.
                player.reset();
                player.setDataSource((String)playlist.get(trackIndex));
                // prepare is synchronous and blocks until the file is ready to start.
                player.prepare();
                player.setLooping(false);
                player.start();
            }
        } catch (IOException ex)
        {

        }
    }


    public void scanMusicFiles()
    {
        playlist.clear();
        File file = new File(AppSettings.musicPath);
        // listFiles returns null when the directory is missing or unreadable
        File[] files = file.listFiles(new Mp3Filter(this));
        if (files != null && files.length > 0)
        {
        
            for (File aFile : files)
            {
                playlist.add(aFile.getPath());
            }
        }
    }


    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCompletion(MediaPlayer mp)
    {
        trackIndex++;        
        // With three tracks, finishing index 2 makes trackIndex 3, which is not below size 3, so a
        // notice is shown and playback restarts at index 0.
        if ( trackIndex >= playlist.size() ) 
        {
            Toast.makeText(this, "已到最后一首歌曲", Toast.LENGTH_SHORT).show();
            trackIndex = 0; //after play to the last track ,must set trackIndex zero
            
            playTrack(); // after completion ,the player's state is completed ,so when play again ,you must restart
        } else
        {
            playTrack();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        scanMusicFiles();
        if ( player != null )
        {
            player.reset();
            player.release();
            player = null;
        }
        // Created after the scan, and its completion listener is this service, so playback
        // advances on its own.
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
    }

    @Override
    public void onDestroy()
    {
        if ( player.isPlaying() )
        {
            player.stop();
        }
        player.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ( !player.isPlaying() )
        {
            playTrack();
        }
        
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
    
}
