/*
 * Holds the Emergency entries parsed from a MyBayerList element, each written as a MyBayer entry.
 */
package com.brilavik.model.client.xml.mybayer;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class MyBayerResponse extends GeneralResponse {
	
	@ElementList(entry="MyBayer", name="MyBayerList", required = false)
	public List<Emergency> myBayerList = new ArrayList<Emergency>();
	
	public MyBayerResponse(){
		super();
	}
	
	/**
	 * Recreates the list when setMyBayerList(null) has left it null, so adding still works
	 * afterwards.
	 */
	public void add(Emergency aBayer){
		if(myBayerList == null){
			myBayerList = new ArrayList<Emergency>();
		}
		myBayerList.add(aBayer);
	}
	
	public void setMyBayerList(List<Emergency> list){
		this.myBayerList = list;
	}
	
}
