/*
 * Plays a list of MP3 clips from the app's speech assets one after another on a background thread.
 * speak hands the list to a cached thread pool, and start runs it there while holding the instance
 * lock. start builds one MediaPlayer and moves from item to item through its completion listener,
 * then blocks on a latch until that chain ends. The static sIsPlaying flag and the lazily built
 * singleton are shared by all callers. shutdown interrupts the pool and drops the instance, so the
 * next getInstance builds a fresh one.
 */
package net.fentalio.vsfa.v009v.float_helper;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.VSfaApplication;

public class AudioPlayHelper {
    private static final String TAG = AudioPlayHelper.class.getSimpleName();
    private static AudioPlayHelper sInstance;
    /**
     * Set true once the first clip has been handed to the player. It goes back to false when the
     * last clip finishes, a later clip fails, or shutdown runs, and isPlaying reads it.
     */
    private static boolean sIsPlaying = false;
    /**
     * Names found under the speech asset folder, listed once on first use and not reset
     * afterwards; a null listing becomes an empty list.
     */
    private static List<String> sFileList = null;
    private final ExecutorService mExecutorService;

    private AudioPlayHelper() {
        mExecutorService = Executors.newCachedThreadPool();
    }

    public static synchronized AudioPlayHelper getInstance(){
        if(sInstance == null){
            sInstance = new AudioPlayHelper();
        }
        return sInstance;
    }

    public static boolean isPlaying(){
        if(sInstance == null) return false;
        return sIsPlaying;
    }

    public static void shutdown(){
        if(sInstance == null) return;
        sIsPlaying = false;
        // shutdownNow interrupts a worker blocked in latch.await, and that worker's handler then
        // stops and releases its player.
        sInstance.mExecutorService.shutdownNow();
        sInstance = null;
    }

    public static class FileUtils{

    }


    /**
     * Looks up speech/<deviceId>.mp3 in the assets. If that file is not listed, this logs and
     * throws an IOException without preparing the player, so no prepared or completion callback
     * follows for that item.
     */
    private static void startPlayAsync(MediaPlayer player,String deviceId) throws IOException {
        AssetFileDescriptor localAFD = null;
        try {
            AssetManager assetManager = VSfaApplication.getInstance().getAssets();
            //用List缓存speech目录下的文件列表
            if(sFileList == null) {
                String[] files = assetManager.list("speech");
                sFileList = files == null ? new ArrayList<String>() : Arrays.asList(files);
            }
            // Only listed names are opened, so an id with no matching .mp3 leaves localAFD null
            // and ends in the IOException below.
            boolean isMP3File =sFileList.contains(deviceId + ".mp3");
            if (isMP3File) {
                localAFD = assetManager.openFd(String.format("speech/%s.mp3", deviceId));
            }

            if (localAFD == null) {
                LogEx.w(TAG, "在Asset.speech目录找不到指定mp3文件", deviceId);
                throw new IOException(deviceId + ".mp3");
            }

            // The offset and length are needed because an asset descriptor can point into the
            // packed application file rather than a file of its own.
            player.setDataSource(localAFD.getFileDescriptor(), localAFD.getStartOffset(), localAFD.getLength());
            // Preparation finishes asynchronously; the prepared listener set in start then begins
            // playback.
            player.prepareAsync();
        } finally {
            // The descriptor is closed in every case, whether setDataSource succeeded or something
            // before it threw.
            if (localAFD != null){
                try {
                    localAFD.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void speak(final List<String> listData) {
        if(listData == null || listData.isEmpty()) return;
        if(mExecutorService==null) return;
        // Returns at once; the list plays on a pool thread.
        mExecutorService.execute(() -> AudioPlayHelper.this.start(listData));
    }

    private void start(List<String> listData) {
        if(listData == null || listData.isEmpty()) return;
        // Holding the instance lock while waiting on the latch makes a second speak call wait
        // until this list has finished.
        synchronized (AudioPlayHelper.this) {
            try {
                final CountDownLatch latch = new CountDownLatch(1);
                // This is a one-element array so the completion lambda can advance the index.
                // Example for [a, b]: a plays at index 0, and its completion moves the index to 1
                // and prepares b. b's completion makes the index 2, equal to the size, so the
                // player is released and the latch opens.
                final int[] playIndex = {0};
                final MediaPlayer player = new MediaPlayer();
                player.setOnPreparedListener(MediaPlayer::start);
                player.setOnCompletionListener(mediaPlayer -> {
                    try {
                        playIndex[0]++;
                        if (playIndex[0] < listData.size()) {
                            mediaPlayer.reset();
                            AudioPlayHelper.startPlayAsync(mediaPlayer, listData.get(playIndex[0]));
                        } else {
                            sIsPlaying = false;
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            latch.countDown();
                        }
                    }catch (Exception ex){
                        // A later clip that is missing or fails to load ends the whole list here,
                        // and counting down releases the waiting thread.
                        LogEx.e(TAG, "play next", ex);
                        sIsPlaying = false;
                        mediaPlayer.release();
                        latch.countDown();
                    }
                });
                try {
                    startPlayAsync(player, listData.get(playIndex[0]));
                } catch (Exception e) {
                    // If the first clip is missing, the player is released and the exception goes
                    // to the outer catch, which only logs it; sIsPlaying is left unchanged.
                    player.release();
                    throw e;
                }
                sIsPlaying = true;
                try {
                    latch.await();
                    notifyAll();
                }catch (InterruptedException e){
                    e.printStackTrace();
                    // Reached when shutdown interrupts the wait; the player that is still active
                    // is stopped and freed here.
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.reset();
                    player.release();
                }
            }catch (Exception ex){
                LogEx.e(TAG, "first play", ex);
            }
        }
    }
}
