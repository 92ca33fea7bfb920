/*
 * Holds one team entry and builds the team list from a server result, reading each entry's
 * "isCurrentTeam" flag and its nested "teamInfoVO" id, name and creator.
 */
package com.cysabex.relationship.bean;

import com.cysabex.common.others.http.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class TeamBean {
	/**
	 * 组织关系表id
	 */
	private String teamId;
	/**
	 * 组织名字
	 */
	private String teamName;
	/**
	 * 是否是当前组织1-不是，0-是
	 */
	private String isCurrentTeam;
	
	private String createrId;
	
	private String createrName;
	
	
	public String getTeamId() {
		return teamId;
	}
	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
	public String getTeamName() {
		return teamName;
	}
	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}
	public String getIsCurrentTeam() {
		return isCurrentTeam;
	}
	public void setIsCurrentTeam(String isCurrentTeam) {
		this.isCurrentTeam = isCurrentTeam;
	}
	
	public String getCreaterId() {
		return createrId;
	}
	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}
	
	public String getCreaterName() {
		return createrName;
	}
	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}
	public static List<TeamBean> getTeams(ResultItem result) {
		List<TeamBean> list = new ArrayList<TeamBean>();
		List<ResultItem> resultItems = result.getItems("data");
		if (resultItems == null) {
			return list;
		}
		for(ResultItem resultItem : resultItems){
			TeamBean bean = new TeamBean();
			// The flag is read here, before the loop variable is replaced by its "teamInfoVO"
			// child, because the flag sits on the outer entry.
			String isCurrentTeam = resultItem.getString("isCurrentTeam");
			
			resultItem = resultItem.getItem("teamInfoVO");
			// Without "teamInfoVO" the bean still joins the list, with only its flag set.
			if(resultItem != null){
				String teamId = resultItem.getString("teamId");
				String teamName = resultItem.getString("teamName");
				ResultItem createItem = resultItem.getItem("createUser");
				if (createItem!= null) {
					String createrId = resultItem.getItem("createUser").getString("userId");
					String createrName = resultItem.getItem("createUser").getString("username");
					bean.setCreaterId(createrId);
					bean.setCreaterName(createrName);
				}
				
				bean.setTeamId(teamId);
				bean.setTeamName(teamName);
			}
			bean.setIsCurrentTeam(isCurrentTeam);
			
			// The current team ("0") moves to the front and the others keep server order; e.g. A
			// "1", B "0", C "1" yields B, A, C. With several "0" entries, the last one ends up
			// first.
			if("0".equals(bean.getIsCurrentTeam())){
				list.add(0,bean);
			}else{
				list.add(bean);
			}
		}
		return list;
	}
	
}
