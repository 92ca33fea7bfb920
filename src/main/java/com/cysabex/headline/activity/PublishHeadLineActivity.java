/*
 * Lets the user compose a headline post: text capped at 400 characters, up to nine images that are
 * picked or passed in, and an optional address from the Baidu location client. Publishing checks
 * the text and uploads any images through UploadFileUtil. It then calls
 * HeadLineListBO.publishHeadLine with the returned URLs and with width and height lists built just
 * before the upload. Service results reach onRequestServiceSuccess and go to the Handler by tag:
 * tag 1 carries the new headline id, and tag 2 carries a refreshed list, which is handed back to
 * the caller with result code 150. The fields imageUrls, imageWidthList and imageHeightList are
 * shared by the upload step and publishHeadLine, so with images the BO call is made only from the
 * upload success callback.
 */
package com.cysabex.headline.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.bean.UploadImageBean;
import com.cysabex.common.component.LoadingDialog;
import com.cysabex.common.customview.WrapHeightGridView;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.others.imageselector.ImageSelectorBrowseActivity;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.common.utils.UploadFileUtil;
import com.cysabex.headline.adapter.ChoiceGridImgAdapter;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.headline.bo.HeadLineListBO;
import com.cysabex.standard.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li>Title: PublishHeadLineActivity.java</li>
 * <li>Description: 发布头条</li>
 * </ul>
 * 
 */
public class PublishHeadLineActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener,BaseService.ServiceListener {

	/** 获得LOG用 TAG */
	public static final String LOG_TAG = PublishHeadLineActivity.class
			.getName();
	// 内容
	private EditText publish_content_edit;
	// 选择图片GRIDVIEW
	private WrapHeightGridView gv_dynamic_select_img;
	// 原图按钮
	private ToggleButton hdImageBtn;
	// 图片适配器
	private ChoiceGridImgAdapter mChoiceGridImgAdapter;
	/**
	 * Kept in step with the adapter's items: every add or remove in this class touches both at the
	 * same index, so a grid position below mImgPaths.size() selects the matching bean.
	 */
	private ArrayList<UploadImageBean> mImgPaths = new ArrayList<UploadImageBean>();
	// 发布按钮
	private ImageView publish_title_right_imag;
	
	// 获得图片服务器返还的路径 
	private List<String> imageUrls;
	// 获取当前图片数
	private int picCount;
	
	// 发布头条id
	private Integer headLineID;
	
	//头条逻辑类
	private HeadLineListBO obtainHeadLineListingBO = null;
	//头条列表数据
	private List<HeadLineListingBean> HeadLineListingDatalists = new ArrayList<HeadLineListingBean>();
	
	// 当前位置
	private TextView current_position_tv;
	/**
	 * Clicking this row either starts a location request or offers to clear the shown address,
	 * depending on whether the label still shows the placeholder string.
	 */
	private RelativeLayout current_position_relative;
	// 定位
	private LocationClient myLocation;
	
	/**
	 * 获取图片宽度
	 */
	private List<String> imageWidthList = new ArrayList<String>();
	
	/**
	 * 获取图片高度
	 */
	private List<String> imageHeightList = new ArrayList<String>();
	
	/** 删除地址集合 */
	private String[] items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.publish_headline_activity);
	}

	@Override
	protected void setListener() {
		publish_title_right_imag.setOnClickListener(this);
		hdImageBtn.setOnClickListener(this);
		current_position_relative.setOnClickListener(this);
		// 点击图片显示
		gv_dynamic_select_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The code treats the grid's last position as the add tile, so the adapter count
				// is the image count plus one.
				if (position == gv_dynamic_select_img.getAdapter().getCount() - 1) {
					// 点击“+”增加按钮，每个id相应的增加按钮
					CommonUtils.hideSoftinput(PublishHeadLineActivity.this);
					if (gv_dynamic_select_img.getAdapter().getCount() != 10) { // 最多九张，未满时添加图片
						// Worked example: with 4 images the count is 5, so picCount = 10 − 5 = 5
						// more images may be chosen; at 9 images the count is 10 and no picker
						// opens.
						picCount = 10 - gv_dynamic_select_img.getAdapter().getCount();
						new ImageUploadPopupWindow(PublishHeadLineActivity.this, gv_dynamic_select_img, true,picCount);
					}
				} else {
					if (mImgPaths != null) {
						// 启动查看大图界面
						Intent intent = new Intent(PublishHeadLineActivity.this,ImageSelectorBrowseActivity.class);
						// The full path list and the tapped position are passed, so the browser
						// can open at the tapped image.
						intent.putStringArrayListExtra("imageUriList",UploadImageBean.getImagePathList(mImgPaths));
						intent.putExtra("imageType",FileOssManager.OSSBucketType.HeadlineBucket);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				}
			}
		});
		// 长按删除界面上的图片
		gv_dynamic_select_img.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A long press on the add tile (position equal to mImgPaths.size()) returns false,
				// so no delete dialog appears and the event is not consumed.
				if (position >= mImgPaths.size()) {
					return false;
				}
				DialogUtils
						.showdelDialog(
								PublishHeadLineActivity.this,
								getResources().getString(R.string.prompt),
								getResources().getString(R.string.whether_delete_image),
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										// The bean and the adapter item are removed at the same
										// captured position, which keeps the two lists aligned.
										mImgPaths.remove(position);
										mChoiceGridImgAdapter
												.removeItem(position);
										sweetAlertDialog.dismiss();
									}
								});
				return true;
			}
		});
	}

	@Override
	protected void initData() {
		addTitleContent(getResources().getString(R.string.release_headline), null);
		// 限制内容长度为400字
		publish_content_edit.addTextChangedListener(new TextWatcher() {
			private CharSequence tempCharSequence;

			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int count, int i2) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int i2) {
				// The sequence stored here is what afterTextChanged measures; once it exceeds 400
				// characters, the character just before the cursor is deleted and a warning is
				// shown.
				tempCharSequence = charSequence;
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (tempCharSequence.length() > 400) {
					publish_content_edit.getText().delete(publish_content_edit.getSelectionStart() - 1,publish_content_edit.getSelectionStart());
					showToast(getResources().getString(R.string.input_content_nimiety));
				}
			}
		});

		// 初始化图片适配器
		mChoiceGridImgAdapter = new ChoiceGridImgAdapter(this);
		gv_dynamic_select_img.setAdapter(mChoiceGridImgAdapter);
		// 地址
		myLocation = new LocationClient(this);
		// Registering only attaches the callback; a request starts later, when the position row is
		// clicked and CommonUtils.InitLocation is called.
		myLocation.registerLocationListener(new LocationListener());
		// 数据访问接口
		obtainHeadLineListingBO = new HeadLineListBO(this,this);
		// 获取传递数据
		Bundle extras = getIntent().getExtras();
		// Extras may carry prefilled "content" text and an "imagePathList"; each path is decoded
		// and added to both the adapter and mImgPaths.
		if (extras != null) {
			publish_content_edit.setText(extras.getString("content"));
			ArrayList<String> imagePaths = extras.getStringArrayList("imagePathList");
			for (String imagePath : imagePaths) {
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				mChoiceGridImgAdapter.addItem(bm);
				mImgPaths.add(new UploadImageBean(imagePath, bm));
			}
		}
	}

	@Override
	protected void initView() {
		// 发布按钮
		publish_title_right_imag = (ImageView) findViewById(R.id.iv_head_title_right);
		publish_title_right_imag.setVisibility(View.VISIBLE);
		// The title bar's right icon acts as the publish button, and its drawable is looked up by
		// name.
		publish_title_right_imag.setImageResource(ResourceUtils.getDrawableResourceByName("save"));
		// 发布内容
		publish_content_edit = (EditText) findViewById(R.id.publish_content_edit);
		gv_dynamic_select_img = (WrapHeightGridView) findViewById(R.id.gridv_dynamic_select_img);
		hdImageBtn = (ToggleButton) findViewById(R.id.select_button);
		// 当前位置
		current_position_relative = (RelativeLayout) findViewById(R.id.current_position_relative);
		current_position_tv = (TextView) findViewById(R.id.current_position_tv);
	}

	@Override
	protected void viewClick(View v) {
		// 头条发布
		if (v.getId() == R.id.iv_head_title_right) {
			sendHeadLine();
		}
		else if(v.getId() == R.id.current_position_relative) {
			// A label equal to the placeholder means no address is set yet, so a click requests
			// one.
			if (TextUtils.equals(current_position_tv.getText().toString(), getString(R.string.headlines_release_publishe_lbs))) {
				CommonUtils.InitLocation(myLocation);
			}
			else {
				items = getResources().getStringArray(R.array.delete_current_location_items);
				DialogUtils.showListDialog(this, null,items,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						// Only the first dialog item clears the address, by restoring the
						// placeholder; the other items do nothing.
						if (position == 0) {
							current_position_tv.setText(R.string.headlines_release_publishe_lbs);
						}
					}
				});
			}
		}
	}

	/**
	 * 发布头条
	 */
	private void sendHeadLine() {
		//内容
		final String publishContent = publish_content_edit.getText().toString();
		if (TextUtils.isEmpty(publishContent)) {
			showToast(getResources().getString(R.string.send_content_not_null));
		} else {
			// While the label still shows the placeholder, an empty address is sent instead of the
			// placeholder text.
			String publishAddress = StringUtils.isEquals(current_position_tv.getText().toString(),
					getString(R.string.headlines_release_publishe_lbs)) ? "": current_position_tv.getText().toString();
			handlerUploadingImageLogic(publishContent,publishAddress);
		}
	}
	
	/**
	 * 处理图片上传逻辑
	 * @param publishContent
	 * @param publishAddress
	 */
	private void handlerUploadingImageLogic(final String publishContent,final String publishAddress) {
		// With no images, publish is called at once and the upload step is skipped.
		if (null == mImgPaths || mImgPaths.size() <= 0) {
			// 发布头条
			LoadingDialog.show(this);
			publishHeadLine(publishContent, publishAddress);
		} else {
			if(mImgPaths.size() > 1) {
				// For several images the dialog shows progress such as " 1/3";
				// onUploadFilesProcess later updates it with fileIndex + 1.
				LoadingDialog.show(this, getString(R.string.dialog_warn_uploading)+ " 1/" + mImgPaths.size());
			}else {
				LoadingDialog.show(this);
			}
			// Both lists are cleared first so a repeated attempt does not append the sizes twice;
			// index i of each list then refers to mImgPaths.get(i).
			imageWidthList.clear();
			imageHeightList.clear();
			// 发送之前先遍历所有图片，获取宽高，并确定原图标识
			for (int i = 0; i < mImgPaths.size(); i++ ) {
				UploadImageBean imageBean = mImgPaths.get(i);
				imageWidthList.add(imageBean.getImageWidth());
				imageHeightList.add(imageBean.getImageHeight());
				// When the original-image toggle is on, every bean is flagged; when it is off, no
				// flag is changed here.
				if(hdImageBtn.isChecked()) {
					imageBean.setBigImage(true);
					mImgPaths.set(i, imageBean);
				}
			}
			// 上传图片
			UploadFileUtil uploadFileUtil = new UploadFileUtil(this);
			uploadFileUtil.uploadFiles(mImgPaths, FileOssManager.OSSBucketType.HeadlineBucket,new UploadFileUtil.UpLoadFilesListener() {
				
				@Override
				public void onUpLoadFilesSuccess(List<String> listFileUrl) {
					// Stored in the field because publishHeadLine reads the URLs from imageUrls,
					// not from a parameter.
					imageUrls = listFileUrl;
					// 发布头条
					publishHeadLine(publishContent, publishAddress);
					LogUtils.d(LOG_TAG, imageUrls.toString());
				}
				
				@Override
				public void onUpLoadFilesError(String Error) {
					// Errors are routed to the handler as message 3, which dismisses the loading
					// dialog and toasts the text.
					sendHandlerMessage(handler, 3, getResources().getString(R.string.upload_image_fail) + Error);
				}
				
				@Override
				public void onUploadFilesProcess(int fileIndex) {
					LoadingDialog.show(PublishHeadLineActivity.this, getString(R.string.dialog_warn_uploading)+ " " + (fileIndex+1) + "/" + mImgPaths.size());
				}
			});
		}
	}
	
	// 发布头条
	protected void publishHeadLine(String publishContent, String publishAddress) {
		//调用后台BO方法
		obtainHeadLineListingBO.publishHeadLine(imageUrls,imageWidthList,imageHeightList, publishContent, publishAddress);
	}

	/*** 发布成功更新 */
	protected void publishHeadLineSuccess() {
		// headLineID is set by the tag-1 response. A non-zero id counts as success and triggers a
		// list request whose tag-2 response ends the screen through handler case 2. Zero shows a
		// failure toast and closes the screen.
		if (headLineID != 0) {
			showToast(getResources().getString(R.string.headline_release_success));
			LoadingDialog.dismiss(this);
			//请求后台数据用于刷新
			obtainHeadLineListingBO.obtainHeadLineListingData(1, 1, true);
		} else {
			showToast(getResources().getString(R.string.headline_release_fail));
			LoadingDialog.dismiss(this);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes: 100 returns one "imagePath"; 2001 returns either a path list (RESULT_OK)
		// or one URI string (result code 1); 4000 with result 4001 returns one path.
		switch (requestCode) {
		case 100:
			if(resultCode == RESULT_OK) {
				String imagePath = intent.getExtras().getString("imagePath");
				Bitmap imageBitmap = ImageUtils.revitionImageSize(imagePath);
				mChoiceGridImgAdapter.addItem(imageBitmap);
				mImgPaths.add(new UploadImageBean(imagePath, imageBitmap, false));
			}
			break;
		case 2001:
			if(resultCode == RESULT_OK) {
				ArrayList<String> selectList = intent.getStringArrayListExtra("select_result");
				for (String imagePath : selectList) {
					Bitmap weakrefrenceBitmap = null;
					Bitmap bitmap = null;
					try {
						bitmap = ImageUtils.revitionImageSize(imagePath);
						weakrefrenceBitmap = ImageUtils.getBitmapPreventReversal(imagePath, bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If getBitmapPreventReversal returns a different bitmap from the plain
					// decode, that bitmap is kept and the bean gets true; otherwise the plain
					// decode is kept with false. When both calls fail, both are null and the false
					// branch adds a null bitmap.
					if(weakrefrenceBitmap != bitmap) {
						mImgPaths.add(new UploadImageBean(imagePath, weakrefrenceBitmap, true));
						mChoiceGridImgAdapter.addItem(weakrefrenceBitmap);
					}else {
						mImgPaths.add(new UploadImageBean(imagePath, bitmap, false));
						mChoiceGridImgAdapter.addItem(bitmap);
					}
				}
			}else if(resultCode == 1) {
				// 单选返回
				String path = intent.getStringExtra("select_result");
				// Single selection returns a URI string; the bitmap is read from the URI, and the
				// bean stores the absolute path resolved from it.
				Uri imageUri = Uri.parse(path);
				Bitmap bitmap = null;
				try {
					bitmap = ImageUtils.revitionImageSize(this,imageUri);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mChoiceGridImgAdapter.addItem(bitmap);
				mImgPaths.add(new UploadImageBean(ImageUtils.getImageAbsolutePath(this,imageUri), bitmap, false));
			}
			break;
		case 4000:
			if(resultCode == 4001) {
				String imagePath = intent.getStringExtra("RETURN_SELECT_IMAGE_PATH");
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				mChoiceGridImgAdapter.addItem(bitmap);
				mImgPaths.add(new UploadImageBean(imagePath, bitmap, false));
			}
			break;
		}
		
	}
	
	/**
	 * Receives the Baidu location fix. A non-empty address is shown on the label after a 1000 ms
	 * delay posted to the row view; otherwise a failure toast appears.
	 */
	class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (TextUtils.isEmpty(location.getAddrStr())) {
				showToast(getResources().getString(R.string.location_fail));
			} else {
				// 位置
				current_position_relative.postDelayed(new Runnable() {
					@Override
					public void run() {
						current_position_tv.setText(location.getAddrStr());
					}
				}, 1000);
			}
			// The client is stopped after each callback, whether or not an address came back, so
			// each row click yields one fix.
			myLocation.stop();
		}
	}
	
	/**
	 * Left empty; grid clicks are handled by the anonymous listener set in setListener.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here as well ends any location request still running when the screen leaves
		// view.
		this.myLocation.stop();
	}
	

	// 处理返回信息
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Case 1 reads the headLineID field rather than msg.obj; both hold the same value,
				// because onRequestServiceSuccess sets the field before sending.
				publishHeadLineSuccess();
				break;
				//成功获取数据返回
			case 2:
				LoadingDialog.dismiss(PublishHeadLineActivity.this);
				// The list is wrapped in a Bundle under "list", and that Bundle is put in the
				// result Intent under "list" with result code 150 for the calling screen.
				HeadLineListingDatalists = (List<HeadLineListingBean>) msg.obj;
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("list",(Serializable) HeadLineListingDatalists);
				intent.putExtra("list", bundle);
				//返回上一页
				PublishHeadLineActivity.this.setResult(150, intent);
				// 清除队列消息，释放资源
				handler.removeCallbacksAndMessages(null);
				PublishHeadLineActivity.this.finish();
				break;
			case 3:
				LoadingDialog.dismiss(PublishHeadLineActivity.this);
				PublishHeadLineActivity.this.showToast((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onRequestServiceSuccess(Object obj) {
		
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Tag 1 is the publish response and tag 2 is the list refresh; other tags are ignored.
		// Both go through the handler, so UI work runs on the handler's thread.
		if (requestTag == 1) {
			headLineID = (Integer) obj;
			//------------------------------处理UI-----------------------------------------
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj=headLineID;
			msg.sendToTarget();
		}
		if (requestTag == 2) {
			// 获取头条列表数据
			//------------------------------处理UI-----------------------------------------
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}
	
	@Override
	public void onRequestServiceFailed(Exception exception) {
		// A null exception and any other exception produce different toasts; nothing else is done
		// on failure.
		if (exception == null) {
			showToast(getResources().getString(R.string.data_by_null));
		} else {
			showToast(getResources().getString(R.string.analysis_exception));
		}
	}
	
}
