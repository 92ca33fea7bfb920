/*
 * Sends requests for the logged-in user's profile, password and phone or email binding, and passes
 * the results to the ServiceListener. Each method builds an ordered map that starts with a request
 * type code, adds the user id, and hands the map to RequestUtils.addRequestEntity with an
 * anonymous JsonRequestListener. getPersonalInfo turns the nested "data" reply into a
 * UserInfoBean. Depending on the app type, it also writes the extend code or the team-creation
 * status into the LoginUserBean singleton. The other methods pass the raw "result" string to the
 * listener, most of them tagged with an integer so that one listener can tell replies apart. The
 * tag 1 is shared by setPersonalInfo and setCancelPhoneMailBox.
 */
package com.cysabex.relationship.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseDao;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.personalcenter.bean.DefineInfoListBean;
import com.cysabex.personalcenter.bean.MessageNameBean;
import com.cysabex.personalcenter.bean.PostBean;
import com.cysabex.personalcenter.bean.ThirdAuthorizationInfoBean;
import com.cysabex.personalcenter.bean.UserDefineInfoBean;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserInfoService extends BaseService {

    /**
     * This constructor does not set the context or listener, but the request methods below use
     * both.
     */
    public UserInfoService() {

    }

    /**
     * The dao is handed to BaseService; none of the methods shown here use it directly.
     */
    public UserInfoService(Context context, ServiceListener serviceListener,
                           BaseDao dao) {
        super(context, serviceListener, dao);
    }

    /**
     * 获取个人信息
     */
    public void getPersonalInfo() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "020005");
        map.put("userId", CysaBexApp.getLoginUserId());
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                // If successflag is false, the listener gets failed(null). Otherwise the whole
                // parse runs inside try, so any exception thrown while reading the reply goes to
                // failed(e) instead of success.
                if (successflag) {
                    try {

                        ResultItem rstUser = resultItem.getItem("data");
                        UserInfoBean mUser = new UserInfoBean();
                        mUser.setUserId(rstUser.getString("userId"));
                        mUser.setUserName(rstUser.getString("username"));
                        mUser.setNickName(rstUser.getString("nickname"));
                        mUser.setRealUserName(rstUser.getString("realName"));
                        mUser.setTelephone(rstUser.getString("phoneNumber"));
                        mUser.setContactAddress(rstUser.getString("contactAddress"));
                        mUser.setSex(rstUser.getIntValue("sex"));
                        mUser.setTag(rstUser.getString("tag"));
                        mUser.setMailbox(rstUser.getString("email"));
                        // The integer role is stored as text, so a role of 3 becomes "3".
                        mUser.setRole(rstUser.getIntValue("role") + "");
                        // The image is built only when ValueUtil.isListVlaue accepts the string
                        // form of bImageVO. The nested item is read only after that check.
                        if (ValueUtil.isListVlaue(rstUser.getString("bImageVO"))) {
                            ImageBean img = new ImageBean();
                            ResultItem userImg = rstUser.getItem("bImageVO");
                            img.setImagePath(userImg.getString("imagePath"));
                            // The height and width are read as doubles and turned into strings, so
                            // 120 becomes "120.0".
                            img.setImageHeight(userImg.getDoubleValue("imageHeight") + "");
                            img.setImageWidth(userImg.getDoubleValue("imageWidth") + "");
                            mUser.setbImageVO(img);
                        }
                        ResultItem thirdInfo = rstUser.getItem("thirdAuthorizationInfo");
                        // If thirdAuthorizationInfo is missing, the bean's authorization field is
                        // left unset. Each platform flag is an integer stored as text.
                        if (thirdInfo != null) {
                            ThirdAuthorizationInfoBean thridInfoBean = new ThirdAuthorizationInfoBean();
                            thridInfoBean.setFacebook(thirdInfo.getIntValue("facebook") + "");
                            thridInfoBean.setQq(thirdInfo.getIntValue("qq") + "");
                            thridInfoBean.setWechat(thirdInfo.getIntValue("wechat") + "");
                            thridInfoBean.setWeibo(thirdInfo.getIntValue("weibo") + "");
                            mUser.setThirdAuthorizationInfoBean(thridInfoBean);
                        }
                        // 职位信息
                        ResultItem terracePost = rstUser.getItem("userPosition");
                        // Each of the three positions is optional and is set on its own, so a
                        // reply may fill any subset of them.
                        if (terracePost != null) {
                            ResultItem manageTeamPosition = terracePost.getItem("manageTeamPosition");   // 管理团队职务
                            if (manageTeamPosition != null) {
                                PostBean manageTeamBean = new PostBean();
                                manageTeamBean.setOrganizeName(manageTeamPosition.getString("organizeName"));
                                manageTeamBean.setPositionName(manageTeamPosition.getString("positionName"));
                                mUser.setManageTeamPosition(manageTeamBean);
                            }
                            ResultItem platformPosition = terracePost.getItem("platformPosition");   //平台职务
                            if (platformPosition != null) {
                                PostBean platformBean = new PostBean();
                                platformBean.setOrganizeName(platformPosition.getString("organizeName"));
                                platformBean.setPositionName(platformPosition.getString("positionName"));
                                mUser.setPlatformPosition(platformBean);
                            }
                            ResultItem currentTeamPosition = terracePost.getItem("currentTeamPosition");   //当前团队职务
                            if (currentTeamPosition != null) {
                                PostBean currentTeamBean = new PostBean();
                                currentTeamBean.setOrganizeName(currentTeamPosition.getString("organizeName"));
                                currentTeamBean.setPositionName(currentTeamPosition.getString("positionName"));
                                mUser.setTeamPosition(currentTeamBean);
                            }
                        }
                        // 自定义信息
                        List<ResultItem> newAddMessageLists = rstUser
                                .getItems("userDefineInfo");
                        // The list is parsed only when it is non-empty; otherwise the user's
                        // define-info field is left unset.
                        if (newAddMessageLists.size() > 0) {
                            List<UserDefineInfoBean> lists = new ArrayList<UserDefineInfoBean>();
                            // 第一组数据
                            for (ResultItem newAddLists : newAddMessageLists) {
                                UserDefineInfoBean userDefineInfoBean = new UserDefineInfoBean();
                                userDefineInfoBean.setTagName(newAddLists
                                        .getString("tagName"));
                                // 获取第二组数据
                                List<ResultItem> defineInfoList = newAddLists
                                        .getItems("defineInfoList");
                                List<DefineInfoListBean> list = new ArrayList<DefineInfoListBean>();
                                for (ResultItem items : defineInfoList) {
                                    DefineInfoListBean defineInfoListBean = new DefineInfoListBean();
                                    defineInfoListBean.setInfoId(items
                                            .getIntValue("infoId") + "");
                                    defineInfoListBean.setInfoName(items
                                            .getString("infoName"));
                                    defineInfoListBean.setInfoOpen(items
                                            .getIntValue("infoOpen") + "");
                                    defineInfoListBean.setInfoValue(items
                                            .getString("infoValue"));
                                    defineInfoListBean.setInfoTag(items
                                            .getString("infoTag"));
                                    List<ResultItem> userBeanList = items
                                            .getItems("openUser");
                                    // openUser entries become MessageNameBean objects; the numeric
                                    // userId is stored as text in setInfoNameId.
                                    if (userBeanList.size() > 0) {
                                        List<MessageNameBean> userInfos = new ArrayList<MessageNameBean>();
                                        for (ResultItem userBe : userBeanList) {
                                            MessageNameBean messageNameBean = new MessageNameBean();
                                            messageNameBean.setInfoNameId(userBe
                                                    .getIntValue("userId")
                                                    + "");
                                            messageNameBean
                                                    .setInfoName(userBe
                                                            .getString("username"));
                                            userInfos.add(messageNameBean);
                                        }
                                        defineInfoListBean
                                                .setOpenUser(userInfos);
                                    }
                                    // The reply key "infoType" is stored through setTypeId.
                                    defineInfoListBean.setTypeId(items
                                            .getString("infoType"));
                                    list.add(defineInfoListBean);
                                }
                                userDefineInfoBean.setDefineInfoList(list);
                                lists.add(userDefineInfoBean);
                            }
                            mUser.setUserDefineInfoBeLists(lists);
                        }
                        // For the CLIENTS app type, the extend code is written to the shared
                        // LoginUserBean singleton rather than to the returned bean.
                        if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTS) {
                            LoginUserBean.getInstance().setExtendCode(
                                    rstUser.getString("extendCode"));
                        }
                        // 赋值
                        mUser.setCity(rstUser.getString("city"));
                        mUser.setSignature(rstUser.getString("signature"));
                        // The star level comes from the reply key "level" as a float.
                        mUser.setStarLevel(rstUser.getFloatValue("level"));
                        mUser.setCompanyName(rstUser.getString("companyName"));
                        // 获取经纬度
                        if (rstUser.getItem("userExtendVO") != null) {
                            ResultItem item = rstUser.getItem("userExtendVO");
                            mUser.setLongitude(item.getDoubleValue("addressLongitude"));
                            mUser.setLatitude(item.getDoubleValue("addressLatitude"));
                        }
                        // For the CLIENTM app type, the team-creation status goes to the
                        // singleton, and a missing teamCreateStatus is recorded as -1. Appending
                        // "" to the name turns a null from getString into the text "null".
                        if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTM) {
                            ResultItem teamInfo = rstUser.getItem("teamCreateStatus");
                            if (teamInfo != null) {
                                LoginUserBean.getInstance().setMyTeamStatus(teamInfo.getIntValue("status"));
                                LoginUserBean.getInstance().setMyTeamName(teamInfo.getString("teamName") + "");
                            } else {
                                LoginUserBean.getInstance().setMyTeamStatus(-1);
                            }
                        }

                        // The bean reaches the listener only after all the singleton writes above,
                        // so the listener already sees the updated LoginUserBean.
                        serviceListener.onRequestServiceSuccess(mUser);

                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }
            }

        });
    }

    /**
     * 设置密码
     */
    public void setChangePassWode(String passWord, String newPassWord) {
        // The old and new passwords are sent in the parameter map, next to the user id.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "010107");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("oldPwd", passWord);
        map.put("newPwd", newPassWord);
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                // successflag is not consulted: the result string goes to the untagged success
                // callback, and only an exception during reading leads to failed(e).
                try {

                    String item = resultItem.getString("result");

                    serviceListener.onRequestServiceSuccess(item);

                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                }
            }

        });
    }

    /**
     * 设置个人信息
     *
     * @param urer
     *            UserInfoBean
     */

    public void setPersonalInfo(UserInfoBean urer, final Boolean changeBackground) {
        // Identity fields go in the parameter map, while the editable profile fields go in the
        // body RequestMap.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "020006");
        map.put("userId", CysaBexApp.getLoginUserId());
        RequestMap requestMap = new RequestMap();
        requestMap.put("nickname", urer.getNickName());
        requestMap.put("sex", urer.getSex() + "");
        requestMap.put("tag", urer.getTag());
        requestMap.put("signature", urer.getSignature());
        requestMap.put("realName", urer.getRealUserName());
        requestMap.put("phoneNumber", urer.getTelephone());
        requestMap.put("email", urer.getMailbox());
        requestMap.put("city", urer.getCity());
        requestMap.put("contactAddress", urer.getContactAddress());
        // The coordinates are sent as decimal text, so 31.2 becomes "31.2".
        requestMap.put("addressLongitude", urer.getLongitude() + "");
        requestMap.put("addressLatitude", urer.getLatitude() + "");
        // The condition unboxes changeBackground, so it must not be null. When it is true,
        // getbImageVO() must also be non-null for its image path to be read.
        if (changeBackground) {
            requestMap.put("bImagePath", urer.getbImageVO().getImagePath());
        }
        RequestUtils.addRequestEntity(map, requestMap, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                try {
                    String item = resultItem.getString("result");
                    // The result is tagged 1, a tag that setCancelPhoneMailBox also uses.
                    serviceListener.onRequestServiceSuccess(1, item);
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                }

            }

        });
    }

    /**
     * 功能描述: 设置手机号和邮箱<br>
     * 
     * @param bindingType
     *            绑定类型
     * @param verificationCode
     *            验证码
     * @param bindingContent
     *            绑定的邮箱或手机号（未发送）
     */
    public void setPhoneMailBox(int bindingType, String verificationCode,
                                String bindingContent) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "020015");
        map.put("userId", CysaBexApp.getLoginUserId());
        // The industry id comes from the app's base info. It is sent together with the binding
        // type and the verification code.
        map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
        map.put("bindingType", bindingType + "");
        map.put("verificationCode", verificationCode);
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                try {
                    String string = resultItem.getString("result");
                    // The result is tagged 4.
                    serviceListener.onRequestServiceSuccess(4, string);
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                }
            }
        });
    }

    /**
     * 功能描述: 清除手机号和邮箱<br>
     * 
     * @param bindingType
     *            绑定类型
     */
    public void setCancelPhoneMailBox(int bindingType) {
        // Only the binding type and the user id are sent, with no verification code or industry
        // id. The result is tagged 1.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "020012");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("bindingType", bindingType + "");
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                try {
                    String string = resultItem.getString("result");
                    serviceListener.onRequestServiceSuccess(1, string);
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                }

            }
        });
    }

    /**
     * 功能描述: 获取手机号或邮箱验证<br>
     *
     * @param bindingType
     *            绑定类型
     * @param bindingContent
     *            输入的绑定内容
     */
    public void getPhoneMailBoxAuthCode(int bindingType, String bindingContent) {
        // This is the only binding request that sends bindingContent. It is put before userId, and
        // the LinkedHashMap keeps that order.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("requestType", "020014");
        map.put("bindingContent", bindingContent);
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
        map.put("bindingType", bindingType + "");
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                try {
                    String string = resultItem.getString("result");
                    // The result is tagged 3.
                    serviceListener.onRequestServiceSuccess(3, string);
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                }
            }
        });
    }

    /**
     * 功能描述: 清除手机号和邮箱前的检验<br>
     * 
     * @param bindingType
     *            绑定类型
     * @param verificationCode
     *            验证码
     */
    public void checkingCancelPhoneMailBox(int bindingType,
                                           String verificationCode) {
        // Carries the same industry, type and code fields as setPhoneMailBox under a different
        // request type.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "020013");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
        map.put("bindingType", bindingType + "");
        map.put("verificationCode", verificationCode);
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                try {
                    String string = resultItem.getString("result");
                    // The result is tagged 2.
                    serviceListener.onRequestServiceSuccess(2, string);
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                }
            }
        });

    }
}
