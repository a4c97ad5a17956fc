package com.dorbeDor.Weather;

/**
 * Declares no members, so an instance carries no state or behavior.
 */
public class DiskLruCache {

}
