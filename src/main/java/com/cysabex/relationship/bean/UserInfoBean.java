/*
 * Carries a user's profile and relationship to the viewer, filled either from a server ResultItem
 * or from a local database Cursor. The full ResultItem constructor reads the flat profile fields
 * first. It then reads the optional nested objects: background image, third-party flags, the three
 * positions, user-defined info groups and audit mark, each set only when its key is present. The
 * simple constructor stops after the flat fields, and the Cursor constructor reads a smaller set
 * of columns. Relationship codes 0 to 10 map to UserShipType by position, in both directions.
 */
package com.cysabex.relationship.bean;

import android.database.Cursor;

import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.personalcenter.bean.DefineInfoListBean;
import com.cysabex.personalcenter.bean.PostBean;
import com.cysabex.personalcenter.bean.ThirdAuthorizationInfoBean;
import com.cysabex.personalcenter.bean.UserDefineInfoBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfoBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Constant order matches the integer codes 0 to 10 used by setShipType(int) and
	 * getShipType(UserShipType); keep both switches and this list in step when adding a value.
	 */
	public enum UserShipType
	{
		Ship_Stranger,Ship_Friend,Ship_Business,Ship_Customer,Ship_Colleage,Ship_Boss,Ship_Member,
		Ship_ColleageAndBoss,Ship_ColleageAndMember,Ship_BossAndMemer,Ship_ColleageAndMemberAndBoss
	}
	private UserShipType shipType;
	public UserShipType getShipType() {
		return shipType;
	}
	/**
	 * Codes outside 0 to 10 fall to the default branch and leave shipType unchanged, so a new bean
	 * keeps null; e.g. 7 gives Ship_ColleageAndBoss.
	 */
	public void setShipType(int shipType) {
		switch (shipType) {
		case 0:
			this.shipType= UserShipType.Ship_Stranger;
			break;
		case 1:
			this.shipType= UserShipType.Ship_Friend;
			break;
		case 2:
			this.shipType= UserShipType.Ship_Business;
			break;
		case 3:
			this.shipType= UserShipType.Ship_Customer;
			break;
		case 4:
			this.shipType= UserShipType.Ship_Colleage;
			break;
		case 5:
			this.shipType= UserShipType.Ship_Boss;
			break;
		case 6:
			this.shipType= UserShipType.Ship_Member;
			break;
		case 7:
			this.shipType= UserShipType.Ship_ColleageAndBoss;
			break;
		case 8:
			this.shipType= UserShipType.Ship_ColleageAndMember;
			break;
		case 9:
			this.shipType= UserShipType.Ship_BossAndMemer;
			break;
		case 10:
			this.shipType= UserShipType.Ship_ColleageAndMemberAndBoss;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reverse of setShipType(int) that ignores this bean's own field; e.g. Ship_Member returns 6
	 * and Ship_ColleageAndMemberAndBoss returns 10.
	 */
	public int getShipType(UserShipType shipType) {
		int type=0;
		switch (shipType) {
		
		case Ship_Stranger:
			type= 0;
			break;
		case Ship_Friend:
			type= 1;
			break;
		case Ship_Business:
			type= 2;
			break;
		case Ship_Customer:
			type= 3;
			break;
		case Ship_Colleage:
			type= 4;
			break;
		case Ship_Boss:
			type= 5;
			break;
		case Ship_Member:
			type= 6;
			break;
		case Ship_ColleageAndBoss:
			type= 7;
			break;
		case  Ship_ColleageAndMember:
			type= 8;
			break;
		case Ship_BossAndMemer:
			type= 9;
			break;
		case Ship_ColleageAndMemberAndBoss:
			type= 10;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * 角色
	 * */
	private String role;
	/**
	 * userId
	 * */
	private String userId;
	/**
	 * 用户名称
	 * */
	private String userName;
	/**
	 * 微信名称
	 */
	private String nickName;
	/**
	 * 用户标签
	 * */
	private String tag;
	/**
	 * 用户真实名称
	 * */
	private String realUserName;
	/**
	 * 用户性别
	 * */
	private int sex;
	/**
	 * 个性签名
	 * */
	private String signature;
	/**
	 * 手机号码
	 * */
	private String telephone;
	/**
	 * 电子邮箱
	 * */
	private String mailbox;
	/**
	 *地址
	 * */
	private String contactAddress;
	/**
	 *城市
	 * */
	private String city;
	/**
	 * 省份
	 * */
	private String capital;
	/**
	 * 个人主页
	 * */
	private String homePage;
	/**
	 * 创建时间
	 * */
	private String createTime;
	/**
	 * 跟新时间
	 * */
	private String updateTime;
	/**
	 * 用户备注
	 * */
	private String remark;
	/**
	 * 星级
	 * */
	private float starLevel;
	/**背景图*/
	private ImageBean bImageVO;
	/**
	 * Set only when "thirdAuthorizationInfo" is present; each of its four flags is kept as the
	 * string form of an integer.
	 */
	private ThirdAuthorizationInfoBean thirdAuthorizationInfoBean;
	/**
	 * 定义信息
	 */
	
	private List<UserDefineInfoBean> userDefineInfoBeLists;
	/**
	 * 平台认证标记
	 * */
	private DataAuditFlagBean dataAuditFlagBean;
	
	private PostBean platformPosition;//平台职位
	private PostBean teamPosition;//当前组织职位
	private PostBean manageTeamPosition;//管理组织职位
	
	private String companyName;//公司名称
	
	/**
	 * No constructor here sets the coordinates, so they stay 0.0 until the setters are called.
	 */
	private double longitude; 
	private double latitude;
	
	
	/**
	 * Selection flag changed only through setChecked; no constructor touches it.
	 */
	private boolean isChecked;
	private List<String> bossUserIdList;//保存的是一个群组中老板的id(id为string类型)
	
	
	
	/**
	 * Leaves every field at its default, including a null shipType and a null bossUserIdList.
	 */
	public UserInfoBean() {
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getRealUserName() {
		return realUserName;
	}
	public int getSex() {
		return sex;
	}
	
	public String getSignature() {
		return signature;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getMailbox() {
		return mailbox;
	}
	public String getCity() {
		return city;
	}
	public String getCapital() {
		return capital;
	}
	public String getHomePage() {
		return homePage;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public String getRemark() {
		return remark;
	}
	public float getStarLevel() {
		return starLevel;
	}
	public void setRealUserName(String realUserName) {
		this.realUserName = realUserName;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	public void setSignature(String singnatrue) {
		this.signature = singnatrue;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setMailbox(String mailbox) {
		this.mailbox = mailbox;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCapital(String capital) {
		this.capital = capital;
	}
	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}
	
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public void setStarLevel(float starLevel) {
		this.starLevel = starLevel;
	}

	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}
	
	public void setShipType(UserShipType shipType) {
		this.shipType = shipType;
	}

	public ImageBean getbImageVO() {
		return bImageVO;
	}

	public void setbImageVO(ImageBean bImageVO) {
		this.bImageVO = bImageVO;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public ThirdAuthorizationInfoBean getThirdAuthorizationInfoBean() {
		return thirdAuthorizationInfoBean;
	}

	public void setThirdAuthorizationInfoBean(
			ThirdAuthorizationInfoBean thirdAuthorizationInfoBean) {
		this.thirdAuthorizationInfoBean = thirdAuthorizationInfoBean;
	}

	public List<UserDefineInfoBean> getUserDefineInfoBeLists() {
		return userDefineInfoBeLists;
	}

	public void setUserDefineInfoBeLists(
			List<UserDefineInfoBean> userDefineInfoBeLists) {
		this.userDefineInfoBeLists = userDefineInfoBeLists;
	}

	public DataAuditFlagBean getDataAuditFlagBean() {
		return dataAuditFlagBean;
	}

	public void setDataAuditFlagBean(DataAuditFlagBean dataAuditFlagBean) {
		this.dataAuditFlagBean = dataAuditFlagBean;
	}

	public PostBean getPlatformPosition() {
		return platformPosition;
	}

	public void setPlatformPosition(PostBean platformPosition) {
		this.platformPosition = platformPosition;
	}

	public PostBean getTeamPosition() {
		return teamPosition;
	}

	public void setTeamPosition(PostBean teamPosition) {
		this.teamPosition = teamPosition;
	}

	

	public PostBean getManageTeamPosition() {
		return manageTeamPosition;
	}

	public void setManageTeamPosition(PostBean manageTeamPosition) {
		this.manageTeamPosition = manageTeamPosition;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Creates an empty list on first read, or after null was set, so the getter never returns null
	 * and callers can add to it without a check.
	 */
	public List getBossUserIdList() {
		if(bossUserIdList == null){
			bossUserIdList = new ArrayList<String>();
		}
		return bossUserIdList;
	}

	public void setBossUserIdList(List bossUserIdList) {
		this.bossUserIdList = bossUserIdList;
	}

	/**
	 * Full parse of a user object; any nested part missing from the result leaves its field null.
	 */
	public UserInfoBean(ResultItem rstUser) {
		setUserId(rstUser.getString("userId"));
		setUserName(rstUser.getString("username"));
		setRealUserName(rstUser.getString("realName"));
		setTelephone(rstUser.getString("phoneNumber"));
		setContactAddress(rstUser.getString("contactAddress"));
		setSex(rstUser.getIntValue("sex"));
		setTag(rstUser.getString("tag"));
		setMailbox(rstUser.getString("email"));
		// Role is stored as the decimal string of the integer, e.g. role 2 becomes "2".
		setRole(rstUser.getIntValue("role")+"");
		setCity(rstUser.getString("city"));
		setSignature(rstUser.getString("signature"));
		setStarLevel(rstUser.getFloatValue("level"));
		// Maps the integer "relationtype" through setShipType(int); an unknown code leaves
		// shipType null.
		setShipType(rstUser.getIntValue("relationtype"));
		
		setCompanyName(rstUser.getString("companyName"));
		
		// The image is parsed only when ValueUtil.isListVlaue accepts the raw string form of
		// "bImageVO"; the nested item is then fetched separately for its fields.
		if(ValueUtil.isListVlaue(rstUser.getString("bImageVO"))){
			ImageBean img=new ImageBean();
			ResultItem userImg=rstUser.getItem("bImageVO");
				img.setImagePath(userImg.getString("imagePath"));
				// Sizes pass through double, so a height of 640 is stored as "640.0", not "640".
				img.setImageHeight(userImg.getDoubleValue("imageHeight")+"");
				img.setImageWidth(userImg.getDoubleValue("imageWidth")+"");
				
				setbImageVO(img);
			
		}
		ResultItem thirdInfo=rstUser.getItem("thirdAuthorizationInfo");
		if(thirdInfo!=null){
			ThirdAuthorizationInfoBean thridInfoBean=new ThirdAuthorizationInfoBean();
			// Each flag is read as an integer and stored as its string, e.g. 1 becomes "1".
			thridInfoBean.setFacebook(String.valueOf(thirdInfo.getIntValue("facebook")));
			thridInfoBean.setQq(String.valueOf(thirdInfo.getIntValue("qq")));
			thridInfoBean.setWechat(String.valueOf(thirdInfo.getIntValue("wechat")));
			thridInfoBean.setWeibo(String.valueOf(thirdInfo.getIntValue("weibo")));
			setThirdAuthorizationInfoBean(thridInfoBean);
		}
		
		// The three positions under "userPosition" are independent: each becomes a PostBean with
		// an organize name and a position name only when its own key exists.
		ResultItem terracePost=rstUser.getItem("userPosition");
		if(terracePost!=null){
			ResultItem manageTeamPosition=terracePost.getItem("manageTeamPosition");
			if(manageTeamPosition!=null){
				PostBean manageTeamBean=new PostBean();
				manageTeamBean.setOrganizeName(manageTeamPosition.getString("organizeName"));
				manageTeamBean.setPositionName(manageTeamPosition.getString("positionName"));
				setManageTeamPosition(manageTeamBean);
			}
			
			ResultItem platformPosition=terracePost.getItem("platformPosition");
			if(platformPosition!=null){
				PostBean platformBean=new PostBean();
				platformBean.setOrganizeName(platformPosition.getString("organizeName"));
				platformBean.setPositionName(platformPosition.getString("positionName"));
				setPlatformPosition(platformBean);
			}
			
			ResultItem currentTeamPosition=terracePost.getItem("currentTeamPosition");
			if(currentTeamPosition!=null){
				PostBean currentTeamBean=new PostBean();
				currentTeamBean.setOrganizeName(currentTeamPosition.getString("organizeName"));
				currentTeamBean.setPositionName(currentTeamPosition.getString("positionName"));
				setTeamPosition(currentTeamBean);
			}
		}
		
		// Each "userDefineInfo" group keeps its tag name. setDefineInfoList is not called when a
		// group lacks "defineInfoList", while an empty array yields an empty list.
		List<ResultItem> userlist=rstUser.getItems("userDefineInfo");
		if(userlist!=null){
			List<UserDefineInfoBean> itemLsit=new ArrayList<UserDefineInfoBean>();
			for(ResultItem item:userlist){
				UserDefineInfoBean userDefineInfoBean=new UserDefineInfoBean();
				userDefineInfoBean.setTagName(item.getString("tagName"));
				List<ResultItem> itemlis=item.getItems("defineInfoList");
				if(itemlis!=null){
					List<DefineInfoListBean> items=new ArrayList<DefineInfoListBean>();
					for(ResultItem resultIt:itemlis){
						DefineInfoListBean  defineInfoListBean=new DefineInfoListBean();
						defineInfoListBean.setInfoName(resultIt.getString("infoName"));
						defineInfoListBean.setInfoValue(resultIt.getString("infoValue"));
						defineInfoListBean.setInfoTag(resultIt.getString("infoTag"));
						// The server key "infoType" feeds setTypeId.
						defineInfoListBean.setTypeId(resultIt.getString("infoType"));
						items.add(defineInfoListBean);
					}
					userDefineInfoBean.setDefineInfoList(items);
				}
				itemLsit.add(userDefineInfoBean);
			}
			setUserDefineInfoBeLists(itemLsit) ;
		}
		ResultItem infoVerify=rstUser.getItem("infoVerify");
		if(infoVerify!=null){
			DataAuditFlagBean dataAuditFlagBean=new DataAuditFlagBean();
			// The audit mark exists only when "infoVerify" is present. markId is read as an
			// integer and verifyDate as a long, and both are turned into strings, e.g. 1500
			// becomes "1500".
			dataAuditFlagBean.setMarkId(String.valueOf(infoVerify.getIntValue("markId")));
			dataAuditFlagBean.setMarkName(infoVerify.getString("markName"));
			dataAuditFlagBean.setVerifyDate(String.valueOf(infoVerify.getLongValue("verifyDate")));
			setDataAuditFlagBean(dataAuditFlagBean);
		}
		
	}
	/**
	 * Reads the same flat fields as the full constructor and skips every nested object; the simple
	 * flag is never read and only selects this overload.
	 */
	public UserInfoBean(ResultItem rstUser,boolean simple) {
		setUserId(rstUser.getString("userId"));
		setUserName(rstUser.getString("username"));
		setRealUserName(rstUser.getString("realName"));
		setTelephone(rstUser.getString("phoneNumber"));
		setContactAddress(rstUser.getString("contactAddress"));
		setSex(rstUser.getIntValue("sex"));
		setTag(rstUser.getString("tag"));
		setMailbox(rstUser.getString("email"));
		setRole(rstUser.getIntValue("role")+"");
		setCity(rstUser.getString("city"));
		setSignature(rstUser.getString("signature"));
		setStarLevel(rstUser.getFloatValue("level"));
		setShipType(rstUser.getIntValue("relationtype"));
	}
	
	
	
	/**
	 * Reads profile columns from a local row. The "nickName" column goes to userName, "trueName"
	 * to realUserName, "mobilePhone" to telephone and "province" to capital. userId, sex, role and
	 * shipType are left unset.
	 */
	public UserInfoBean(Cursor cursor){
		        setUserName(cursor.getString(cursor.getColumnIndex("nickName")));
				setTag(cursor.getString(cursor.getColumnIndex("tag")));
				setRealUserName(cursor.getString(cursor.getColumnIndex("trueName")));
				setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				setTelephone(cursor.getString(cursor.getColumnIndex("mobilePhone")));
				setMailbox(cursor.getString(cursor.getColumnIndex("email")));
				setCity(cursor.getString(cursor.getColumnIndex("city")));
				setCapital(cursor.getString(cursor.getColumnIndex("province")));
				setContactAddress(cursor.getString(cursor.getColumnIndex("contactAddress")));
	}

}
