// Stand-in for Baidu's AI shelf-recognition camera SDK (vendor library, can't be had): its entry points as
// the app calls them. The capture intent opens AiCameraActivity (the SDK's camera screen), which takes
// the photos with the phone's camera; in photomosaic mode it keeps the task in a work folder of its own,
// with where each photo starts in the panorama, which getPhotoOffsets reads back. No recognition and no
// server: the app sends the photos to the recognition API itself and merges the results itself.
package com.baidu.ai.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class AiCamera {
    /** Result: the paths of the photos taken (String ArrayList). */
    public static final String EXTRA_PHOTO_PATHS = "com.baidu.ai.camera.PHOTO_PATHS";
    /** Result: SystemClock.elapsedRealtime() of each photo (String ArrayList). */
    public static final String EXTRA_ELAPSED_REALTIMES = "com.baidu.ai.camera.ELAPSED_REALTIMES";
    /** Config in, result out: the photomosaic task (-1: a new task) and its work folder. */
    public static final String EXTRA_TASK_ID = "taskId";
    public static final String EXTRA_TASK_WORK_DIR = "taskWorkDirPath";
    static final String EXTRA_OUTPUT = "com.baidu.ai.camera.OUTPUT";
    static final String EXTRA_MAX_COUNT = "com.baidu.ai.camera.MAX_COUNT";
    static final String EXTRA_PHOTOMOSAIC = "com.baidu.ai.camera.PHOTOMOSAIC";
    static final String EXTRA_OVERLAP_THRESHOLD = "com.baidu.ai.camera.OVERLAP_THRESHOLD";
    static final String EXTRA_CONFIG = "com.baidu.ai.camera.CONFIG";
    static final String OFFSETS_FILE = "offsets.txt";

    private AiCamera() {
    }

    public static Intent newCaptureIntent(Context context, File output, int maxCount, boolean photomosaic,
                                          int overlapThreshold, Bundle config) {
        return new Intent(context, AiCameraActivity.class)
                .putExtra(EXTRA_OUTPUT, output.getAbsolutePath())
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putExtra(EXTRA_PHOTOMOSAIC, photomosaic)
                .putExtra(EXTRA_OVERLAP_THRESHOLD, overlapThreshold)
                .putExtra(EXTRA_CONFIG, config == null ? new Bundle() : config);
    }

    static File getTaskWorkDir(Context context, long taskId) {
        return new File(context.getDir("baidu_ai_camera", Context.MODE_PRIVATE), String.valueOf(taskId));
    }

    /** Where each photo of the task starts in its panorama (pixels from the left), in the order taken; empty for an unknown task. */
    public static List<Integer> getPhotoOffsets(Context context, long taskId) {
        List<Integer> offsets = new ArrayList<>();
        File file = new File(getTaskWorkDir(context, taskId), OFFSETS_FILE);
        if (taskId < 0 || !file.isFile()) return offsets;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                if (line.trim().length() > 0) offsets.add(Integer.parseInt(line.trim().split(" ")[0]));
        } catch (Exception e) {
            offsets.clear();
        }
        return offsets;
    }
}
