package com.zenvaza.baseadpter.entity;

/**
 * What the band reports about itself; the app reads none of it yet.
 */
public class DeviceInfo {
}
