/*
 * Shows a diagnostics screen for the engine library. It lists the company id, version name and
 * code, environment, build type, a fixed build label, and whether the camera and external-storage
 * write permissions are granted. Each value is formatted into a string resource and set on its own
 * TextView. The company id is masked when the launching intent asks for it.
 */
package com.lansatec.lenzenginelibrary;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lansatec.lenzenginelibrary.engine.LenzEngine;

public class TransferInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // 隐私标志缺省时为 true（由调用方控制）
        boolean provide = true;
        Intent intent = getIntent();
        if (intent != null) {
            // A null intent and an intent without this extra both keep the id visible; only an
            // explicit false masks it.
            provide = intent.getBooleanExtra("info_provide_trax", true);
        }

        TextView tvCompany = findViewById(R.id.tv_company);
        TextView tvVersion = findViewById(R.id.tv_version);
        TextView tvVersionCode = findViewById(R.id.tv_version_code);
        TextView tvEnv = findViewById(R.id.tv_env);
        TextView tvRelease = findViewById(R.id.tv_release);
        TextView tvCompile = findViewById(R.id.tv_compile);
        TextView tvCameraPermission = findViewById(R.id.tv_camera_permission);
        TextView tvWritePermission = findViewById(R.id.tv_write_permission);

        String companyDisplay;
        String cid = LenzEngine.getInstance().getCompanyId();
        // An empty or null company id is reported as empty, whatever the masking flag says.
        if (TextUtils.isEmpty(cid)) {
            companyDisplay = "CompanyId is empty";
        } else {
            companyDisplay = provide ? LenzEngine.getInstance().getCompanyId() : "*****(invisible)";
        }
        tvCompany.setText(getString(R.string.string_current_company, companyDisplay));
        tvVersion.setText(getString(R.string.string_current_version, ApiEndpoints.VERSION_NAME));
        tvVersionCode.setText(getString(R.string.string_current_version_code, ApiEndpoints.VERSION_CODE));
        // Shows preEnv when the engine reports debug mode, which is the same condition
        // ApiEndpoints uses to pick the test host.
        tvEnv.setText(getString(R.string.string_current_env, LenzEngine.getInstance().checkDebugEnvModel()?"preEnv":"onLine"));
        tvRelease.setText(getString(R.string.string_current_release, BuildInfo.BUILD_TYPE));
        tvCompile.setText(getString(R.string.string_current_compile, "lenzEngine-aar"));
        // Only the current grant state is read. Nothing is requested here, so the screen shows
        // denied until the host app has obtained the permission.
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            tvCameraPermission.setText(getString(R.string.string_camera_permission, "granted"));
        } else {
            tvCameraPermission.setText(getString(R.string.string_camera_permission, "denied"));
        }

        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            tvWritePermission.setText(getString(R.string.string_write_permission, "granted"));
        } else {
            tvWritePermission.setText(getString(R.string.string_write_permission, "denied"));
        }
    }
}
