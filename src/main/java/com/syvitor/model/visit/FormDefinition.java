/*
 * Describes a whole form as received in JSON: its identity (form id, organisation id, name and
 * guid), flags on how submissions count, audit values, the previous visit's date and submitter,
 * and its sections. Gson fills every field by its @SerializedName key; long fields default to 0
 * when a key is absent, while Boolean, String and List fields stay null, so readers must
 * null-check them before unboxing or iterating. The published lists carry ids as Long values.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormDefinition {

	@SerializedName("formId")
	@Expose
	private long formId;
	@SerializedName("orgId")
	@Expose
	private long orgId;
	@SerializedName("formName")
	@Expose
	private String formName;
	@SerializedName("guid")
	@Expose
	private String guid;
	/**
	 * userName, password and postUrl are typed Object, so Gson stores whatever JSON value arrives
	 * (a String, a Double for numbers, a map for objects, or null) and callers must check the
	 * runtime type before casting.
	 */
	@SerializedName("userName")
	@Expose
	private Object userName;
	@SerializedName("password")
	@Expose
	private Object password;
	@SerializedName("postUrl")
	@Expose
	private Object postUrl;
	@SerializedName("orgName")
	@Expose
	private String orgName;
	/**
	 * Boolean rather than boolean so an absent flag reads as null; unboxing it directly, as in an
	 * if condition, throws NullPointerException.
	 */
	@SerializedName("formStoreVisitForm")
	@Expose
	private Boolean formStoreVisitForm;
	@SerializedName("shouldGpsValidationBePerformed")
	@Expose
	private Boolean shouldGpsValidationBePerformed;
	@SerializedName("countsTowardsCompliance")
	@Expose
	private Boolean countsTowardsCompliance;
	@SerializedName("countsTowardsContribution")
	@Expose
	private Boolean countsTowardsContribution;
	@SerializedName("promptUser")
	@Expose
	private Boolean promptUser;
	/**
	 * A long, so an absent key reads as 0, which cannot be told apart from a real zero.
	 */
	@SerializedName("minutes")
	@Expose
	private long minutes;
	/**
	 * createdBy and updatedBy are numeric here, unlike Form, where createdBy is a String.
	 */
	@SerializedName("createdBy")
	@Expose
	private long createdBy;
	/**
	 * createdOn, updatedOn and previousVisitDate are long values taken as given from JSON; the
	 * class sets no unit for them, and absent keys give 0.
	 */
	@SerializedName("createdOn")
	@Expose
	private long createdOn;
	@SerializedName("updatedBy")
	@Expose
	private long updatedBy;
	@SerializedName("updatedOn")
	@Expose
	private long updatedOn;
	@SerializedName("previousVisitDate")
	@Expose
	private long previousVisitDate;
	@SerializedName("previousVisitSubmittedBy")
	@Expose
	private String previousVisitSubmittedBy;
	/**
	 * Null when the JSON has no "formSection"; otherwise Gson builds the list from the JSON array
	 * in array order.
	 */
	@SerializedName("formSection")
	@Expose
	private List<FormSection> formSection = null;
	/**
	 * Each published list holds JSON numbers converted to Long through the declared element type;
	 * a JSON null element becomes a null entry.
	 */
	@SerializedName("publishedRole")
	@Expose
	private List<Long> publishedRole = null;
	@SerializedName("publishedAccount")
	@Expose
	private List<Long> publishedAccount = null;
	@SerializedName("publishedGeography")
	@Expose
	private List<Long> publishedGeography = null;
	@SerializedName("publicForm")
	@Expose
	private Boolean publicForm;
	
	/**
	 * The accessors below return and store field references as they are, so a returned list is the
	 * same object this instance holds and changes to it show here.
	 */
	public long getFormId() {
		return formId;
	}

	public void setFormId(long formId) {
		this.formId = formId;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public Object getUserName() {
		return userName;
	}

	public void setUserName(Object userName) {
		this.userName = userName;
	}

	public Object getPassword() {
		return password;
	}

	public void setPassword(Object password) {
		this.password = password;
	}

	public Object getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(Object postUrl) {
		this.postUrl = postUrl;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public Boolean getFormStoreVisitForm() {
		return formStoreVisitForm;
	}

	public void setFormStoreVisitForm(Boolean formStoreVisitForm) {
		this.formStoreVisitForm = formStoreVisitForm;
	}

	public Boolean getShouldGpsValidationBePerformed() {
		return shouldGpsValidationBePerformed;
	}

	public void setShouldGpsValidationBePerformed(Boolean shouldGpsValidationBePerformed) {
		this.shouldGpsValidationBePerformed = shouldGpsValidationBePerformed;
	}

	public Boolean getCountsTowardsCompliance() {
		return countsTowardsCompliance;
	}

	public void setCountsTowardsCompliance(Boolean countsTowardsCompliance) {
		this.countsTowardsCompliance = countsTowardsCompliance;
	}

	public Boolean getCountsTowardsContribution() {
		return countsTowardsContribution;
	}

	public void setCountsTowardsContribution(Boolean countsTowardsContribution) {
		this.countsTowardsContribution = countsTowardsContribution;
	}

	public Boolean getPromptUser() {
		return promptUser;
	}

	public void setPromptUser(Boolean promptUser) {
		this.promptUser = promptUser;
	}

	public long getMinutes() {
		return minutes;
	}

	public void setMinutes(long minutes) {
		this.minutes = minutes;
	}

	public long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}

	public long getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(long updatedBy) {
		this.updatedBy = updatedBy;
	}

	public long getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(long updatedOn) {
		this.updatedOn = updatedOn;
	}

	public long getPreviousVisitDate() {
		return previousVisitDate;
	}

	public void setPreviousVisitDate(long previousVisitDate) {
		this.previousVisitDate = previousVisitDate;
	}

	public String getPreviousVisitSubmittedBy() {
		return previousVisitSubmittedBy;
	}

	public void setPreviousVisitSubmittedBy(String previousVisitSubmittedBy) {
		this.previousVisitSubmittedBy = previousVisitSubmittedBy;
	}

	public List<FormSection> getFormSection() {
		return formSection;
	}

	public void setFormSection(List<FormSection> formSection) {
		this.formSection = formSection;
	}

	public List<Long> getPublishedRole() {
		return publishedRole;
	}

	public void setPublishedRole(List<Long> publishedRole) {
		this.publishedRole = publishedRole;
	}

	public List<Long> getPublishedAccount() {
		return publishedAccount;
	}

	public void setPublishedAccount(List<Long> publishedAccount) {
		this.publishedAccount = publishedAccount;
	}

	public List<Long> getPublishedGeography() {
		return publishedGeography;
	}

	public void setPublishedGeography(List<Long> publishedGeography) {
		this.publishedGeography = publishedGeography;
	}

	public Boolean getPublicForm() {
		return publicForm;
	}

	public void setPublicForm(Boolean publicForm) {
		this.publicForm = publicForm;
	}
}
