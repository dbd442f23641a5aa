/*
 * Keeps one shared FieldData list in a lazily created singleton; getInstance is synchronized so
 * concurrent first calls build a single object.
 */
package com.syvitor.datastore.model;

import com.syvitor.model.form.FieldData;

import java.util.ArrayList;

public class CurrentFormData {

    private ArrayList<FieldData> data;
    public static CurrentFormData instance;

    private CurrentFormData(){}

    public static synchronized CurrentFormData getInstance(){
        if(instance == null){
            instance = new CurrentFormData();
        }

        return instance;
    }

    public void setData(ArrayList<FieldData> data){
        this.data = data;
    }

    /**
     * Null until setData runs.
     */
    public ArrayList<FieldData> getData(){
        return data;
    }
}
