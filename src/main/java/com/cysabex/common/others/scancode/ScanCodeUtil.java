/*
 * Turns decoded scan text into navigation and dialogs for ScanCodeActivity. gotoActivity opens the
 * scanner for a result with request code 100. handerScanResult routes plain codes by one marker
 * character to seat, car or region detail screens, hands meeting codes back to a meeting screen,
 * or shows the raw text. handerVcardResult parses a business card, looks up the scanner's
 * relationship to that user asynchronously, then lets addFriend, addSale or addTeam pick a dialog
 * or a screen by app type and relationship. The chosen handler reports through
 * FinishDealCodeListener whether decoding should go on. colonId and getCodeStringValue pull single
 * fields out of the scanned text.
 */
package com.cysabex.common.others.scancode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysabex.common.AppBean.AppType;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.conferencetrain.activity.MeetingDetailsActivity;
import com.cysabex.relationship.activity.StrangerInfoActivity;
import com.cysabex.relationship.activity.UserJoinTeamActivity;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bean.UserInfoBean.UserShipType;
import com.cysabex.relationship.bo.UserShipBo;
import com.cysabex.standard.R;

/**
 * @category 扫码工具类
 */
public class ScanCodeUtil {

    /**
     * Replaced on every handerVcardResult call; kept static so it outlives the call while its
     * request runs.
     */
    private static UserShipBo shipBo;

    private static final String TAG = ScanCodeUtil.class.getName();

    private static final boolean D = true;
    public final static String MTOUSERNAME = "toUserName";
    public final static String MLABEL = "label";
    public final static String MSEX = "sex";
    public final static String MSTARRATING = "starrating";
    public final static String MPERSONALIZEDSIGNATURE = "personalizedsignature";

    /**
     * The context must be an Activity, or the cast throws ClassCastException; the scanner is
     * opened with clear-top and request code 100.
     */
    public static void gotoActivity(Context activity) {
        Intent intent = new Intent(activity, ScanCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Activity) activity).startActivityForResult(intent, 100);
    }

    /**
     * Uses the same request code 100 but passes isReturn under BUNDLE_RETURNBEAN and sets no
     * clear-top flag.
     */
    public static void gotoActivity(Context activity, boolean isReturn) {
        Intent intent = new Intent(activity, ScanCodeActivity.class);
        intent.putExtra(ScanCodeActivity.BUNDLE_RETURNBEAN, isReturn);
        ((Activity) activity).startActivityForResult(intent, 100);
    }

    /**
     * 处理二维码
     *
     * @param activity
     * @param result
     */
    public static void handerScanResult(ScanCodeActivity activity, String result) {
        // The character at index 12 picks the target: '1' seat, '2' car, '3' meeting sign-in (given
        // back to the meeting screen that asked for the scan, result 101 with the code under "result";
        // elsewhere shown as text), '4' region, and anything else (also a text shorter than 13
        // characters) shows the raw text.
        char code = result.length() > 12 ? result.charAt(12) : 0;
        switch (code) {
            case '1':
                gotoSeatDetailActivity(activity, result);
                break;
            case '2':
                gotoCarDetailActivity(activity, result);
                break;
            case '3':
                if (activity.getCallingActivity() != null
                        && MeetingDetailsActivity.class.getName().equals(activity.getCallingActivity().getClassName())) {
                    // This only sets the result; nothing here finishes the scanner activity.
                    activity.setResult(101, new Intent().putExtra("result", result));
                } else {
                    showScanResult(activity, result);
                }
                break;
            case '4':
                gotoRegionDetailActivity(activity, result);
                break;
            default:
                showScanResult(activity, result);
                break;
        }
    }

    /**
     * The flag is true when a dialog was shown and scanning may continue, and false once another
     * screen was opened or the text was shown raw.
     */
    public interface FinishDealCodeListener {
        void onFinishDealCode(boolean isContinue);
    }

    /**
     * 解析名片二维码
     *
     * @param activity 当前页面
     * @param result   解析数据
     * @param listener
     */
    public static void handerVcardResult(final ScanCodeActivity activity, final String result, final FinishDealCodeListener listener) {

        shipBo = new UserShipBo(activity);

        final VcardCode card = VcardCode.resolveVcard(result);

        // A card without a user type or id is treated as plain text: it is shown raw and the
        // listener gets false.
        if (card.getUserType() == null || card.getUserId() == null) {
            showScanResult(activity, result);
            listener.onFinishDealCode(false);
            return;
        }

        // The listener is called only from this success callback and only for types "1", "2" and
        // "3"; for any other type it is never called.
        shipBo.getFriendsInfoWithListener(card.getUserId(), new BaseService.ServiceSuccessListener() {

            @Override
            public void onRequestServiceSuccess(Object data) {
                UserInfoBean userBean = (UserInfoBean) data;

                if (card.getUserType().equals("1")) {
                    listener.onFinishDealCode(addFriend(activity, result, card.getUserId(), userBean.getShipType()));
                } else if (card.getUserType().equals("2")) {
                    listener.onFinishDealCode(addSale(activity, result, card.getExtendCode(),
                            card.getUserId(), userBean.getShipType()));
                } else if (card.getUserType().equals("3")) {
                    listener.onFinishDealCode(addTeam(activity, result, card.getTeamName(),
                            card.getUserId(), userBean.getShipType()));
                }

            }
        });
    }


    /**
     * 处理获取的名片资料
     *
     * @param activity
     * @param card
     */
    public static void handerVcardBean(ScanCodeActivity activity, VcardCode card) {
        // Returns the parsed card to the caller under RETURN_USERBEAN with result code 101, the
        // same code used for meeting codes.
        Intent data = new Intent();
        data.putExtra(ScanCodeActivity.RETURN_USERBEAN, card);
        activity.setResult(101, data);
    }


    /**
     * 展示扫码结果
     *
     * @param activity
     * @param result
     */
    private static void showScanResult(ScanCodeActivity activity, String result) {
        // Raw text goes to DefaultScanResultActivity under the key "result".
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        ActivityUtils.startActivity(activity, DefaultScanResultActivity.class, bundle);
    }

    /**
     * 添加好友方法
     *
     * @param activity
     * @param result
     * @param userId
     * @param userType
     * @return 是否继续识别二维码
     */
    private static boolean addFriend(ScanCodeActivity activity, String result, String userId, UserShipType userType) {
        // The first matching branch wins, in this order: the M app, a self-scan, an existing
        // customer or friend, then the S app, each showing its own dialog. Only the C app with a
        // stranger opens StrangerInfoActivity and returns false; any other app type falls through
        // to true with no dialog.
        if (CysaBexApp.getAppType() == AppType.CLIENTM) {
            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.m_sweep_c_result));
        } else if (CysaBexApp.getLoginUserId().equals(userId)) {
            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.oneself_sweep_oneself));
        } else if (userType == UserShipType.Ship_Customer || userType == UserShipType.Ship_Friend) {
            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.c_s_m_sweep));
        } else if (CysaBexApp.getAppType() == AppType.CLIENTS) {
            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.s_sweep_c_result));
        } else if (CysaBexApp.getAppType() == AppType.CLIENTC) {

            Bundle bundle = new Bundle();
            bundle.putString(StrangerInfoActivity.StrangerUserId, userId);
            ActivityUtils.startActivity(activity, StrangerInfoActivity.class, bundle);
            return false;
        }

        return true;

    }

    /**
     * 添加销售经理方法
     *
     * @param activity
     * @param result
     * @param extendCode
     * @param userId
     * @param userType
     * @return 是否继续识别二维码
     */
    private static boolean addSale(ScanCodeActivity activity, String result, String extendCode, String userId, UserShipType userType) {
        // The self-scan check comes first here, before any app-type check. Any business,
        // colleague, boss or member relationship, alone or combined, is refused next. Only the C
        // app opens the add-sale screen by class name with the card's extend code.
        if (CysaBexApp.getLoginUserId().equals(userId)) {
            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.oneself_sweep_oneself));
        } else if (userType == UserShipType.Ship_Business || userType == UserShipType.Ship_Colleage ||
                userType == UserShipType.Ship_Boss || userType == UserShipType.Ship_Member ||
                userType == UserShipType.Ship_ColleageAndBoss || userType == UserShipType.Ship_ColleageAndMember ||
                userType == UserShipType.Ship_BossAndMemer || userType == UserShipType.Ship_ColleageAndMemberAndBoss) {
            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.c_s_m_sweep));
        } else if (CysaBexApp.getAppType() == AppType.CLIENTM) {
            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.m_sweep_s));
        } else if (CysaBexApp.getAppType() == AppType.CLIENTS) {
            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.s_sweep_s));
        } else if (CysaBexApp.getAppType() == AppType.CLIENTC) {

            Bundle bundle = new Bundle();
            bundle.putString("SaleManExtendCode", extendCode);
            ActivityUtils.startActivity(activity, "com.cysabex.c.relationship.AddSaleActivity", bundle);
            return false;
        }
        return true;

    }

    /**
     * 加入团队方法
     *
     * @param activity
     * @param result
     * @param userName 团队名称
     * @param userId
     * @param userType
     * @return 是否继续解析二维码
     */
    private static boolean addTeam(ScanCodeActivity activity, String result, String userName, String userId, UserShipType userType) {

        // The C app is refused before anything else. Unlike addSale, Ship_Business is not in the
        // relationship list, so a business contact reaches the team-name check. The join screen
        // opens only when ValueUtil.isStringVlaue accepts the team name.
        if (CysaBexApp.getAppType() == AppType.CLIENTC) {
            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.c_sweep_m));
        } else if (CysaBexApp.getLoginUserId().equals(userId)) {
            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.oneself_sweep_oneself));
        } else if (userType == UserShipType.Ship_Colleage || userType == UserShipType.Ship_Boss || userType == UserShipType.Ship_Member ||
                userType == UserShipType.Ship_ColleageAndBoss || userType == UserShipType.Ship_ColleageAndMember ||
                userType == UserShipType.Ship_BossAndMemer || userType == UserShipType.Ship_ColleageAndMemberAndBoss) {

            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.c_s_m_sweep));
        } else if (ValueUtil.isStringVlaue(userName)) {

            Bundle bundle = new Bundle();
            bundle.putString(UserJoinTeamActivity.JoinTeamName, userName);
            ActivityUtils.startActivity(activity, UserJoinTeamActivity.class, bundle);
            return false;
        } else {
            DialogUtils.showAlertDialog(activity, activity.getResources().getString(R.string.prompt), activity.getResources().getString(R.string.team_name_is_null));
        }
        return true;
    }

    /**
     * 查询车辆信息
     *
     * @param activity
     * @param result
     */
    private static void gotoCarDetailActivity(ScanCodeActivity activity, String result) {
        // The C app only ever sees the raw text for car codes.
        if (CysaBexApp.getAppType() == AppType.CLIENTC) {
            showScanResult(activity, result);
            return;
        }
        // The id is the text between the first and second colon (colonId); text without one is
        // shown as raw text.
        Integer id = colonId(result);
        if (id == null) {
            showScanResult(activity, result);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        // The car id is passed with a fixed type of 8; the screen is started by class name.
        bundle.putInt("type", 8);
        ActivityUtils.startActivity(activity, "com.summit.reservecar.activity.CarDetailActivity", bundle);
    }

    /**
     * 查询区域信息
     *
     * @param activity
     * @param result
     */
    private static void gotoRegionDetailActivity(ScanCodeActivity activity, String result) {

        // The same gate as the car screen: the C app, or text with no usable id, shows the raw
        // text.
        if (CysaBexApp.getAppType() == AppType.CLIENTC) {
            showScanResult(activity, result);
            return;
        }

        Integer id = colonId(result);
        if (id == null) {
            showScanResult(activity, result);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("regionId", id);

        // Only "regionId" is passed here; unlike the seat and car screens, no type value is sent.
        ActivityUtils.startActivity(activity, "com.summit.reserveseat.activity.RegionDetailActivity", bundle);
    }

    /**
     * 查询座位信息
     *
     * @param activity
     * @param result
     */
    private static void gotoSeatDetailActivity(ScanCodeActivity activity, String result) {

        // For example, "...:57" in a non-C app opens the seat screen with seatId 57 and type 3.
        if (CysaBexApp.getAppType() == AppType.CLIENTC) {
            showScanResult(activity, result);
            return;
        }

        Integer id = colonId(result);
        if (id == null) {
            showScanResult(activity, result);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("seatId", id);
        bundle.putInt("type", 3);

        ActivityUtils.startActivity(activity, "com.summit.reserveseat.activity.SeatDetailActivity", bundle);
    }

    /**
     * The id between the first and second colon, e.g. "...:57" gives 57; null when the text has
     * no colon or that part is not an integer.
     */
    private static Integer colonId(String result) {
        // Text with no colon yields a single element, so valueOf("") throws and the catch returns
        // null. Text after a second colon is ignored, so "x:57:9" gives 57.
        String[] array = result.split(":");
        try {
            return Integer.valueOf(array.length > 1 ? array[1] : "");
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 获取扫描结果里的值
     *
     * @param stringValue
     * @param StringId
     * @return
     */
    public static String getCodeStringValue(String stringValue, String StringId) {
        // The key plus ":" is a regex split pattern. Only text after its first occurrence, up to
        // the next ';', is kept. For example, "a;id:12;b:3" with key "id" gives "12;b:3" and then
        // "12". The result is empty when the key is absent.
        String resultId = "";
        String[] array;
        array = stringValue.split(StringId + ":");
        if (array.length > 1) {
            resultId = array[1];
            String[] tempStr = resultId.split(";");
            if (tempStr.length > 0) {
                resultId = tempStr[0];
            }
        }
        return resultId;
    }
}
