/*
 * Gson-bound stored answer of one field; which member is filled depends on the field type, and
 * stopwatch and barcode answers arrive as JSON inside text.
 */
package com.syvitor.model.form;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

public class FieldJsonValue {

    public String signature;

    public String type;
	public BigInteger integerData;
	public BigDecimal numericData;

    public String text;
	public long date;
	@SerializedName("choiceItem")
    public List<FieldJsonValueChoice> choices;

    public String stopwatch;

    @SerializedName("photoItem")
    public List<FieldJsonValuePictureItem> pictureItems;


    public int formFieldId;
}
