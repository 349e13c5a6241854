/*
 * Serializable place record with name, address parts, city and district codes, and coordinates,
 * all kept as strings. It also carries status, info, infocode and count fields, plus a pois list
 * of the same type, so one instance can hold a list of places. The long constructor fills only the
 * address and coordinate fields. The status fields and pois are filled only through setters. The
 * two constants are plain string keys and are not used inside the class.
 */
package com.mivara.homemerchant.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地图地址定位实体类
 */
public class AMapLocationBean implements Serializable{
	public static final String AMAP_LOCATION = "amap_location";
	public static final String AMAP_DATA = "amap_data";
	private String address;
	private String adname;
	private String citycode;
	private String cityname;
	private String count;
	private String detailAddress;
	private String info;
	private String infocode;
	/**
	 * Coordinates stay as text. Callers parse them, and nothing here checks that they are numeric.
	 */
	private String latitude;
	/**
	 * Kept separately from latitude and longitude. The constructor takes all three, and nothing
	 * keeps them consistent.
	 */
	private String location;
	private String longitude;
	private String name;
	private String pname;
	private String id;
	private String status;
	/**
	 * Same type as the enclosing bean, so entries can in turn carry their own pois. It stays null
	 * until setPois is called.
	 */
	private ArrayList<AMapLocationBean> pois;


	public AMapLocationBean() {
		super();
	}

	/**
	 * Note the argument order: longitude comes before latitude, and the two are easy to swap at a
	 * call site.
	 */
	public AMapLocationBean(String id, String name,
			String address, String location,
			String pname,
			String citycode, String cityname, String adname, String detailAddress,String longitude,
			String latitude
	) {
		super();
		this.id = id;
		this.name= name;
		this.address = address;
		this.location = location;
		this.pname = pname;
		this.citycode = citycode;
		this.cityname = cityname;
		this.adname = adname;
		this.detailAddress = detailAddress;
		this.longitude = longitude;
		this.latitude=latitude;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getAdname() {
		return adname;
	}
	
	public String getCitycode() {
		return citycode;
	}
	
	public String getCityname() {
		return cityname;
	}

    public String getCount(){
        return this.count;
    }

	public String getDetailAddress(){
	    return this.detailAddress;
    }
    
    public String  getId(){
        return this.id;
    }

    public String getInfo(){
        return this.info;
    }

    public String getInfocode(){
        return this.infocode;
    }

    public String getLatitude(){
        return this.latitude;
    }

    public String getLocation(){
        return this.location;
    }

    public String getLongitude(){
        return this.longitude;
    }

    public String getName(){
        return this.name;
    }

    public String getPname(){
        return this.pname;
    }
    
    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this bean.
     */
    public ArrayList<AMapLocationBean> getPois(){
        return this.pois;

    }

    public String getStatus(){
        return this.status;
    }

    public void setAddress(String address){
        this.address = address;
    }

    public void setAdname(String adname){
        this.adname = adname;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }
    
    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
    
    public void setCount(String count) {
        this.count = count;
    }
    
    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setInfo(String info) {
        this.info = info;
    }
    
    public void setInfocode(String infocode) {
        this.infocode = infocode;
    }
    
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    
    public void setLocation(String location) {
        this.location = location;
    }
    
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setPname(String pname) {
        this.pname = pname;
    }
    
    public void setPois(ArrayList<AMapLocationBean> pois) {
        this.pois = pois;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    /**
     * Changing this value makes previously serialized instances unreadable as this class.
     */
    private static final long serialVersionUID = -8540296060625784119L;

}
