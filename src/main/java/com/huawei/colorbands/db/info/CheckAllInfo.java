/*
 * Carries a query's time range and data type, plus step, calorie and distance totals that are
 * filled in afterward. ValueType maps each kind of data to a one-byte code and back. Equality
 * still comes from BaseInfo, so two queries with the same base time are equal whatever their
 * ranges.
 */
package com.huawei.colorbands.db.info;

/**
 * @Description 查询实体：查询数据时使用
 * 
 */
public class CheckAllInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;
    
	private int statTime;
	private int endTime;
	private ValueType dataType;
	private int stepValue;
	private int kcalValue;
	private int distanceValue;

	public enum ValueType {

		STEP((byte) 1), RUN((byte) 2), BIKE((byte) 3), SLEEP((byte) 4), UV(
				(byte) 5), MAP((byte) 6), UNKNOWM((byte) 7);

		byte value;

		ValueType(byte value) {
			this.value = value;
		}

		public byte getByte() {
			return value;
		}

		/**
		 * Linear search over all constants; any byte without a match, such as 0 or 8, yields
		 * UNKNOWM rather than null.
		 */
		public static ValueType parseByte(byte value) {
			ValueType[] types = ValueType.values();
			for (ValueType valueType : types) {
				if (valueType.value == value) {
					return valueType;
				}
			}
			return UNKNOWM;
		}

	}

	public CheckAllInfo() {
		super();
	}

	public CheckAllInfo(int statTime, int endTime, ValueType dataType) {
		super();
		this.statTime = statTime;
		this.endTime = endTime;
		this.dataType = dataType;
	}

	public int getStepValue() {
		return stepValue;
	}

	public void setStepValue(int stepValue) {
		this.stepValue = stepValue;
	}

	public int getKcalValue() {
		return kcalValue;
	}

	public void setKcalValue(int kcalValue) {
		this.kcalValue = kcalValue;
	}

	public int getDistanceValue() {
		return distanceValue;
	}

	public void setDistanceValue(int distanceValue) {
		this.distanceValue = distanceValue;
	}

	public int getStatTime() {
		return statTime;
	}

	public void setStatTime(int statTime) {
		this.statTime = statTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public ValueType getDataType() {
		return dataType;
	}

	public void setDataType(ValueType dataType) {
		this.dataType = dataType;
	}

	@Override
	public String toString() {
		// Adds the BaseInfo text on a new line; the step, calorie and distance totals are left
		// out.
		return "CheckAllInfo [statTime=" + statTime + ", endTime=" + endTime
				+ ", dataType=" + dataType + "]" + "\n 所有类型：" + getString()
				+ "\n ";
	}

}
