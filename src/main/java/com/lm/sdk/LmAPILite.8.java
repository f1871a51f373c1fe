/*
 * Decodes reply frames that arrive from the ring over BLE and routes each one to the callback
 * registered for its kind. setIBLEResponseListener takes a raw frame and renders it as hex for
 * logging. It then either hands the frame whole to a one-shot custom-command listener, or drops it
 * when it repeats the previous frame. Otherwise it saves the frame through the supplied response
 * listener and switches on the command byte at index 2, with index 3 selecting the sub-command.
 * Replies are decoded in place into numbers, strings and bean lists, or handed to helper handlers
 * such as handlerHeart and handleFileOperations. The listeners and the last-frame string are
 * static, so every caller shares them, and a listener left null means its reply kind produces no
 * callback.
 */
package com.lm.sdk;

import android.app.Application;
import android.text.TextUtils;

import com.lm.sdk.inter.IFDListener;
import com.lm.sdk.inter.IFileListListener;
import com.lm.sdk.inter.IHIDListener;
import com.lm.sdk.lmApiInter.IAlarmClockListenerLite;
import com.lm.sdk.lmApiInter.IAlarmParamListenerLite;
import com.lm.sdk.lmApiInter.IAlarmUploadListenerLite;
import com.lm.sdk.lmApiInter.IBatteryListenerLite;
import com.lm.sdk.lmApiInter.IBindConnectRefreshListenerLite;
import com.lm.sdk.lmApiInter.IBloodOxygenCollectionListenerLite;
import com.lm.sdk.lmApiInter.IBloodOxygenListenerLite;
import com.lm.sdk.lmApiInter.IBloodOxygenModeListenerLite;
import com.lm.sdk.lmApiInter.IBloodPressureAPPListenerLite;
import com.lm.sdk.lmApiInter.IBloodPressureListenerLite;
import com.lm.sdk.lmApiInter.IBloodPressureTestListenerLite;
import com.lm.sdk.lmApiInter.IBreathLightListenerLite;
import com.lm.sdk.lmApiInter.IDndModeListenerLite;
import com.lm.sdk.lmApiInter.IECGListenerLite;
import com.lm.sdk.lmApiInter.IElectricityMeterListenerLite;
import com.lm.sdk.lmApiInter.IHIDListenerLite;
import com.lm.sdk.lmApiInter.IHeartListenerLite;
import com.lm.sdk.lmApiInter.IHistoryListenerLite;
import com.lm.sdk.lmApiInter.ILightEffectListenerLite;
import com.lm.sdk.lmApiInter.ILinearMotorCountListenerLite;
import com.lm.sdk.lmApiInter.ILinearMotorTargetListenerLite;
import com.lm.sdk.lmApiInter.IOneTestListenerLite;
import com.lm.sdk.lmApiInter.IPPGStopListenerLite;
import com.lm.sdk.lmApiInter.IRateTestListenerLite;
import com.lm.sdk.lmApiInter.IRealTimePPGBpListenerLite;
import com.lm.sdk.lmApiInter.IResponseListenerLite;
import com.lm.sdk.lmApiInter.IRingLedModeListenerLite;
import com.lm.sdk.lmApiInter.IRingMotorModeListenerLite;
import com.lm.sdk.lmApiInter.ISportListenerLite;
import com.lm.sdk.lmApiInter.IStepListenerLite;
import com.lm.sdk.lmApiInter.ISyncTimeListenerLite;
import com.lm.sdk.lmApiInter.ISystemControlListenerLite;
import com.lm.sdk.lmApiInter.IVersionListenerLite;
import com.lm.sdk.lmApiInter.IVibrationConfigListenerLite;
import com.lm.sdk.lmApiInter.IVibrationEffectListenerLite;
import com.lm.sdk.mode.AlarmClockBean;
import com.lm.sdk.mode.AlarmParamBean;
import com.lm.sdk.mode.HolidayResult;
import com.lm.sdk.mode.LightEffectBean;
import com.lm.sdk.mode.VibrationEffectBean;
import com.lm.sdk.utils.BitOperator;
import com.lm.sdk.utils.ByteKit;
import com.lm.sdk.utils.CMDUtils;
import com.lm.sdk.utils.ConvertUtils;
import com.lm.sdk.utils.DataCovertUtils;
import com.lm.sdk.utils.ImageSaverUtil;
import com.lm.sdk.utils.LmApiDataUtils;
import com.lm.sdk.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LmAPILite extends BaseLmAPi {
    /**
     * One static slot per reply kind. The dispatcher checks each slot for null before calling it,
     * so an empty slot silently skips that callback while the frame is still saved and, in most
     * branches, logged.
     */
    private static ISyncTimeListenerLite iSyncTimeListenerLite;
    private static IVersionListenerLite iVersionListenerLite;
    private static IBatteryListenerLite iBatteryListenerLite;
    private static IStepListenerLite iStepListenerLite;
    private static IHeartListenerLite iHeartListener;
    private static IBloodOxygenListenerLite iBloodOxygenListenerLite;
    private static ISportListenerLite iSportListenerLite;
    private static IBreathLightListenerLite iBreathLightListenerLite;
    private static IBindConnectRefreshListenerLite iBindConnectRefreshListenerLite;
    private static IFileListListener iFileListListener;
    /**
     * Type code that decides how 0x36/0x11 file-content frames are decoded. The codes 8, 9, D, E,
     * F and G take the audio path; any other value, including the initial empty string, takes the
     * text path.
     */
    private static String fileType = "";
    private static IRealTimePPGBpListenerLite iRealTimePPGBpListener;
    private static IBloodPressureListenerLite iBloodPressureListener;
    private static IRateTestListenerLite iRateTestListenerLite;
    private static IOneTestListenerLite iOneTestListenerLite;
    private static IHistoryListenerLite iHistoryListener;
    private static IBloodPressureTestListenerLite iBloodPressureTestListenerLite;
    private static IBloodPressureAPPListenerLite iBloodPressureAPPListener;
    private static IPPGStopListenerLite ippgStopListenerLite;
    private static IHIDListener ihidListener;
    private static IVibrationEffectListenerLite iVibrationEffectListenerLite;
    private static ILightEffectListenerLite iLightEffectListenerLite;
    private static IFDListener ifdListener;
    private static IAlarmUploadListenerLite iAlarmUploadListenerLite;
    private static IAlarmParamListenerLite iAlarmParamListenerLite;
    private static IDndModeListenerLite iDndModeListenerLite;
    private static IVibrationConfigListenerLite iVibrationConfigListenerLite;
    private static ILinearMotorTargetListenerLite iLinearMotorTargetListenerLite;
    private static ILinearMotorCountListenerLite iLinearMotorCountListenerLite;
    private static ISystemControlListenerLite iSystemControlListenerLite;
    private static IBloodOxygenModeListenerLite iBloodOxygenModeListenerLite;
    private static IBloodOxygenCollectionListenerLite iBloodOxygenCollectionListenerLite;
    private static IECGListenerLite iecgListener;
    /**
     * Context passed to ImageSaverUtil whenever a reply is appended to the command.txt log.
     */
    private static Application application;
    private static IRingMotorModeListenerLite iRingMotorModeListenerLite;
    private static IRingLedModeListenerLite iRingLedModeListenerLite;
    private static IHIDListenerLite ihidListenerLite;
    private static IElectricityMeterListenerLite iElectricityMeterListenerLite;
    private static IAlarmClockListenerLite iAlarmClockListenerLite;


    /**
     * Hex text of the last frame accepted for dispatch. A new frame identical to it is dropped
     * after the PPG and key handlers have seen it, so a reply repeated back-to-back reaches
     * listeners only once. It is static, so the comparison spans every caller.
     */
    static String lastCmdStrData = "";


    /**
     * Entry point for one received frame. The decoding below assumes the command byte at index 2,
     * the sub-command at index 3 and the payload from index 4. Reading past the end of a short
     * frame throws, and the catch at the bottom absorbs it, so that frame gives no further
     * callbacks. Listeners run synchronously on the calling thread. iResponseListener is called
     * for every non-duplicate frame before the switch, so dispatch only happens when it is
     * non-null.
     */
    private static void setIBLEResponseListener(byte[] bytes, IResponseListenerLite iResponseListener) {
        try {


            String hexString = CMDUtils.toHexString(bytes);

            Logger.show("BLEService", "===原始数据=== " + hexString);
            // A frame that renders as empty text stops here, before the custom-command listener or
            // any handler sees it.
            if (TextUtils.isEmpty(hexString)) {
                return;
            }
            // A pending custom-command listener receives the hex of exactly one frame and is then
            // cleared. That frame skips the PPG and key handlers, the duplicate test and normal
            // dispatch, and it is not stored in lastCmdStrData, so the following frame is handled
            // normally.
            if (iCustomizeCmdListener != null) {
                iCustomizeCmdListener.cmdData(hexString);
                iCustomizeCmdListener = null;

                return;
            }
            // These two handlers run on every frame before the duplicate test, so they also see
            // repeated frames that the switch below never gets.
            handlerRealPPG(bytes);
            handlerKeyDown(bytes);
            // lastCmdStrData is updated before any parsing. If a branch throws on a frame, an
            // immediate resend of the same bytes is therefore still treated as a duplicate and
            // dropped.
            if (!lastCmdStrData.equals(hexString)) {
                lastCmdStrData = hexString;
                // 保存数据
                iResponseListener.saveData(hexString);
                // The switch is on a signed byte, so the (byte) casts are what make values above
                // 0x7F, such as 0xf2 or 0x8A, legal case labels.
                byte cmdArray = bytes[2];
                switch (cmdArray) {
                    case (byte) 0x10:
                        if (iSyncTimeListenerLite!=null){
                            // Sub-command 0 reports true with two zero values. Any other value
                            // reports false with the 8 bytes at indices 4 to 11, converted by
                            // ConvertUtils.BytesToLong, and byte 12 as the third argument.
                            if (bytes[3]==0){
                                iSyncTimeListenerLite.syncTime(true,0L,0L);
                            }else {
                                byte[] bytesTimeStamp = new byte[8];
                                System.arraycopy(bytes, 4, bytesTimeStamp, 0, bytesTimeStamp.length);
                                iSyncTimeListenerLite.syncTime(false,ConvertUtils.BytesToLong(bytesTimeStamp),bytes[12]);
                            }
                        }
                        // Appends the hex of this reply to command.txt under LM through
                        // ImageSaverUtil. Most branches repeat this call, some before and some
                        // after their own decoding. The 0x3b, 0x3d, 0x40, 0x81, 0x91, 0xb1, 0x36,
                        // 0x04 and 0x71 branches skip it.
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        break;
                    case (byte) 0x11:
                        // Byte 3 selects which of the two string arguments receives the 10-byte
                        // text from indices 4 to 13. A 0 fills the first argument and any other
                        // value the second, leaving the other one empty. The listener is only
                        // called for a frame of exactly 14 bytes: three leading bytes, the
                        // selector and the text.
                        byte verCmd = bytes[3];
                        byte[] bytesDataVer = new byte[10];
                        System.arraycopy(bytes, 4, bytesDataVer, 0, bytesDataVer.length);
                        if (iVersionListenerLite!=null&&bytes.length==14) {
                            if (verCmd == 0) {
                                   iVersionListenerLite.versionResult(new String(bytesDataVer),"");
                            }else {
                                iVersionListenerLite.versionResult("",new String(bytesDataVer));
                            }
                        }
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        break;
                    case (byte) 0x12:
                        // Sub-command 2 goes to battery_push and every other value to battery,
                        // both with bytes 3 and 4. A sub-command 5 frame therefore reaches battery
                        // as well as the electricity-meter listener below when both are set.
                        if (iBatteryListenerLite != null) {
                            if (bytes[3] == 2) {
                                iBatteryListenerLite.battery_push(bytes[3], bytes[4]);
                            } else {
                                iBatteryListenerLite.battery(bytes[3], bytes[4]);
                            }
                        }
                        if (iElectricityMeterListenerLite!=null){
                            if (bytes[3] == 5) {
                                // Wraps indices 4 to 27 and reads six consecutive little-endian
                                // ints in argument order. For example, bytes E8 03 00 00 at
                                // indices 4 to 7 give 1000 as the first argument.
                                ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, 4, 4*6);
                                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                iElectricityMeterListenerLite.battery(byteBuffer.getInt(),byteBuffer.getInt(),byteBuffer.getInt(),byteBuffer.getInt(),byteBuffer.getInt(),byteBuffer.getInt());
                            }
                        }
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        break;
                    case (byte) 0x35:
                        if (iStepListenerLite != null) {
                            // Sub-command 1 clears the count. Sub-commands 0 and 2 carry a
                            // two-byte count at indices 4 and 5, converted by
                            // ConvertUtils.BytesToInt. Other values give no callback.
                            if (bytes[3] == 1) {
                                iStepListenerLite.clearStepCount();
                            } else if (bytes[3] == 0 || bytes[3] == 2) {
                                byte[] bytesData = new byte[2];
                                System.arraycopy(bytes, 4, bytesData, 0, bytesData.length);
                                iStepListenerLite.stepCount(ConvertUtils.BytesToInt(bytesData));
                            }
                        }
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        break;
                    case (byte) 0x31:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Sub-command 4 ends the heart measurement. Every other value goes to
                        // handlerHeart, which is called whether or not iHeartListener is set.
                        if (bytes[3] == 4) {
                            if (iHeartListener != null) {
                                iHeartListener.stopHeart();
                            }
                        } else {
                            handlerHeart(bytes);
                        }
                        break;
                    case (byte) 0x32:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Same pattern for blood oxygen, with 6 as the stop sub-command and
                        // handlerQ2 for everything else.
                        if (bytes[3] == 6) {
                            if (iBloodOxygenListenerLite != null) iBloodOxygenListenerLite.stopQ2();
                        } else {
                            handlerQ2(bytes);
                        }
                        break;
                    case (byte) 0x34:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        handlerTemp(bytes);
                        break;
                    case (byte) 0x37:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Both helper handlers run for every 0x37 frame before any listener check.
                        // The blocks for sub-commands 39 to 44 further down test only their own
                        // listeners, so they fire even when iSystemControlListenerLite is null.
                        handleCollection37Operations(bytes, bytes[3]);
                        handleGoMoreUserInfo(bytes, bytes[3]);
                        if (iSystemControlListenerLite != null) {
                            // Sub-commands 2, 3, 4, 8, 9, 0xa0, 1 and 0 form one else-if chain. At
                            // most one of these callbacks runs per frame, and only while
                            // iSystemControlListenerLite is set.
                            if (bytes[3] == 2) {
                                iSystemControlListenerLite.reset();
                            } else if (bytes[3] == 3) {
                                iSystemControlListenerLite.setBlueToolName(bytes[4] == 1);
                            } else if (bytes[3] == 4) {
                                // The name length is read from byte 4 and the name bytes follow
                                // from index 5. For example, a length of 3 copies indices 5 to 7
                                // and decodes them as UTF-8.
                                byte[] bytesBlueToolName = new byte[bytes[4]];
                                System.arraycopy(bytes, 5, bytesBlueToolName, 0, bytesBlueToolName.length);
                                iSystemControlListenerLite.readBlueToolName(bytes[4], new String(bytesBlueToolName, StandardCharsets.UTF_8));
                            } else if (bytes[3] == 8) {
                                // The 15 bytes at indices 4 to 18 are passed on as hex text, not
                                // decoded to characters.
                                byte[] TestSN = new byte[15];
                                System.arraycopy(bytes, 4, TestSN, 0, TestSN.length);
                                String cmdHexString = CMDUtils.toHexString(TestSN);
                                iSystemControlListenerLite.getSerialNum(cmdHexString);
                            } else if (bytes[3] == 9) {
                                iSystemControlListenerLite.setSerialNum(bytes[4] == 1);
                            } else if (bytes[3] == (byte) 0xa0) {
                                // The refresh callback here needs both iSystemControlListenerLite
                                // and iBindConnectRefreshListenerLite to be set. The 0xa0 command
                                // case further down needs only the latter.
                                if (iBindConnectRefreshListenerLite != null) {
                                    iBindConnectRefreshListenerLite.appRefresh(getSystemControl(bytes));
                                }
                            } else if (bytes[3] == 0x01) {
                                // The four bytes at indices 4 to 7 become the collection count
                                // through ConvertUtils.BytesToInt.
                                byte[] bytesData = new byte[4];
                                System.arraycopy(bytes, 4, bytesData, 0, bytesData.length);
                                int readCount = ConvertUtils.BytesToInt(bytesData);
                                iSystemControlListenerLite.getCollection(readCount);
                            }else if (bytes[3] == 0x00) {
                                iSystemControlListenerLite.setCollection(bytes[4]==1);
                            }
                        }
                        // Both 39 and 40 report the same three bytes, indices 4 to 6, to
                        // collectSetResult.
                        if (bytes[3] == 39||bytes[3]==40){
                            if (ijmAutoCollectionListenerLite!=null){
                                ijmAutoCollectionListenerLite.collectSetResult(bytes[4],bytes[5],bytes[6]);
                            }
                        }
                        if (bytes[3] == 41){
                            if (iBloodOxygenModeListenerLite!=null){
                                iBloodOxygenModeListenerLite.setBloodOxygenModeResult(bytes[4]==1);
                            }
                        }
                        if (bytes[3] == 42){
                            if (iBloodOxygenModeListenerLite!=null){
                                // Masked with 0xff so a mode byte above 0x7F arrives as 128 to 255
                                // rather than as a negative number.
                                iBloodOxygenModeListenerLite.getBloodOxygenModeResult(bytes[4]&0xff);
                            }
                        }
                        if (bytes[3] == 43){
                            if (iBloodOxygenCollectionListenerLite!=null){
                                iBloodOxygenCollectionListenerLite.setBloodOxygenCollectionResult(bytes[4]==1);
                            }
                        }
                        if (bytes[3] == 44){
                            if (iBloodOxygenCollectionListenerLite!=null){
                               // Each time is a 16-bit little-endian value, low byte first. Bytes
                               // 2C 01 at indices 4 and 5 give 0x012C = 300, and the end time is
                               // built the same way from indices 6 and 7.
                               int startTime = (bytes[4]&0xff)|(bytes[5]&0xff)<<8;
                               int endTime = (bytes[6]&0xff)|(bytes[7]&0xff)<<8;
                                iBloodOxygenCollectionListenerLite.getBloodOxygenCollectionResult(startTime,endTime);
                            }
                        }


                        break;
                    case (byte) 0x3a:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        if (bytes[3] == 3) {
                            // Sub-command 3 stops real-time blood pressure; all other values go to
                            // realtimeBP.
                            if (iRealTimePPGBpListener != null) iRealTimePPGBpListener.stopRealTimeBP();
                        } else {
                            realtimeBP(bytes);
                        }
                        break;
                    case (byte) 0x3b:
                        // Same split as the 0x3a case but for the blood-pressure listener, and
                        // this branch writes nothing to command.txt.
                        if (bytes[3] == 3) {
                            if (iBloodPressureListener != null) iBloodPressureListener.stopBloodPressure();
                        } else {
                            bloodPressure(bytes);
                        }
                        break;

                    case 0x04:
                        if (iecgListener!=null){
                            // The rate byte is read unsigned and doubled, so 0x7D (125) becomes
                            // 250.
                            int sampleRate= bytes[7]&0xff;    // 采样率
                            sampleRate*=2;
                            int ecgArrersLength =  bytes.length - 2;
                            // Samples run from index 17 up to, but not including, the last two
                            // bytes. A 41-byte frame hands indices 17 to 38, which is 22 bytes, to
                            // the conversion.
                            int[] leadIIData = DataCovertUtils.convertByteArrayToUShortArray(Arrays.copyOfRange(bytes, 17, ecgArrersLength));
                            iecgListener.result(sampleRate,leadIIData);
                        }
                        break;
                    case 0x71:
                        // Without an audio listener nothing in this branch is decoded. The return
                        // leaves the method, which here has the same effect as break because
                        // nothing follows the switch.
                        if (iAudioListenerLite==null){
                            return;
                        }
                        if (bytes[3] == 3) {
                            iAudioListenerLite.getControlAudioAdpcmResult(bytes[4] == 1);
                        }else if (bytes[3] == 2) {
                            iAudioListenerLite.pushAudioInformationResult(bytes[4] == 1);
                        }else if (bytes[3] == 4){
                            iAudioListenerLite.TOUCH_AUDIO_FINISH_XUN_FEI();
                        }else if (bytes[3] == 5){
                            iAudioListenerLite.recordingResult(bytes[4] == 1);
                        }
                        else if (bytes[3] == 12){
                            // Masked so a status byte above 0x7F is reported as 128 to 255.
                            iAudioListenerLite.getOfflineRecordingStatus(bytes[4] & 0xFF);
                        }
                        else if (bytes[3] == 6|| bytes[3] == 7) {
                            //硬件
                            handleHardLine(bytes, bytes[3]);
                        } else if (bytes[3] == 1 || bytes[3] == 8|| bytes[3] == 9) {
                            //录音回传一部分
                            int dataLength= ByteKit.getInstance().parseIntFromBytes(bytes,4,2);
                            // For sub-commands 1, 8 and 9 the frame has three parts. ByteKit reads
                            // a payload length from indices 4 and 5, a 4-byte little-endian
                            // sequence number sits at indices 6 to 9, and the payload starts at
                            // index 10. A length of 100 copies indices 10 to 109.
                            byte[] serialNumberArray = new byte[4];
                            System.arraycopy(bytes, 6, serialNumberArray, 0, 4);
                            int serialNumber = DataCovertUtils.byteArray2LittleInt(serialNumberArray);
                            byte[]fifthCommand=new byte[dataLength];
                            System.arraycopy(bytes, 10, fifthCommand, 0, dataLength);
                            // Sub-command 1 is decoded through the JNI ADPCM path and reported
                            // with 0, 1, 1 in the positions that the sub-command 10 branch fills
                            // with stereo, sampleRate and bps. Sub-command 8 decodes mono ADPCM,
                            // reported as 1, 1, 1. Sub-command 9 decodes dual-channel ADPCM,
                            // reported as 2, 2, 1.
                            if (bytes[3] == 1){
                                byte[] byPcm16;
                                byPcm16=new AdPcmTool().adpcmToPcmFromJNI(fifthCommand);
                                iAudioListenerLite.controlAudioResult(byPcm16,0,1,1);
                            }
                            if (bytes[3] == 8||bytes[3] == 9){
                                byte[] byPcm16;
                                if (bytes[3]==8){
                                    byPcm16=new AdPcmTool().decodeADPCMMonoChannel(fifthCommand,dataLength);
                                    iAudioListenerLite.controlAudioResult(byPcm16,1,1,1);
                                }else{
                                    byPcm16=new AdPcmTool().decodeADPCMDualChannel(fifthCommand,dataLength);
                                    iAudioListenerLite.controlAudioResult(byPcm16,2,2,1);
                                }
                            }
                            // The undecoded payload and its sequence number go out for every
                            // sub-command of this group, after any decoded PCM.
                            iAudioListenerLite.controlAudioRawDataResult(serialNumber,fifthCommand);
                        }else if (bytes[3] == 10) {
                            // Sub-command 10 describes its own audio in bytes 4 to 7, read as
                            // signed bytes, followed by a 2-byte little-endian sequence number at
                            // indices 8 and 9. The payload is everything from index 10 to the end
                            // of the frame.
                            int audioType=bytes[4];
                            int sampleRate=bytes[5];
                            int bps=bytes[6];
                            int audioFormat=bytes[7];
                            byte[] serialNumberArray = new byte[2];
                            System.arraycopy(bytes, 8, serialNumberArray, 0, 2);
                            int serialNumber = DataCovertUtils.byteArray2LittleInt(serialNumberArray);
                            byte[]tenCommand=new byte[bytes.length-10];
                            System.arraycopy(bytes, 10, tenCommand, 0, bytes.length-10);
                            byte[] pcm=null;
                            int stereo=0;
                            // Format 1 uses the JNI ADPCM decoder and leaves stereo at 0. Format 2
                            // picks mono or dual ADPCM from the audio type. Format 3 decodes Opus
                            // and takes stereo from the type. Format 4 passes the payload through
                            // unchanged. Any other format leaves pcm null, and that null is still
                            // passed to controlAudioResult.
                            if (audioFormat == 1) {
                             pcm= new AdPcmTool().adpcmToPcmFromJNI(tenCommand);

                            }
                            if (audioFormat == 2) {
                                if (audioType == 1) {
                                    stereo=1;
                                    pcm = new AdPcmTool().decodeADPCMMonoChannel(tenCommand, tenCommand.length);
                                }
                                if (audioType == 2) {
                                    stereo=2;
                                    pcm = new AdPcmTool().decodeADPCMDualChannel(tenCommand, tenCommand.length);
                                }
                            }
                            if (audioFormat==3){
                                if (audioType == 2) {
                                    stereo=2;
                                }else if (audioType == 1){
                                    stereo=1;
                                }
                                 pcm = new AdPcmTool().decodeOpusToPcm(tenCommand,tenCommand.length);
                            }
                            if (audioFormat ==4){
                                pcm=tenCommand;
                            }
                            iAudioListenerLite.controlAudioResult(pcm,stereo,sampleRate,bps);
                            iAudioListenerLite.controlAudioRawDataResult(serialNumber,tenCommand);
                        }
                        break;
                    case (byte) 0xf2:
                        // handlerSN runs for every 0xf2 frame before any sub-command test.
                        handlerSN(bytes);
                        if (iBloodPressureTestListenerLite != null) {
                            // With this listener set, 29 and 24 are handled here and every other
                            // sub-command is read as waveform data, including values that the
                            // blocks below also handle.
                            if (bytes[3] == 29) {
                                iBloodPressureTestListenerLite.motionCalibration(bytes[4]);
                            } else if (bytes[3] == 24) {
                                ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                                byte[] data_α = new byte[2];
                                System.arraycopy(bytes, 4, data_α, 0, data_α.length);
                                int α = new BitOperator().byteToInteger(bytes);
                                if (iOneTestListenerLite != null) iOneTestListenerLite.oneTestErrorCode(α);
                            } else {
                                // Byte 4 is a code and byte 5 the count of 22-byte waveform
                                // records starting at index 6. A count of 2 copies 44 bytes,
                                // indices 6 to 49, which BPdata turns into the string passed on.
                                byte code = bytes[4];
                                byte len = bytes[5];
                                //有效波形数据个数
                                byte[] data = new byte[len * 22];
                                //血压波形数据
                                System.arraycopy(bytes, 6, data, 0, data.length);
                                String strData = BPdata(data);
                                iBloodPressureTestListenerLite.BPwaveformData(code, len, strData);
                            }
                        }

                        // Sub-command 73 forwards byte 4 to key_verification; 22 forwards the 8
                        // bytes at indices 4 to 11 to mcu_id_fd.
                        if (ifdListener != null) {
                            if (bytes[3] == 73) ifdListener.key_verification(bytes[4]);
                            if (bytes[3] == 22) {
                                byte[] cpu_id = new byte[8];
                                System.arraycopy(bytes, 4, cpu_id, 0, 8);
                                ifdListener.mcu_id_fd(cpu_id);
                            }
                        }
                        // Both rate-test replies need more than 6 bytes. Sub-command 58 passes
                        // byte 4 and the 4 bytes at indices 5 to 8 as an int. Sub-command 59
                        // passes the 4 bytes at indices 4 to 7 as an int and byte 7.
                        if (iRateTestListenerLite != null) {
                            if (bytes[3] == 58) {
                                if (bytes.length > 6) {
                                    byte[] bytesData = new byte[4];
                                    System.arraycopy(bytes, 5, bytesData, 0, bytesData.length);
                                    iRateTestListenerLite.result(bytes[4], ConvertUtils.BytesToInt(bytesData));
                                }
                            }
                            if (bytes[3] == 59) {
                                if (bytes.length > 6) {
                                    byte[] bytesData = new byte[4];
                                    System.arraycopy(bytes, 4, bytesData, 0, bytesData.length);
                                    iRateTestListenerLite.result(ConvertUtils.BytesToInt(bytesData), bytes[7]);
                                }
                            }
                        }
                        // Sub-command 66 is handed to handlerLaoHua regardless of any listener.
                        if (bytes[3] == 66) {
                            handlerLaoHua(bytes);
                        }
                        // 不 break：继续按 0x38 处理
                    case (byte) 0x38:
                        // Reached by 0x38 frames and, through the fall-through from the 0xf2 case,
                        // by every 0xf2 frame. 0xf2 replies are therefore also logged here, passed
                        // to handleCollection38Operations, and can reach onSport when their
                        // sub-command is 1 to 4.
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        handleCollection38Operations(bytes, bytes[3]);
                        if (iSportListenerLite != null) {
                            if (bytes[3] == 1 || bytes[3] == 2)
                            {




                                // A 5-byte frame with sub-command 1 or 2 gives no callback. Longer
                                // frames carry a 4-byte time at indices 4 to 7, a 2-byte value at
                                // 8 and 9, and one byte each at 10 and 11, all read by ByteKit.
                                if (bytes.length != 5)
                                {
                                    int quickHeart = ByteKit.getInstance().parseIntFromBytes(bytes, 8, 2);
                                    int step = ByteKit.getInstance().parseIntFromBytes(bytes, 10, 1);
                                    int distance = ByteKit.getInstance().parseIntFromBytes(bytes, 11, 1);
                                    long time = ByteKit.getInstance().parseLongFromBytes(bytes, 4, 4);
                                    iSportListenerLite.onSport(bytes[3], quickHeart, step, distance, time);
                                }
                            } else if (bytes[3] == 3) {
                                // Sub-commands 3 and 4 are reported as their own state with every
                                // value zero.
                                iSportListenerLite.onSport(3, 0, 0, 0, 0L);
                            } else if (bytes[3] == 4) {
                                iSportListenerLite.onSport(4, 0, 0, 0, 0L);
                            }
                        }
                        break;
                    case (byte) 0x3d:
                        // Sub-command 6 stops the PPG stream; other values go to handlerHeartWave,
                        // and this branch writes no command.txt entry.
                        if (bytes[3] == 6) {
                            if (ippgStopListenerLite != null) {
                                ippgStopListenerLite.stop();
                            }
                        } else {
                            handlerHeartWave(bytes);
                        }
                        break;
                    case (byte) 0x3e:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Sub-command 6 stops the app blood-pressure measurement; other values go
                        // to handlerBloodPressure.
                        if (bytes[3] == 6) {
                            if (iBloodPressureAPPListener != null) iBloodPressureAPPListener.stop();
                        } else {
                            handlerBloodPressure(bytes);
                        }
                        break;
                    case (byte) 0x40:
                        handleCollection40Operations(bytes, bytes[3]);
                        break;
                    case (byte) 0x81:
                        handleGoMoreKey(bytes, bytes[3]);
                        break;
                    case (byte) 0x91:
                        if (iBreathLightListenerLite != null) {
                            // Only byte 4 is forwarded; the sub-command is not checked.
                            iBreathLightListenerLite.breathLight(bytes[4]);
                        }
                        break;
                    case (byte) 0xa0:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Sub-commands 0, 1 and 2 map to bind, connect and refresh, each built by
                        // getSystemControl from the whole frame. Other values give no callback.
                        if (iBindConnectRefreshListenerLite != null) {
                            if (bytes[3] == 0) {
                                iBindConnectRefreshListenerLite.appBind(getSystemControl(bytes));
                            } else if (bytes[3] == 1) {
                                iBindConnectRefreshListenerLite.appConnect(getSystemControl(bytes));
                            } else if (bytes[3] == 2) {
                                iBindConnectRefreshListenerLite.appRefresh(getSystemControl(bytes));
                            }
                        }
                        break;
                    case (byte) 0xb1:
                        handleWifiperations(bytes, bytes[3]);
                        break;
                    case (byte) 0x36:
                        // handleFileOperations sees every 0x36 frame first. The inner switch then
                        // adds callbacks for specific sub-commands, and sub-commands it does not
                        // list reach only handleFileOperations.
                        handleFileOperations(bytes, bytes[3]);
                        switch (bytes[3]) {
                            case (byte) 0x10:
                                // A zero at index 4 is reported as an empty record: zeros, an
                                // empty name and a null byte array.
                                if (bytes[4] == 0) {
                                    if (iFileListListener != null) iFileListListener.file(0, 0, 0, "", null);
                                } else {
                                    // The start number, end number and size are 4-byte
                                    // little-endian ints at indices 4, 8 and 12. The size is
                                    // divided by 1024 with integer division, so 5000 becomes 4.
                                    // The name is every byte from index 16 to the end, decoded as
                                    // UTF-8, and its raw bytes are passed along too.
                                    byte[] bytesData = new byte[4];
                                    System.arraycopy(bytes, 4, bytesData, 0, bytesData.length);
                                    int startNumber = DataCovertUtils.byteArray2LittleInt(bytesData);
                                    byte[] bytesDataEnd = new byte[4];
                                    System.arraycopy(bytes, 8, bytesDataEnd, 0, bytesDataEnd.length);
                                    int endNumber = DataCovertUtils.byteArray2LittleInt(bytesDataEnd);
                                    byte[] bytesDataSize = new byte[4];
                                    System.arraycopy(bytes, 12, bytesDataSize, 0, bytesDataSize.length);
                                    int fileSize = DataCovertUtils.byteArray2LittleInt(bytesDataSize) / 1024;
                                    byte[] bytesFileName = new byte[bytes.length - 16];
                                    System.arraycopy(bytes, 16, bytesFileName, 0, bytesFileName.length);
                                    String fileName = new String(bytesFileName, StandardCharsets.UTF_8);
                                    Logger.show("fileSize", fileSize + "");
                                    Logger.show("result", fileName);
                                    if (iFileListListener != null) {
                                        iFileListListener.file(startNumber, endNumber, fileSize, fileName, bytesFileName);
                                    }
                                }
                                break;
                            case (byte) 0x11:
                                // A zero at index 4 sends both an empty string and an empty byte
                                // array, so both the text and the audio callback fire.
                                if (bytes[4] == 0) {
                                    if (iFileListListener != null) {
                                        iFileListListener.fileContent("");
                                        iFileListListener.AudioFileContent(new byte[0]);
                                    }
                                } else {
                                    if (iFileListListener != null) {
                                        // fileType picks the decoder. The listed codes go through
                                        // fileContentAudioType to AudioFileContent; any other
                                        // value goes through fileContentType to fileContent.
                                        if (fileType.equals("8") ||fileType.equals("9")||fileType.equals("D")||fileType.equals("E")||fileType.equals("F")||fileType.equals("G")){
                                            iFileListListener.AudioFileContent(LmApiDataUtils.fileContentAudioType(bytes, fileType));
                                        }else {
                                            iFileListListener.fileContent(LmApiDataUtils.fileContentType(bytes, fileType));
                                        }
                                        // Two little-endian ints are read from indices 9 to 12 and
                                        // 13 to 16. When they are equal, say 7 and 7, the finish
                                        // callback follows the content callback for the same
                                        // frame.
                                        byte[] bytesDataEnd = new byte[4];
                                        System.arraycopy(bytes, 9, bytesDataEnd, 0, bytesDataEnd.length);
                                        int date1 = DataCovertUtils.byteArray2LittleInt(bytesDataEnd);
                                        byte[] bytesDataEndNumber = new byte[4];
                                        System.arraycopy(bytes, 13, bytesDataEndNumber, 0, bytesDataEndNumber.length);
                                        int date2 = DataCovertUtils.byteArray2LittleInt(bytesDataEndNumber);
                                        if (date1 == date2) {
                                            iFileListListener.getFileContentFinish();
                                        }
                                    }
                                }
                                break;
                            case (byte) 0x12:
                                // Byte 4 of 1 reports success and 0 reports failure; any other
                                // value gives no callback.
                                if (iCommonalityListenerLite!=null){
                                    if (bytes[4]==1) {
                                        iCommonalityListenerLite.success();
                                    }
                                    if (bytes[4]==0) {
                                        iCommonalityListenerLite.fail();
                                    }
                                }
                                break;
                            // Sub-commands 0x00, 0x01 and 0xff share handlerHistory.
                            case (byte) 0x00:
                            case (byte) 0x01:
                            case (byte) 0xff:
                                handlerHistory(bytes);
                                break;
                            case (byte) 0x03:
                                if (iHistoryListener != null) {
                                    iHistoryListener.clearHistory();
                                }
                                break;
                            case (byte) 0x05:
                                handleGoMoreSleepOperations(bytes);
                                break;
                        }
                        break;
                    case (byte) 0x85:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // For the lite HID listener, 1 is a set result and 2 carries three info
                        // bytes. Every other sub-command, including 4 and 5, is read as a 17-byte
                        // block from index 4.
                        if (ihidListenerLite != null) {
                            if (bytes[3] == 0x01) {
                                ihidListenerLite.setHIDResut(bytes[4] == 0x01);
                            } else if (bytes[3] == 0x02) {
                                ihidListenerLite.getHIDInfo(bytes[4], bytes[5], bytes[6]);
                            } else {
                                byte[] bytesData = new byte[17];
                                System.arraycopy(bytes, 4, bytesData, 0, bytesData.length);
                                // Within the block, byte 0 equal to 1 sets clockwise. Bytes 1 and
                                // 9 are expanded to bit strings, which getTouchSupport and
                                // getGestureSupport read together with the raw bytes.
                                char[] charsTouch = byteToBitString(bytesData[1]).toCharArray();
                                char[] charsGesture = byteToBitString(bytesData[9]).toCharArray();
                                boolean clockwise = bytesData[0] == 0x01;
                                ihidListenerLite.getHidCode(clockwise, getTouchSupport(charsTouch, bytesData[1]),
                                        getGestureSupport(charsGesture, bytesData[9]));
                            }
                        }
                        // This second switch serves the IHIDListener slot independently, so a 4 or
                        // 5 frame can reach both HID listeners.
                        switch (bytes[3]) {
                            case (byte) 0x04:
                                if (ihidListener != null) ihidListener.setHIDSetting(bytes[4] == 1);
                                break;
                            case (byte) 0x05:
                                if (ihidListener != null) ihidListener.getHIDSetting(bytes[4], bytes[5], bytes[6], bytes[7]);
                                break;
                        }
                        break;
                    case (byte) 0x8A:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        switch (bytes[3]) {
                            case (byte) 0x02:
                                // For both the vibration and the light set results, a zero at byte
                                // 4 is passed as true.
                                if (iVibrationEffectListenerLite != null) {
                                    iVibrationEffectListenerLite.setVibrationEffectResult(bytes[4] == 0x0);
                                }
                                break;
                            case (byte) 0x00:
                                if (iLightEffectListenerLite != null) {
                                    iLightEffectListenerLite.setLightEffectResult(bytes[4] == 0x0);
                                }
                                break;
                            case (byte) 0x03:
                                if (iVibrationEffectListenerLite != null) {
                                    // A zero count is reported as null rather than an empty list;
                                    // the light list below does the same.
                                    if (bytes[4] == 0) {
                                        iVibrationEffectListenerLite.result(null);
                                    }else {
                                        // Byte 4 counts the 7-byte effect groups that start at
                                        // index 5. Each group holds the effect, loop count and
                                        // intensity, then vibration and pause times as 2-byte
                                        // little-endian values. For the second group, i = 1, the
                                        // fields sit at indices 12, 13, 14, 15 to 16 and 17 to 18.
                                        List<VibrationEffectBean> modeBeans=new ArrayList<>();
                                        int modeCount = bytes[4] & 0xFF;
                                        for (int i = 0; i < modeCount; i++) {
                                            //每组 7 个字节
                                            int groupIndex = 5 + i * 7;
                                            VibrationEffectBean modeBean = new VibrationEffectBean();
                                            //效果
                                            modeBean.setEffectIndex(bytes[groupIndex]);
                                            //循环 次数
                                            modeBean.setLoopCount(bytes[6 + i * 7 ]);
                                            //强度
                                            modeBean.setIntensity(bytes[7 + i * 7 ]);
                                            byte[] vibrationTime = {bytes[8 + i * 7 ], bytes[9 + i * 7 ]};
                                            //震动时间
                                            modeBean.setVibrationDelay(DataCovertUtils.byteArray2LittleInt(vibrationTime));
                                            //暂停时间
                                            byte[]pauseTime={bytes[10 + i * 7 ],bytes[11 + i * 7 ]};
                                            modeBean.setPauseDelay(DataCovertUtils.byteArray2LittleInt(pauseTime));
                                            modeBeans.add(modeBean);
                                        }
                                        iVibrationEffectListenerLite.result(modeBeans);
                                    }
                                }
                                break;
                            case (byte) 0x01:
                                if (iLightEffectListenerLite != null) {
                                    if (bytes[4] == 0) {
                                        iLightEffectListenerLite.result(null);
                                    }else {
                                        // Light effects use 19-byte groups from index 5. Each
                                        // group has an index byte, then two phases, each with a
                                        // mode, a loop count, three brightness bytes and two
                                        // 2-byte little-endian step delays. Group i = 1 spans
                                        // indices 24 to 42. Single bytes are masked with 0xFF so
                                        // values above 0x7F stay positive.
                                        List<LightEffectBean> modeBeans=new ArrayList<>();
                                        int modeCount = bytes[4] & 0xFF;
                                        for (int i = 0; i < modeCount; i++) {
                                            int startIndex = 5 + i * 19;
                                            LightEffectBean modeBean = new LightEffectBean();
                                            modeBean.setEffectIndex(bytes[startIndex] & 0xFF);
                                            modeBean.setFirstMode(bytes[startIndex + 1] & 0xFF);
                                            modeBean.setFirstLoopCount(bytes[startIndex + 2] & 0xFF);
                                            modeBean.setFirstStartBrightness(bytes[startIndex + 3] & 0xFF);
                                            modeBean.setFirstMiddleBrightness(bytes[startIndex + 4] & 0xFF);
                                            modeBean.setFirstEndBrightness(bytes[startIndex + 5] & 0xFF);
                                            byte[] riseStepArray = {bytes[startIndex + 6], bytes[startIndex + 7]};
                                            modeBean.setFirstRiseStepDelay(DataCovertUtils.byteArray2LittleInt(riseStepArray));
                                            byte[] fallStepArray = {bytes[startIndex + 8], bytes[startIndex + 9]};
                                            modeBean.setFirstFallStepDelay(DataCovertUtils.byteArray2LittleInt(fallStepArray));
                                            modeBean.setSecondMode(bytes[startIndex + 10] & 0xFF);
                                            modeBean.setSecondLoopCount(bytes[startIndex + 11] & 0xFF);
                                            modeBean.setSecondStartBrightness(bytes[startIndex + 12] & 0xFF);
                                            modeBean.setSecondMiddleBrightness(bytes[startIndex + 13] & 0xFF);
                                            modeBean.setSecondEndBrightness(bytes[startIndex + 14] & 0xFF);
                                            byte[] secondRiseStepArray = {bytes[startIndex + 15], bytes[startIndex + 16]};
                                            modeBean.setSecondRiseStepDelay(DataCovertUtils.byteArray2LittleInt(secondRiseStepArray));
                                            byte[] secondFallStepArray = {bytes[startIndex + 17], bytes[startIndex + 18]};
                                            modeBean.setSecondFallStepDelay(DataCovertUtils.byteArray2LittleInt(secondFallStepArray));
                                            modeBeans.add(modeBean);
                                        }
                                        iLightEffectListenerLite.result(modeBeans);
                                    }
                                }
                                break;
                        }
                        break;
                    case (byte) 0x8C:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        if (bytes[3] == 0x01){
                            // Sub-command 1 maps bytes 4 to 8 one-to-one onto the AlarmParamBean
                            // fields, in the order they are set below.
                            if (iAlarmParamListenerLite!=null){
                                AlarmParamBean alarmParamBean=new AlarmParamBean();
                                alarmParamBean.setAlarmEnable(bytes[4]);
                                alarmParamBean.setHeartRateThreshold(bytes[5]);
                                alarmParamBean.setStressThreshold(bytes[6]);
                                alarmParamBean.setWalkDelayMinutes(bytes[7]);
                                alarmParamBean.setRunDelayMinutes(bytes[8]);
                                iAlarmParamListenerLite.result(alarmParamBean);
                            }
                        }
                        if (bytes[3] == 0x03){
                            // Sub-command 3 forwards bytes 4 to 6 unchanged.
                            if (iAlarmUploadListenerLite!=null){
                                iAlarmUploadListenerLite.onAlarmUpload(bytes[4],bytes[5],bytes[6]);
                            }
                        }
                        break;
                    case (byte) 0x8B:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Only sub-command 8 is decoded; byte 4 equal to 1 is passed as true.
                        if (bytes[3] == 0x08){
                            if (iDndModeListenerLite!=null){
                                iDndModeListenerLite.getDndModeResult(bytes[4]==1);
                            }
                        }
                        break;
                    case (byte) 0x83:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        if (bytes[3] == 0x06){
                            // Sub-command 6 reports four unsigned bytes from indices 4 to 7.
                            // Sub-command 7 reports byte 4 equal to zero as true, the opposite of
                            // the 1-is-true results in the 0x37 and 0x87 branches.
                            if (iVibrationConfigListenerLite!=null){
                                int vibrationMode=bytes[4]&0xff;
                                int effectIndex=bytes[5]&0xff;
                                int vibrationTimes=bytes[6]&0xff;
                                int vibrationIntensity=bytes[7]&0xff;
                                iVibrationConfigListenerLite.getVibrationConfigResult(vibrationMode,effectIndex,vibrationTimes,vibrationIntensity);
                            }
                        }
                        if (bytes[3] == 0x07){
                            if (iVibrationConfigListenerLite!=null){
                                iVibrationConfigListenerLite.setVibrationConfigResult(bytes[4]==0);
                            }
                        }
                        if (bytes[3] == 0x08){
                            if (iLinearMotorTargetListenerLite!=null){
                                // Assembled low byte first, so bytes 10 27 00 00 at indices 4 to 7
                                // give 0x2710 = 10000. A top byte of 0x80 or more makes the int
                                // negative; the count below is built the same way.
                                int target=(bytes[4]&0xff)|(bytes[5]&0xff)<<8|(bytes[6]&0xff)<<16|(bytes[7]&0xff)<<24;
                                iLinearMotorTargetListenerLite.getTargetResult(target);
                            }
                        }
                        if (bytes[3] == 0x09){
                            if (iLinearMotorTargetListenerLite!=null){
                                iLinearMotorTargetListenerLite.setTargetResult(bytes[4]==0);
                            }
                        }
                        if (bytes[3] == 0x0A){
                            if (iLinearMotorCountListenerLite!=null){
                                int count=(bytes[4]&0xff)|(bytes[5]&0xff)<<8|(bytes[6]&0xff)<<16|(bytes[7]&0xff)<<24;
                                iLinearMotorCountListenerLite.onCountResult(count);
                            }
                        }
                        if (bytes[3] == 0x0B){
                            if (iLinearMotorCountListenerLite!=null){
                                iLinearMotorCountListenerLite.onClearResult(bytes[4]==0);
                            }
                        }
                        break;
                    case (byte) 0x8E:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        if (bytes[3] == 0x01){
                            // Sub-command 1 goes to the LED listener and 2 to the motor listener,
                            // each with bytes 4 and 5 read unsigned.
                            if (iRingLedModeListenerLite!=null){
                                iRingLedModeListenerLite.onRingLedModeResult(bytes[4]&0xff,bytes[5]&0xff);
                            }
                        }
                        if (bytes[3] == 0x02){
                            if (iRingMotorModeListenerLite!=null){
                                iRingMotorModeListenerLite.onRingMotorModeResult(bytes[4]&0xff,bytes[5]&0xff);
                            }
                        }
                        break;
                    case (byte) 0x87:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        if (bytes[3] == 0x01){
                            if (iAlarmClockListenerLite!=null){
                                // A zero at byte 4 is reported as null. Otherwise everything from
                                // index 4 is cut into per-alarm records by
                                // ConvertUtils.splitBytes. Each record gives a 4-byte
                                // little-endian time, then repeat type, vibration effect, on/off
                                // byte and a weekday mask at offsets 4 to 7.
                                if (bytes[4]==0){
                                    iAlarmClockListenerLite.result(null);
                                }else {
                                    List<AlarmClockBean> alarmClockBeans=new ArrayList<>();
                                    byte[] dataAlarmClock = new byte[bytes.length - 4];
                                    System.arraycopy(bytes, 4, dataAlarmClock, 0, dataAlarmClock.length);

                                    for (byte[] ss : ConvertUtils.splitBytes(dataAlarmClock)) {

                                        byte[] timeBytes = new byte[4];
                                        System.arraycopy(ss, 0, timeBytes, 0, timeBytes.length);

                                        AlarmClockBean alarmClockBean=new AlarmClockBean();
                                        alarmClockBean.setTime(ConvertUtils.fourBytesToLongLittleEndian(timeBytes));
                                        alarmClockBean.setRepetitiveType(ss[4]);
                                        alarmClockBean.setVibrationEffect(ss[5]);
                                        alarmClockBean.setOnOrOff(ss[6]);
                                        //星期几设置
                                        int[] weekdays = new int[8];
                                        // Each of the 8 mask bits becomes one array entry, bit 0
                                        // first, so a mask of 0x05 gives 1, 0, 1, 0, 0, 0, 0, 0.
                                        for (int i = 0; i < 8; i++) {
                                            weekdays[i] = (ss[7] >> i) & 1;
                                        }
                                        alarmClockBean.setWeekday(weekdays);
                                        // Records without a ninth byte get 0xFF as the lighting
                                        // effect, so the field is set for every alarm.
                                        if (ss.length >= 9) {
                                            alarmClockBean.setLightingEffect(ss[8]);
                                        }else {
                                            alarmClockBean.setLightingEffect((byte) 0xFF);
                                        }
                                        alarmClockBeans.add(alarmClockBean);
                                    }
                                    iAlarmClockListenerLite.result(alarmClockBeans);
                                }
                            }
                        }
                        if (bytes[3] == 0x04){
                            if (iAlarmClockListenerLite!=null){
                                iAlarmClockListenerLite.setHolidayResult(bytes[4]==1);
                            }
                        }
                        if (bytes[3] == 0x05){
                            if (iAlarmClockListenerLite!=null){
                                if (bytes[4]==0){
                                    iAlarmClockListenerLite.holidayResult(null);
                                }else {
                                    // The year is a 2-byte little-endian value at indices 4 and 5,
                                    // and the holiday count n is at 6, followed by n 2-byte
                                    // entries from index 7. The count m of weekend working days is
                                    // at 7 + 2n, with its m entries from 8 + 2n. With n = 2 the
                                    // holidays fill indices 7 to 10, m sits at 11 and its entries
                                    // start at 12.
                                    HolidayResult holidayResult=new HolidayResult();
                                    byte[] year = new byte[2];
                                    System.arraycopy(bytes, 4, year, 0, year.length);
                                    holidayResult.setYear(DataCovertUtils.byteArray2LittleInt(year)+"");

                                    holidayResult.setNonWeekendHolidayCount(bytes[6]);
                                    int nonWeekendHolidayIndexLength=holidayResult.getNonWeekendHolidayCount()*2;
                                    byte[] nonWeekendHolidayIndex = new byte[nonWeekendHolidayIndexLength];
                                    System.arraycopy(bytes, 7, nonWeekendHolidayIndex, 0, nonWeekendHolidayIndexLength);
                                    holidayResult.setNonWeekendHolidayIndexList(DataCovertUtils.byteArrayToIntList(nonWeekendHolidayIndex));

                                    holidayResult.setWorkingDaysOnWeekends(bytes[7+bytes[6]*2]);
                                    int workingDaysOnWeekendsIndex=8+bytes[6]*2;
                                    int workingDaysOnWeekendsLength=holidayResult.getWorkingDaysOnWeekends()*2;
                                    byte[] workingDaysOnWeekendsIndexDate = new byte[workingDaysOnWeekendsLength];
                                    System.arraycopy(bytes, workingDaysOnWeekendsIndex, workingDaysOnWeekendsIndexDate, 0, workingDaysOnWeekendsLength);
                                    holidayResult.setWorkingDaysOnWeekendsList(DataCovertUtils.byteArrayToIntList(workingDaysOnWeekendsIndexDate));
                                    iAlarmClockListenerLite.holidayResult(holidayResult);
                                }
                            }
                        }
                        // Sub-command 3 reports byte 4 equal to 1 as true for setting an alarm.
                        if (bytes[3] == 0x03){
                            if (iAlarmClockListenerLite!=null){
                                iAlarmClockListenerLite.setAlarmResult(bytes[4]==1);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception while decoding, such as reading past the end of a short frame, is
            // printed and the rest of the frame is dropped. Listeners already called for it are
            // not undone, and lastCmdStrData keeps its hex.
            e.printStackTrace();
        }

    }




}
