/*
 * Shows a user's company rows (name, position and main business), lets the owner add up to five
 * rows, delete rows and save them all at once, and reports the first company name back to the
 * caller. initData starts the load. Each server reply comes in through the service callbacks,
 * which forward it to the handler, and the handler does the list and view work. lists and the
 * children of company_activity_linearlayout stay in the same order, one bean per row view, and
 * obtainCompanyDataSuccess rebuilds every row from the beans. When the intent carries extras the
 * screen is read-only: there is no save button, no add row and no delete icons, and the fields
 * cannot take focus.
 */
package com.cysabex.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.personalcenter.bean.CompanyBean;
import com.cysabex.personalcenter.bo.CompanyBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class CompanyActivity extends BaseTitleActivity implements
		BaseService.ServiceListener {
	/**
	 * Handler message codes. Each one equals the request tag that onRequestServiceSuccess gets for
	 * the load (1), add/update (2) and delete (3) calls.
	 */
	private static final int ADD_UPDATA_CAMPANY = 2;
	private static final int FIND_COMPANY_DATA = 1;
	private static final int DELETE_COMPANY_DATA = 3;
	private RelativeLayout company_activity_relativelayout;
	private LinearLayout company_activity_linearlayout;
	/**
	 * One more than the number of rows shown. It is reset to 1 on each rebuild and raised after
	 * every row, so it numbers the row labels and caps adding at five rows.
	 */
	private int companyIndex = 1;
	private CompanyBo companyBo;
	/**
	 * One bean per row view, in the same order as the children of company_activity_linearlayout.
	 * The save and sync loops read child i for bean i.
	 */
	private List<CompanyBean> lists = new ArrayList<CompanyBean>();
	private TextView add_company_description_text;
	private CustomNullView company_activity_custom_null_view;
	private ScrollView company_activity_scrollview;
	/**
	 * The intent extras. A non-null value makes the screen read-only: the save listener, add row
	 * and delete icons are left out.
	 */
	private Bundle data;
	private View add_company_view_line;
	private String companyPositionList;
	private String companyNameList;
	private String comPanyBusinessList;
	private String symbol;
	private String CompanyName;
	private String resultCode;
	/**
	 * Row index chosen in the delete dialog. It is kept so that deleteCompanySuccess can remove
	 * the same row when the server reply arrives later.
	 */
	private int deleteIndex;
	/**
	 * Created with the activity, so it runs on the thread that built it. The service callbacks
	 * only forward replies here, and all list and view changes happen in this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIND_COMPANY_DATA:
				// Loaded beans are appended to lists rather than replacing it, and then the rows
				// are rebuilt.
				lists.addAll((List<CompanyBean>) msg.obj);
				obtainCompanyDataSuccess();
				break;
			case ADD_UPDATA_CAMPANY:
				resultCode = (String) msg.obj;
				addAndUpdataSuccess();
				break;
			case DELETE_COMPANY_DATA:
				resultCode = (String) msg.obj;
				deleteCompanySuccess();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.company_activity_layout);
	}

	@Override
	protected void setListener() {
		// The save button is registered only in the own-profile case; with extras there is nothing
		// to submit.
		if (null == data) {
			setTitleRightListener(R.drawable.save, this);
		}
		company_activity_relativelayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setTitleContent(getResources().getString(R.string.place_company));
		companyBo = new CompanyBo(this, this);
		data = getIntent().getExtras();
		if (null != data) { // 从个人资料带过来的标识
			company_activity_relativelayout.setVisibility(View.GONE);
			add_company_view_line.setVisibility(View.GONE);
			String userId = data.getString("user_ID");
			companyBo.getCompanyData(userId);
		} else { // 从企业公司带过来的标识
			companyBo.getCompanyData(CysaBexApp.getLoginUserId());
		}
	}

	@Override
	protected void initView() {
		company_activity_relativelayout = (RelativeLayout) findViewById(R.id.company_activity_relativelayout);
		company_activity_linearlayout = (LinearLayout) findViewById(R.id.company_activity_linearlayout);
		add_company_description_text = (TextView) findViewById(R.id.add_company_description_text);
		company_activity_custom_null_view=(CustomNullView) findViewById(R.id.company_activity_custom_null_view);
		company_activity_custom_null_view.setBackColor(getResources().getColor(R.color.white));
		company_activity_scrollview = (ScrollView) findViewById(R.id.company_activity_scrollview);
		add_company_view_line = findViewById(R.id.add_company_view_line);

	}

	@Override
	protected void viewClick(View view) {
		// 添加工作公司
		if (view.getId() == R.id.company_activity_relativelayout) {
			// companyIndex is the row count plus one. With five rows it is 6, so the toast is
			// shown instead of adding a sixth row.
			if (companyIndex > 5)
				showToast(getResources().getString(
						R.string.max_add_company_quantity));
			else {
				List<View> views = getInitViers(getContentViews());
				CompanyBean companyBean = new CompanyBean();
				companyBean.setCompanyName(((EditText) views.get(1)).getText()
						.toString().trim());
				companyBean.setCompanyPosition(((EditText) views.get(2))
						.getText().toString().trim());
				companyBean.setCompanyBusiness(((EditText) views.get(3))
						.getText().toString().trim());
				// The bean is added together with its view, so the list and the row children stay
				// aligned. No recordId is set here, so the delete path treats this row as local
				// only.
				lists.add(companyBean);
				((ImageView) views.get(5)).setTag(companyIndex - 1);
				((ImageView) views.get(5)).setOnClickListener(this);
				// The delete icon's tag, companyIndex - 1, is this row's position in lists: for
				// example, 0 for the first row.
				company_activity_linearlayout.addView(views.get(0));
				((TextView) views.get(4))
						.setText(getResources().getString(
								R.string.place_company)
								+ companyIndex);
				add_company_description_text.setText(getResources().getString(
						R.string.company_add_more));
				companyIndex++;
			}
		}
		// 标题栏右边的保存按钮
		if (view.getId() == R.id.iv_head_title_right) {
			// Rebuilt on every save from the row fields, not from the beans, so typed changes are
			// what gets sent.
			companyNameList = "";
			companyPositionList = "";
			comPanyBusinessList = "";
			// Rows are checked in order. The first empty field stops the save with its toast, so
			// nothing is sent while any row is incomplete.
			for (int i = 0; i < lists.size(); i++) {
				View childView = company_activity_linearlayout.getChildAt(i);
				List<View> views = getInitViers(childView);
				String name = ((EditText) views.get(1)).getText().toString()
						.trim();
				String position = ((EditText) views.get(2)).getText().toString()
						.trim();
				String business = ((EditText) views.get(3)).getText().toString()
						.trim();
				if ("".equals(name)) {
					showToast(getResources().getString(
							R.string.company_name_not_null));
					return;
				}
				if ("".equals(position)) {
					showToast(getResources().getString(
							R.string.position_not_null));
					return;
				}
				if ("".equals(business)) {
					showToast(getResources().getString(
							R.string.main_business_not_null));
					return;
				}
				// Joins the fields with commas in row order. For example, rows ("A","Dev","IT")
				// and ("B","QA","Retail") give names "A,B", positions "Dev,QA" and business
				// "IT,Retail".
				if (i == 0) {
					symbol = "";
					CompanyName = name; // 记录添加的第一个公司名称主要用于更新中使用
				} else
					symbol = ",";
				companyNameList = companyNameList + symbol + name;
				companyPositionList = companyPositionList + symbol + position;
				comPanyBusinessList = comPanyBusinessList + symbol + business;
			}

			if (lists.size() > 0)
				companyBo.addAndUpdataCompanyData(companyNameList,
						companyPositionList, comPanyBusinessList);
			else
				showToast(getResources().getString(R.string.not_data));

		}
		if (view.getId() == R.id.delete_company_image) {
			// The tag is the row's position, set when the row is built and set again on each
			// rebuild, so it indexes lists directly.
			final int index = (Integer) view.getTag();
			DialogUtils.showdelDialog(this, getResources().getString(
					R.string.prompt), getResources().getString(
					R.string.sure_delete),
					new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							deleteIndex=index; 
							// A row without a recordId exists only on screen, so it is removed
							// locally. A row with one is deleted on the server and removed when
							// the reply arrives.
							if (null == lists.get(index).getRecordId()) {
								// Typed text is copied into the beans first. The rebuild refills
								// every row from the beans and would otherwise lose unsaved edits.
								syncListsFromRows();
								lists.remove(index);
								obtainCompanyDataSuccess();
								showToast(getResources().getString(
										R.string.delete_success));
							} else
								companyBo.deleteCompany(lists.get(index)
										.getRecordId());
							sweetAlertDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Returns the row's views at fixed positions: 0 row root, 1 name, 2 position, 3 business, 4
	 * label, 5 delete icon. Every caller reads them by these indexes.
	 */
	private List<View> getInitViers(View content_view) {
		List<View> views = new ArrayList<View>();
		TextView company_description_text = (TextView) content_view
				.findViewById(R.id.company_description_text);
		EditText company_name_edit = (EditText) content_view
				.findViewById(R.id.company_name_edit);
		EditText company_position_edit = (EditText) content_view
				.findViewById(R.id.company_position_edit);
		EditText company_business_edit = (EditText) content_view
				.findViewById(R.id.company_business_edit);
		ImageView delete_company_image = (ImageView) content_view
				.findViewById(R.id.delete_company_image);
		views.add(content_view);
		views.add(company_name_edit);
		views.add(company_position_edit);
		views.add(company_business_edit);
		views.add(company_description_text);
		views.add(delete_company_image);
		return views;
	}

	/**
	 * 动态加载工作公司的View
	 */
	private View getContentViews() {
		View content_view = LayoutInflater.from(this).inflate(
				R.layout.all_add_company_layout, null);
		return content_view;

	}

	/**
	 * Copies the current text of each row into its bean, so a rebuild keeps what was typed.
	 */
	private void syncListsFromRows() {
		// Relies on bean i matching child i. It copies the text untrimmed, unlike the save path.
		for (int i = 0; i < lists.size(); i++) {
			List<View> views = getInitViers(company_activity_linearlayout
					.getChildAt(i));
			lists.get(i).setCompanyName(
					((EditText) views.get(1)).getText().toString());
			lists.get(i).setCompanyPosition(
					((EditText) views.get(2)).getText().toString());
			lists.get(i).setCompanyBusiness(
					((EditText) views.get(3)).getText().toString());
		}
	}

	/**
	 * 获取公司信息集合，刷新UI
	 */
	protected void obtainCompanyDataSuccess() {
		// Clears every row and resets the counter first. Each call therefore redraws the whole
		// list from lists and reassigns delete tags 0 to n-1.
		company_activity_linearlayout.removeAllViews();
		companyIndex = 1;
		if (null != lists && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				List<View> views = getInitViers(getContentViews());
				((EditText) views.get(1)).setText(lists.get(i).getCompanyName());
				((EditText) views.get(2)).setText(lists.get(i)
						.getCompanyPosition());
				((EditText) views.get(3)).setText(lists.get(i)
						.getCompanyBusiness());
				((TextView) views.get(4)).setText(getResources().getString(
						R.string.place_company)
						+ companyIndex);
				((ImageView) views.get(5)).setTag(i);
				((ImageView) views.get(5)).setOnClickListener(this);
				// Read-only mode keeps the values visible but blocks editing and hides the delete
				// icon.
				if (null != data) { // 判断是不是从个人资料过来的
					((EditText) views.get(1)).setFocusable(false);
					((EditText) views.get(2)).setFocusable(false);
					((EditText) views.get(3)).setFocusable(false);
					((ImageView) views.get(5)).setVisibility(View.GONE);
				}
				company_activity_linearlayout.addView(views.get(0));
				companyIndex++;
			}
			add_company_description_text.setText(getResources().getString(
					R.string.company_add_more));
		} else
			return;
	}

	/**
	 * 添加和修改公司信息成功
	 */
	protected void addAndUpdataSuccess() {
		// On "200", the first row's name from the last save goes back with result code 212,
		// wrapped in a Bundle under "firstCompanyName", and the screen closes.
		if ("200".equals(resultCode)) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("firstCompanyName", CompanyName);
			data.putExtra("firstCompanyName", bundle);
			this.setResult(212, data);
			finish();
		} else if ("202".equals(resultCode)) {
			// "202" is handled as no data. With extras the empty view replaces the list; otherwise
			// only a toast is shown.
			if (null != this.data) {
				company_activity_custom_null_view.setVisibility(View.VISIBLE);
				company_activity_scrollview.setVisibility(View.GONE);
			} else
				showToast(getResources().getString(R.string.not_data));
		} else
			showToast(getResources().getString(R.string.submit_fail));
	}

	/**
	 * 删除公司信息成功
	 */
	protected void deleteCompanySuccess() {
		// Example: with three rows and deleteIndex 0, index 1 is read; deleting any other row
		// reads index 0. With a single row the index-0 read hits the deleted row, but lists is
		// then empty, so CompanyName is returned instead.
		if ("200".equals(resultCode)) {
			// The name the server holds first once the row is gone, read before typed text is copied in.
			String savedFirstName = lists.get(deleteIndex == 0 && lists.size() > 1 ? 1 : 0).getCompanyName();
			syncListsFromRows();
			lists.remove(deleteIndex);
			obtainCompanyDataSuccess();
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			if(lists.size()>0)
				bundle.putString("firstCompanyName", savedFirstName);
			else
				bundle.putString("firstCompanyName",
						CompanyName);
			data.putExtra("firstCompanyName", bundle);
			// Result code 212 is set, but the screen stays open, so the caller gets the new first
			// name when the user leaves.
			this.setResult(212, data);
			showToast(getResources().getString(R.string.delete_success));
		}else
			showToast(getResources().getString(R.string.delete_fail));
	}

	@Override
	public void onRequestServiceSuccess(Object paramObject) {
		// Replies without a tag are handled the same way as add/update results.
		sendHandlerMessage(handler, 2, paramObject);
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object paramObject) {
		if (requestTag == 1) {
			sendHandlerMessage(handler, 1, paramObject);
		}
		if (requestTag == 2) {
			sendHandlerMessage(handler, 2, paramObject);
		}
		if (requestTag == 3) {
			sendHandlerMessage(handler, 3, paramObject);
		}

	}

	@Override
	public void onRequestServiceFailed(Exception paramException) {
		// With nothing loaded, the empty view is shown. With rows present the rows stay, and a
		// toast tells whether the failure came with a null or a real exception.
		if (lists.size() == 0) {
			company_activity_custom_null_view.setVisibility(View.VISIBLE);
			company_activity_scrollview.setVisibility(View.GONE);
		} else {
			company_activity_custom_null_view.setVisibility(View.GONE);
			company_activity_scrollview.setVisibility(View.VISIBLE);
			if (null == paramException)
				showToast(getResources().getString(R.string.data_by_null));
			else
				showToast(getResources().getString(R.string.analysis_exception));
		}

	}

}
