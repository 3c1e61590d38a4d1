package com.peldalor.mobile.utils;

import com.peldalor.inf.DistanceComputeInterface;

/**
 * 按球面大圆（haversine）公式计算两个经纬度之间的距离
 */
public class DistanceComputeImpl implements DistanceComputeInterface {
	/**
	 * 地球平均半径，单位：米
	 */
	private static final double EARTH_RADIUS = 6371000;
	private static final DistanceComputeImpl instance = new DistanceComputeImpl();

	public static DistanceComputeImpl getInstance() {
		return instance;
	}

	@Override
	public double getShortDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double sinLat = Math.sin((radLat2 - radLat1) / 2);
		double sinLon = Math.sin(Math.toRadians(lon2 - lon1) / 2);
		double a = sinLat * sinLat + Math.cos(radLat1) * Math.cos(radLat2) * sinLon * sinLon;
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}
}
