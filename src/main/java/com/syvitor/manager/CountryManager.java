/*
 * Groups the caller's country, state and store-type repositories into one manager so that code
 * holding it can reach all three. It starts no tasks of its own but inherits AbstractManager's
 * listener set and DataStore setup, so it also requires a session.
 */
package com.syvitor.manager;

import android.content.Context;

import com.syvitor.model.Country;
import com.syvitor.model.State;
import com.syvitor.model.StoreType;
import com.syvitor.repository.Repository;

/**
 * Manager class that holds the country, state and store type repositories
 *
 */
public class CountryManager extends AbstractManager{
	
	public Repository<Country> countriesRepository;
	public Repository<State> statesRepository;
	public Repository<StoreType> storeTypesRepository;
	
	public CountryManager(Context context, Repository<Country> countriesRepository, Repository<State> statesRepository, Repository<StoreType> storeTypesRepository)
	{
		super(context);
		this.countriesRepository = countriesRepository;
		this.statesRepository = statesRepository;
		this.storeTypesRepository = storeTypesRepository;
	}
	
}
