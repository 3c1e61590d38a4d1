package com.peldalor.inf;

/**
 * 计算地球表面两点间的距离
 */
public interface DistanceComputeInterface {
	/**
	 * @return 两点间的最短距离，单位：米
	 */
	double getShortDistance(double lon1, double lat1, double lon2, double lat2);
}
