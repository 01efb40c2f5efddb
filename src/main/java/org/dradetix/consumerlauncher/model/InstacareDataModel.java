/*
 * Carries one clinic's data: identity, workflow id, name and type, contact details, address parts,
 * hours, thumbnail URLs, distance, wait time and open and check-in flags. Every field is set
 * through setters after the no-argument constructor, which only presets the thumbnail URL to a
 * fallback. Equality and hash code rest on id alone, so two models with the same id are equal
 * however their other fields differ. The class is Serializable, and each of its field types is
 * serializable as well.
 */
package org.dradetix.consumerlauncher.model;

import java.io.Serializable;
import java.net.URL;

import org.dradetix.consumerlauncher.util.Constants;

/**
 * Plain mutable holder; no setter validates its input, so nulls and marker strings are passed on
 * to whatever reads them.
 */
public class InstacareDataModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id, clinicNcid, workflowId, clinicName, clinicType, 
		thumbnailUrl, faxNumber, getInLinePhoneNum, mainPhoneNum, webSiteUrl, 
		addrLine1, addrLine2, addrCity, addrState, addrZip, addrLongitude, addrLatitude, 
		clinicHours;
	/**
	 * Boxed and null until setDistance is called; sorting by distance needs it set on every model.
	 */
	private Double distance;
	/**
	 * Defaults to 0; the adapter treats the value equal to Constants.BAD_WAIT_TIME_FALLBACK as
	 * unavailable and shows the row as closed.
	 */
	private int waitTime;
	/**
	 * The parsed address the image download connects to, separate from the thumbnailUrl string
	 * that decides whether a download starts.
	 */
	private URL completeThumbnailImageUrl;

	private boolean isOpenNow; // To determine if the store is open
	private boolean allowCheckin; // To determine if the clinic allows check in or not

	/**
	 * The preset lets the adapter skip the download for models whose thumbnail URL was never set.
	 */
	public InstacareDataModel() {
		this.thumbnailUrl = Constants.THUMBNAIL_FALLBACK_URL;
	}

	/**
	 * Only id is compared; two models whose ids are both null are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		InstacareDataModel that = (InstacareDataModel) o;

		if (id != null ? !id.equals(that.id) : that.id != null) {
			return false;
		}

		return true;
	}

	public String getAddrCity() {
		return this.addrCity;
	}

	public String getAddrLatitude() {
		return this.addrLatitude;
	}

	public String getAddrLine1() {
		return this.addrLine1;
	}

	public String getAddrLine2() {
		return this.addrLine2;
	}

	public String getAddrLongitude() {
		return this.addrLongitude;
	}

	public String getAddrState() {
		return this.addrState;
	}

	public String getAddrZip() {
		return this.addrZip;
	}

	public String getClinicHours() {
		return this.clinicHours;
	}
	public String getClinicName() {
		return this.clinicName;
	}

	public String getClinicNcid() {
		return this.clinicNcid;
	}

	public String getClinicType() {
		return this.clinicType;
	}

	public URL getCompleteThumbnailImageUrl() {
		return completeThumbnailImageUrl;
	}

	public Double getDistance() {
		return distance;
	}

	public String getFaxNumber() {
		return this.faxNumber;
	}

	public String getGetInLinePhoneNum() {
		return this.getInLinePhoneNum;
	}

	public String getId() {
		return this.id;
	}

	public String getMainPhoneNum() {
		return this.mainPhoneNum;
	}

	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}

	public int  getWaitTime() {
		return waitTime;
	}

	public String getWebSiteUrl() {
		return webSiteUrl;
	}

	public String getWorkflowId() {
		return this.workflowId;
	}

	@Override
	public int hashCode() {
		// Matches equals: hashes the id alone, with 0 for a null id, so equal models share a hash.
		return id != null ? id.hashCode() : 0;
	}

	public boolean isAllowCheckin() {
		return allowCheckin;
	}

	public boolean isOpenNow() {
		return isOpenNow;
	}

	public void setAddrCity(String addrCity) {
		this.addrCity = addrCity;
	}

	public void setAddrLatitude(String addrLatitude) {
		this.addrLatitude = addrLatitude;
	}

	public void setAddrLine1(String addrLine1) {
		this.addrLine1 = addrLine1;
	}

	public void setAddrLine2(String addrLine2) {
		this.addrLine2 = addrLine2;
	}

	public void setAddrLongitude(String addrLongitude) {
		this.addrLongitude = addrLongitude;
	}

	public void setAddrState(String addrState) {
		this.addrState = addrState;
	}

	public void setAddrZip(String addrZip) {
		this.addrZip = addrZip;
	}

	public void setAllowCheckin(boolean allowCheckin) {
		this.allowCheckin = allowCheckin;
	}

	public void setClinicHours(String clinicHours) {
		this.clinicHours = clinicHours;
	}

	public void setClinicName(String clinicName) {
		this.clinicName = clinicName;
	}

	public void setClinicNcid(String clinicNcid) {
		this.clinicNcid = clinicNcid;
	}


	public void setClinicType(String clinicType) {
		this.clinicType = clinicType;
	}

	public void setCompleteThumbnailImageUrl(URL completeThumbnailImageUrl) {
		this.completeThumbnailImageUrl = completeThumbnailImageUrl;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	public void setGetInLinePhoneNum(String getInLinePhoneNum) {
		this.getInLinePhoneNum = getInLinePhoneNum;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMainPhoneNum(String mainPhoneNum) {
		this.mainPhoneNum = mainPhoneNum;
	}

	/**
	 * The setter name differs from the field name isOpenNow, which isOpenNow() returns.
	 */
	public void setOpenNow(boolean openNow) {
		isOpenNow = openNow;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	public void setWebSiteUrl(String webSiteUrl) {
		this.webSiteUrl = webSiteUrl;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	@Override
	public String toString() {
		// Lists every field; null fields print as "null", and waitTime and distance are shown in
		// quotes like strings.
		return "InstacareDataModel{" +
				"id='" + id + '\'' +
				", clinicNcid='" + clinicNcid + '\'' +
				", workflowId='" + workflowId + '\'' +
				", clinicName='" + clinicName + '\'' +
				", clinicType='" + clinicType + '\'' +
				", thumbnailUrl='" + thumbnailUrl + '\'' +
				", completeThumbnailImageUrl=" + completeThumbnailImageUrl +
				", faxNumber='" + faxNumber + '\'' +
				", getInLinePhoneNum='" + getInLinePhoneNum + '\'' +
				", mainPhoneNum='" + mainPhoneNum + '\'' +
				", webSiteUrl='" + webSiteUrl + '\'' +
				", addrLine1='" + addrLine1 + '\'' +
				", addrLine2='" + addrLine2 + '\'' +
				", addrCity='" + addrCity + '\'' +
				", addrState='" + addrState + '\'' +
				", addrZip='" + addrZip + '\'' +
				", addrLongitude='" + addrLongitude + '\'' +
				", addrLatitude='" + addrLatitude + '\'' +
				", clinicHours='" + clinicHours + '\'' +
				", isOpenNow=" + isOpenNow +
				", allowCheckin=" + allowCheckin +
				", waitTime='" + waitTime + '\'' +
				", distance='" + distance + '\'' +
				'}';
	}
}
