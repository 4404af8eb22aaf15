/*
 * Plain holder pairing an id with a latitude and longitude.
 */
package kr.or.peltalia.app;

public class Zone
{
	public String id;
	public double latitude;
	public double longitude;
}
