/*
 * Turns a latitude/longitude pair into a formatted address, or into a city and district pair,
 * through the AMap reverse geocoder. A static singleton wraps one GeocodeSearch. Both lookups send
 * the same 200-metre query and share the city cache. aMapRegeocodeSearch fills both caches, while
 * getCity fills only the city cache, so a point whose address is already resolved needs no second
 * query for its city. A failed query or a null response comes back as null.
 */
package com.obdevex.kids.logic;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.obdevex.kids.components.MyApplication;

/**
 * 反向地理编码服务
 */
public class GeocodeService {
	private static GeocodeService instance;
	/**
	 * Both caches are static and keyed by the string form of the two doubles, and each holds at
	 * most 128 entries because the default entry size is one. Only an exact repeat of both values
	 * hits: for example, 22.5 and 114.05 give the key "22.5,114.05".
	 */
	private static final LruCache<String, String> addressCache = new LruCache<>(128);
	private static final LruCache<String, String[]> cityCache = new LruCache<String, String[]>(128);
	private GeocodeSearch geocodeSearch;

	public static GeocodeService getInstance() {
		// The first test lets calls skip the lock once the singleton exists. The second test,
		// inside the lock, stops two threads that both saw null from building two instances.
		if (instance == null) {
			synchronized (GeocodeService.class) {
				if (instance == null)
					instance = new GeocodeService(MyApplication.getInstance());
			}
		}
		return instance;
	}

	private GeocodeService(Context context) {
		geocodeSearch = new GeocodeSearch(context);
	}

	/**
	 * 根据经纬度获取地址(国内使用高德)
	 * 
	 * 该地点周围最近的200米内的POI点。
	 * 
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @return 地址, 查询失败时为 null
	 */
	public String aMapRegeocodeSearch(double lat, double lon) {
		String key = lat + "," + lon;
		// A cached address returns at once. An address that came back empty was never cached, so
		// that point is queried again on every call.
		String addressName = addressCache.get(key);
		if (addressName != null)
			return addressName;
		try {
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon), 200,
					GeocodeSearch.AMAP);
			// This is a synchronous lookup that throws AMapException on failure. The 200 is the
			// search radius in metres and GeocodeSearch.AMAP is the coordinate type.
			RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(query);
			if (regeocodeAddress != null) {
				addressName = regeocodeAddress.getFormatAddress();
				if (!TextUtils.isEmpty(addressName))
					addressCache.put(key, addressName);
				String district = regeocodeAddress.getDistrict();
				String cityName = regeocodeAddress.getCity();
				// Falls back to the province when the city field is empty. The replace below
				// removes every 市 in the name, not only the trailing one, so 深圳市 becomes 深圳.
				if (TextUtils.isEmpty(cityName))
					cityName = regeocodeAddress.getProvince();
				if (cityName.endsWith("市")) {
					cityName = cityName.replace("市", "");
				}
				String[] result = new String[2];
				result[0] = cityName;
				result[1] = district;
				// The city pair is cached even when the address was empty, so a later getCity for
				// the same point skips its own query.
				cityCache.put(key, result);
				return addressName;
			}
			return null;
		} catch (AMapException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据经纬度获取城市、地区
	 * 
	 * @param latitude
	 * @param loontitude
	 * @return String[0] is city, String[1] is district
	 */
	public String[] getCity(double latitude, double loontitude) {
		String key = latitude + "," + loontitude;
		String[] addrString = cityCache.get(key);
		if (addrString != null)
			return addrString;
		try {
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, loontitude), 200,
					GeocodeSearch.AMAP);
			RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(query);
			if (regeocodeAddress != null) {
				String district = regeocodeAddress.getDistrict();
				String cityName = regeocodeAddress.getCity();
				if (TextUtils.isEmpty(cityName))
					cityName = regeocodeAddress.getProvince();
				if(cityName.endsWith("市")){
					cityName=cityName.replace("市", "");
				}
				addrString = new String[2];
				addrString[0] = cityName;
				addrString[1] = district;
				// The cache holds this same array, so a caller that edits the returned array
				// changes what later calls for this point receive.
				cityCache.put(key, addrString);
				return addrString;
			}
			return null;
		} catch (AMapException e) {
			e.printStackTrace();
		}
		return null;
	}
}
