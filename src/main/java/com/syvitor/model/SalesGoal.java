/*
 * Turns a SOAP response of parallel per-field arrays into sales goal objects, one per index of the
 * id array. Goals with no actual or target for either month are dropped. Each goal's value type
 * selects a currency prefix or percent suffix, which the formatting methods apply when building
 * this-month and last-month display strings.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.repository.RepositoryItem;
import com.syvitor.service.ServiceValueParser;

import java.util.LinkedList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * The data model object for a goal.
 */
public class SalesGoal extends RepositoryItem<SalesGoal> {

	/**
	 * Display kinds parsed from the value type text; they only choose the "$" prefix or "%" suffix
	 * used in formatting.
	 */
	private static final int NUMBER = 1;
	private static final int CURRENCY = 2;
	private static final int PERCENTAGE = 3;

	public int id;
	public String name;
	public String description;
	public String thisMonthActual;
	public String thisMonthTarget;
	public String thisMonthPercent;
	public String lastMonthActual;
	public String lastMonthTarget;
	public String lastMonthPercent;
	public long lastUpdatedDate;

	private int type;
	private boolean showPercentage;

	public boolean isCurrentMonthActual;
	public boolean isCurrentMonthGoal;
	public boolean isPreviousMonthActual;
	public boolean isPreviousMonthGoal;

	public SalesGoal() {
	}

	/**
	 * Missing values get defaults here: a null date becomes 0, a null show-percentage flag becomes
	 * true, and any type other than "currency" or "percentage" (ignoring case), including null,
	 * becomes NUMBER.
	 */
	private SalesGoal(int id, String name, String description, String thisMonthActual, String thisMonthTarget,
					  String thisMonthPercent, String lastMonthActual, String lastMonthTarget, String lastMonthPercent,
					  Long lastUpdatedDate, String type, Boolean showPercentage, Boolean isCurrentMonthActual,
					  Boolean isCurrentMonthGoal, Boolean isPreviousMonthActual, Boolean isPreviousMonthGoal) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.thisMonthActual = thisMonthActual;
		this.thisMonthTarget = thisMonthTarget;
		this.thisMonthPercent = thisMonthPercent;
		this.lastMonthActual = lastMonthActual;
		this.lastMonthTarget = lastMonthTarget;
		this.lastMonthPercent = lastMonthPercent;
		this.lastUpdatedDate = lastUpdatedDate != null ? lastUpdatedDate : 0;
		this.showPercentage = showPercentage != null ? showPercentage.booleanValue() : true;
		this.isCurrentMonthActual = isCurrentMonthActual;
		this.isCurrentMonthGoal = isCurrentMonthGoal;
		this.isPreviousMonthActual = isPreviousMonthActual;
		this.isPreviousMonthGoal = isPreviousMonthGoal;
		this.showPercentage = showPercentage != null ? showPercentage.booleanValue() : true;
		if (type != null && type.equalsIgnoreCase("currency")) {
			this.type = CURRENCY;
		} else if (type != null && type.equalsIgnoreCase("percentage")) {
			this.type = PERCENTAGE;
		} else {
			this.type = NUMBER;
		}
	}

	public static List<SalesGoal> parseList(SoapObject soapObject) {
		List<SalesGoal> salesGoalList = new LinkedList<SalesGoal>();
		// Each array is indexed by goal position, so entry i of every list belongs to the goal
		// with `id[i]`; the id array's length drives the loop.
		Integer[] id = ServiceValueParser.readIntegerList(soapObject, "goalTypeIds");
		String[] name = ServiceValueParser.readStringList(soapObject, "goalTypeNames");
		String[] description = ServiceValueParser.readStringList(soapObject, "goalTypeDescriptions");

		// The service signals "no goals" with a single entry of id 0 whose name and description
		// are "empty" in any case; that yields an empty list.
		if (id.length == 1 && id[0] == 0 && name[0].equalsIgnoreCase("empty") && description[0].equalsIgnoreCase("empty")) { // empty
			return salesGoalList;
		}

		String[] thisMonthActual = ServiceValueParser.readStringList(soapObject, "thisMonthActuals");
		String[] thisMonthTarget = ServiceValueParser.readStringList(soapObject, "thisMonthTargets");
		String[] thisMonthPercent = ServiceValueParser.readStringList(soapObject, "thisMonthPercent");
		String[] lastMonthActual = ServiceValueParser.readStringList(soapObject, "lastMonthActuals");
		String[] lastMonthTarget = ServiceValueParser.readStringList(soapObject, "lastMonthTargets");
		String[] lastMonthPercent = ServiceValueParser.readStringList(soapObject, "lastMonthPercent");
		// A single timestamp is read and shared by every goal in the list.
		Long lastUpdatedDate = ServiceValueParser.readLong(soapObject, "lastUpdatedDate");
		String[] valueType = ServiceValueParser.readStringList(soapObject, "goalTypeValueTypes");
		Boolean[] showPercentage = ServiceValueParser.readBooleanList(soapObject, "goalTypeShowPercentages");
		Boolean[] isCurrentMonthActual = ServiceValueParser.readBooleanList(soapObject, "doesCurrentMonthActualExist");
		Boolean[] isCurrentMonthGoal = ServiceValueParser.readBooleanList(soapObject, "doesCurrentMonthGoalExist");
		Boolean[] isPreviousMonthActual = ServiceValueParser.readBooleanList(soapObject, "doesPreviousMonthActualExist");
		Boolean[] isPreviousMonthGoal = ServiceValueParser.readBooleanList(soapObject, "doesPreviousMonthGoalExist");

		SalesGoal salesGoal;

		for (int i = 0; i < id.length; i++) {
			// An absent show-percentage list passes null, which the constructor turns into true.
			if (showPercentage == null) {
				salesGoal = new SalesGoal(id[i], name[i], description[i], thisMonthActual[i], thisMonthTarget[i], thisMonthPercent[i], lastMonthActual[i],
						lastMonthTarget[i], lastMonthPercent[i], lastUpdatedDate, (valueType != null) ? valueType[i] : null, null, isCurrentMonthActual[i],
						isCurrentMonthGoal[i], isPreviousMonthActual[i], isPreviousMonthGoal[i]);
			} else {
				salesGoal = new SalesGoal(id[i], name[i], description[i], thisMonthActual[i], thisMonthTarget[i], thisMonthPercent[i], lastMonthActual[i],
						lastMonthTarget[i], lastMonthPercent[i], lastUpdatedDate, (valueType != null) ? valueType[i] : null, showPercentage[i], isCurrentMonthActual[i],
						isCurrentMonthGoal[i], isPreviousMonthActual[i], isPreviousMonthGoal[i]);
			}

			// Only goals with at least one existing actual or target for either month are kept.
			if (salesGoal.isCurrentMonthActual || salesGoal.isCurrentMonthGoal || salesGoal.isPreviousMonthActual || salesGoal.isPreviousMonthGoal) {
				salesGoalList.add(salesGoal);
			}
		}

		return salesGoalList;
	}

	@Override
	public int compareTo(SalesGoal another) {
		return this.toString().compareToIgnoreCase(another.toString());
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public boolean matchesQuery(Object query) {
		String q = query.toString();
		return this.name.equalsIgnoreCase(q);
	}

	@Override
	public SimpleMap toSimpleHashMap(Context context) {
		SimpleMap map = new SimpleMap();
		map.put("name", this.name);
		map.put("description", description);
		// `String.valueOf` turns a null value into the text "null".
		map.put("thisMonthActual", String.valueOf(this.thisMonthActual));
		map.put("thisMonthTarget", String.valueOf(this.thisMonthTarget));
		map.put("thisMonthPercent", String.valueOf(this.thisMonthPercent));
		map.put("lastMonthActual", String.valueOf(this.lastMonthActual));
		map.put("lastMonthTarget", String.valueOf(this.lastMonthTarget));
		map.put("lastMonthPercent", String.valueOf(this.lastMonthPercent));
		map.put("lastUpdatedDate", String.valueOf(this.lastUpdatedDate));

		return map;
	}

	@Override
	public String toString() {
		return String.valueOf(this.id) + this.name;
	}

	public String getHeader() {
		return this.name + " - " + this.description;
	}

	public String getThisMonthData() {
		return formatActualTargetString(thisMonthActual, thisMonthTarget, thisMonthPercent, isCurrentMonthActual, isCurrentMonthGoal);
	}

	public String getLastMonthData() {
		return formatActualTargetString(lastMonthActual, lastMonthTarget, lastMonthPercent, isPreviousMonthActual, isPreviousMonthGoal);
	}

	/**
	 * Example for a currency goal with actual 120, target 200, percent 60: both flags give "$120 /
	 * $200 - 60%". Goal only gives "0 / $200 - 0%", where the leading 0 has no sign. Actual only
	 * gives "$120" with no percentage part. Neither flag gives "".
	 */
	private String formatActualTargetString(String actual, String target, String percent, Boolean isActualValue, Boolean isGoalValue) {
		String formattedData = "";
		String currencySign = (type == CURRENCY) ? "$" : "";
		String percentageSign = (type == PERCENTAGE) ? "%" : "";
		if (isActualValue && isGoalValue) {
			formattedData = currencySign + actual + percentageSign + " / " + currencySign + target + percentageSign;
			if (showPercentage) {
				formattedData += " - " + percent + "%";
			}
		} else if (isGoalValue) {
			formattedData = "0 / " + currencySign + target + percentageSign;
			if (showPercentage) {
				formattedData += " - 0%";
			}
		} else if (isActualValue) {
			formattedData = currencySign + actual + percentageSign;
		}

		return formattedData;
	}
}
