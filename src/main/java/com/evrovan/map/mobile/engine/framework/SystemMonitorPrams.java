/*
 * Holds ten device and app state values as plain fields with getters and setters. The constructor
 * calls resetSystemMonitorPrams, which sets every int field to 0 and every boolean to false, so a
 * new instance and a reset one hold the same state. No setter checks its input, so any int is
 * stored as given.
 */
package com.evrovan.map.mobile.engine.framework;

class SystemMonitorPrams {
	private int m_nNetWorkType = 0;
	private boolean m_IsForgroundNavi = false;
	private boolean m_IsOpenScreen = false;
	private boolean m_IsOpenGPS = false;
	private int m_nVolume = 0;
	private int m_nMemory = 0;
	private int m_nBackgroundProcessNum = 0;
	private int m_nDevTemperature = 0;
	private int m_nAppBatteryLevel = 0;
	private int m_nAppTrafficFolw = 0;
	public SystemMonitorPrams() {
		resetSystemMonitorPrams();
	}
	
	/**
	 * The field initialisers already hold these values, so calling this from the constructor
	 * changes nothing; it matters when an existing instance is reused.
	 */
	public void resetSystemMonitorPrams() {
		setAppTrafficFolw(0);
		setNetWorkType(0);
		setIsForgroundNavi(false);
		setIsOpenScreen(false);
		setIsOpenGPS(false);
		setVolume(0);
		setMemory(0);
		setBackgroundProcessNum(0);
		setDevTemperature(0);
		setAppBatteryLevel(0);
		setAppTrafficFolw(0);
	}
	
	public void setNetWorkType(int nNetworkType) {
		m_nNetWorkType = nNetworkType;
	}
	
	public int getNetWorkType() {
		return m_nNetWorkType;
	}
	
	public void setIsForgroundNavi(boolean bIsForeground) {
		m_IsForgroundNavi =  bIsForeground;
	}
	
	public boolean getIsForgroundNavi() {
		return m_IsForgroundNavi;
	}
	
	public void setIsOpenScreen(boolean bIsOpenScreen) {
		m_IsOpenScreen = bIsOpenScreen;
	}
	
	public boolean getIsOpenScreen() {
		return m_IsOpenScreen;
	}
	
	public void setIsOpenGPS(boolean bIsOpenGPS) {
		m_IsOpenGPS = bIsOpenGPS;
	}
	
	public boolean getIsOpenGPS() {
		return m_IsOpenGPS;
	}
	
	public void setVolume(int nVolume) {
		m_nVolume = nVolume;
	}
	
	public int getVolume() {
		return  m_nVolume;
	}
	
	public void setMemory(int nMemory) {
		m_nMemory = nMemory;
	}
	
	public int getMemory() {
		return m_nMemory;
	}
	
	public void setBackgroundProcessNum(int nBackgroundProcessnum) {
		m_nBackgroundProcessNum = nBackgroundProcessnum;
	}
	
	public int getBackgroundProcessNum() {
		return m_nBackgroundProcessNum;
	}
	
	public void setDevTemperature(int nDevTemperature) {
		m_nDevTemperature = nDevTemperature;
	}
	
	public int getDevTemperature() {
		return m_nDevTemperature;
	}
	
	public void setAppBatteryLevel(int nAppBatteryLevel) {
		m_nAppBatteryLevel = nAppBatteryLevel;
	}
	
	public int getAppBatteryLevel() {
		return m_nAppBatteryLevel;
	}
	
	public void setAppTrafficFolw(int nAppTrafficFolw) {
		m_nAppTrafficFolw = nAppTrafficFolw;
	}
	
	public int getAppTrafficFolw() {
		return m_nAppTrafficFolw;
	}
}
