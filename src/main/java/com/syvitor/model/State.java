/*
 * A state or province entry for a repository, built from SOAP replies along two paths. One path
 * reads a plain list of names and gives each state an id from the name's hash. The other reads
 * parallel id, name and abbreviation arrays for one country and also fills that country's postal
 * code and address labels. Entries sort by name ignoring case and match queries by name,
 * abbreviation or country id.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.repository.RepositoryItem;
import com.syvitor.service.ServiceValueParser;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class State extends RepositoryItem<State> {

	public int id;
	public String name;
	public String abbreviation;
	public int countryId;

	public State() {

	}

	public State(int id, String name, int countryId, String abbr) {
		this.id = id;
		this.name = name;
		this.countryId = countryId;
		this.abbreviation = abbr;
	}

	public State(String name){
		// Equal names give equal ids, which may be negative; the abbreviation repeats the name.
		this.id = name.hashCode();
		this.name = name;
		this.abbreviation = name;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(State t) {
		// Compares names through toString(), ignoring case.
		return toString().compareToIgnoreCase(t.toString());
	}

	@Override
	public boolean matchesQuery(Object query) {
		// A String matches either name or abbreviation ignoring case; any other query is cast to
		// Integer and compared with countryId.
		if (query instanceof String) {
			String queryString = query.toString();
			return name.equalsIgnoreCase(queryString) || abbreviation.equalsIgnoreCase(queryString);
		}
		int countryId = (int) query;
		return this.countryId == countryId;
	}

	@Override
	public SimpleMap toSimpleHashMap(Context context) {
		SimpleMap map = new SimpleMap();
		// Example: "Ontario" with "ON" gives "Ontario (ON)"; an empty abbreviation gives just
		// "Ontario".
		map.put("title", name + (!"".equals(abbreviation) ? " (" + abbreviation + ")" : ""));
		map.put("details", "");
		return map;
	}

	public static List<State> parseList(SoapObject serviceResult) {
		List<State> states = new ArrayList<State>();
		String[] stateIds = ServiceValueParser.readStringList(serviceResult, "usState");
		for (int i = 0; i < stateIds.length; i++) {
			// Empty names in the reply are skipped.
			if (stateIds[i].equals("")) {
				continue;
			}
			states.add(new State(stateIds[i]));
		}
		return states;
	}

	public static List<State> parseList(Country country, SoapObject serviceResult) {
		List<State> states = new ArrayList<State>();
		// The three arrays are read by shared index; an id of -1 skips that slot, so ids [5, -1,
		// 7] give two states, using the names and abbreviations at positions 0 and 2.
		Integer[] stateIds = ServiceValueParser.readIntegerList(serviceResult, "stateIds");
		String[] stateNames = ServiceValueParser.readStringList(serviceResult, "stateNames");
		String[] abbrs = ServiceValueParser.readStringList(serviceResult, "abbreviations");
		country.postalCodeRegExpression = ServiceValueParser.readString(serviceResult, "postalCodeRegExpression");
		country.postalCodeSample = ServiceValueParser.readString(serviceResult, "postalCodeSample");
		country.stateLabel = ServiceValueParser.readString(serviceResult, "stateLabel");
		country.cityLabel = ServiceValueParser.readString(serviceResult, "cityLabel");
		country.addressLabel = ServiceValueParser.readString(serviceResult, "addressLabel");
		country.postalCodeLabel = ServiceValueParser.readString(serviceResult, "postalCodeLabel");

		for (int i = 0; i < stateIds.length; i++) {
			if (stateIds[i] == -1) {
				continue;
			}
			states.add(new State(stateIds[i], stateNames[i], country.id, abbrs[i]));
		}
		return states;
	}
}
