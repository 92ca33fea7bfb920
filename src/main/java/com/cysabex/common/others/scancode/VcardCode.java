/*
 * Turns scanned vCard text into a Serializable bean. isVcardCode checks that the text starts with
 * BEGIN:VCARD and ends with END:VCARD. resolveVcard reads each field by searching for its label
 * and taking the rest of that line. If no X-XY;U: value is found, it rereads the custom fields
 * under the X-XYMOBILE labels.
 */
package com.cysabex.common.others.scancode;

import java.io.Serializable;

/**
 * @ClassName VcardCode
 * @Description 名片码
 */
public class VcardCode implements Serializable  {

	private static final long serialVersionUID = 1L;
	private String fristName;
	private String lastName;
	private String fristNameAndLastName;
	private String company;
	private String job;
	private String tel_cell;
	private String email;
	private String address;
	private String userId;
	private String userType;
	private String extendCode;
	private String teamName;
	private String codeToken;
	private String codeExpire;


	public static boolean isVcardCode(String text){
		// The END:VCARD check passes only when the match starts exactly 9 characters from the end,
		// so the text must end with it. With length 100 the search starts at 90 and the match must
		// be at 91; a trailing newline shifts it to 90 and fails. Null text throws.
		return text.indexOf("BEGIN:VCARD",0)==0&&
				text.indexOf("END:VCARD",text.length()-10)==text.length()-9;
	}

	public static VcardCode resolveVcard(String VcardCodeStr){
		//名片类
		VcardCode mVcardCode = new VcardCode();
			// Each lookup yields the text after the label up to the next newline, or null if the
			// label or the newline is missing.
			String name=getTypeValue(VcardCodeStr, "FN:");
			mVcardCode.setFristNameAndLastName(name);
			String phone=getTypeValue(VcardCodeStr, "TEL;CELL;VOICE:");
			mVcardCode.setTel_cell(phone);
			// "ORG" and "ADR" have no colon, so the text up to the first colon is dropped. For example,
			// "ORG:Acme" yields "Acme".
			String company=getTypeValue(VcardCodeStr, "ORG");
			if (company!=null) company=company.substring(company.indexOf(':')+1);
			mVcardCode.setCompany(company);
			String email=getTypeValue(VcardCodeStr, "EMAIL;PREF;INTERNET:");
			mVcardCode.setEmail(email);
			String address=getTypeValue(VcardCodeStr, "ADR");
			if (address!=null) address=address.substring(address.indexOf(':')+1);
			mVcardCode.setAddress(address);
			String userId=getTypeValue(VcardCodeStr, "X-XY;U:");
			mVcardCode.setUserId(userId);
			String user_type = getTypeValue(VcardCodeStr, "X-XY;R:");
			mVcardCode.setUserType(user_type);
			String extendCode = getTypeValue(VcardCodeStr, "X-XY;EC:");
			mVcardCode.setExtendCode(extendCode);
			String teamName = getTypeValue(VcardCodeStr, "X-XY;TN:");
			mVcardCode.setTeamName(teamName);
			String codeToken = getTypeValue(VcardCodeStr, "X-XY;T:");
			mVcardCode.setCodeToken(codeToken);
			String expire = getTypeValue(VcardCodeStr, "X-XY;E:");
			mVcardCode.setCodeExpire(expire);
		// This fallback overwrites all six custom fields, including any already found under X-XY
		// labels, and can leave userId null again.
		if (mVcardCode.getUserId()==null){
			String userIdn=getTypeValue(VcardCodeStr, "X-XYMOBILE;USERID:");
			mVcardCode.setUserId(userIdn);
			String user_type1 = getTypeValue(VcardCodeStr, "X-XYMOBILE;ROLE:");
			mVcardCode.setUserType(user_type1);
			String extendCode1 = getTypeValue(VcardCodeStr, "X-XYMOBILE;EXTENDCODE:");
			mVcardCode.setExtendCode(extendCode1);
			String teamName1 = getTypeValue(VcardCodeStr, "X-XYMOBILE;TEAMNAME:");
			mVcardCode.setTeamName(teamName1);
			String codeToken1 = getTypeValue(VcardCodeStr, "X-XYMOBILE;TOKEN:");
			mVcardCode.setCodeToken(codeToken1);
			String expire1 = getTypeValue(VcardCodeStr, "X-XYMOBILE;EXPIRE:");
			mVcardCode.setCodeExpire(expire1);
		}
		return  mVcardCode;
	}
   //通过vcard标识获取标识后的值
	private static String getTypeValue(String codeStr,String typeName){
		// The label is used as a regular expression and matched anywhere, not only at a line
		// start. parts[1] is the text between its first and second occurrence.
		String[] parts=codeStr.split(typeName);
		String str=null;
		if (parts.length>1){
			// Because split drops trailing empty strings, a value followed by one newline and
			// nothing else, such as "Bob\n", gives one element and returns null. With "\r\n"
			// endings the value keeps a trailing "\r".
			String[] lines=parts[1].split("\n");
			if(lines.length>1)
				str=lines[0];
		}
		return str;
	}

	/**
	 * fristName, lastName and job are not filled by resolveVcard; only their setters write them.
	 */
	public String getFristName() {
		return fristName;
	}

	public void setFristName(String fristName) {
		this.fristName = fristName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFristNameAndLastName() {
		return fristNameAndLastName;
	}

	public void setFristNameAndLastName(String fristNameAndLastName) {
		this.fristNameAndLastName = fristNameAndLastName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getTel_cell() {
		return tel_cell;
	}

	public void setTel_cell(String tel_cell) {
		this.tel_cell = tel_cell;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String type) {
		this.userType = type;
	}

	public String getExtendCode() {
		return extendCode;
	}

	public void setExtendCode(String extendcode) {
		this.extendCode = extendcode;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamname) {
		this.teamName = teamname;
	}

	public String getCodeToken() {
		return codeToken;
	}

	public void setCodeToken(String token) {
		this.codeToken = token;
	}

	public String getCodeExpire() {
		return codeExpire;
	}

	public void setCodeExpire(String expire) {
		this.codeExpire = expire;
	}

}
