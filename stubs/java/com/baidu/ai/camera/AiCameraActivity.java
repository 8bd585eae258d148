// Stand-in for the camera screen of Baidu's AI shelf-recognition camera SDK (vendor library, can't be
// had): a shutter (android.R.id.button1) and a done button (android.R.id.button2) over the phone's
// camera. Each shot is saved as the JPEG the camera gives, the first at the output path, the next ones
// beside it; the screen closes with the paths and times once the maximum count is reached or on done.
// In photomosaic mode the photos belong to a task (the config's taskId, or a new one) with a work folder;
// each photo is placed in the panorama so that it overlaps the one before by the overlap threshold (in
// percent of its width), which is how the SDK's guide has the user take them.
package com.baidu.ai.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;

public class AiCameraActivity extends Activity {
    private final ArrayList<String> mPaths = new ArrayList<>();
    private final ArrayList<String> mTimes = new ArrayList<>();
    private Camera mCamera;
    private File mOutput;
    private int mMaxCount;
    private boolean mPhotomosaic;
    private int mOverlapThreshold;
    private long mTaskId = -1;
    private File mTaskWorkDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mOutput = new File(intent.getStringExtra(AiCamera.EXTRA_OUTPUT));
        mMaxCount = Math.max(1, intent.getIntExtra(AiCamera.EXTRA_MAX_COUNT, 1));
        mPhotomosaic = intent.getBooleanExtra(AiCamera.EXTRA_PHOTOMOSAIC, false);
        mOverlapThreshold = Math.max(0, Math.min(100, intent.getIntExtra(AiCamera.EXTRA_OVERLAP_THRESHOLD, 0)));
        Bundle config = intent.getBundleExtra(AiCamera.EXTRA_CONFIG);
        if (mPhotomosaic) {
            mTaskId = config == null ? -1 : config.getLong(AiCamera.EXTRA_TASK_ID, -1);
            if (mTaskId < 0) mTaskId = System.currentTimeMillis();
            mTaskWorkDir = AiCamera.getTaskWorkDir(this, mTaskId);
            mTaskWorkDir.mkdirs();
        }
        LinearLayout layout = new LinearLayout(this);
        Button shutter = new Button(this);
        shutter.setId(android.R.id.button1);
        shutter.setText("拍照");
        shutter.setOnClickListener(v -> takePicture());
        Button done = new Button(this);
        done.setId(android.R.id.button2);
        done.setText("完成");
        done.setOnClickListener(v -> finishWithPhotos());
        layout.addView(shutter);
        layout.addView(done);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) mCamera.release();
        mCamera = null;
        super.onPause();
    }

    private void takePicture() {
        if (mCamera == null) return;
        mCamera.takePicture(null, null, (data, camera) -> save(data));
    }

    private void save(byte[] jpeg) {
        String name = mOutput.getName();
        int dot = name.lastIndexOf('.');
        File file = mPaths.isEmpty() ? mOutput
                : new File(mOutput.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + "_" + mPaths.size() + (dot < 0 ? "" : name.substring(dot)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (Exception e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mPaths.add(file.getAbsolutePath());
        mTimes.add(String.valueOf(SystemClock.elapsedRealtime()));
        if (mPhotomosaic) place(jpeg);
        if (mPaths.size() >= mMaxCount) finishWithPhotos();
    }

    /** Adds the photo to the task's panorama: "offset width" per line in the work folder. */
    private void place(byte[] jpeg) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        File offsets = new File(mTaskWorkDir, AiCamera.OFFSETS_FILE);
        int offset = 0;
        try {
            if (offsets.isFile()) {
                String[] last = null;
                for (String line : java.nio.file.Files.readAllLines(offsets.toPath())) if (line.trim().length() > 0) last = line.trim().split(" ");
                if (last != null) offset = Integer.parseInt(last[0]) + Integer.parseInt(last[1]) * (100 - mOverlapThreshold) / 100;
            }
            try (FileWriter writer = new FileWriter(offsets, true)) {
                writer.write(offset + " " + Math.max(0, bounds.outWidth) + "\n");
            }
        } catch (Exception e) {
            Toast.makeText(this, "拼接失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void finishWithPhotos() {
        Intent result = new Intent()
                .putStringArrayListExtra(AiCamera.EXTRA_PHOTO_PATHS, mPaths)
                .putStringArrayListExtra(AiCamera.EXTRA_ELAPSED_REALTIMES, mTimes);
        if (mPhotomosaic) {
            result.putExtra(AiCamera.EXTRA_TASK_ID, mTaskId);
            result.putExtra(AiCamera.EXTRA_TASK_WORK_DIR, mTaskWorkDir.getAbsolutePath());
        }
        setResult(mPaths.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }
}
