/*
 * Holds one program name and the list of camera links for it, as Gson decodes them from the
 * CCTVLinks and programname keys. The nested CCTVLinks type carries each link's label, address and
 * access value, and every accessor stores or returns values as given, without copying.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CCTVModel {

    @SerializedName("CCTVLinks")
    @Expose
    private List<CCTVLinks> CCTVLinks;
    @SerializedName("programname")
    @Expose
    private String programname;

    public List<CCTVLinks> getCCTVLinks() {
        return CCTVLinks;
    }

    public String getProgramname() {
        return programname;
    }

    public void setCCTVLinks(List<CCTVLinks> CCTVLinks) {
        this.CCTVLinks = CCTVLinks;
    }

    public void setProgramname(String programname) {
        this.programname = programname;
    }

    /**
     * Each entry keeps ccAccess, label and cclink as plain strings, and nothing here parses the
     * link or interprets ccAccess.
     */
    public static class CCTVLinks {

        @SerializedName("ccAccess")
        @Expose
        private String ccAccess;
        @SerializedName("label")
        @Expose
        private String label;
        @SerializedName("cclink")
        @Expose
        private String cclink;

        public String getCcAccess() {
            return ccAccess;
        }

        public String getCclink() {
            return cclink;
        }

        public String getLabel() {
            return label;
        }

        public void setCcAccess(String ccAccess) {
            this.ccAccess = ccAccess;
        }

        public void setCclink(String cclink) {
            this.cclink = cclink;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
