/*
 * A resource item with id, content, type, date, url and a read flag. Two static helpers persist
 * items the user has read as a JSON array string under key "read" in the private "resourcesPrefs"
 * file, and mark a list's items read when their id and content match a stored entry.
 */
package com.zennofen.abriiz.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zennofen.abriiz.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for a resource adapter item, with its read state kept in shared preferences
 */
public class ResourceAdapaterModel {

    public static final String PreferencesKey = "resourcesPrefs";
	private static final String KEY_READ_STATE = "read";
	@Expose private int id;
    @Expose private String content;
	private String type;
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_PDF = "pdf";
	public static final String TYPE_LINK = "link";
	private String date;
	private String url;
	private boolean read = false;
    

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}


    /**
     * Prepends the item by splicing strings: "[]" becomes "[item]", and "[a]" becomes "[item,a]".
     * Nothing checks for duplicates, so repeated calls store the item again. commit writes
     * synchronously.
     */
    public static void putReadedState(Context appContext, ResourceAdapaterModel item){
        SharedPreferences mPrefs = appContext.getSharedPreferences(PreferencesKey, Context.MODE_PRIVATE);
        String orign = mPrefs.getString(KEY_READ_STATE, "[]");
        String result;
        if(orign.equals("[]")){
             result = "["+Helper.toJson(item)+orign.substring(1);
        }else{
             result = "["+Helper.toJson(item)+","+orign.substring(1);
        }
        mPrefs.edit().putString(KEY_READ_STATE, result).commit();
    }
    /**
     * Mutates the given list and returns it; items are only ever set read, never unset. Matching
     * needs non-null content on each item in the list, and compares every item with every stored
     * entry.
     */
    public static List<ResourceAdapaterModel> getReadedStateList(Context appContext, List<ResourceAdapaterModel> list){
        SharedPreferences mPrefs = appContext.getSharedPreferences(PreferencesKey, Context.MODE_PRIVATE);
        String orign = mPrefs.getString(KEY_READ_STATE, "[]");
        java.lang.reflect.Type listType = new TypeToken<ArrayList<ResourceAdapaterModel>>(){}.getType();
        ArrayList<ResourceAdapaterModel> readedlist = (ArrayList<ResourceAdapaterModel>) Helper.fromJson(orign, listType);
        for(ResourceAdapaterModel item: list){
            for(ResourceAdapaterModel item2: readedlist){
                if(item.getId()==item2.getId() && item.getContent().equals(item2.getContent())){
                    item.setRead(true);
                }
            }
        }
        return list;
    }
}
