package net.fentalio.vsfa.v104v.work.step.asset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.IStateManager;
import net.fentalio.vsfa.v001v.common.IStateManagerMapper;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.CprFragment;

/**
 * 资产的 CPR 采集：按资产类型对应的采集组（RS27）打开 CPR 采集页；保存后采集数据转存到该资产名下，
 * 返回 1 和“资产得分”；放弃返回 0
 */
public class AssetCprManagerActivity extends VSfaBaseActivity implements View.OnClickListener, IStateManagerMapper {
    private static final String EXTRA_KEY_RS27_JSON = "接收“管理者界面”传递过来的参数对象的JSON数据";
    private MS184_AssetEntity mAssetEntity;
    private RS27_CPRObjectGroup_CPRGroupEntity mCprGroupEntity;
    private AssetCprManager mAssetCprManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAssetEntity = JsonUtils.fromJson(getIntent().getStringExtra("资产对象JSON"), MS184_AssetEntity.class);
        MS137_WorkTemplateEntity workTemplateEntity = JsonUtils.fromJson(getIntent().getStringExtra("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        mAssetCprManager = new AssetCprManager(workTemplateEntity != null ? workTemplateEntity.getTID() : "");
        // 资产的采集组按资产类型配置
        mCprGroupEntity = mAssetEntity == null ? null : new RS27_CPRObjectGroup_CPRGroupEntity.DAO(this).getByRs27Id(mAssetEntity.getAssetTypeID());
        if (mCprGroupEntity == null) {
            ToastEx.show(R.string.info_error_cpr_config_is_empty);
            setResult(0);
            finish();
            return;
        }
        setContentView(R.layout.work_asset_cpr);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        getTextView(R.id.txvTitle).setText(TextUtils.valueOfNoNull(mAssetEntity.getAssetName()));
        if (savedInstanceState == null) {
            Bundle args = new Bundle(getIntent().getExtras());
            args.putString(EXTRA_KEY_RS27_JSON, JsonUtils.toJson(mCprGroupEntity));
            Fragment fragment = Fragment.instantiate(this, CprFragment.class.getName(), args);
            getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, fragment).commit();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IStateManager> T getStateManager(Class<T> clazz) {
        return clazz.isInstance(mAssetCprManager) ? (T) mAssetCprManager : null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                setResult(0);
                finish();
                break;
            case R.id.btnRight:
                save();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(0);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void save() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutContent);
        if (fragment instanceof CprFragment) {
            ((CprFragment) fragment).onSave();
        }
        if (!mAssetCprManager.hadCollected(mCprGroupEntity.getTID())) {
            ToastEx.show(R.string.info_asset_cpr_not_collected);
            return;
        }
        double score = mAssetCprManager.moveToAsset(mCprGroupEntity.getTID(), mAssetEntity.getTID());
        setResult(1, new Intent().putExtra("资产得分", String.valueOf(score)));
        finish();
    }
}
