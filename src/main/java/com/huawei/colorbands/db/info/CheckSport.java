/*
 * Plain holder pairing a sport time with a sportType; it has no base class, so equality is plain
 * object identity.
 */
package com.huawei.colorbands.db.info;

/**
 * @Description 实体：查询（步数，跑步）运动数据 
 * 
 */
public class CheckSport {
    	private int sportTime;
    	private sportType type;
    	

		public enum sportType{
    		STEP,RUN,BIKE,UNKNOWM

    	}
    	public int getSportTime() {
			return sportTime;
		}
		public void setSportTime(int sportTime) {
			this.sportTime = sportTime;
		}
		public sportType getType() {
			return type;
		}
		public void setType(sportType type) {
			this.type = type;
		}
    	
    	
    	
   }
