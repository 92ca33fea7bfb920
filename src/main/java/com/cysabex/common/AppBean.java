/*
 * Holds one app's identity: its package name, its app type both as the raw code string and as an
 * AppType value, its industry type code, and the logged-in user's id, name and note. The
 * constructors fill the app fields and route the type code through setAppType so that the enum and
 * the raw code stay paired. User fields are filled later, either together through init or one at a
 * time through the setters.
 */
package com.cysabex.common;

import java.io.Serializable;

/**
 * 用户app信息
 *
 */
public class AppBean implements Serializable {
    /**
     * 包名
     */
    private String packAgeName;
    /**
     * app类型
     */
    private AppType appType;
    /**
     * Raw type code such as "1" or "2", kept next to appType; toString and getAppTypeNum expose
     * this string rather than the enum.
     */
    private String appTypeNum;
    /**
     * 产业类型
     */
    private String industryTypeNum;

    private String usrId;
    private String usrName;
    private String usrNote;

    public AppBean() {
    }

    public AppBean(String packAgeName, String appType, String industrytype) {
        super();
        this.packAgeName = packAgeName;
        this.appTypeNum = appType;
        this.industryTypeNum = industrytype;
        this.setAppType(appType);
    }

    public AppBean(String packAgeName, String appType, String industrytype, String appNo) {
        super();
        this.packAgeName = packAgeName;
        this.appTypeNum = appType;
        this.industryTypeNum = industrytype;
        this.setAppType(appType);
    }

    /**
     * Sets all three user fields at once and leaves the app fields untouched.
     */
    public void init(String usrId, String usrName, String usrNote) {
        this.usrId = usrId;
        this.usrName = usrName;
        this.usrNote = usrNote;
    }

    /**
     * 设定包名
     *
     * @param packAgeName
     */
    public void setPackAgeName(String packAgeName) {
        this.packAgeName = packAgeName;
    }

    /**
     * 设定app类型
     *
     * @param type
     */
    public void setAppType(String type) {
        // Maps the code to the enum: "1" gives CLIENTC, "2" gives CLIENTS, and any other value,
        // for example "3" or "", gives CLIENTM. A null type throws NullPointerException here.
        if (type.equals("1")) {
            this.appType = AppType.CLIENTC;
        } else if (type.equals("2")) {
            this.appType = AppType.CLIENTS;
        } else {
            this.appType = AppType.CLIENTM;
        }
        this.appTypeNum = type;
    }

    public String getAppTypeNum() {
        return appTypeNum;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public void setUsrName(String usrName) {
        this.usrName = usrName;
    }

    public void setUsrNote(String usrNote) {
        this.usrNote = usrNote;
    }

    public String getPackAgeName() {
        return packAgeName;
    }

    public AppType getAppType() {
        return appType;
    }

    public String getIndustrytype() {
        return industryTypeNum;
    }

    public String getUsrId() {
        return usrId;
    }

    public String getUsrName() {
        return usrName;
    }

    public String getUsrNote() {
        return usrNote;
    }

    @Override
    public String toString() {
        // Prints appTypeNum, the raw code, under the label appType, not the mapped enum.
        return "AppBean [packAgeName=" + packAgeName + ", appType=" + appTypeNum + ", industrytype=" + industryTypeNum + ", usrId=" + usrId
                + ", usrName=" + usrName + ", usrNote=" + usrNote + "]";
    }

    public enum AppType {
        CLIENTC, CLIENTS, CLIENTM;
    }

}
