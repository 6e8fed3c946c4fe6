/*
 * Mutable data holder for fund totals, the user's fund and unread count, the latest check, vehicle
 * identity, mileage, and current versus last-week consumption and cost, each exposed through a
 * plain getter and setter. Only the last check time is converted. Its setter takes milliseconds,
 * the field keeps whole seconds, and the getter scales back, so anything below one second is
 * dropped. No setter validates its value.
 */
package com.solsaren.honeycar.entity;

public class MainEntity {

    /**
     * Values for faultLevel in rising severity; setFaultLevel accepts any int without checking
     * against them.
     */
    public static final int FAULTLEVEL_OK = 0;
    public static final int FAULTLEVEL_NOTICE = 1;
    public static final int FAULTLEVEL_WARNING = 2;


    private double totalFuelFund;// 总的加油基金
    private int totalUser;// 总的加入的用户
    private int exchangeUnit;// 提现的金额
    private double userFuelFund;// 该用户的加油基金
    private String userAvatar;// 用户图片
    private int newMessage;// 用户的未读消息

    /**
     * Stored in seconds; callers see milliseconds through the accessors.
     */
    private long lastCheckTime;// 最后一次检测时间
    private String lastCheckResult;// 最后一次检测问题

    private String carNo;// 车牌号
    private int faultLevel;// 故障级别(FAULTLEVEL_* 常量)
    private float mileage;// 总里程(km)
    private String sn;// 车的识别码

    private float mpg;// 百公里平均油耗
    private float lastWeekMpg;// 上周平均油耗

    private float cost;// 成本
    private float lastWeekCost;// 上周成本

    public double getTotalFuelFund() {
        return totalFuelFund;
    }

    public void setTotalFuelFund(double totalFuelFund) {
        this.totalFuelFund = totalFuelFund;
    }

    public int getTotalUser() {
        return totalUser;
    }

    public void setTotalUser(int totalUser) {
        this.totalUser = totalUser;
    }

    public int getExchangeUnit() {
        return exchangeUnit;
    }

    public void setExchangeUnit(int exchangeUnit) {
        this.exchangeUnit = exchangeUnit;
    }

    public double getUserFuelFund() {
        return userFuelFund;
    }

    public void setUserFuelFund(double userFuelFund) {
        this.userFuelFund = userFuelFund;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(int newMessage) {
        this.newMessage = newMessage;
    }

    /**
     * Scales the stored seconds by 1000, so a stored 1234 is returned as 1234000 ms.
     */
    public long getLastCheckTime() {
        // 单位为秒, 转换为ms
        return (long)1000*lastCheckTime;
    }

    /**
     * Integer division truncates, so 1999 ms is stored as 1 and later read back as 1000; a round
     * trip is exact only for whole seconds.
     */
    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime/1000;
    }

    public String getLastCheckResult() {
        return lastCheckResult;
    }

    public void setLastCheckResult(String lastCheckResult) {
        this.lastCheckResult = lastCheckResult;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public int getFaultLevel() {
        return faultLevel;
    }

    /**
     * No range check; values other than the FAULTLEVEL_* constants are stored as given.
     */
    public void setFaultLevel(int faultLevel) {
        this.faultLevel = faultLevel;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public float getMpg() {
        return mpg;
    }

    public void setMpg(float mpg) {
        this.mpg = mpg;
    }

    public float getLastWeekMpg() {
        return lastWeekMpg;
    }

    public void setLastWeekMpg(float lastWeekMpg) {
        this.lastWeekMpg = lastWeekMpg;
    }

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public float getLastWeekCost() {
        return lastWeekCost;
    }

    public void setLastWeekCost(float lastWeekCost) {
        this.lastWeekCost = lastWeekCost;
    }
}
