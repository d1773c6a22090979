/*
 * Plain data holder for one draft-box entry, with six string fields, each read and written through
 * its own getter and setter. Instances are filled either by the six-argument constructor or field
 * by field after the no-argument one. toString renders all six fields as name=value pairs.
 */
package com.solvimex.data;

public class DraftBoxData {

    private String total;

    private String workid;

    private String docid;

    private String title;

    private String filetype;

    private String sendtime;

    public String getTotal() {
        // Prints an empty line to standard output every time the total is read.
        System.out.println("");
        return total;
    }

    public void setTotal(String total) {
        this.total = total;

    }

    public String getWorkid() {
        return workid;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    /**
     * Argument order matches field declaration order, and every value is stored as given,
     * including nulls.
     */
    public DraftBoxData(String total, String workid, String docid, String title, String filetype, String sendtime) {
        super();
        this.total = total;
        this.workid = workid;
        this.docid = docid;
        this.title = title;
        this.filetype = filetype;
        this.sendtime = sendtime;
    }

    /**
     * Leaves every field null until its setter is called.
     */
    public DraftBoxData() {
    }

    @Override
    public String toString() {
        // Null fields appear as the text null.
        return "DraftBoxData [total=" + total + ", workid=" + workid + ", docid=" + docid + ", title=" + title
            + ", filetype=" + filetype + ", sendtime=" + sendtime + "]";
    }
}
