// A history record read from the ring: one sample of its health readings.
package com.lm.sdk.mode;

import java.util.List;

/**
 * Every setter stores its argument as given and every getter returns the stored value, so the
 * array and list fields are shared with the caller rather than copied.
 */
public class HistoryDataBean {
    /**
     * Stored as given, with no change of format or case, so two spellings of one address are
     * different strings.
     */
    private String mac;
    /**
     * totalNumber and indexNumber are long, and nothing here requires indexNumber to stay below
     * totalNumber.
     */
    private long totalNumber;
    private long indexNumber;
    private long time;
    /**
     * The readings from stepCount to reserve are plain ints with no range check, and each reads 0
     * until its setter runs.
     */
    private int stepCount;
    private int heartRate;
    private int bloodOxygen;
    private int heartRateVariability;
    private int stressIndex;
    private int temperature;
    private int exerciseIntensity;
    private int sleepType;
    private int measurementMarker;
    private int reserve;
    /**
     * rrCount is set apart from rrBytes, and nothing here keeps the count in step with the array's
     * length, so check both before reading RR data.
     */
    private int rrCount;
    private byte[] rrBytes;
    /**
     * A signed byte holding -128 to 127; read it as signed rather than masking it with 0xFF.
     */
    private byte timeZone;
    /**
     * A String, unlike the int readings above, so it has to be parsed before any arithmetic.
     */
    private String respiratoryRate;
    /** The rows read from the bytes after the RR block (35 columns each), or null when there are none. */
    private List<String[]> extendedRows;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public long getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(long totalNumber) {
        this.totalNumber = totalNumber;
    }

    public long getIndexNumber() {
        return indexNumber;
    }

    public void setIndexNumber(long indexNumber) {
        this.indexNumber = indexNumber;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getBloodOxygen() {
        return bloodOxygen;
    }

    public void setBloodOxygen(int bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }

    public int getHeartRateVariability() {
        return heartRateVariability;
    }

    public void setHeartRateVariability(int heartRateVariability) {
        this.heartRateVariability = heartRateVariability;
    }

    public int getStressIndex() {
        return stressIndex;
    }

    public void setStressIndex(int stressIndex) {
        this.stressIndex = stressIndex;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getExerciseIntensity() {
        return exerciseIntensity;
    }

    public void setExerciseIntensity(int exerciseIntensity) {
        this.exerciseIntensity = exerciseIntensity;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public int getMeasurementMarker() {
        return measurementMarker;
    }

    public void setMeasurementMarker(int measurementMarker) {
        this.measurementMarker = measurementMarker;
    }

    public int getReserve() {
        return reserve;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    public int getRrCount() {
        return rrCount;
    }

    public void setRrCount(int rrCount) {
        this.rrCount = rrCount;
    }

    /**
     * Returns the stored array itself, so writing into it changes this record's RR data.
     */
    public byte[] getRrBytes() {
        return rrBytes;
    }

    public void setRrBytes(byte[] rrBytes) {
        this.rrBytes = rrBytes;
    }

    public byte getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(byte timeZone) {
        this.timeZone = timeZone;
    }

    public String getRespiratoryRate() {
        return respiratoryRate;
    }

    public void setRespiratoryRate(String respiratoryRate) {
        this.respiratoryRate = respiratoryRate;
    }

    public List<String[]> getExtendedRows() {
        return extendedRows;
    }

    /**
     * Keeps the caller's list reference; later changes to that list show here, and passing null
     * removes the rows.
     */
    public void setExtendedRows(List<String[]> extendedRows) {
        this.extendedRows = extendedRows;
    }
}
