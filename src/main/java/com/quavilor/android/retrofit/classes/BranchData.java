/*
 * Gson model of a link-data JSON object whose keys start with "+", "$" or "~". Each key is bound
 * to a Java field through @SerializedName, so field names differ from the JSON keys. The class is
 * otherwise plain getters and setters, and only the clicked-link getter changes the stored value
 * on the way out.
 */
package com.quavilor.android.retrofit.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BranchData {

    @Expose
    @SerializedName("+is_first_session")
    private Boolean isFirstSession;
    @Expose
    @SerializedName("+clicked_branch_link")
    private Boolean clickedBranchLink;
    /**
     * The plain "id" key fills activationToken, while "~id" further down fills branchId. getId and
     * setId act on branchId, not on this field.
     */
    @Expose
    @SerializedName("id")
    private String activationToken;
    @Expose
    @SerializedName("$desktop_url")
    private String $desktopUrl;
    @Expose
    @SerializedName("$marketing_title")
    private String $marketingTitle;
    @Expose
    @SerializedName("$one_time_use")
    private String $oneTimeUse;
    @Expose
    @SerializedName("~creation_source")
    private String creationSource;
    @Expose
    @SerializedName("~feature")
    private String feature;
    @Expose
    @SerializedName("~id")
    private String branchId;
    @Expose
    @SerializedName("~marketing")
    private Boolean marketing;
    @Expose
    @SerializedName("+click_timestamp")
    private Integer clickTimestamp;
    @Expose
    @SerializedName("~referring_link")
    private String referringLink;
    @Expose
    @SerializedName("+match_guaranteed")
    private Boolean matchGuaranteed;

    /**
     * Returns null, not false, when "+is_first_session" is absent, so unboxing the result directly
     * can throw NullPointerException.
     */
    public Boolean getIsFirstSession() {
        return isFirstSession;
    }

    public void setIsFirstSession(Boolean isFirstSession) {
        this.isFirstSession = isFirstSession;
    }

    /**
     * Unlike the other Boolean getters, this one turns a missing value into false, so callers can
     * unbox it safely. For example, JSON without "+clicked_branch_link" gives false.
     */
    public Boolean getClickedBranchLink() {
        return clickedBranchLink != null && clickedBranchLink.booleanValue();
    }

    public void setClickedBranchLink(Boolean clickedBranchLink) {
        this.clickedBranchLink = clickedBranchLink;
    }

    public String getActivationToken() {
        return activationToken;
    }

    public void setActivationToken(String activationToken) {
        this.activationToken = activationToken;
    }

    public String get$desktopUrl() {
        return $desktopUrl;
    }

    public void set$desktopUrl(String $desktopUrl) {
        this.$desktopUrl = $desktopUrl;
    }

    public String get$marketingTitle() {
        return $marketingTitle;
    }

    public void set$marketingTitle(String $marketingTitle) {
        this.$marketingTitle = $marketingTitle;
    }

    public String get$oneTimeUse() {
        return $oneTimeUse;
    }

    public void set$oneTimeUse(String $oneTimeUse) {
        this.$oneTimeUse = $oneTimeUse;
    }

    public String getCreationSource() {
        return creationSource;
    }

    public void setCreationSource(String creationSource) {
        this.creationSource = creationSource;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    /**
     * Returns the "~id" value held in branchId, not the "id" value that getActivationToken
     * returns.
     */
    public String getId() {
        return branchId;
    }

    public void setId(String branchId) {
        this.branchId = branchId;
    }

    public Boolean getMarketing() {
        return marketing;
    }

    public void setMarketing(Boolean marketing) {
        this.marketing = marketing;
    }

    public Integer getClickTimestamp() {
        return clickTimestamp;
    }

    public void setClickTimestamp(Integer clickTimestamp) {
        this.clickTimestamp = clickTimestamp;
    }

    public String getReferringLink() {
        return referringLink;
    }

    public void setReferringLink(String referringLink) {
        this.referringLink = referringLink;
    }

    public Boolean getMatchGuaranteed() {
        return matchGuaranteed;
    }

    public void setMatchGuaranteed(Boolean matchGuaranteed) {
        this.matchGuaranteed = matchGuaranteed;
    }
}
