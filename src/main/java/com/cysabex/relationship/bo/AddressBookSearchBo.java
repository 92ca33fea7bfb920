/*
 * Searches the local address book and returns a map holding two lists under the two static keys.
 * One list holds the group names; the other is a flat list of group header rows, each followed by
 * its entries. The constructor creates only the DAOs the current app type uses. Each multi-group
 * search assigns fresh lists to groupNameList and groupValueList, and setSearchValue appends to
 * them. A later search therefore replaces these lists but does not change ones already returned.
 */
package com.cysabex.relationship.bo;

import android.content.Context;

import com.cysabex.common.AppBean.AppType;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.relationship.bean.AddressBookSearchBean.AddressBookType;
import com.cysabex.relationship.dao.BusinessShipDao;
import com.cysabex.relationship.dao.ColleagueShipDao;
import com.cysabex.relationship.dao.FriendShipDao;
import com.cysabex.relationship.dao.GroupShipDao;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ClassName: AddressBookSearchBo   
 * Function:通讯录搜索类
 */
public class AddressBookSearchBo extends BaseBo {
	
	public static String search_result_map_groupName = "search_result_map_groupName";//通讯录搜索结果组名列表
	public static String search_result_map_groupValue = "search_result_map_groupValue";//通讯录搜索结果value列表
	private BusinessShipDao businessShipDao;
	private FriendShipDao friendShipDao;
	private GroupShipDao groupShipDao;
	private ColleagueShipDao colleagueShipDao;
	/**
	 * Used as groupSize - 1, so with 4 the "more" row replaces index 3 of a group's result list.
	 */
	public static int groupSize = 4;//每次最多显示出的数量  超出的显示查看更多
	/**
	 * Rebuilt by the multi-group searches; searchAddressBook(keyWords, type) also overwrites it
	 * with a DAO result.
	 */
	List<AddressBookSearchBean> groupValueList;
	private Context mContext;
	private List<String> groupNameList;
	/**
	 * 构造函数
	 * @param context
	 */
	public AddressBookSearchBo(Context context) {
		super(context);
		mContext = context;
		//初始化通讯录组名
		AddressBookSearchBean.initContactGroupName(context);
		// CLIENTC gets the business and friend DAOs, CLIENTS gets the business and colleague DAOs,
		// and CLIENTM gets only the colleague DAO. Every type gets the group DAO, created after
		// this chain.
		if(CysaBexApp.getAppType() == AppType.CLIENTC){
			businessShipDao = new BusinessShipDao(context);
			friendShipDao = new FriendShipDao(context);
		}
		else if(CysaBexApp.getAppType() == AppType.CLIENTS){
			businessShipDao = new BusinessShipDao(context);
			colleagueShipDao = new ColleagueShipDao(context);
		}
		else if(CysaBexApp.getAppType() == AppType.CLIENTM){
			colleagueShipDao = new ColleagueShipDao(context);
		}
		groupShipDao = new GroupShipDao(context);
	}
	
	/**
	 * 查找通讯录信息
	 * 
	 * @param keyWords
	 *            所有用户
	 * @return map结果
	 */
	public HashMap<String, Object> searchAddressBook(String keyWords){
		// Browsing mode: nothing is excluded, the group section is included, and large groups get
		// a "more" row.
		return selectAddressBook(keyWords,false,null);
	}

	/**
	 * 查找通讯录信息
	 *            所有用户
	 * @return map结果
	 */
	public HashMap<String, Object> selectAddressBook(String keyWords, boolean isSelect, String notInIds) {
		// With isSelect true (picker mode), the group section is skipped and no "more" row is
		// inserted. notInIds is passed to each DAO query.
		HashMap<String, Object> searchMap = new HashMap<String, Object>();
		groupNameList = new ArrayList<String>();
		groupValueList = new ArrayList<AddressBookSearchBean>();
		// 业务伙伴
		if (CysaBexApp.getAppType() == AppType.CLIENTC) {
			setSearchValue(AddressBookType.AddressBook_ServiceMan,
					businessShipDao.searchAddressBook(
							"tb_businesship", keyWords, isSelect, notInIds),isSelect);
			// 好友
			setSearchValue(AddressBookType.AddressBook_Friends, friendShipDao
					.searchAddressBook("tb_friendship", keyWords, isSelect, notInIds),isSelect);
		} else if (CysaBexApp.getAppType() == AppType.CLIENTS) {
			// 客户
			setSearchValue(AddressBookType.AddressBook_Customer,
					businessShipDao.searchAddressBook(
							"tb_businesship", keyWords, isSelect, notInIds),isSelect);
			// 工友
			setSearchValue(AddressBookType.AddressBook_Colleague,
					colleagueShipDao.searchColleague(keyWords, isSelect,
							notInIds),isSelect);
		} else if (CysaBexApp.getAppType() == AppType.CLIENTM) {
			// 团队成员
			setSearchValue(AddressBookType.AddressBook_TeamMember,
					colleagueShipDao.searchMember(keyWords, isSelect, notInIds,null),isSelect);
			// 工友
			setSearchValue(AddressBookType.AddressBook_Colleague,
					colleagueShipDao.searchColleague(keyWords, isSelect,
							notInIds),isSelect);
		}
		// Groups appear only when browsing, not when choosing contacts.
		if(!isSelect){
			// 群
			setSearchValue(AddressBookType.AddressBook_Group, groupShipDao
					.searchAddressBook(keyWords, isSelect),isSelect);
		}
		searchMap.put(search_result_map_groupName, groupNameList);
		searchMap.put(search_result_map_groupValue, groupValueList);
		return searchMap;
	}
	
	/**
	 * 查找业务经理的通讯录信息
	 * @param keyWords
	 * @param notInIds
	 * @return
	 */
	public HashMap<String, Object> selectSalemanAddressBook(String keyWords,String notInIds) {
		// Only the business partner section, in select mode, so no "more" row is added. It relies
		// on businessShipDao, which only CLIENTC and CLIENTS construct.
		HashMap<String, Object> searchMap = new HashMap<String, Object>();
		groupNameList = new ArrayList<String>();
		groupValueList = new ArrayList<AddressBookSearchBean>();
		// 业务伙伴
		setSearchValue(AddressBookType.AddressBook_ServiceMan,
				businessShipDao.searchAddressBook(
						"tb_businesship", keyWords, true, notInIds),true);
		searchMap.put(search_result_map_groupName, groupNameList);
		searchMap.put(search_result_map_groupValue, groupValueList);
		return searchMap;
	}
	
	/**
	 * 查找客户经理的通讯录信息
	 * @param keyWords
	 * @param notInIds
	 * @return
	 */
	public HashMap<String, Object> selectSaleManAddressBook(String keyWords,String notInIds) {
		// Only the team member section, in select mode. The literal "2" goes to searchMember where
		// selectAddressBook passes null.
		HashMap<String, Object> searchMap = new HashMap<String, Object>();
		groupNameList = new ArrayList<String>();
		groupValueList = new ArrayList<AddressBookSearchBean>();
		// 团队成员
		setSearchValue(AddressBookType.AddressBook_TeamMember,
				colleagueShipDao.searchMember(keyWords, true, notInIds,"2"),true);
		searchMap.put(search_result_map_groupName, groupNameList);
		searchMap.put(search_result_map_groupValue, groupValueList);
		return searchMap;
	}
		
	/**
	 * 设置通讯录之间的分割  组名 value
	 * @param bookType 组名
	 * @param valueList value
	 */
	private void setSearchValue(AddressBookType bookType,List<AddressBookSearchBean> valueList,boolean isSelect){
		// A group with no results adds nothing, not even its name or header row. Otherwise the
		// header bean built from the group name goes in before the entries.
		if(valueList.size() > 0){
			String tempGroupName = AddressBookSearchBean.getContactGroupName(bookType);
			groupNameList.add(tempGroupName);
			//添加分组名
			groupValueList.add(new AddressBookSearchBean(tempGroupName));
			//如果超出最大  替换最后一个位置  显示查看更多
			if(valueList.size() > groupSize - 1 && !isSelect){
				AddressBookSearchBean moreBean = new AddressBookSearchBean(mContext.getString(R.string.addressbook_search_more)+tempGroupName,bookType);
				valueList.set(groupSize - 1, moreBean);
			}
			groupValueList.addAll(valueList);
		}
	}
	
	/**
	 * 搜索通讯录信息
	 * @param keyWords 关键字
	 * @param type 条目的类型
	 * @return
	 */
	public List<AddressBookSearchBean> searchAddressBook(String keyWords,AddressBookType type){
		// Returns one type's full list in select mode with no exclusions and without headers. For
		// a type not matched, it returns whatever groupValueList held from the previous call.
		switch(type){
			case AddressBook_ServiceMan:
				groupValueList = businessShipDao.searchAddressBook(
						"tb_businesship", keyWords, true, null);
				break;
			case AddressBook_Friends:
				groupValueList = friendShipDao.searchAddressBook("tb_friendship", keyWords,true, null);
				break;
			case AddressBook_Customer:
				groupValueList = businessShipDao.searchAddressBook(
						"tb_businesship", keyWords, true, null);
				break;
			case AddressBook_Colleague:
				groupValueList = colleagueShipDao.searchColleague(keyWords, true, null);
				break;
			case AddressBook_TeamMember:
				groupValueList = colleagueShipDao.searchMember(keyWords, true, null,null);
				break;
			case AddressBook_Group:
				groupValueList = groupShipDao.searchAddressBook(keyWords, true);
				break;
			default:
				break;
		}
		return groupValueList;
	}
	
	/**
	 * 按用户类型查找可供选择的通讯录信息
	 * @param searchContent 关键字
	 * @param notInIds 排除的id
	 * @param userType 1业务经理 2客户经理 其他为全部
	 * @return map结果
	 */
	public HashMap<String, Object> showAddressBookForChoice(String searchContent, String notInIds,int userType){
		HashMap<String, Object> searchMap = null;
		// userType 1 searches business partners only, 2 searches team members only, and any other
		// value runs the full select-mode search.
		if (userType == 1) {
			searchMap = selectSalemanAddressBook(searchContent, notInIds);
		} else if (userType == 2) {
			// 查找客户经理的通讯录信息
			searchMap = selectSaleManAddressBook(searchContent, notInIds);
		}else {
			searchMap = selectAddressBook(searchContent, true, notInIds);
		}
		return searchMap;
	}
}
