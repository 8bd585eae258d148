/*
 * Lets the user pick products for a vehicle-sales return and sends the picks back to the calling
 * screen. initData loads sale products from the StockProductEntity DAO and wraps each as an
 * OrderProductEntity. The brand/series list, the keyword box (also filled by barcode scans) and
 * the radio tabs store their state as view tags, and searchProduct reads those tags and passes
 * them to the product adapter's filter. Products already chosen come in through the intent and are
 * keyed by product ID plus stock status. Save turns that key map back into entities and returns
 * them with RESULT_OK.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.OrderProductEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;
import net.fentalio.vsfa.v003v.component.ITreeNode2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v110v.vehicle.adapter.VehicleSelectReturnProductAdapter;
import net.fentalio.vsfa.v110v.vehicle.add.SelectBrandOrSeriseAdapter;
import net.fentalio.vsfa.v110v.vehicle.stock.StockProductEntity;

/**
 * 车销退货 产品选择界面
 */
public class VehicleReturnSelectProductActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Left-hand list; its tag holds the node keys of the brand or series row last clicked, which
	 * searchProduct reads as the brand filter.
	 */
	private ListView lvBrandsOrSeries;//品牌和系列的数据
	private SelectBrandOrSeriseAdapter mBrandOrSeriseAdapter;//品牌数据
	private ListView lvProducts;
	private VehicleSelectReturnProductAdapter mOrderProductAdapter;

	/*按钮控件*/
	private RadioButton btnResult;//搜索结果
	private Button btnSelectBrand/*选择品牌和系列*/;
	private RadioButton btnFavorite;//常购
	private RadioGroup radioGroup1;
	private EditText edtKeyWord;
	/**
	 * Request code passed to QrScanHelper when the scan button is pressed.
	 */
	public static final int INTENT_BAR_CODE_NUM = 1;
	public static final int INTENT_KEY_WORD_NUM = 2;

	/*相关数据集合*/
	public static final String INTENT_KEY_SELL_PRODUCT = "sellProduct";
	/**
	 * Product customer group ID from the intent, used only by the customer-scoped product query in
	 * initData.
	 */
	public final String getProductCustomerGroupdIDownloaded() {
		return TextUtils.valueOfNoNull(getIntent().getStringExtra("产品客户组id"));
	}

	/**
	 * The same list object is handed to mBrandOrSeriseAdapter in initView, so initShowProductBrand
	 * clears and refills it in place rather than replacing it.
	 */
	private List<SCM05_LesseeTreeEntity> mProductBrandList = new ArrayList<>();  //展示的品牌集合，全部 品牌 首分类 二分类
	/**
	 * Full brand tree from the DAO, offered as the choices in the brand dialog.
	 */
	private List<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiList = new ArrayList<>(); //所有品牌首分类  二分类树集合
	/**
	 * Brands currently chosen; restored from saved node keys in initData and replaced by the brand
	 * dialog.
	 */
	private List<SCM05_LesseeTreeEntity> mSelectedFirstBrandList = new ArrayList<>(); //用于保存上次勾选的品牌首分类
	/**
	 * Backing list of mOrderProductAdapter, filled once in initData.
	 */
	private List<OrderProductEntity> mOrderProductEntityLists = new ArrayList<>();//所有数据（商品订货）

	/**
	 * Intent extra key; a blank customer ID makes initData load every sale product instead of the
	 * customer-scoped set.
	 */
	public static final String INTENT_CUSTOMER_ID_INFO = "CustomerID";	//过滤数据（获取客户id）

	private String getCustomerID() {
		return TextUtils.valueOfNoNull(getIntent().getStringExtra(INTENT_CUSTOMER_ID_INFO));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run first: initData ends in initShowProductBrand, which uses the brand
		// adapter and list view, and fecthSelectedProduct needs mOrderProductAdapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_select_product_activity);
		initView();
		initData();
		fecthSelectedProduct();
	}

	private void fecthSelectedProduct(){
		if (getIntent() != null){//获取前一个界面传过来的list 拿到已经勾选的数据的集合
			ArrayList<OrderProductEntity> salesProductLists = getIntent().getParcelableArrayListExtra(INTENT_PRODUCT_DATA_INFO);
			if (salesProductLists != null && !salesProductLists.isEmpty()){
				Map<String, OrderProductEntity> map = new HashMap<>();
				for (OrderProductEntity o : salesProductLists){
					// The key is product ID plus stock status, and Save reads the status back as
					// the key's last two characters. For example, ID "P7" with status "AB" gives
					// "P7AB" and the suffix "AB". A duplicate product/status pair keeps the later
					// entry.
					map.put(o.getProductID() + o.getStockSatus(), o);
				}
				mOrderProductAdapter.setSelectOrderProductEntityMap(map);
				mOrderProductAdapter.refresh();
			}
		}
	}

	private void initData() {
		mOrderProductEntityLists.clear();
		StockProductEntity.Dao dao = new StockProductEntity.Dao(this);
		// A blank customer ID selects the unfiltered query; otherwise the customer ID and product
		// customer group ID narrow the list.
		List<StockProductEntity> allSaleProductList = TextUtils.isEmptyOrOnlyWhiteSpace(getCustomerID()) ? dao.getAllSaleProductList(): dao.getAllSaleProductList(getCustomerID(), getProductCustomerGroupdIDownloaded());
		for (StockProductEntity p : allSaleProductList) {
			mOrderProductEntityLists.add(OrderProductEntity.newEntity(p));
		}
		mPinPaiXiLieFenLeiList = new SCM05_LesseeTreeEntity.Dao(this).getPinPaiXiLieFenLeiList();//获取所有品牌的数据
		// Saved first-level brand keys; a null list leaves no brand preselected. Matches keep the
		// order of the full tree, not the order of the saved keys.
		List<String> firstProductList = VSfaConfig.getSelectUsingFirstProductBrandList(); //获取品牌的首分类  如果上次有则访问上次选择的首分类数据
		if (firstProductList != null) {
			for (SCM05_LesseeTreeEntity tree : mPinPaiXiLieFenLeiList) {
				if (firstProductList.contains(tree.getNodeKey())) {
					mSelectedFirstBrandList.add(tree);
				}
			}
		}
		initShowProductBrand();
	}

	/**
	 * 要展示到界面的品牌 每次默认的
	 */
	private void initShowProductBrand() {
		mProductBrandList.clear();
		// Builds a synthetic "All" node whose children are the chosen brands. For example, brands
		// A (series a1, a2) and B (no series) give [All{A,B}, a1, a2].
		SCM05_LesseeTreeEntity entity = new SCM05_LesseeTreeEntity();
		entity.setNodeName(getString(R.string.label_All)); //全部
		List<SCM05_LesseeTreeEntity> child = entity.getChilds();
		if (child == null) {
			child = new ArrayList<>();
		}
		for (SCM05_LesseeTreeEntity brand : mSelectedFirstBrandList) {//品牌集合
			child.add(brand);
			List<SCM05_LesseeTreeEntity> seriseChild = brand.getChilds(); //获取系列
			if (seriseChild != null) {
				mProductBrandList.addAll(seriseChild);
			}
		}
		entity.setChilds(child);
		// "All" goes in at index 0, ahead of the series rows added in the loop.
		mProductBrandList.add(0, entity);
		//显示在品牌
		View v = mBrandOrSeriseAdapter.getView(0, null, null);
		lvBrandsOrSeries.performItemClick(v, 0, mBrandOrSeriseAdapter.getItemId(0));
	}

	private void initView() {
		TextView txvTitle = (TextView) this.findViewById(R.id.txvTitle);
		txvTitle.setText(R.string.label_text_AddProduct);
		findViewById(R.id.btnScanCode).setOnClickListener(this);
		btnSelectBrand = (Button) findViewById(R.id.btnSelectBrand);
		btnSelectBrand.setOnClickListener(this);
		RadioButton btnProduct = (RadioButton) findViewById(R.id.btnProduct);
		btnProduct.setOnClickListener(this);
		// Set before radioGroup1 gets its listener at the end of initView.
		btnProduct.setChecked(true);
		RadioButton btnGift = (RadioButton) findViewById(R.id.btnGift);
		btnGift.setOnClickListener(this);
		btnResult = (RadioButton) findViewById(R.id.btnResult);
		btnResult.setOnClickListener(this);
		btnFavorite = (RadioButton) findViewById(R.id.btnFavorite);
		btnFavorite.setOnClickListener(this);
		btnFavorite.setVisibility(View.VISIBLE);
		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setText(R.string.label_add);
		btnSave.setOnClickListener(this);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		mBrandOrSeriseAdapter = new SelectBrandOrSeriseAdapter(this, mProductBrandList);
		lvBrandsOrSeries = (ListView) findViewById(R.id.lv_condition);//品牌、系列和分类的三个条件
		lvBrandsOrSeries.setAdapter(mBrandOrSeriseAdapter);
		lvBrandsOrSeries.setOnItemClickListener(this);
		mOrderProductAdapter = new VehicleSelectReturnProductAdapter(this, mOrderProductEntityLists);
		lvProducts = (ListView) findViewById(R.id.lv_product);//筛选后的数据
		lvProducts.setAdapter(mOrderProductAdapter);
		lvProducts.setOnItemClickListener(this);
		edtKeyWord = (EditText) findViewById(R.id.edt_keywork);//关键字搜索
		edtKeyWord.addTextChangedListener(mTextWatchCode);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//扫描结果
		if (resultCode == RESULT_OK && data != null) {
			// Putting the scanned code into the keyword box fires mTextWatchCode, which switches
			// to the result tab and searches; the cursor is then moved to the end of the text.
			edtKeyWord.setText(QrScanHelper.onResult(requestCode, resultCode, data));
			edtKeyWord.setSelection(edtKeyWord.getText().toString().length());
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving is confirmed first; setResult is not called on this path, so nothing selected
		// here is returned.
		AlertDialog.Builder builder = new AlertDialog.Builder(VehicleReturnSelectProductActivity.this);
		builder.setTitle(R.string.label_warning_infomation)
				.setMessage(R.string.label_info_ExitWarningMsg)
				.setNegativeButton(R.string.answer_no, null)
				.setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						VehicleReturnSelectProductActivity.this.finish();
					}
				})
				.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tabs encode their filter as tags: radioGroup1 gets "02" for gift, "03" for favorite and
		// null otherwise, and every tab except product clears the brand tag.
		switch (checkedId) {
			case R.id.btnProduct:
				lvBrandsOrSeries.setVisibility(View.VISIBLE);
				// This already searches through the simulated click, but the keyword is cleared
				// afterwards, so searchProduct runs again below.
				initShowProductBrand();
				radioGroup1.setTag(null);
				// The watcher is detached while the keyword box is cleared, so clearing it does
				// not jump to the result tab.
				edtKeyWord.removeTextChangedListener(mTextWatchCode);
				edtKeyWord.setText(null);
				edtKeyWord.addTextChangedListener(mTextWatchCode);
				btnSelectBrand.setVisibility(View.VISIBLE);
				searchProduct();
				break;
			case R.id.btnGift:
				lvBrandsOrSeries.setVisibility(View.GONE);
				lvBrandsOrSeries.setTag(null);
				radioGroup1.setTag("02");
				edtKeyWord.removeTextChangedListener(mTextWatchCode);
				edtKeyWord.setText(null);
				edtKeyWord.addTextChangedListener(mTextWatchCode);
				btnSelectBrand.setVisibility(View.GONE);
				searchProduct();
				break;
			// The result and favorite tabs keep the current keyword.
			case R.id.btnResult:
				lvBrandsOrSeries.setVisibility(View.GONE);
				lvBrandsOrSeries.setTag(null);
				radioGroup1.setTag(null);
				btnSelectBrand.setVisibility(View.GONE);
				searchProduct();
				break;
			case R.id.btnFavorite:
				lvBrandsOrSeries.setVisibility(View.GONE);
				lvBrandsOrSeries.setTag(null);
				radioGroup1.setTag("03");
				btnSelectBrand.setVisibility(View.GONE);
				searchProduct();
				break;
			default:
				break;
		}

	}

	@Override
	public void onClick(View v) {
		// Every click first hides the soft keyboard.
		hideSoftKeyboard();
		switch (v.getId()) {
			case R.id.btnScanCode:
				QrScanHelper.startForResult(this, INTENT_BAR_CODE_NUM);
				break;
			case R.id.btnSelectBrand:
				// Multi-choice over the whole brand tree, with current picks pre-checked. Items
				// are compared by node key, not by object identity.
				MessageUtils.showMultiChoiceListDialog(this, getString(R.string.text_label_choosePinpai),
						mPinPaiXiLieFenLeiList, mSelectedFirstBrandList, new MessageUtils.OnItemEqualsListener<SCM05_LesseeTreeEntity>() {
							@Override
							public boolean equals(SCM05_LesseeTreeEntity o1, SCM05_LesseeTreeEntity o2) {
								return o1.getNodeKey().equals(o2.getNodeKey());
							}
						}, new MessageUtils.OnMultiItemsSelectedListener<SCM05_LesseeTreeEntity>() {
							@Override
							public void OnMultiItemsSelected(List<SCM05_LesseeTreeEntity> selectedItems) {
								mSelectedFirstBrandList.clear();
								List<String> list = new ArrayList<>();//选择过的品牌
								if (selectedItems != null) {
									mSelectedFirstBrandList.addAll(selectedItems);
								}
								for (SCM05_LesseeTreeEntity selectedFirstBrand : mSelectedFirstBrandList) {
									list.add(selectedFirstBrand.getNodeKey());
								}
								// Saved so the next initData restores the same brands;
								// initShowProductBrand then rebuilds the left list and re-runs the
								// search.
								VSfaConfig.setSelectUsingFirstProductBrandList(list);
								initShowProductBrand();
							}
						});
				break;
			case R.id.btnLeft:
				onBackPressed();
				break;
			case R.id.btnSave://保存
				// Each selected entry becomes a new entity carrying the two-character status
				// suffix cut from its map key.
				ArrayList<OrderProductEntity> selectProducts = new ArrayList<>();
				Map<String, OrderProductEntity> selectProductMap = mOrderProductAdapter.getSelectOrderProductEntityMap();
				for (Map.Entry<String, OrderProductEntity> entry : selectProductMap.entrySet()){
					String productKey = entry.getKey();
					String productSuffix = productKey.substring(productKey.length() - 2, productKey.length());
					selectProducts.add(OrderProductEntity.newEntity(entry.getValue(), productSuffix));
				}
				Intent intent = new Intent();
				// Uses the same extra key that carried the preselected list in, so the caller
				// reads the result the same way.
				intent.putParcelableArrayListExtra(INTENT_PRODUCT_DATA_INFO, selectProducts);
				setResult(RESULT_OK, intent);
				VehicleReturnSelectProductActivity.this.finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideSoftKeyboard();
		if (parent == lvBrandsOrSeries) {
			mBrandOrSeriseAdapter.setSelected(position);
			SCM05_LesseeTreeEntity entity = mBrandOrSeriseAdapter.getItem(position);
			// The tag holds every node key under the clicked row, so "All" covers all chosen
			// brands.
			lvBrandsOrSeries.setTag(ITreeNode2.NodeUtil.getAllNodeKey(entity));
			mBrandOrSeriseAdapter.refresh();
			mOrderProductAdapter.refresh();
			searchProduct();
		} else if (parent == lvProducts) {
			// Toggles the row's selected flag and redraws the list.
			if (mOrderProductAdapter.getItem(position).isSelected()) {
				mOrderProductAdapter.getItem(position).setSelected(false);
			} else {
				mOrderProductAdapter.getItem(position).setSelected(true);
			}
			mOrderProductAdapter.refresh();
		}
	}

	private void searchProduct() {
		// Gathers the brand-key tag, the keyword text and the tab status tag as the filter inputs.
		String select = TextUtils.valueOfNoNull(lvBrandsOrSeries.getTag());
		String keyWord = TextUtils.valueOfNoNull(edtKeyWord.getText());
		String targetProductSatus = "";
		String searchProductSatus = TextUtils.valueOfNoNull(radioGroup1.getTag());
		// "03" (favorite) is moved to the target-status argument and the search status is emptied.
		// Gift's "02" stays as the search status. For example, favorite calls filter(select,
		// keyWord, "", "03"), while gift calls filter(select, keyWord, "02", "").
		boolean isContain = "03".equals(searchProductSatus);
		if (isContain) {
			targetProductSatus = searchProductSatus;
			searchProductSatus = "";

		}
		mOrderProductAdapter.filter(select, keyWord, searchProductSatus, targetProductSatus);
	}

	/*动态监听输入框中的值的改变，做相应的业务逻辑处理*/
	private final TextWatcher mTextWatchCode = new DebounceHelper.TextWatcherEx() {
		@Override
		public void afterTextChangedEx(Editable s) {
			btnResult.setChecked(true);
			searchProduct();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

	};

	/**
	 * Intent extra key for the products already chosen, both on the way in and on the way back.
	 */
	public static final String INTENT_PRODUCT_DATA_INFO = "ProductData";	//已勾选的产品数据
}
