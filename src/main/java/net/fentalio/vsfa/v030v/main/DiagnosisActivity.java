package net.fentalio.vsfa.v030v.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import net.fentalio.framework.gps.LocationDiagnosisActivity;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * Diagnosis: shows the app, device, server and network state, and leads to the system-permission
 * checklist and the location diagnosis.
 */
public class DiagnosisActivity extends VSfaBaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnosis);
        getTextView(R.id.txvTitle).setText(R.string.title_diagnosis);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.layoutSystemPermission).setOnClickListener(this);
        findViewById(R.id.layoutLocation).setOnClickListener(this);
    }

    /**
     * Opened from the server settings before any login too: no login-session check here.
     */
    @Override
    protected void checkLoginSessionIsTimeOut() {
    }

    @Override
    protected void onResumeNow() {
        StringBuilder info = new StringBuilder();
        info.append("版本：").append(Utils.getVersionName(this)).append("(").append(Utils.getVersionCode(this)).append(")\n");
        info.append("设备：").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" Android ").append(Build.VERSION.RELEASE).append("\n");
        info.append("服务器：").append(VSfaConfig.getServerConfig().getServerHostIP()).append(":").append(VSfaConfig.getServerConfig().getServerHostPort()).append("\n");
        info.append("公司代码：").append(VSfaConfig.getServerConfig().getCompanyCode()).append("\n");
        info.append("网络：").append(NetUtils.checkNetworkIsAvailable(this) ? "可用" : "不可用");
        getTextView(R.id.txvDiagnosisInfo).setText(info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.layoutSystemPermission:
                startActivity(new Intent(this, DiagnosisSystemPermissionActivity.class));
                break;
            case R.id.layoutLocation:
                startActivity(new Intent(this, LocationDiagnosisActivity.class));
                break;
        }
    }
}
