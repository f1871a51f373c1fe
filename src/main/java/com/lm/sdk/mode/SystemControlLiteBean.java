// The ring's system state and capabilities: versions, battery, collection settings and supported features.
package com.lm.sdk.mode;

/**
 * A flat holder: every setter stores its argument unchanged and every getter returns it, with no
 * check between fields. Values stay until overwritten, and fields never set read as 0, false or
 * null.
 */
public class SystemControlLiteBean {
    private String firmwareVersion;
    private String hardwareVersion;
    /**
     * battery and the byte flags below are signed, so a value above 127 comes back negative; mask
     * it with 0xFF to read 0 to 255.
     */
    private byte battery;
    private byte chargingStatus;
    /**
     * collectionInterval, stepCounting and keyTest are ints, unlike the byte flags, so they hold
     * values past 255.
     */
    private int collectionInterval;
    private int stepCounting;
    private int keyTest;
    /**
     * The field name hidSupport differs in case from its accessors setHIDSupport and isHIDSupport,
     * whose JavaBeans property name is HIDSupport, so field-based and accessor-based mappers see
     * different names.
     */
    private boolean hidSupport;
    /**
     * touchSupport and gestureSupport are kept by reference and are null until set, so callers
     * must check them before reading their flags.
     */
    private TouchSupport touchSupport;
    private GestureSupport gestureSupport;
    /**
     * The three hid bytes are separate from hidSupport, and nothing here clears them when
     * hidSupport is false.
     */
    private byte hidTouch;
    private byte hidGesture;
    private byte hidSystem;
    /**
     * The feature bytes from heartRate to fileSystem are one per field, and none is derived from
     * another, so each must be set on its own.
     */
    private byte heartRate;
    private byte blood;
    private byte variability;
    private byte pressure;
    private byte temperature;
    private byte womenHealth;
    private byte vibration;
    private byte electrocardiogram;
    private byte microphone;
    private byte sport;
    /**
     * bloodPressure and bloodPressureSupport are separate bytes; setting one leaves the other as
     * it was.
     */
    private byte bloodPressure;
    private byte bloodSugar;
    private byte fileSystem;
    /**
     * The gomore fields mix widths: height, max heart rate, normal heart rate and oxygen are ints
     * and the rest are bytes. Weight, as a byte, reads negative above 127 unless masked, while
     * height has no such limit.
     */
    private byte gomoreSleep;
    private byte gomoreAge;
    private byte gomoreSex;
    private int gomoreHeight;
    private byte gomoreWeight;
    private int gomoreMaxHeartRate;
    private int gomoreNormalHeartRate;
    private int gomoreOxygen;
    private byte bloodPressureSupport;
    private byte gomoreAuthorization;

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setBattery(byte battery) {
        this.battery = battery;
    }

    public void setChargingStatus(byte chargingStatus) {
        this.chargingStatus = chargingStatus;
    }

    public void setCollectionInterval(int collectionInterval) {
        this.collectionInterval = collectionInterval;
    }

    public void setStepCounting(int stepCounting) {
        this.stepCounting = stepCounting;
    }

    public void setKeyTest(int keyTest) {
        this.keyTest = keyTest;
    }

    /**
     * Uses the upper-case HID spelling, so code that calls setHidSupport will not find this
     * method.
     */
    public void setHIDSupport(boolean hidSupport) {
        this.hidSupport = hidSupport;
    }

    /**
     * Stores the reference, so later changes to the passed TouchSupport show through
     * getTouchSupport.
     */
    public void setTouchSupport(TouchSupport touchSupport) {
        this.touchSupport = touchSupport;
    }

    public void setGestureSupport(GestureSupport gestureSupport) {
        this.gestureSupport = gestureSupport;
    }

    public void setHidTouch(byte hidTouch) {
        this.hidTouch = hidTouch;
    }

    public void setHidGesture(byte hidGesture) {
        this.hidGesture = hidGesture;
    }

    public void setHidSystem(byte hidSystem) {
        this.hidSystem = hidSystem;
    }

    public void setHeartRate(byte heartRate) {
        this.heartRate = heartRate;
    }

    public void setBlood(byte blood) {
        this.blood = blood;
    }

    public void setVariability(byte variability) {
        this.variability = variability;
    }

    public void setPressure(byte pressure) {
        this.pressure = pressure;
    }

    public void setTemperature(byte temperature) {
        this.temperature = temperature;
    }

    public void setWomenHealth(byte womenHealth) {
        this.womenHealth = womenHealth;
    }

    public void setVibration(byte vibration) {
        this.vibration = vibration;
    }

    public void setElectrocardiogram(byte electrocardiogram) {
        this.electrocardiogram = electrocardiogram;
    }

    public void setMicrophone(byte microphone) {
        this.microphone = microphone;
    }

    public void setSport(byte sport) {
        this.sport = sport;
    }

    public void setBloodPressure(byte bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public void setBloodSugar(byte bloodSugar) {
        this.bloodSugar = bloodSugar;
    }

    public void setFileSystem(byte fileSystem) {
        this.fileSystem = fileSystem;
    }

    public void setGomoreSleep(byte gomoreSleep) {
        this.gomoreSleep = gomoreSleep;
    }

    public void setGomoreAge(byte gomoreAge) {
        this.gomoreAge = gomoreAge;
    }

    public void setGomoreSex(byte gomoreSex) {
        this.gomoreSex = gomoreSex;
    }

    public void setGomoreHeight(int gomoreHeight) {
        this.gomoreHeight = gomoreHeight;
    }

    public void setGomoreWeight(byte gomoreWeight) {
        this.gomoreWeight = gomoreWeight;
    }

    public void setGomoreMaxHeartRate(int gomoreMaxHeartRate) {
        this.gomoreMaxHeartRate = gomoreMaxHeartRate;
    }

    public void setGomoreNormalHeartRate(int gomoreNormalHeartRate) {
        this.gomoreNormalHeartRate = gomoreNormalHeartRate;
    }

    public void setGomoreOxygen(int gomoreOxygen) {
        this.gomoreOxygen = gomoreOxygen;
    }

    public void setBloodPressureSupport(byte bloodPressureSupport) {
        this.bloodPressureSupport = bloodPressureSupport;
    }

    public void setGomoreAuthorization(byte gomoreAuthorization) {
        this.gomoreAuthorization = gomoreAuthorization;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * Returns the raw signed byte: for a stored 0xC8 this returns -56, and getBattery() & 0xFF
     * gives 200 back.
     */
    public byte getBattery() {
        return battery;
    }

    public byte getChargingStatus() {
        return chargingStatus;
    }

    /**
     * Returns false until setHIDSupport runs, since a boolean field defaults to false.
     */
    public boolean isHIDSupport() {
        return hidSupport;
    }

    public byte getHeartRate() {
        return heartRate;
    }

    public byte getBlood() {
        return blood;
    }

    public byte getVariability() {
        return variability;
    }

    public byte getPressure() {
        return pressure;
    }

    public byte getTemperature() {
        return temperature;
    }

    public byte getWomenHealth() {
        return womenHealth;
    }

    public byte getVibration() {
        return vibration;
    }

    public byte getElectrocardiogram() {
        return electrocardiogram;
    }

    public byte getMicrophone() {
        return microphone;
    }

    public byte getSport() {
        return sport;
    }

    public byte getBloodPressure() {
        return bloodPressure;
    }

    public byte getBloodSugar() {
        return bloodSugar;
    }

    public int getCollectionInterval() {
        return collectionInterval;
    }

    public int getStepCounting() {
        return stepCounting;
    }

    public int getKeyTest() {
        return keyTest;
    }

    public TouchSupport getTouchSupport() {
        return touchSupport;
    }

    /**
     * May return null if setGestureSupport was never called; the flags of a GestureSupport that
     * was set default to false.
     */
    public GestureSupport getGestureSupport() {
        return gestureSupport;
    }

    public byte getHidTouch() {
        return hidTouch;
    }

    public byte getHidGesture() {
        return hidGesture;
    }

    public byte getHidSystem() {
        return hidSystem;
    }

    public byte getFileSystem() {
        return fileSystem;
    }

    public byte getGomoreSleep() {
        return gomoreSleep;
    }

    public byte getGomoreAge() {
        return gomoreAge;
    }

    public byte getGomoreSex() {
        return gomoreSex;
    }

    public int getGomoreHeight() {
        return gomoreHeight;
    }

    /**
     * Signed like the other byte getters: 0xB4 comes back as -76, so mask it with 0xFF before
     * showing it.
     */
    public byte getGomoreWeight() {
        return gomoreWeight;
    }

    public int getGomoreMaxHeartRate() {
        return gomoreMaxHeartRate;
    }

    public int getGomoreNormalHeartRate() {
        return gomoreNormalHeartRate;
    }

    public int getGomoreOxygen() {
        return gomoreOxygen;
    }

    public byte getBloodPressureSupport() {
        return bloodPressureSupport;
    }

    /**
     * Last accessor; like every getter here it returns the stored value with no conversion, so 0
     * means either a real 0 or a field that was never set.
     */
    public byte getGomoreAuthorization() {
        return gomoreAuthorization;
    }
}
