/*
 * Reuses the today-visit manager as the template 08 main screen. It supplies two tabs, one for all
 * customers and one for visited customers, and takes its title from the template entity passed as
 * intent JSON. The add button is rewired to open the nearby-customer list, and the QR button opens
 * a web page.
 */
package net.fentalio.vsfa.v031v.worktemplate.type08;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v003v.component.QRCode;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyFromRouteVisitActivity;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity;

/**
 *  工作模版-型号08-主界面
 */
public class WorkType08MainVisitActivity extends TodayVisitManagerActivity
{
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;

    /**
     * Parses the intent extra once. If parsing yields null, the method throws, so callers never
     * receive null.
     */
    public MS137_WorkTemplateEntity  getMS137_WorkTemplateEntity()
    {
        if(mMS137_WorkTemplateEntity == null)
        {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(getIntent().getStringExtra("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        if(mMS137_WorkTemplateEntity == null)
        {
            throw new RuntimeException("理论上此模块必须从多入口配置打开,可是现在却拿不到MS137WorkTemplate表配置");
        }
        return mMS137_WorkTemplateEntity;
    }

    @Override
    protected ArrayList<Class<?>> getStepFragmentClasses()
    {
        // Built once. The order, 全部 then 已拜访, matches the relabelled planned and unplanned
        // buttons.
        if(mStepFragmentClasses == null)
        {
            mStepFragmentClasses = new ArrayList<>();
            mStepFragmentClasses.add(CustomerListFragment_All.class);
            mStepFragmentClasses.add(CustomerListFragment_Visited.class);
        }
        return mStepFragmentClasses;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When this check returns true, the rest of setup is skipped, leaving the base title and
        // buttons as they were.
        if(MenuPermissionConfig.isCheXiaoNotChuCheOrDataNotDownloaded(this)) return;
        txvTitle.setOnClickListener(null);//屏蔽标题的点击功能
        txvTitle.setText(getMS137_WorkTemplateEntity().getWorkTemplateName());
        btnPlanned.setText("全部");//计划->全部
        btnUnPlanned.setText("已拜访");//计划外->已访
        getImageButton(R.id.imgBtnAdd).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext,CustomerListNearbyFromRouteVisitActivity.class);
                // Copies every extra of this intent, including the template JSON, into the
                // nearby-customer screen.
                intent.putExtras(getIntent());
                startActivity(intent);
            }
        });
        getImageButton(R.id.imgBtnQr).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentWebActivity = new Intent(mContext,WebActivity.class);
                // Opens the URL in normal mode: not full screen, title bar shown, not landscape,
                // with an empty title.
                intentWebActivity.putExtra("url", QRCode.getURL4MyInfoFromVisit());
                intentWebActivity.putExtra("title", "");
                intentWebActivity.putExtra("是否启用全屏", false);
                intentWebActivity.putExtra("是否隐藏标题栏", false);
                intentWebActivity.putExtra("是否使用横屏显示", false);
                startActivity(intentWebActivity);
            }
        });
    }

    /**
     * Left empty, so the base class's title refresh does not run for this screen.
     */
    @Override
    protected void refreshTitle() {
    }

    @Override
    public void setContentView(int layoutResId) {
        // Ignores the requested layout and always uses the type 08 layout.
        super.setContentView(R.layout.today_visit4_work_type08);
    }
}
