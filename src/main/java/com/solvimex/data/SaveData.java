/*
 * Plain data holder for a save result, with five string fields: type, code, describe, docUNID and
 * appDB. Values come from the five-argument constructor or the setters, and toString renders them
 * all as name=value pairs.
 */
package com.solvimex.data;

public class SaveData {
    private String type;

    private String code;

    private String describe;

    private String docUNID;

    private String appDB;

    /**
     * Stores the arguments in declaration order without checks, so null values pass straight
     * through.
     */
    public SaveData(String type, String code, String describe, String docUNID, String appDB) {
        this.type = type;
        this.code = code;
        this.describe = describe;
        this.docUNID = docUNID;
        this.appDB = appDB;
    }

    /**
     * Leaves all five fields null until they are set.
     */
    public SaveData() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getDocUNID() {
        return docUNID;
    }

    public void setDocUNID(String docUNID) {
        this.docUNID = docUNID;
    }

    public String getAppDB() {
        return appDB;
    }

    public void setAppDB(String appDB) {
        this.appDB = appDB;
    }

    @Override
    public String toString() {
        // Null fields appear as the text null.
        return "SaveData [type=" + type + ", code=" + code + ", describe=" + describe + ", docUNID=" + docUNID
            + ", appDB=" + appDB + "]";
    }

}
