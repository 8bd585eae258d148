/*
 * Shows one customer's arrears and stock in a ViewPager, with a radio tab group kept in step with
 * the current page. When CM01_LesseeCM.isHadHeXiao() is true there are two pages, arrears at 0 and
 * inventory at 1, and the tabs are visible. Otherwise the inventory page is the only page and the
 * tabs are hidden. Both fragments are created lazily and cached, so the pager and startPrint share
 * the same instances. The title-bar print button gathers rows from the inventory fragment and the
 * arrears total from the arrears fragment, builds a CustomerInventoryPrintTemplate and hands it to
 * PrintHelper.
 */
package net.fentalio.vsfa.v110v.vehicle.collectarrear;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v007v.print.CustomerInventoryPrintTemplate;
import net.fentalio.vsfa.v007v.print.CustomerInventoryPrintTemplate.Product;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v030v.main.MS02_PersonEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.VehicleCustomerInventoryFrament;
import net.fentalio.vsfa.v110v.vehicle.stock.VehicleCustomerInventoryFrament.CustomerStocks;

public class CollectArrearsAndInventoryActivity extends VSfaBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * The customer name is used both as the screen title and as the customer name on the printout.
     */
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_NAME = "CustomerName";
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_ID = "CustomerID";
    public static final String INTENT_EXTRA_KEY_STR_WAREHOUSE_ID = "WarehouseID";
    private CollectArrearsFragment mCollectArrearsFragment;
    private VehicleCustomerInventoryFrament mVehicleCustomerInventoryFrament;
    private ViewPager mViewPager;

    /**
     * The cached instance is the one the pager shows, so startPrint reads the arrears total from
     * the fragment that actually loaded it.
     */
    private CollectArrearsFragment getCollectArrearsFragmentInstance() {
        if (mCollectArrearsFragment == null) {
            mCollectArrearsFragment = new CollectArrearsFragment();
        }
        return mCollectArrearsFragment;
    }

    private String getCustomerName() {
        return getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_NAME);
    }

    private VehicleCustomerInventoryFrament getVehicleCustomerInventoryFramentInstance() {
        if (mVehicleCustomerInventoryFrament == null) {
            mVehicleCustomerInventoryFrament = new VehicleCustomerInventoryFrament();
        }
        return mVehicleCustomerInventoryFrament;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A tab click moves the pager with smooth scrolling; onPageSelected then re-checks the tab
        // with this listener detached.
        switch (checkedId) {
            case R.id.rdbLeft:
                mViewPager.setCurrentItem(0,true);
                break;
            case R.id.rdbRight:
                mViewPager.setCurrentItem(1,true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_arrears_and_inventory_activty);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(getCustomerName());
        // In two-page mode the first page is arrears, so printing starts hidden. In single-page
        // mode the only page is inventory, so it starts visible.
        getTextView(R.id.btnRight).setVisibility(CM01_LesseeCM.isHadHeXiao() ? View.GONE : View.VISIBLE);
        getTextView(R.id.btnRight).setText(R.string.label_print_info);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPrint();
            }
        });
        final RadioGroup mTabGroup = (RadioGroup) getView(R.id.radioGroup1);
        mTabGroup.setOnCheckedChangeListener(this);
        mTabGroup.setVisibility(CM01_LesseeCM.isHadHeXiao() ? View.VISIBLE : View.GONE);
        mViewPager = (ViewPager) getView(R.id.viewPager);
        // A limit of 2 covers both pages, so swiping between them does not destroy and rebuild
        // either fragment.
        mViewPager.setOffscreenPageLimit(2);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // The page count must match getItem's branches: 2 gives arrears at 0 and inventory
                // at 1, and 1 gives inventory alone.
                return CM01_LesseeCM.isHadHeXiao() ? 2 : 1;
            }

            @Override
            public Fragment getItem(int position) {
                if (CM01_LesseeCM.isHadHeXiao()) {
                    return position == 0 ? getCollectArrearsFragmentInstance() : getVehicleCustomerInventoryFramentInstance();
                } else {
                    return getVehicleCustomerInventoryFramentInstance();
                }
            }
        };
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The listener is detached so the programmatic check does not fire
                        // onCheckedChanged, which would call setCurrentItem again.
                        mTabGroup.setOnCheckedChangeListener(null);
                        switch (position) {
                            case 0:
                                mTabGroup.check(R.id.rdbLeft);
                                break;
                            case 1:
                                mTabGroup.check(R.id.rdbRight);
                                break;
                        }
                        mTabGroup.setOnCheckedChangeListener(CollectArrearsAndInventoryActivity.this);
                        // Print is offered only on page 1, the inventory page in two-page mode.
                        getView(R.id.btnRight).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );
    }

    /**
     * Printing stops with a toast if the inventory fragment has no rows. Otherwise each stock row
     * becomes at most one printable Product, and all of them are sent with operator, company, date
     * and arrears details.
     */
    private void startPrint() {
        List<CustomerStocks> CustomerInventories = getVehicleCustomerInventoryFramentInstance().getProductEntities();
        if (CustomerInventories == null || CustomerInventories.isEmpty()) {
            ToastEx.show("当前没有产品信息");
            return;
        }
        String phone = "";
        // The phone number comes from the local person table, keyed by the logged-in person ID. If
        // no record is found, the failure is logged and the phone stays empty.
        String personName = VSfaConfig.getLastLoginEntity().getPersonName();
        MS02_PersonEntity.Dao dao = new MS02_PersonEntity.Dao(this);
        MS02_PersonEntity person_entity = dao.getPersonEntity(VSfaConfig.getLastLoginEntity().getPersonID());
        if (person_entity != null) {
            phone = person_entity.getPhone();
        } else {
            LogEx.e("根据PersonID查找人员信息数据为空", "Person_entity对象为NUll");
        }
        List<Product> products = new ArrayList<>();
        for (CustomerStocks CustomerInventory : CustomerInventories) {
            Product product = null;
            String productName = TextUtils.valueOfNoNull(CustomerInventory.getProductName());
            // The status code is mapped to a label. A non-blank label is prefixed in parentheses,
            // so product "A" with label "B" prints as "(B)A".
            String stockStatus = VSfaConfig.getStockSatusMap().get(TextUtils.valueOfNoNull(CustomerInventory.getStockSatus()));
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(stockStatus)) {
                productName = "(" + stockStatus + ")" + CustomerInventory.getProductName();
            }
            // A small-unit entry is made only for a non-zero count.
            if (Utils.obj2int(Integer.valueOf(CustomerInventory.getCount()),0) != 0) {
                product = new Product();
                product.Name = productName;
                product.Count = NumberUtils.getInt(CustomerInventory.getCount());
                product.Unit = TextUtils.valueOfNoNull(CustomerInventory.getProductUnit_Text());
                product.Satus = stockStatus;
            }
            // A big-unit count above zero is attached as bigProduct to the small-unit entry, or
            // becomes the entry itself. For example, small 0 and big 2 give one big-unit entry;
            // small 3 and big 2 give one entry with a nested big unit.
            CustomerStocks BigCustomerInventory = CustomerInventory.getBigCustomerStocks();
            if (BigCustomerInventory != null && BigCustomerInventory.getCount() > 0) {
                Product PrintProductBig = new Product();
                PrintProductBig.Name = productName;
                PrintProductBig.Unit = TextUtils.valueOfNoNull(BigCustomerInventory.getProductUnit_Text());
                PrintProductBig.Count = NumberUtils.getInt(BigCustomerInventory.getCount());
                PrintProductBig.Satus = stockStatus;
                if (product != null) {
                    product.bigProduct = PrintProductBig;
                } else product = PrintProductBig;
            }
            // Rows with no non-zero small count and no positive big count are left off the
            // printout.
            if (product != null) {
                products.add(product);
            }
        }
        CustomerInventoryPrintTemplate mPrintTemplate = new CustomerInventoryPrintTemplate(CollectArrearsAndInventoryActivity.this);
        mPrintTemplate.setCustomerName(getCustomerName());
        // The maker and the operator are both set to the logged-in person's name.
        mPrintTemplate.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        mPrintTemplate.setOptPersonName(personName);
        mPrintTemplate.setOptDateTime(VSfaInnerClock.getCurrentDate());
        mPrintTemplate.setOptPersonPhone(TextUtils.valueOfNoNull(phone));
        mPrintTemplate.setCustomerInventoryProductList(products);
        mPrintTemplate.setCompanyName(VSfaConfig.getCompanyName());
        // The total is set only once the arrears fragment's request has succeeded; before that the
        // getter returns an empty string.
        mPrintTemplate.set客户欠款(getCollectArrearsFragmentInstance().get客户欠款());
        PrintHelper.Print(CollectArrearsAndInventoryActivity.this, mPrintTemplate);
    }
}
