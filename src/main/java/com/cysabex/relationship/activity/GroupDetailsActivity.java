/*
 * Loads one group's details by the id passed in the intent and shows its name, description, member
 * limit, nickname, avatar and background. It lets the group creator edit the description, limit
 * and images and save them. Other members can only view the avatar, toggle nickname display and
 * leave the group. Server requests go through GroupInfoBo and GroupShipBo, and replies come back
 * to onRequestServiceSuccess keyed by the tag constants. Saving runs viewClick, then chekData,
 * then either postServe directly or an image upload whose callback calls postServe. Picking an
 * image runs viewClick, which sets TYPE, then onActivityResult, validateImage, an optional crop,
 * and finally showImage, which fills headBean or bgBean for the next save.
 */
package com.cysabex.relationship.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.bean.UploadImageBean;
import com.cysabex.common.component.UploadDialog;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.imageselector.ImageSelectorBrowseActivity;
import com.cysabex.common.others.imageselector.ImageSelectorUtils;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.common.utils.UploadFileUtil;
import com.cysabex.common.view.CircleImageView;
import com.cysabex.common.view.ProcessImageView;
import com.cysabex.common.view.RippleView;
import com.cysabex.personalcenter.activity.PersonalInfoActivity;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bean.GroupShipBean;
import com.cysabex.relationship.bo.GroupInfoBo;
import com.cysabex.relationship.bo.GroupShipBo;
import com.cysabex.standard.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：群详情界面
 */
public class GroupDetailsActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener,
        BaseService.ServiceListener, UploadFileUtil.UpLoadFilesListener
{

    /**
     * 请求获取群详情
     */
    public static final int GROUDETAIL = 1;
    /**
     * 请求退群或者解散群
     */
    public static final int EXITGROUP = 2;
    /**
     * 修改备注名称
     */
    public static final int CHANGGENOTENAME = 3;
    /**
     * 请求修改群消息
     */
    public static final int CHANGGEGROUPDETAIL = 4;
    /**
     * 取消或修改备注名称
     */
    public static final int NOTENAMESTATUS = 5;
    /**
     * 上传图像
     */
    public static final int UPIMAGE = 6;

    /**
     * 传递群详情的bean
     */
    public static final String GROUP_DEATAIL_BEAN = "group_detail_bean";

    private static final boolean D = true;
    private static final String TAG = GroupDetailsActivity.class.getName();

    /**
     * 群头像
     */
    private CircleImageView mGroupConmonHead;
    /**
     * 背景图片
     */
    private ProcessImageView mGroupBgIv;
    /**
     * 群名称
     */
    private EditText mGroupName;
    /**
     * 群描述
     */
    private EditText mGroupDescribeEt;
    /**
     * 最大人数
     */
    private EditText mGroupMemberNumEt;
    /**
     * 群组成员
     */
    private RippleView mGroupMemberRv;
    /**
     * 退出群或者解散群
     */
    private Button mGroupDelectBtn;
    /**
     * 群组表详情Bean
     */
    private GroupShipBean mGroupInfoBean;
    /**
     * 群Id
     */
    private String mGroupId;
    /**
     * 群备注布局
     */
    private RelativeLayout mGroupNewNotenameLayout;
    /**
     * 新的备注名称
     */
    private TextView mGroupNewNoteNameTv;
    /**
     * 开关
     */
    private ToggleButton mToggleBtn;
    /**
     * 修改页面，类型：1.背景图，2.头像
     */
    private int TYPE = 0;
    /**
     * 要操作的bo层
     */
    private GroupInfoBo infoBo;
    /**
     * 群头像地址集合
     */
    private ArrayList<String> mImageUrls = new ArrayList<>();

    /**
     * Sends the nickname change, the show-nickname switch and the member's exit-group request;
     * infoBo handles loading, updating and dismissing the group.
     */
    private GroupShipBo shipBo;
    /**
     * 上传图片工具类
     */
    private UploadFileUtil uploadFileUtils;
    /**
     * 上传到oss的图片集合
     */
    private ArrayList<UploadImageBean> resultList;
    /**
     * New avatar picked in showImage; null means the avatar is unchanged. chekData uses it both to
     * detect a change and to decide what to upload, and onUpLoadFilesSuccess fills in its remote
     * path.
     */
    private ImageBean headBean;
    /**
     * New background picked in showImage, used the same way as headBean; it is always put first in
     * the upload list.
     */
    private ImageBean bgBean;
    /**
     * Kept by chekData so that postServe, called later from the asynchronous upload callback,
     * sends the same description the user confirmed.
     */
    private String description;
    /**
     * Member limit text kept for the upload callback in the same way as description.
     */
    private String maxUsers;
    /**
     * 头像的裁剪图片
     */
    private Bitmap bitmap;

    /**
     * 页面数据是否改变
     */
    private boolean pageInfoChanged;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.relationship_group_details);

    }

    /**
     * 设置是否处理全局布局事件
     *
     * @return 是否处理
     */
    @Override
    protected boolean responseToGlobalLayoutEvent()
    {
        return true;
    }

    @Override
    protected void setListener()
    {
        // The activity itself is the click listener; the ids it reacts to are the ones dispatched
        // in viewClick.
        mGroupBgIv.setOnClickListener(this);
        mGroupMemberRv.setOnClickListener(this);
        mGroupDelectBtn.setOnClickListener(this);
        mGroupConmonHead.setOnClickListener(this);
        mGroupNewNotenameLayout.setOnClickListener(this);
        mToggleBtn.setOnCheckedChangeListener(this);

        setTitleLeftListener(0, new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Only after the show-nickname switch was changed does the caller get result code
                // 300 with the new value; otherwise no result is set. onBackPressed does the same
                // for the hardware back key.
                if (pageInfoChanged)
                {
                    setResult(300, new Intent().putExtra("showNickName", mGroupInfoBean.isShowNickName()));
                }
                finish();
            }
        });

    }

    @Override
    protected void initData()
    {

        uploadFileUtils = new UploadFileUtil(this);
        infoBo = new GroupInfoBo(this, this);
        shipBo = new GroupShipBo(this, this);

        addTitleContent(getString(R.string.group_detail), null);
        if (getIntent() != null && getIntent().getExtras().containsKey("roomID"))
        {
            // The group id comes only from the "roomID" extra and is passed to the detail request,
            // the nickname calls and the exit or dismiss calls.
            mGroupId = getIntent().getExtras().getString("roomID");
            LogUtils.i("good", "groupId = " + mGroupId);
        }
        // 请求群详情
        infoBo.getGroupDatail(mGroupId);

    }

    /**
     * Needs mGroupInfoBean to be set, so it is called only from setGroupDetail after the server
     * reply has been stored.
     */
    private void setData()
    {
        // 设置群名称
        mGroupName.setText(mGroupInfoBean.getGroupName());
        // 群描述
        mGroupDescribeEt.setText(mGroupInfoBean.getGroupDescription());
        // 群最大人数
        mGroupMemberNumEt.setText(mGroupInfoBean.getMaxUsers());
        // 群备注名称
        mGroupNewNoteNameTv.setText(mGroupInfoBean.getNickName());

    }

    /**
     * A missing image path is turned into the text "null" before it reaches the image loader.
     * mImageUrls is cleared and refilled with just the avatar path on each load, and the avatar
     * viewer opened for non-creators uses that list.
     */
    private void setBackGroudAndHeadImage()
    {
        // 头像图片的地址
        String hdImagePath =
                mGroupInfoBean.getHdImageBean().getImagePath() == null ? "null" : mGroupInfoBean.getHdImageBean()
                        .getImagePath();
        mImageUrls.clear();
        mImageUrls.add(hdImagePath);
        // 背景图片地址
        String bgImagePath =
                mGroupInfoBean.getBgImageBean().getImagePath() == null ? "null" : mGroupInfoBean.getBgImageBean()
                        .getImagePath();
        // 加载背景图
        RequestUtils.addLoadImage(bgImagePath, mGroupBgIv, R.drawable.bacground, R.drawable.bacground);
        // 加载头像
        RequestUtils.addLoadImage(hdImagePath, mGroupConmonHead, R.drawable.default_group_head,
                R.drawable.default_group_head);

    }

    /**
     * 是否是群主
     *
     * @return true是群主 false不是群主
     */
    private boolean isGroupCreater()
    {
        // Compares the logged-in user's id with the group's creator id. Any exception while
        // reading them, such as a null value before the details have loaded, leaves the result
        // false, so the user is treated as an ordinary member.
        boolean result = false;
        try
        {
            result = CysaBexApp.getBaseInfo().getUsrId().equals(mGroupInfoBean.getCreatorId());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    private void setExitBtnText()
    {
        // The button label also chooses the action: exitGroup compares this text with the same
        // string resources to decide between dismissing and leaving.
        if (isGroupCreater())
        {
            // 设置文案，退群还是解散群
            mGroupDelectBtn.setText(getString(R.string.dismiss_group));
        } else
        {

            // Non-creators cannot focus the description or limit fields, and they get no save
            // button either (see setGroupDetail).
            mGroupDescribeEt.setFocusable(false);
            mGroupMemberNumEt.setFocusable(false);
            mGroupDelectBtn.setText(getString(R.string.exit_group));
        }

    }

    @Override
    protected void initView()
    {

        mGroupName = (EditText) findViewById(R.id.et_user_detail_name);
        mGroupConmonHead = (CircleImageView) findViewById(R.id.iv_common_head);
        mGroupBgIv = (ProcessImageView) findViewById(R.id.iv_bg);
        mGroupDescribeEt = (EditText) findViewById(R.id.et_group_details_description);
        mGroupMemberNumEt = (EditText) findViewById(R.id.et_group_details_size);
        mGroupMemberRv = (RippleView) findViewById(R.id.rv_group_details_member);
        mGroupDelectBtn = (Button) findViewById(R.id.bt_group_details_exit);
        mGroupNewNotenameLayout = (RelativeLayout) findViewById(R.id.rl_group_new_notename_layout);
        mGroupNewNoteNameTv = (TextView) findViewById(R.id.tv_group_new_notename);
        mToggleBtn = (ToggleButton) findViewById(R.id.tb_toggle_btn);
        CommonUtils.eitTextJudge(mGroupDescribeEt,51);
        CommonUtils.eitTextJudge(mGroupMemberNumEt, 6);
    }

    @Override
    protected void viewClick(View view)
    {
        int viewId = view.getId();
        // Save button in the title bar. setGroupDetail gives it a listener only for the creator.
        if (viewId == R.id.iv_head_title_right)
        {// 完成

            String desc = mGroupDescribeEt.getText().toString().trim();
            String size = mGroupMemberNumEt.getText().toString().trim();
            chekData(desc, size);

        } else if (viewId == R.id.rv_group_details_member)
        {// 群成员


            // 跳转群成员界面
            Bundle bundle = new Bundle();
            // The whole loaded group bean is handed to the member screen as a Serializable extra.
            bundle.putSerializable(GROUP_DEATAIL_BEAN, mGroupInfoBean);
            ActivityUtils.startActivity(this, GroupMemberActivity.class, bundle);

        } else if (viewId == R.id.bt_group_details_exit)
        {// 退群或者解散群

            exitGroup();

        } else if (viewId == R.id.iv_common_head)
        {// 群头像
            // TYPE must be set before the picker opens, because onActivityResult, validateImage,
            // cutImage and showImage all read it later to know whether the image is the avatar (2)
            // or the background (1).
            TYPE = 2;

            if (isGroupCreater())
            {
                ImageSelectorUtils.show(this, 1, true);

            } else
            {
                // 查看群头像
                Intent intent = new Intent(this, ImageSelectorBrowseActivity.class);
                intent.putExtra("imageUriList", mImageUrls);
                intent.putExtra("imageType", FileOssManager.OSSBucketType.OthersBucket);
                // The "position" extra gets the avatar URL string itself, the only entry in
                // mImageUrls, not a numeric index.
                intent.putExtra("position", mImageUrls.get(0));
                startActivity(intent);
            }

        } else if (viewId == R.id.iv_bg)
        {// 背景图
            // TYPE is set even for non-creators, but for them tapping the background does nothing
            // else.
            TYPE = 1;
            if (isGroupCreater())
            {
                ImageSelectorUtils.show(this, 1, true);
            }

        } else if (viewId == R.id.rl_group_new_notename_layout)
        {// 修改备注名称
            // The nickname currently shown is used to pre-fill the edit dialog.
            String newNoneName = mGroupNewNoteNameTv.getText().toString().trim();
            changeGroupNoteName(newNoneName);

        }
    }

    /**
     * 备注名称
     */
    private void changeGroupNoteName(String name)
    {

        // Three callbacks are passed in. Finishing the input writes the text into the nickname
        // view. Confirm then reads that view and sends the trimmed value with updateNickName.
        // Cancel only hides the keyboard, but any text already written to the view stays there.
        DialogUtils.showChangeNoteName(GroupDetailsActivity.this, name, new SweetAlertDialog.OnSweetInputCompleteListener()
        {
            @Override
            public void onComplete(String text)
            {
                // 返回的输入内容
                mGroupNewNoteNameTv.setText(text);
            }
        }, new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sDialog)
            {
                // 提交修改后的群备注
                shipBo.updateNickName(mGroupId, mGroupNewNoteNameTv.getText().toString().trim());
                // The dialog is closed right after the request is sent; the reply's tag is not one
                // handled in onRequestServiceSuccess.
                sDialog.dismiss();
            }
        }, new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sDialog)
            {
                CommonUtils.hideSoftinput(GroupDetailsActivity.this);
                sDialog.dismiss();
            }
        });
    }

    /**
     * 判断数据是否为空
     */
    private void chekData(String desc, String size)
    {

        // Checks run in a fixed order and the first match wins: empty description, empty limit,
        // nothing changed, then a limit below the current member count. For example, with 8
        // members a limit of "5" gives the size error, while "10" goes on to save.
        if (desc == null || "".equals(desc))
        {// 群简介为空
            CommonUtils.showToast(this, getString(R.string.grouo_describe_null));

        } else if (size == null || "".equals(size))
        {// 最大人数为空
            CommonUtils.showToast(this, getString(R.string.grouo_size_null));

        } else if (desc.equals(mGroupInfoBean.getGroupDescription()) && size.equals(mGroupInfoBean.getMaxUsers())
                && bgBean == null && headBean == null)
        {
            // 数据没有修改
            CommonUtils.showToast(this, getString(R.string.no_change));
        } else if (mGroupInfoBean.getMemberList().size() > Integer.valueOf(size))
        {// 人数不能小于当前人数
            CommonUtils.showToast(this, getString(R.string.grouo_size_error));
        } else
        {
            // 开始修改服务

            resultList = new ArrayList<>();
            // Background goes first and avatar second. onUpLoadFilesSuccess relies on this order
            // when two URLs come back.
            if (bgBean != null)
            {
                resultList.add(new UploadImageBean(bgBean.getImageLocalPath()));
            }
            if (headBean != null)
            {
                resultList.add(new UploadImageBean(headBean.getImageLocalPath()));
            }
            // Stored for the asynchronous path, where postServe is called from the upload callback
            // instead of here.
            description = desc;
            maxUsers = size;

            // With no new images the update is sent at once. Otherwise a progress dialog is shown
            // while the files are uploaded to OthersBucket, and this activity receives the result
            // callbacks.
            if (resultList.size() == 0)
            {
                postServe(desc, size);
            } else
            {
                UploadDialog.show(this);
                uploadFileUtils.uploadFiles(resultList, FileOssManager.OSSBucketType.OthersBucket, this);
            }
        }

    }

    private void postServe(String desc, String size)
    {
        // Unchanged images are passed as null beans. The group id is taken from the loaded bean,
        // not from mGroupId. The reply arrives under CHANGGEGROUPDETAIL.
        GroupInfoBean newInfoBean = new GroupInfoBean(size, desc, headBean, bgBean);
        newInfoBean.setGroupId(mGroupInfoBean.getGroupId());
        // 请求修改群详情
        infoBo.updateGroupInfo(newInfoBean);
    }

    /**
     * 退群或者解散群
     */
    private void exitGroup()
    {

        // The prompt is the "sure" string followed by the button's own label and a question mark,
        // so it reads as a confirmation of dismissing or leaving.
        DialogUtils.showConfirmDialog(GroupDetailsActivity.this, getResources().getString(R.string.prompt),
                getResources().getString(R.string.sure) + mGroupDelectBtn.getText().toString().trim() + "?",
                new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        // The dialog is closed first. The label is then matched against the two
                        // string resources; if it matches neither, no request is sent.
                        sDialog.dismiss();
                        // 确定退出或解散群
                        if (mGroupDelectBtn.getText().toString().trim().equals(getString(R.string.dismiss_group)))
                        {
                            infoBo.dismissGroup(mGroupId);
                        } else if (mGroupDelectBtn.getText().toString().trim().equals(getString(R.string.exit_group)))
                        {
                            shipBo.exitGroup(mGroupId);
                        }
                    }
                });
    }

    /**
     * 设置群详情
     *
     * @param groupInfoBean 群bean实体
     */
    private void setGroupDetail(GroupShipBean groupInfoBean)
    {
        mGroupInfoBean = new GroupShipBean();
        try
        {
            // The order matters: the images, then the button label (which depends on the creator
            // check), then the text fields, then the switch. Any exception is printed and the
            // remaining steps are skipped.
            mGroupInfoBean = groupInfoBean;
            // 背景图和头像
            setBackGroudAndHeadImage();
            // 设置按钮文案
            setExitBtnText();
            // 设置数据
            setData();
            // 设置开关 (listener off meanwhile: loading the state is no change to send)
            mToggleBtn.setOnCheckedChangeListener(null);
            mToggleBtn.setChecked(mGroupInfoBean.isShowNickName());
            mToggleBtn.setOnCheckedChangeListener(this);
            // 群主显示保存按钮
            if (isGroupCreater())
            {// 群主

                // Only the creator gets the save icon, which routes to the iv_head_title_right
                // branch of viewClick.
                setTitleRightListener(R.drawable.save, this);

            } else
            {// 群成员

                setTitleRightListener(2, null);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        // Request 2001 is the picker. RESULT_OK gives a list of file paths under "select_result".
        // Result code 1 is a camera shot whose single path is parsed as a Uri. Any other code
        // deletes the Uri reserved for the camera shot.
        if (requestCode == 2001)
        {// 拍照选图的响应

            if (resultCode == RESULT_OK)
            {
                // 选择了图片

                ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
                // Each returned path is validated in turn. The picker is opened with 1 in both
                // calls, so normally there is one.
                for (String imagePath : imagePaths)
                {
                    // 选择图片成功,验证图片
                    validateImage(Uri.fromFile(new File(imagePath)));
                }

            } else if (resultCode == 1)
            { // 拍照的结果
                // 拍照成功
                String imagePath = data.getStringExtra("select_result");
                validateImage(Uri.parse(imagePath));
            } else
            {
                // 拍照失败，获取拍照时分配的地址并删除
                if (ImageUtils.imageUriFromCamera != null)
                    ImageUtils.deleteImageUri(this, ImageUtils.imageUriFromCamera);

            }

        } else if (requestCode == 3003)
        {// 裁剪图片的响应

            // For request 3003, any non-zero code counts as a successful crop and shows
            // ImageUtils.cropImageUri. A code of 0 deletes that reserved Uri.
            if (resultCode != 0)
            {
                // 裁剪成功
                showImage(ImageUtils.cropImageUri);

            } else
            {
                // 裁剪失败，获取裁剪时分配的地址并删除
                if (ImageUtils.cropImageUri != null)
                    ImageUtils.deleteImageUri(this, ImageUtils.cropImageUri);
            }
        }
    }

    /**
     * 验证图片，符合要求时可选择直接使用，否则需要裁剪
     */
    private boolean validateImage(Uri uri)
    {
        // The image is decoded once to check its shape. If it already fits, the user can choose
        // between using it as is and cropping it; otherwise it goes straight to cropping. A null
        // bitmap or any exception shows a failure toast.
        try
        {
            // 验证图片尺寸和格式是否符合
            Bitmap bitmap = ImageUtils.revitionImageSize(this, uri);
            if (bitmap != null)
            {
                boolean isBest = false;
                // The avatar fits only when it is exactly square, for example 500 by 500; a 500 by
                // 501 image goes to cropping.
                if (TYPE == 2 && bitmap.getWidth() == bitmap.getHeight())
                {
                    // 头像满足要求
                    isBest = true;

                } else if (TYPE == 1)
                {
                    // 背景图满足要求
                    double newScale = Double.parseDouble(StringUtils.myRound((double) bitmap.getWidth()
                            / (double) bitmap.getHeight(), 2));
                    // The background ratio is width over height rounded to two decimals and must
                    // equal bg_scale exactly. For example, 1920 by 1080 gives 1.78, while 1080 by
                    // 1920 gives 0.56.
                    if (newScale == PersonalInfoActivity.bg_scale)
                    {

                        isBest = true;

                    }
                }


                if (isBest)
                {

                    // 该图片可以直接使用，对话框选择直接使用或者裁剪
                    SweetAlertDialog sd = new SweetAlertDialog(this, 0);
                    sd.setTitleText(getString(R.string.prompt));
                    sd.setContentText(getString(R.string.select_image_isbest))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                            {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog)
                                {
                                    // The dialog is closed before showImage decodes the original
                                    // Uri and records it as the new image.
                                    sweetAlertDialog.dismiss();
                                    // 直接使用
                                    showImage(uri);
                                }
                            }).setConfirmText(getString(R.string.select_image_tip_use)).setCancelText(
                            getString(R.string.select_image_tip_confim)).setCancelClickListener(
                            new SweetAlertDialog.OnSweetClickListener()
                            {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog)
                                {

                                    sweetAlertDialog.dismiss();
                                    // 剪裁
                                    cutImage(uri);
                                }

                            }).show();


                } else
                {
                    // 进入裁剪
                    cutImage(uri);
                }

            } else
            {
                // 获取图片失败
                showToast(R.string.select_image_isfail);
            }
        } catch (Exception e)
        {
            // 获取失败
            showToast(R.string.select_image_isfail);
        }
        // Every path ends here, so the result is false whatever happens; the callers in
        // onActivityResult ignore it.
        return false;
    }

    // 剪裁图片
    private void cutImage(Uri uri)
    {
        // The avatar uses the default crop. The background is cropped to the width and height
        // defined in PersonalInfoActivity. The crop result is expected back under request code
        // 3003 in onActivityResult. If TYPE is 0, nothing is cropped.
        if (TYPE == 2)
        {
            // 头像
            ImageUtils.cropImage(this, uri);

        } else if (TYPE == 1)
        {
            // 背景
            ImageUtils.cropImage(this, uri, PersonalInfoActivity.bg_image_width, PersonalInfoActivity.bg_image_height);
        }
    }

    // 展示图片
    private void showImage(Uri uri)
    {
        // The image is decoded again and shown in the matching view. Its absolute path and pixel
        // size go into bgBean or headBean, which is what chekData later detects and uploads. An
        // IOException is only logged, so the bean stays unchanged.
        try
        {
            // 获取图片资源
            Bitmap bitmap = ImageUtils.revitionImageSize(this, uri);

            if (bitmap != null)
            {
                if (TYPE == 1)
                {
                    // 设置为背景
                    mGroupBgIv.setImageBitmap(bitmap);
                    // 修改背景
                    bgBean = new ImageBean(ImageUtils.getImageAbsolutePath(this, uri), bitmap.getWidth(),
                            bitmap.getHeight());
                } else if (TYPE == 2)
                {
                    // 设置为头像
                    mGroupConmonHead.setImageBitmap(bitmap);
                    // 修改头像
                    headBean = new ImageBean(ImageUtils.getImageAbsolutePath(this, uri), bitmap.getWidth(),
                            bitmap.getHeight());

                }


            }
        } catch (IOException e)
        {
            LogUtils.i("e:", e.toString());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton comButton, boolean isChecked)
    {
        // Unlike the other fields, this change is sent to the server at once rather than on save,
        // and non-creators can use it too. The flag makes both back paths return result 300.
        pageInfoChanged = true;
        mGroupInfoBean.setShowNickName(isChecked);
        shipBo.showNickName(mGroupId, isChecked);

    }

    @Override
    public void onRequestServiceSuccess(Object obj)
    {

    }

    @Override
    public void onRequestServiceSuccess(int requestTag, Object obj)
    {
        // Only the detail, exit or dismiss, and update tags are acted on; any other tag, such as
        // the nickname reply, is ignored.
        switch (requestTag)
        {
            case GROUDETAIL:
                // 群详情
                GroupShipBean groupInfoBean = (GroupShipBean) obj;
                setGroupDetail(groupInfoBean);
                break;
            case EXITGROUP:
                // 解散或者退出群
                setResult(200);
                finish();
                CommonUtils.showToast(this, getString(R.string.request_ok));
                break;
            case CHANGGEGROUPDETAIL:
                // 提交群详情信息
                CommonUtils.showToast(this, getString(R.string.group_modify_ok));
                // 只有群主有权限
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onRequestServiceFailed(Exception e)
    {
        //通知出错
        UploadDialog.dismiss(GroupDetailsActivity.this);
    }

    @Override
    public void onUpLoadFilesSuccess(List<String> listFileUrl)
    {
        // 上传图片成功
        // 头像和背景图一起修改
        UploadDialog.dismiss(GroupDetailsActivity.this);
        // Two URLs are mapped in the order chekData built the upload list: index 0 goes to the
        // background and index 1 to the avatar. With one URL, that single entry goes to whichever
        // bean is non-null, since only that file was uploaded.
        if (listFileUrl.size() == 2)
        {
            bgBean.setImagePath(listFileUrl.get(0));
            headBean.setImagePath(listFileUrl.get(1));
        } else
        {
            if (bgBean != null)
                bgBean.setImagePath(listFileUrl.get(0));
            if (headBean != null)
                headBean.setImagePath(listFileUrl.get(0));
        }
        // The values saved by chekData are used, because the text fields may have changed during
        // the upload.
        postServe(description, maxUsers);

    }

    @Override
    public void onUpLoadFilesError(String Error)
    {
        // 上传图片失败
        UploadDialog.dismiss(GroupDetailsActivity.this);
        // The upload error text is shown as is. headBean and bgBean are kept, so the next save
        // uploads them again.
        CommonUtils.showToast(this, Error);

    }

    @Override
    public void onUploadFilesProcess(int fileIndex)
    {

    }

    @Override
    public void onBackPressed()
    {
        // Same result handling as the title bar back button, so the caller gets the switch state
        // whichever way the user leaves.
        if (pageInfoChanged)
        {
            setResult(300, new Intent().putExtra("showNickName", mGroupInfoBean.isShowNickName()));
        }
        super.onBackPressed();
    }
}
