/*
 * Scans the folder tree under AppSettings.defaultPath, local or SMB, and broadcasts one album for
 * each directory that directly holds image files. onHandleIntent dispatches on the intent action,
 * and only the scan action does work. That action goes through scanLocalDir or scanSmbDir, which
 * recurse and call sendScanBroadcast for each non-empty album. SMB albums also carry a thumbnail
 * of their first image, which loadThumbnail decodes with a sample size from getSampleSize and
 * computeInSampleSize. Image files are recognised by matching their uppercased extension against
 * AppSettings.getImageExtensions().
 */
package com.ks.yeephoto;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class MainService extends IntentService {
    private String logTag = "MainService";

    public MainService() {
        // The name passed to IntentService labels its worker thread, where intents are handled one
        // at a time.
        super("DkAssistService");
    }

    private void scanFromIntent(Intent intent) {
        // The intent carries no path here. The root comes from the shared AppSettings.defaultPath,
        // and only an "smb:" prefix selects the network scan.
        String path = AppSettings.defaultPath;
        if (path.startsWith("smb:"))
            scanSmbDir(path);
        else
            scanLocalDir(path);
    }

    /**
     * Each directory gets its own AlbumInfo holding only its direct images. Subdirectories are
     * scanned inside the loop, so a child album is broadcast before its parent. Example:
     * root/a.jpg and root/sub/b.png give the sub album first, then the root album with one image.
     */
    private void scanLocalDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.path = dirPath;
        // listFiles gives null when the path is not a readable directory, and then no album is
        // sent.
        if (files != null)
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    scanLocalDir(file.getPath());
                } else {
                    String name = file.getName();
                    if (name.indexOf(".") <= -1)
                        continue;
                    // The extension is everything after the last dot, uppercased: "trip.v2.jpg"
                    // gives "JPG", and a name ending in a dot gives an empty string.
                    String ext = name.substring(1 + name.lastIndexOf("."), name.length()).toUpperCase();
                    if (!(AppSettings.getImageExtensions().contains(ext)))
                        continue;
                    albumInfo.imagePaths.add(file.getPath());
                }
            }
        // A directory without images broadcasts nothing, so this class never sends an album with
        // imageCount 0.
        if (!(albumInfo.imagePaths.isEmpty())) {
            albumInfo.imageCount = albumInfo.imagePaths.size();
            // Local albums are sent with a null thumbnail.
            sendScanBroadcast("onlistitem", "com.ks.yeephoto.MSG_SCANFILES_ONE_OK", albumInfo, null);
        }
    }

    /**
     * The album travels without a Drawable, which can't be serialized; a share album's thumbnail
     * goes beside it as a Bitmap, which can be parcelled.
     */
    private void sendScanBroadcast(String msg, String action, Serializable obj, Bitmap thumb) {
        Intent intent = new Intent(action);
        intent.putExtra("msg", msg);
        intent.putExtra("obj", obj);
        intent.putExtra("thumb", thumb);
        sendBroadcast(intent);
    }

    /**
     * minSideLength is the minimum side length and maxNumOfPixels the pixel budget; -1 disables either.
     * Example: a 3000x2000 image with 150 and 22500 gives lower ceil(sqrt(6000000/22500)) = 17 and
     * upper min(20, 13) = 13. Since 13 < 17, the result is 17.
     */
    private int computeInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound;
        // maxNumOfPixels bounds the sample from below: the square root of the area ratio is the
        // per-side factor that brings the decoded area under the budget.
        if (maxNumOfPixels == -1) {
            lowerBound = 1;
        } else {
            lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        }
        int upperBound;
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            // minSideLength bounds it from above: a factor past this would make the shorter
            // decoded side smaller than minSideLength. A 100x100 image with 150 gives 0 here.
            upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        }
        // The side bound replaces the pixel bound only when it is not smaller. Otherwise the pixel
        // bound is returned, and with only maxNumOfPixels set it also stays. Example: 100x100 with
        // 150 and 22500 gives lower ceil(0.67) = 1 and upper 0, so the result is 1.
        if (upperBound >= lowerBound) {
            if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
                lowerBound = 1;
            } else if (minSideLength != -1) {
                lowerBound = upperBound;
            }
        }
        return lowerBound;
    }

    /**
     * Mirrors scanLocalDir over jcifs. A failure on one entry is logged and that entry is skipped.
     * A failure to connect to or list the directory ends only this call, since SmbException is an
     * IOException and each recursive call catches its own.
     */
    private void scanSmbDir(String dirUrl) {
        try {
            SmbFile dir = new SmbFile(dirUrl);
            dir.connect();
            SmbFile[] smbFiles = dir.listFiles();
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.path = dirUrl;
            if (smbFiles != null) {
                for (int i = 0; i < smbFiles.length; i++) {
                    SmbFile smbFile = smbFiles[i];
                    try {
                        if (smbFile.isDirectory()) {
                            scanSmbDir(smbFile.getPath());
                        } else {
                            String name = smbFile.getName();
                            if (name.indexOf(".") <= -1)
                                continue;
                            String ext = name.substring(1 + name.lastIndexOf("."), name.length()).toUpperCase();
                            if (!(AppSettings.getImageExtensions().contains(ext)))
                                continue;
                            albumInfo.imagePaths.add(smbFile.getPath());
                        }
                    } catch (SmbException smbException) {
                        Log.e(this.logTag, smbException.getMessage());
                        smbException.printStackTrace();
                    }

                }
            }

            if (!(albumInfo.imagePaths.isEmpty())) {
                albumInfo.imageCount = albumInfo.imagePaths.size();
                // The first listed image supplies a 150x150 thumbnail; if it cannot be decoded,
                // the whole album is left out.
                String imgPath = (String) albumInfo.imagePaths.get(0);
                Bitmap img = loadThumbnail(imgPath, 150, 150);
                if (img != null){
                    sendScanBroadcast("onlistitem", "com.ks.yeephoto.MSG_SCANFILES_ONE_OK", albumInfo, img);
                }

            }
        } catch (IOException e) {
            Log.e(this.logTag, e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Rounds the raw factor up to a power of two while it is at most 8, and above that to the next
     * multiple of 8. Examples: 3 gives 4, 5 gives 8, 17 gives 24, and 1 or less gives 1.
     */
    public int getSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInSampleSize(options, minSideLength,
                maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }


    /**
     * The file is opened twice: once for bounds only, then for pixels, and each stream is closed
     * after its pass. Returns null on I/O failure
     * or out of memory. A non-positive width or height decodes the image at full size.
     */
    public Bitmap loadThumbnail(String sharePath, int width, int height) {
        Bitmap bitmap = null;
        try {
            // 连接
            SmbFile remoteFile = new SmbFile(sharePath);
            remoteFile.connect();

            if (remoteFile == null) {
                System.out.println("共享文件不存在");
            } else {

                // 从共享文件中读取数据
                BufferedInputStream bufin = new BufferedInputStream(
                        new SmbFileInputStream(remoteFile));
                BitmapFactory.Options opts = null;
                if (width > 0 && height > 0) {
                    opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(bufin, null, opts);
                    // The smaller requested side becomes the minimum and width*height the pixel
                    // budget, so 150x150 asks for 150 and 22500.
                    opts.inSampleSize = getSampleSize(opts,
                            Math.min(width, height), width * height);
                    opts.inJustDecodeBounds = false;
                    opts.inInputShareable = true;
                    opts.inPurgeable = true;
                }
                bufin.close();
                // The bounds pass has already read from the first stream, so a fresh stream on the
                // same file feeds the pixel pass.
                bufin = new BufferedInputStream(new SmbFileInputStream(remoteFile));
                bitmap = BitmapFactory.decodeStream(bufin, null, opts);
                bufin.close();
            }
        } catch (IOException e) {
            Log.e(this.logTag, e.getMessage());
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(this.logTag, e.getMessage());

        }

        return bitmap;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if (action != null && "com.ks.yeephoto.Gallery.ACT_SCANFILES".equals(action)) {
                scanFromIntent(intent);
                return;
            }
            if (action != null
                    && "com.ks.yeephoto.ACTION_ClEAR_PICS".equals(action)) {
                return;
            }
            if (action != null
                    && "com.ks.yeephoto.ACTION_ClEAR_THUMBPICS".equals(action)) {
                return;
            }
            if (action != null
                    && "com.ks.yeephoto.ACTION_UP_SMBPICS".equals(action)) {
                return;
            }
            if (action != null
                    && "com.ks.yeephoto.ACTION_DOWN_SMBPICS".equals(action)) {
                return;
            }
        } catch (Exception e) {
            Log.e(this.logTag, e.toString());
            e.printStackTrace();
        } finally {
            stopSelf();
        }

    }
}
