/*
 * Runs a screen for creating a group chat from a name, description, member limit, optional head
 * and background images, and chosen friends. Pressing save runs checkData, which validates the
 * fields and then either posts the group directly or uploads the chosen images first and posts
 * from onUpLoadFilesSuccess. A successful server reply registers the group with the XMPP message
 * manager, opens its chat and closes this screen. mNameList, mUserIdList and ImageUtils.bmp are
 * kept index-aligned for the member grid. The type field carries the head-or-background choice
 * across the selector, crop and preview results.
 */
package com.cysabex.relationship.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.chatdialogue.tools.XmppMessageManager;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.bean.UploadImageBean;
import com.cysabex.common.component.UploadDialog;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.others.imageselector.ImageSelectorUtils;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.common.utils.UploadFileUtil;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.common.view.MyGridView;
import com.cysabex.common.view.ProcessImageView;
import com.cysabex.personalcenter.activity.PersonalInfoActivity;
import com.cysabex.relationship.adapter.BulidGroupAddFrinedsAdapter;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.GroupInfoBo;
import com.cysabex.standard.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupBuildActivity extends BaseTitleActivity implements BulidGroupAddFrinedsAdapter.selectFriendsCallback, AdapterView.OnItemClickListener, BaseService.ServiceListener, UploadFileUtil.UpLoadFilesListener {
    private ProcessImageView mHeadIv;
    private ProcessImageView mBackGroundIv;
    private EditText mGroupNameEt;
    private EditText mGroupDescriptionEt;
    private EditText mGroupSizeEt;
    private MyGridView myGridView;
    private GroupInfoBo groupBo;
    private BulidGroupAddFrinedsAdapter mAddFrinedsAdapter;
    /**
     * Display names in grid order, always ending with the "add" placeholder tile, so its size is
     * the member count plus one.
     */
    private List<String> mNameList = new ArrayList<>();
    /**
     * Member user ids in the same order as mNameList but without the placeholder, so index i names
     * the same member in both lists.
     */
    private List<String> mUserIdList = new ArrayList<>();

    /**
     * Static, so the toggle state of the delete icon is shared by every instance of this screen,
     * not reset per activity.
     */
    private static boolean isShowDelIcon = true;
    private int type = 0;     //1 -- 群背景  2 -- 群头像
    private static boolean isFirst = true;
    // 头像 和 背景
    private ImageBean headBean;
    /**
     * headBean and bgBean stay null until showImage accepts a picture; checkData uses null on both
     * to skip uploading.
     */
    private ImageBean bgBean;
    private UploadFileUtil uploadFileUtil;
    /**
     * Reused for each save; upLoadFiles clears it before filling it with background then head.
     */
    private List<UploadImageBean> uploadFileList;
    private List<String> imageList; // 需要传递的图片
    private String groupName;
    private String groupDesc;
    private String groupMaxUser;
    private final static String TAG = GroupBuildActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.relationship_group_new);
    }

    @Override
    protected void setListener() {
        setTitleRightListener(R.drawable.save, this);
        setTitleLeftListener(0, this);
        myGridView.setOnItemClickListener(this);
        mBackGroundIv.setOnClickListener(this);
        mHeadIv.setOnClickListener(this);
    }

    /**
     * setGridViewAdapter dereferences myGridView, so initView must have run before this; the
     * initial "add" entry gives the grid its single add tile.
     */
    @Override
    protected void initData() {
        mNameList.add("add");
        groupBo = new GroupInfoBo(this, this);
        imageList = new ArrayList<>();
        uploadFileList = new ArrayList<>();
        setGridViewAdapter();
    }

    @Override
    protected void initView() {
        myGridView = (MyGridView) findViewById(R.id.user_head_gv);
        mGroupNameEt = (EditText) findViewById(R.id.group_new_name);
        mGroupDescriptionEt = (EditText) findViewById(R.id.group_new_note);
        mGroupSizeEt = (EditText) findViewById(R.id.group_new_size);
        mBackGroundIv = (ProcessImageView) findViewById(R.id.iv_bg);
        mHeadIv = (ProcessImageView) findViewById(R.id.iv_common_head);
        addTitleContent(getResources().getString(R.string.build_group), null);
    }

    @Override
    protected boolean responseToGlobalLayoutEvent() {
        return true;
    }

    /**
     * 设置GridView适配器
     */
    private void setGridViewAdapter() {
        // The first call creates and binds the adapter; later calls only hand it the same list and
        // refresh, so the grid is never rebound.
        if (mAddFrinedsAdapter == null) {
            mAddFrinedsAdapter = new BulidGroupAddFrinedsAdapter(this, this);
            mAddFrinedsAdapter.setItems(mNameList);
            myGridView.setAdapter(mAddFrinedsAdapter);
        } else {
            mAddFrinedsAdapter.setItems(mNameList);
            mAddFrinedsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 组名、描述、 最大人数 验证
     */
    private void checkData() {
        // Trimmed field values are stored in fields because postServer, which may run later from
        // the upload callback, reads them from there.
        groupName = mGroupNameEt.getText().toString().trim();
        groupDesc = mGroupDescriptionEt.getText().toString().trim();
        groupMaxUser = mGroupSizeEt.getText().toString().trim();
        if (StringUtils.isBlank(groupName)) {
            CommonUtils.showToast(this, getString(R.string.group_name_null));
        } else if (StringUtils.isBlank(groupMaxUser)) {
            CommonUtils.showToast(this, getString(R.string.group_size_null));
        } else if (!StringUtils.isBlank(groupMaxUser) && Integer.valueOf(groupMaxUser) < 2) {
            CommonUtils.showToast(this, getString(R.string.group_size_unavaliable));
        } else if (!StringUtils.isBlank(groupMaxUser) && mNameList.size() > Integer.valueOf(groupMaxUser)) {
            CommonUtils.showToast(this, getString(R.string.group_out_of_size));
        } else if (bgBean == null && headBean == null) {// 都没有选择图片
            postServer();
        } else { // 任意一项为空 则上传不为空的图片  上传成功后再提交服务器
            upLoadFiles();
        }
    }

    /**
     * 提交群组信息到服务器
     */
    private void postServer() {
        // Image beans are passed as they are, so a group without a chosen image is built with null
        // for that bean; member ids are joined by ValueUtil.listToString.
        GroupInfoBean bean = new GroupInfoBean(groupName, groupMaxUser, groupDesc, headBean, bgBean);
        groupBo.buildNewGroup(bean, ValueUtil.listToString(mUserIdList));
    }

    private void upLoadFiles() {
        uploadFileUtil = new UploadFileUtil(this);
        uploadFileList.clear();
        int index = 0;
        // Indices follow upload order: the background takes 0 when present, and the head takes 1
        // after it or 0 alone. onUpLoadFilesSuccess relies on this order.
        if (bgBean != null) {
            UploadImageBean mBGUploadFile = new UploadImageBean(index, mBackGroundIv);
            mBGUploadFile.setImageLocalPath(bgBean.getImageLocalPath());
            uploadFileList.add(mBGUploadFile);
            index++;
        }
        if (headBean != null) {
            UploadImageBean mHUploadFile = new UploadImageBean(index, mHeadIv);
            mHUploadFile.setImageLocalPath(headBean.getImageLocalPath());
            uploadFileList.add(mHUploadFile);
        }
        // When neither bean is set, no dialog is shown and nothing is uploaded, so postServer is
        // never reached from here.
        if (uploadFileList.size() != 0) {
            UploadDialog.show(this);
            uploadFileUtil.uploadFiles(uploadFileList, FileOssManager.OSSBucketType.OthersBucket, this);
        }
    }

    @Override
    protected void viewClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_head_title_left) {
            finish();
        } else if (id == R.id.iv_head_title_right) {
            checkData();
        } else if (id == R.id.iv_bg) {
            // type is set before opening the selector because the later result handlers read it to
            // decide which image view and bean to fill.
            type = 1;
            ImageSelectorUtils.show(this, 1, true);
        } else if (id == R.id.iv_common_head) {
            CommonUtils.hideSoftinput(this);
            type = 2;
            ImageSelectorUtils.show(this, 1, true);
        }
    }

    @Override
    public void setOnClick(View v) {
        // The tag holds the grid position. Removing at that index from all three lists keeps them
        // aligned, since the placeholder is last and never carries a delete icon position.
        if (v.getId() == R.id.iv_delect_image_memery) {
            int position = (Integer) v.getTag();
            mNameList.remove(position);
            mUserIdList.remove(position);
            ImageUtils.bmp.remove(position);
            setGridViewAdapter();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last grid item is the "add" tile; any other item toggles its delete icon instead.
        if (position == parent.getAdapter().getCount() - 1) {
            String num=mGroupSizeEt.getText().toString().trim();
            if (!TextUtils.isEmpty(num)){
                if (Integer.valueOf(num)<2){
                    CommonUtils.showToast(this,getResources().getString(R.string.limit_member_not_lessthan_two));
                }else{
                    // Free slots are the limit minus mNameList size, placeholder included.
                    // Example: limit 5 with two members gives 5 - 3 = 2 friends allowed in the
                    // chooser.
                    int groupSize =Integer.valueOf(num)-mNameList.size();
                    if (groupSize<=0){
                        CommonUtils.showToast(this,getResources().getString(R.string.current_number_of_people_already_max));
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putInt(ChoiceFriendActivity.BUNDLE_MAXCHOICECOUNT,groupSize);
                        bundle.putBoolean(ChoiceFriendActivity.BUNDLE_RETURNBEAN, true);
                        // Current ids are sent so the chooser can mark existing members; the cast
                        // relies on mUserIdList being created as an ArrayList.
                        bundle.putStringArrayList(ChoiceFriendActivity.BUNDLE_EXISTIDARRAY, (ArrayList<String>) mUserIdList);
                        ActivityUtils.startActivityForResult(this,ChoiceFriendActivity.class,bundle,200);
                    }
                }
            }else{
                CommonUtils.showToast(this,getResources().getString(R.string.limit_member_not_null));
            }
        } else {
            if (isShowDelIcon) {
                view.findViewById(R.id.iv_delect_image_memery).setVisibility(View.VISIBLE);
                isShowDelIcon = false;
            } else {
                view.findViewById(R.id.iv_delect_image_memery).setVisibility(View.GONE);
                isShowDelIcon = true;
            }
        }
    }

    private boolean isInlimit(int selectSize) {
        String max = mGroupSizeEt.getText().toString().trim();
        int maxInt = Integer.parseInt(max);
        return maxInt >= selectSize;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String groupSize = mGroupSizeEt.getText().toString().trim();
        // An empty size field means no limit, so Integer.MAX_VALUE makes the size checks below
        // never trigger.
        int max = Integer.MAX_VALUE;
        if (!"".equals(groupSize)){
            max = Integer.valueOf(groupSize);
        }
        // 200 is the request code used when opening ChoiceFriendActivity, and 201 is the result
        // code expected from it when friends were picked.
        if (requestCode == 200 && resultCode == 201 && data != null) {
            Bundle bundle = data.getExtras();
            List<UserInfoBean> selectList = (List<UserInfoBean>) bundle.getSerializable(ChoiceFriendActivity.RETURN_USERARRAY);
            List<String> userNameList = new ArrayList<>();
            List<String> userIdList = new ArrayList<>();
            for (int i = 0; i < selectList.size(); i++) {
                UserInfoBean bean = selectList.get(i);
                String userID = bean.getUserId();
                String userName = bean.getUserName();
                userIdList.add(userID);
                userNameList.add(userName);
            }
            if (userNameList.size() != 0) {
                // The placeholder is taken off so new names land before it, and it is appended
                // again after the loop.
                if (mNameList.size() > 0) {
                    mNameList.remove(mNameList.size() - 1);
                }
                for (int i = 0; i < userNameList.size(); i++) {
                    if (!mUserIdList.contains(userIdList.get(i))) {
                        // Ids already present are skipped. Adding stops with a toast once names
                        // exceed the limit. Example: limit 3 with three names already passes one
                        // more in, making four, then the next new id triggers the stop.
                        if (mNameList.size() > max) {
                            CommonUtils.showToast(this, getString(R.string.group_out_of_size));
                            break;
                        }
                        mNameList.add(userNameList.get(i));
                        mUserIdList.add(userIdList.get(i));
                    }
                }
                mNameList.add("add");
            }
            if (userIdList.size() != 0) {
                // The loop ends at the first id already in mUserIdList or once the list reaches
                // the limit, so it only adds a leading run of ids not yet present.
                for (int i = 0; i < userIdList.size() && !mUserIdList.contains(userIdList.get(i))
                        && mUserIdList.size() < max; i++) {
                    mUserIdList.add(userIdList.get(i));
                }
                ImageView iv = null;
                // rebuilt for all members, so each head keeps the position of its member
                ImageUtils.bmp.clear();
                for (int i = 0; i < mUserIdList.size(); i++) {
                        Bitmap bitmap = UserHeadImageService.getInstance().getUserHeadImage(this,mUserIdList.get(i), iv);
                    if (bitmap != null) {
                        ImageUtils.bmp.add(bitmap);
                    } else {
                        ImageUtils.bmp.add(BitmapFactory.decodeResource(getResources(), R.drawable.default_head));
                    }
                }
                setGridViewAdapter();
            }
        } else if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
                for (String imagePath : imagePaths) {
                    validateImage(Uri.fromFile(new File(imagePath)));
                }
            } else if (resultCode == 1) {
                validateImage(Uri.parse(data.getStringExtra("select_result")));
            } else if (resultCode != RESULT_OK && ImageUtils.imageUriFromCamera != null) {
                ImageUtils.deleteImageUri(this, ImageUtils.imageUriFromCamera);
            }
        } else if (requestCode == 3003) {
            if (resultCode == 0) {
                if (ImageUtils.cropImageUri != null) {
                    ImageUtils.deleteImageUri(this, ImageUtils.cropImageUri);
                }
            } else {
                showImage(ImageUtils.cropImageUri);
            }
        }
    }

    /**
     * Returns false on every path and callers ignore the result; its effect is to either offer the
     * image as usable uncropped or send it straight to cropping.
     */
    private boolean validateImage(Uri imageUri) {
        boolean isbest = false;
        try {
            Bitmap photoBitmap = ImageUtils.revitionImageSize(this, imageUri);// 获取图片
            if (photoBitmap == null) {
                showToast(R.string.select_image_isfail);
            } else {
                // A head counts as already suitable when square. A background counts as suitable
                // when its width-to-height ratio, rounded to two decimals, equals
                // PersonalInfoActivity.bg_scale. Example: 1200x600 gives 2.0.
                if (type == 2 && photoBitmap.getWidth() == photoBitmap.getHeight()) {
                    isbest = true;
                } else if (type == 1) {
                    double newScale = Double.parseDouble(StringUtils.myRound((double) photoBitmap.getWidth() / photoBitmap.getHeight(), 2));
                    if (newScale == PersonalInfoActivity.bg_scale) {
                        isbest = true;
                    }
                }
                if (isbest) {
                    // The confirm button uses the image as it is via showImage; the cancel button
                    // sends it to cutImage instead.
                    SweetAlertDialog sd = new SweetAlertDialog(this,
                            0);
                    sd.setTitleText(getString(R.string.prompt));
                    sd.setContentText(getString(R.string.select_image_isbest))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    showImage(imageUri);
                                }
                            })
                            .setConfirmText(getString(R.string.select_image_tip_use))
                            .setCancelText(getString(R.string.select_image_tip_confim))
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(
                                        SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    cutImage(imageUri);// 进行下一步的图片裁剪
                                }
                            }).show();
                } else {
                    cutImage(imageUri);// 进行下一步的图片裁剪
                }
            }
        } catch (Exception e) {
            showToast(R.string.select_image_isfail);
        }
        return false;
    }

    private void cutImage(Uri imageUri) {
        // Head images use the default crop, and backgrounds are cropped to the background width
        // and height from PersonalInfoActivity; with type still 0 nothing is cropped.
        if (type == 2) {
            ImageUtils.cropImage(this, imageUri);
        } else if (type == 1) {
            ImageUtils.cropImage(this, imageUri, PersonalInfoActivity.bg_image_width, PersonalInfoActivity.bg_image_height);
        }
    }

    /*
     * 组头像 ，背景图
     */
    private void showImage(Uri imageUri) {
        try {
            Bitmap photo = ImageUtils.revitionImageSize(this, imageUri);
            if (photo != null) {
                if (type == 1) {
                    mBackGroundIv.setImageBitmap(photo);
                    // The bean keeps the local absolute path plus the loaded size; its remote path
                    // is filled in only after upload.
                    bgBean = new ImageBean(ImageUtils.getImageAbsolutePath(this, imageUri), photo.getWidth(), photo.getHeight());
                } else if (type == 2) {
                    mHeadIv.setImageBitmap(photo);
                    headBean = new ImageBean(ImageUtils.getImageAbsolutePath(this, imageUri), photo.getWidth(), photo.getHeight());
                }
            }
        } catch (IOException e) {
            // A load failure is only logged, leaving the previous image and bean unchanged.
            LogUtils.i("e:", e.toString());
        }
    }

    /**
     * 数据请求成功 回调
     *
     * @param obj
     */
    @Override
    public void onRequestServiceSuccess(Object obj) {
        showToast(R.string.build_ok);
        // The success object is expected to be a GroupInfoBean carrying the new group's id and
        // name.
        GroupInfoBean bean = (GroupInfoBean) obj;
        // The listener is registered before the chat opens so the new group's messages are
        // handled; finish then removes this screen from the back stack.
        XmppMessageManager.getMessageManager(getApplicationContext()).addTagGroupListener(bean.getGroupId(), bean.getGroupName());
        ChatDialogueUtil.startChat(this, bean.getGroupId(), bean.getGroupName(), true, null);
        finish();
    }

    @Override
    public void onRequestServiceSuccess(int requestTag, Object obj) {
    }

    /**
     * 数据请求失败 回调
     *
     * @param e
     */
    @Override
    public void onRequestServiceFailed(Exception e) {

    }

    /**
     * 文件上传成功 回调
     */
    @Override
    public void onUpLoadFilesSuccess(List<String> listFileUrl) {
        UploadDialog.dismiss(this);
        // 保存图片地址
        if (listFileUrl.size() == 2) { // 头像 和 背景
            bgBean.setImagePath(listFileUrl.get(0));
            headBean.setImagePath(listFileUrl.get(1));
        } else { //单项 上传
            // With one URL only one bean is non-null, so exactly one of these branches takes it.
            if (bgBean != null) {
                bgBean.setImagePath(listFileUrl.get(0));
            }
            if (headBean != null) {
                headBean.setImagePath(listFileUrl.get(0));
            }
         }
        // 请求服务器 创建群组
        postServer();
    }

    /**
     * 图片上传失败
     */
    @Override
    public void onUpLoadFilesError(String Error) {
        // The group is not created when an upload fails; the user can press save again, which
        // restarts upload from scratch.
        UploadDialog.dismiss(this);
        showToast(R.string.upload_image_fail);
    }

    @Override
    public void onUploadFilesProcess(int fileIndex) {

    }
}
