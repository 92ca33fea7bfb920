/*
 * Panel of three buttons for sending attachments from the chat screen: pick a picture, share the
 * current position or choose a cloud file. The constructor inflates the layout and looks up the
 * buttons. It then wires their click handlers in initDate before adding the inflated tree to this
 * frame. Two of the handlers cast the stored Context to Activity, so the view must be created with
 * an Activity. That Activity's onActivityResult receives the position result under code 100 and
 * the cloud result under code 4000.
 */
package com.cysabex.chatdialogue.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.cysabex.common.others.imageselector.ImageSelectorUtils;
import com.cysabex.common.others.thirdparty.onedrive.OneDrivedDownload;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.map.activity.CurrentPositionActivity;
import com.cysabex.standard.R;

/**
 * 发送附件视图(图片，位置，云文件的发送)
 */
public class DialogueMoreView extends FrameLayout {
    private static final String TAG = "DialoguePhotoView";
    private static final boolean D = true;

    private Context mContext;
    /** 从相册选择 */
    private ImageButton mPhotoIb;

    /** 当前位置 */
    private ImageButton mLocation;

    /** 云选择 */
    private ImageButton mCloud;

    /**
     * 默认添加内容
     *
     * @param context
     */
    public DialogueMoreView(Context context) {
        super(context);
        mContext = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.chatdialogue_component_dialogue_photo, null);
        mPhotoIb = (ImageButton) rootView.findViewById(R.id.ib_dialogue_photo_select);
        mLocation = (ImageButton) rootView.findViewById(R.id.ib_dialogue_location_select);
        mCloud = (ImageButton) rootView.findViewById(R.id.ib_dialogue_cloud_select);
        // initDate must run after the three findViewById calls, since it dereferences each button.
        initDate();
        this.addView(rootView);
    }

    public void initDate() {
        mPhotoIb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageSelectorUtils.showWithBigImage(mContext);
            }
        });

        mLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("state", 0);
                ActivityUtils.startActivityForResult((Activity) mContext, CurrentPositionActivity.class, bundle, 100);
            }
        });

        mCloud.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.startActivityForResult((Activity) mContext, OneDrivedDownload.class, 4000);
            }
        });
    }
}
