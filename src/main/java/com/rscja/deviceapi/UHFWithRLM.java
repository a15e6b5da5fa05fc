/*
 * Drives a UHF RFID reader module through static native calls on UHFApi, with one shared
 * connection per process held in a lazily built singleton. open powers the device, connects, and
 * stores the returned handle in flag_com along with the chosen CRC flag. Most other methods pass
 * that handle and flag to a native call, so open has to succeed first, and close ends the session.
 * Hex strings from callers become byte arrays for the native layer, and the buffers it fills come
 * back as hex strings; a failed call or empty input gives null or false. Every instance method
 * except convertUiiToEPC is synchronized, so calls on the singleton run one at a time.
 */
package com.rscja.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.SimpleRFIDEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.util.Locale;

/**
 * One instance, reached through getInstance, keeps the connection handle and CRC flag that all
 * device calls share; the class is package-private and marked deprecated.
 */
@Deprecated
class UHFWithRLM {
    /**
     * Log tag used when a tag operation prints the error byte returned by a native call.
     */
    private static final String TAG = "UhfWithRLM";

    /**
     * Created by the first successful getInstance call and reused by every later call.
     */
    private static UHFWithRLM single = null;



    /**
     * Power arguments for UhfSelDev: open sends POWER_ON before connecting, and close sends
     * POWER_OFF only after a successful disconnect.
     */
    private final static byte POWER_ON =   (byte)1;
    private final static byte POWER_OFF =  (byte)0;

    /**
     * Handle returned by UhfReaderConnect and passed to the native device calls; -1 is the start
     * value, the value close restores, and what a failed connect stores.
     */
    private int flag_com=-1;

    /**
     * CRC flag chosen in open; it stays null until open runs, and any method that calls getValue()
     * on it throws NullPointerException before then.
     */
    private UHFCrcFlagEnum mFlagCrc;

    /**
     * Supplies the device name, UART and baud rate used by open and updateInit; built once in the
     * constructor.
     */
    protected DeviceConfiguration config;

    /**
     * May throw ConfigurationException from the configuration builder; getInstance then leaves
     * single null, so a later call tries again.
     */
    private UHFWithRLM() throws ConfigurationException {
        config=DeviceConfiguration.builderUHFConfiguration();

    }

    /**
     * Lazy singleton guarded by the class lock, so two threads calling at once get the same
     * instance; nothing is opened here, and callers must call open next.
     */
    public static synchronized UHFWithRLM getInstance() throws ConfigurationException {
        if (single == null) {
            single = new UHFWithRLM();
        }
        return single;
    }

    /**
     * Powers the device, then connects over the configured UART at the configured baud rate;
     * returns true only when both steps succeed and the handle is not -1. After a good connect it
     * sets output power to 24 and ignores that call's result. mFlagCrc is stored before either
     * step, so it holds the new flag even when opening fails; after a failed power-on, flag_com
     * keeps its old value.
     */
    public synchronized boolean open(UHFCrcFlagEnum flagCrc) {

        boolean status = false;
        mFlagCrc = flagCrc;
        if (UHFApi.UhfSelDev(config.getDeviceName(), POWER_ON)) {
            // The assignment inside the test keeps the handle for later calls; a -1 result is
            // stored too, which leaves the reader marked as not connected.
            if ((flag_com=UHFApi.UhfReaderConnect(config.getUart(), config.getBaudrate(), flagCrc.getValue())) != -1) {
                status = true;
                setPower(24);
            }
        }


        return status;
    }


    /**
     * Disconnects the stored handle and only then powers the device off, returning the power-off
     * result. If disconnect fails, the handle is kept and power stays on, so close can be called
     * again. It reads mFlagCrc, so open must have run first.
     */
    public synchronized boolean close() {

        boolean status = false;

        if (UHFApi.UhfReaderDisconnect(flag_com, mFlagCrc.getValue())) {
            flag_com = -1;
            status = UHFApi.UhfSelDev(config.getDeviceName(), POWER_OFF);
        }

        return status;

    }

    /**
     * Memory bank codes passed as the bank byte to read, write, erase, filter and multi-tag calls;
     * startReadDataFromMultiTag also copies the byte into its payload.
     */
    public enum BankEnum {

        RESERVED((byte)0),
        UII((byte)1),
        TID((byte)2),
        USER((byte)3);

        private final byte value;
        public byte getValue(){

            return value;
        }

        private BankEnum( byte value ) {

            this.value = value;
        }
    }
    /**
     * Its byte is the last argument of most native calls once open has stored the chosen constant.
     */
    public enum UHFCrcFlagEnum {

        NONUSE((byte)0),
        USE((byte)1);

        private final byte value;
        public byte getValue(){

            return value;
        }

        private UHFCrcFlagEnum( byte value ) {

            this.value = value;
        }
    }

    /**
     * Per-area lock modes read by generateLockCode, which matches on the byte values 0 to 4 rather
     * than on the constants.
     */
    public enum LockModeEnum {

        HOLD((byte)0),
        LOCK((byte)1),
        UNLOCK((byte)2),
        PLOCK((byte)3),
        PUNLOCK((byte)4);

        private final byte value;
        public byte getValue(){

            return value;
        }

        private LockModeEnum( byte value ) {

            this.value = value;
        }
    }


    /**
     * Removes dashes, upper-cases the result and drops the first four characters; for example,
     * "30-00-E2-00" becomes "3000E200" and then "E200". Input that isEmpty reports as empty gives
     * "". A string with fewer than four characters left after dash removal makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public String convertUiiToEPC(String uii) {
        if (StringUtility.isEmpty(uii)) {
            return "";
        }
        String sUii = uii.replace("-", "").toUpperCase();

        return sUii.substring(4, sUii.length());
    }

    /**
     * Runs one inventory round and returns the identifier as hex, using the length byte and the
     * 255-byte buffer the native call fills. Returns null when the call fails or reports length
     * zero.
     */
    public synchronized String inventorySingleTag(){

        byte[] bLenUii = new byte[1];
        byte[] bUii = new byte[255];
        if(UHFApi.UhfInventorySingleTag(flag_com, bLenUii, bUii, mFlagCrc.getValue())==false)
            return null;

        if(bLenUii[0]==0)
            return null;
        return  StringUtility.bytes2HexString(bUii, bLenUii[0]);
    }


    /**
     * Passes the anti-collision flag and initial Q value through unchanged and returns the native
     * success flag.
     */
    public synchronized boolean startInventory(byte flagAnti, byte initQ) {
        return UHFApi.UhfStartInventory(flag_com, flagAnti ,initQ, mFlagCrc.getValue());
    }

    /**
     * Returns one identifier as hex, or null when the call fails or reports length zero; unlike
     * most calls, it passes no CRC flag to the native layer.
     */
    public synchronized String readInventory() {
        byte[] bLenUii = new byte[1];
        byte[] bUii = new byte[255];

        if(UHFApi.UhfReadInventory(flag_com, bLenUii, bUii)==false){

            return null;
        }

        if(bLenUii[0]==0)
            return null;
        return StringUtility.bytes2HexString(bUii, bLenUii[0]);
    }


    /**
     * Returns the native result of the stop request on the open handle.
     */
    public synchronized boolean stopOperation(){
        return UHFApi.UhfStopOperation(flag_com, mFlagCrc.getValue());
    }

    /**
     * Reads from the tag whose identifier is the hex uii, using the hex access password. The reply
     * is converted as cnt*2 bytes, so cnt counts two-byte units: cnt=4 gives 8 bytes, or 16 hex
     * characters. Returns null for an empty password or uii, and on failure, where the error byte
     * is logged. cnt is sent as one byte, so values above 127 arrive negative.
     */
    public synchronized String readDataByEPC(String accessPwd, BankEnum bank, int ptr, int cnt, String uii) {
        String strData = null;
        if(StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(uii))
            return strData;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bEpc = StringUtility.hexString2Bytes(uii);
        byte[] bReadData = new byte[255];
        byte[] bErrorCode = new byte[1];
        byte[] bPtr = new byte[2];

        // A ptr up to 127 fits in bPtr[0], with bPtr[1] left zero; a larger ptr becomes a high
        // byte with bit 7 set and a low seven-bit byte. Example: ptr=200 gives 200>>7=1, so 0x81,
        // and 200&0x7F=72, so 0x48. Above 16383 the high part no longer fits, as the cast keeps
        // only eight bits.
        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }

        if(UHFApi.UhfReadDataByEPC(flag_com, bAccessPwd, bank.getValue(), bPtr, (byte)cnt, bEpc, bReadData, bErrorCode, mFlagCrc.getValue())){
            strData = StringUtility.bytes2HexString(bReadData, cnt*2);
        }else{
            Log.e(TAG,"readDataByEPC() err:"+bErrorCode[0]);
        }
        return strData;
    }

    /**
     * Returns only the native call's success flag; the status byte it fills stays in the local
     * array.
     */
    public synchronized boolean getPaStatus(){
        byte[] status = new byte[1];
        return UHFApi.UhfGetPaStatus(flag_com, status ,mFlagCrc.getValue());
    }

    /**
     * Masks off the top bit of the returned byte, so 0x98 reads as 24; -1 means the call failed.
     */
    public synchronized int getPower(){
        int power = -1;
        byte[] status = new byte[1];

        if(UHFApi.UhfGetPower(flag_com, status, mFlagCrc.getValue())){
            power = status[0] & 0x7F;
        }

        return power;
    }

    /**
     * Values above 24 are clamped to 24 before the byte cast; there is no lower bound, so zero or
     * negative values are cast and sent as they are. The fixed second argument 1 goes through
     * unchanged.
     */
    public synchronized boolean setPower(int power){

        if(power>24){
            power=24;
        }

        return UHFApi.UhfSetPower(flag_com, (byte)1, (byte)power, mFlagCrc.getValue());
    }

    /**
     * Turns the native frequency fields into "start~endMHz" text, or null when the call fails. The
     * start MHz is the first base byte shifted left 3 plus the top three bits of the second byte.
     * The low five bits of the second byte count 50 kHz steps when bFreBase is 0, and 125 kHz
     * steps otherwise. The end adds spacing times step for each channel after the first, carrying
     * thousands into MHz. Example: bytes 0x70 and 0x64, bFreBase 0, spacing 1, 10 channels give
     * 896+3=899 and 50*4=200, so 200+50*9=650, giving "899.200~899.650MHz".
     */
    public synchronized  String getFrequency(){
        String strFrequency = null;
        byte[] bFreMode = new byte[1];
        byte[] bFreBase = new byte[1];
        byte[] bBaseFre = new byte[2];
        byte[] bChannNum = new byte[1];
        byte[] bChannSpc = new byte[1];
        byte[] bFreHop = new byte[1];
        int iFreBase0;
        int iFreBase1;
        int sFreI;
        int sFreD;
        int eFreI;
        int eFreD;

        if(UHFApi.UhfGetFrequency(flag_com, bFreMode, bFreBase, bBaseFre, bChannNum,
                bChannSpc, bFreHop, mFlagCrc.getValue())){

            iFreBase0 = bBaseFre[0] & 0xFF;
            iFreBase1 = bBaseFre[1] & 0xFF;

            sFreI = (iFreBase0 << 3) + (iFreBase1 >> 5);

            if (bFreBase[0] == 0) {
                sFreD = 50 * (iFreBase1 & 0x1F);

                // bChannSpc and bChannNum are read as signed bytes, and a channel count of 0 puts
                // the end below the start.
                eFreD = (sFreD + 50 * bChannSpc[0] * (bChannNum[0] - 1)) % 1000;
                eFreI = (sFreD + 50 * bChannSpc[0] * (bChannNum[0] - 1)) / 1000 + sFreI;
            } else {
                sFreD = 125 * (iFreBase1 & 0x1F);

                eFreD = (sFreD + 125  * bChannSpc[0] * (bChannNum[0] - 1)) % 1000;
                eFreI = (sFreD + 125 * bChannSpc[0] *(bChannNum[0] - 1)) / 1000 + sFreI;
            }

            strFrequency = String.format(Locale.ROOT, "%d.%03d~%d.%03dMHz", sFreI, sFreD, eFreI, eFreD);
        }

        return strFrequency;
    }


    /**
     * Sends the raw fields to the native call without checks; getFrequency shows how the base
     * bytes, spacing and channel count are read back.
     */
    public synchronized boolean setFrequency(byte uFreMode, byte uFreBase, byte[] uBaseFre,
                                              byte uChannNum, byte uChannSpc, byte uFreHop){

        return UHFApi.UhfSetFrequency(flag_com, uFreMode, uFreBase, uBaseFre,
                uChannNum, uChannSpc, uFreHop, mFlagCrc.getValue());
    }

    /**
     * Returns all 12 bytes of the reader UID as hex, or null on failure.
     */
    public synchronized String getReaderUID(){
        String strUid = null;
        byte[] bUid = new byte[12];
        if (UHFApi.UhfGetReaderUID(flag_com, bUid ,mFlagCrc.getValue()))
        {
            strUid = StringUtility.bytes2HexString(bUid,bUid.length);
        }
        return strUid;
    }


    /**
     * Writes hex data at ptr in bank on the tag matched by uii, with the count byte fixed at 1
     * whatever the data length. Returns false for an empty password, uii or data, and on failure,
     * where the error byte is logged. ptr is encoded as in readDataByEPC.
     */
    public synchronized boolean writeDataByEPC(String accessPwd, BankEnum bank, int ptr, String data, String uii) {
        boolean status = false;
        if(StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(uii)|| StringUtility.isEmpty(data))
            return status;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bEpc = StringUtility.hexString2Bytes(uii);
        byte[] bErrorCode = new byte[1];
        byte[] bPtr = new byte[2];
        byte[] bData = StringUtility.hexString2Bytes(data);

        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }

        if(UHFApi.UhfWriteDataByEPC(flag_com, bAccessPwd, bank.getValue(), bPtr, (byte)1, bEpc, bData,bErrorCode, mFlagCrc.getValue())) {
            status=true;
        }else{
            Log.e(TAG,"writeDataByEPC() err:"+bErrorCode[0]);
        }
        return status;
    }

    /**
     * Erases at ptr in bank on the tag matched by uii, with cnt cast to one byte; data is not
     * needed. Returns false for an empty password or uii, or on failure, after logging the error
     * byte.
     */
    public synchronized boolean eraseDataByEPC(String accessPwd, BankEnum bank, int ptr, int cnt, String uii) {
        boolean status = false;
        if(StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(uii))
            return status;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bEpc = StringUtility.hexString2Bytes(uii);
        byte[] bErrorCode = new byte[1];
        byte[] bPtr = new byte[2];
        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }
        if(UHFApi.UhfEraseDataByEPC(flag_com, bAccessPwd, bank.getValue(), bPtr, (byte)cnt, bEpc,bErrorCode, mFlagCrc.getValue())){
            status=true;
        }else{
            Log.e(TAG,"eraseDataByEPC() err:"+bErrorCode[0]);
        }

        return status;
    }

    /**
     * lockCode is converted from hex as given, and the three-byte hex string from generateLockCode
     * fits this parameter. Empty password or uii returns false without a native call.
     */
    public synchronized boolean lockMemByEPC(String accessPwd, String lockCode, String uii) {
        boolean status = false;
        if(StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(uii))
            return status;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bEpc = StringUtility.hexString2Bytes(uii);
        byte[] bErrorCode = new byte[1];
        byte[] bLockData = StringUtility.hexString2Bytes(lockCode);

        if(UHFApi.UhfLockMemByEPC(flag_com, bAccessPwd, bLockData,bEpc,bErrorCode, mFlagCrc.getValue())){
            status=true;
        }else{
            Log.e(TAG,"lockMemByEPC() err:"+bErrorCode[0]);
        }

        return status;
    }


    /**
     * Builds a three-byte lock value from five per-area modes. Each area owns one bit pair in one
     * byte, set to 11 for any mode from LOCK to PUNLOCK, and one pair in another byte for the
     * action: LOCK 10, UNLOCK 00, PLOCK 11, PUNLOCK 01. HOLD or any other value leaves both pairs
     * zero. The areas use separate bits, so block order does not change the result. Example: kill
     * LOCK, uii UNLOCK, user PLOCK, others HOLD: byte0=12, byte1=2|192|12=206, byte2=3, giving
     * bytes 0x0C 0xCE 0x03.
     */
    public synchronized String generateLockCode(LockModeEnum killPwd, LockModeEnum accessPwd, LockModeEnum uii,
                                                 LockModeEnum tid, LockModeEnum user) {
        String strLockCode = null;
        byte bkill = killPwd.getValue();
        byte baccess = accessPwd.getValue();
        byte buii = uii.getValue();
        byte btid = tid.getValue();
        byte buser = user.getValue();
        byte[] LockCode = {0, 0, 0};
        if(bkill==1){
            LockCode[0] |= 12;
            LockCode[1] |= 2;
        }else if(bkill==2){
            LockCode[0] |= 12;
            LockCode[1] |= 0;
        }else if(bkill==3){
            LockCode[0] |= 12;
            LockCode[1] |= 3;
        }else if(bkill==4){
            LockCode[0] |= 12;
            LockCode[1] |= 1;
        }else{
            // The masks keep every bit outside this area's two pairs, so the clear touches no
            // other area.
            LockCode[0] &= 3;
            LockCode[1] &= 252;
        }
        if(baccess==1){
            LockCode[0] |= 3;
            LockCode[2] |= 128;
        }else if(baccess==2){
            LockCode[0] |= 3;
            LockCode[2] |= 0;
        }else if(baccess==3){
            LockCode[0] |= 3;
            LockCode[2] |= 192;
        }else if(baccess==4){
            LockCode[0] |= 3;
            LockCode[2] |= 64;
        }else{
            LockCode[0] &= 12;
            LockCode[2] &= 63;
        }
        if(buii==1){
            LockCode[1] |= 192;
            LockCode[2] |= 32;
        }else if(buii==2){
            LockCode[1] |= 192;
            LockCode[2] |= 0;
        }else if(buii==3){
            LockCode[1] |= 192;
            LockCode[2] |= 48;
        }else if(buii==4){
            LockCode[1] |= 192;
            LockCode[2] |= 16;
        }else{
            LockCode[1] &= 63;
            LockCode[2] &= 207;
        }
        if(btid==1){
            LockCode[1] |= 48;
            LockCode[2] |= 8;
        }else if(btid==2){
            LockCode[1] |= 48;
            LockCode[2] |= 0;
        }else if(btid==3){
            LockCode[1] |= 48;
            LockCode[2] |= 12;
        }else if(btid==4){
            LockCode[1] |= 48;
            LockCode[2] |= 4;
        }else{
            LockCode[1] &= 207;
            LockCode[2] &= 243;
        }
        if(buser==1){
            LockCode[1] |= 12;
            LockCode[2] |= 2;
        }else if(buser==2){
            LockCode[1] |= 12;
            LockCode[2] |= 0;
        }else if(buser==3){
            LockCode[1] |= 12;
            LockCode[2] |= 3;
        }else if(buser==4){
            LockCode[1] |= 12;
            LockCode[2] |= 1;
        }else{
            LockCode[1] &= 243;
            LockCode[2] &= 252;
        }

        strLockCode = StringUtility.bytes2HexString(LockCode, LockCode.length);
        return strLockCode;
    }

    /**
     * Kills the tag matched by uii with the hex kill password. Returns false for empty input or on
     * failure, after logging the error byte.
     */
    public synchronized boolean killTagByEPC(String killPwd, String uii) {
        boolean status = false;
        if(StringUtility.isEmpty(killPwd) || StringUtility.isEmpty(uii))
            return status;

        byte[] bErrorCode = new byte[1];
        byte[] bKillPwd = StringUtility.hexString2Bytes(killPwd);
        byte[] bEpc = StringUtility.hexString2Bytes(uii);

        if(UHFApi.UhfKillTagByEPC(flag_com, bKillPwd, bEpc, bErrorCode,mFlagCrc.getValue())){
            status=true;
        }else{
            Log.e(TAG,"killTagByEPC() err:"+bErrorCode[0]);
        }

        return status;
    }

    /**
     * Shares one native version query with getSoftwareVersion and returns its six serial bytes as
     * hex, or null on failure; each call makes its own query.
     */
    public synchronized String getHardwareSerialNumber() {
        String strSerialNumber = null;
        byte[] bSerial = new byte[6];
        byte[] bVersion = new byte[3];
        if(UHFApi.UhfGetVersion(flag_com, bSerial, bVersion,mFlagCrc.getValue())){
            strSerialNumber = StringUtility.bytes2HexString(bSerial, bSerial.length);
        }

        return strSerialNumber;
    }


    /**
     * Returns the three version bytes from the same query as hex, or null on failure.
     */
    public synchronized String getSoftwareVersion() {
        String strVersion = null;
        byte[] bSerial = new byte[6];
        byte[] bVersion = new byte[3];
        if(UHFApi.UhfGetVersion(flag_com, bSerial, bVersion,mFlagCrc.getValue())){
            strVersion = StringUtility.bytes2HexString(bVersion, bVersion.length);
        }

        return strVersion;
    }

    /**
     * Reads from whichever single tag answers and wraps its identifier, typed "UHF", with cnt*2
     * bytes of data. Returns null for an empty password or on failure. The error byte is logged
     * after every call, success included.
     */
    public synchronized SimpleRFIDEntity readDataFromSingleTag(String accessPwd, BankEnum bank, int ptr, int cnt) {
        SimpleRFIDEntity oSimpleRFIDEntity = null;
        if(StringUtility.isEmpty(accessPwd))
            return oSimpleRFIDEntity;


        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bReadData = new byte[255];
        byte[] bErrorCode = new byte[1];
        byte[] bPtr = new byte[2];

        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }
        byte[] bLenUii = new byte[1];
        byte[] bUii = new byte[255];
        if(UHFApi.UhfReadDataFromSingleTag(flag_com, bAccessPwd, bank.getValue(), bPtr, (byte)cnt, bReadData
                , bUii, bLenUii, bErrorCode, mFlagCrc.getValue())){

            // The identifier length comes from the bLenUii byte the native call fills.
            oSimpleRFIDEntity = new SimpleRFIDEntity(StringUtility.bytes2HexString(bUii, bLenUii[0]), "UHF");
            oSimpleRFIDEntity.setData(StringUtility.bytes2HexString(bReadData, cnt*2));
        }
        Log.e(TAG,"readDataFromSingleTag() err:"+bErrorCode[0]);
        return oSimpleRFIDEntity;
    }

    /**
     * Writes hex data at ptr in bank on the single tag that answers and returns that tag's
     * identifier as hex. Returns null for an empty password or data, or on failure. The error byte
     * is logged after every call.
     */
    public synchronized String writeDataToSingleTag(String accessPwd, BankEnum bank, int ptr, int cnt, String data) {
        String uii = null;
        if(StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(data))
            return uii;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bWriteData = StringUtility.hexString2Bytes(data);
        byte[] bErrorCode = new byte[1];
        byte[] bPtr = new byte[2];

        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }
        byte[] bLenUii = new byte[1];
        byte[] bUii = new byte[255];
        if(UHFApi.UhfWriteDataToSingleTag(flag_com, bAccessPwd, bank.getValue()
                , bPtr, (byte)cnt,bWriteData, bUii
                , bLenUii, bErrorCode, mFlagCrc.getValue())) {
            uii =StringUtility.bytes2HexString(bUii, bLenUii[0]);
        }
        Log.e(TAG,"writeDataToSingleTag() err:"+bErrorCode[0]);
        return uii;
    }


    /**
     * Block-writes hex data to the tag matched by uii, with cnt cast to one byte; true only when
     * the native call succeeds. Empty password, data or uii gives false without a call.
     */
    public synchronized boolean blockWriteDataByEPC(String accessPwd, BankEnum bank,int ptr, int cnt,  String data, String uii) {
        boolean status = false;
        if(StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(data)|| StringUtility.isEmpty(uii))
            return status;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bEPC = StringUtility.hexString2Bytes(uii);
        byte[] bWriteData = StringUtility.hexString2Bytes(data);
        byte[] bErrorCode = new byte[1];
        byte[] bPtr = new byte[2];
        byte[] bStatus = new byte[1];
        byte[] bWritedLen = new byte[1];
        byte[] bUii = new byte[255];

        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }

        if(UHFApi.UhfBlockWriteDataByEPC(flag_com, bAccessPwd, bank.getValue(), bPtr, (byte)cnt,bEPC, bWriteData,bErrorCode,bStatus, bWritedLen, bUii, mFlagCrc.getValue())){
            status=true;
        }else{
            Log.e(TAG,"blockWriteDataByEPC() err:"+bErrorCode[0]);
        }

        return status;

    }

    /**
     * Reads from the tag matched by uii, taking the data length from the bReadLen byte the native
     * call returns. Returns null for an empty password or uii, and on failure, where the error
     * byte is logged.
     */
    public synchronized String readMaxDataByEPC(String accessPwd, BankEnum bank,int ptr, int cnt,String uii) {
        String readData = null;
        if(StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(uii))
            return readData;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bEPC = StringUtility.hexString2Bytes(uii);
        byte[] bErrorCode = new byte[1];
        byte[] bPtr = new byte[2];

        byte[] bReadLen = new byte[1];
        byte[] bReadData = new byte[255];


        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }
        if(UHFApi.UhfReadMaxDataByEPC(flag_com, bAccessPwd, bank.getValue(), bPtr,bEPC, bReadLen,bReadData,bErrorCode, mFlagCrc.getValue())) {
            readData = StringUtility.bytes2HexString(bReadData, bReadLen[0]);
        }else{
            Log.e(TAG,"readMaxDataByEPC() err:"+bErrorCode[0]);
        }
        return readData;

    }

    /**
     * Like readMaxDataByEPC but on whichever single tag answers, wrapping the identifier and data
     * in a SimpleRFIDEntity typed "UHF". The data length comes from bReadLen and the identifier
     * length from bLenUii.
     */
    public synchronized SimpleRFIDEntity readMaxDataFromSingleTag(String accessPwd, BankEnum bank, int ptr, int cnt) {
        if(StringUtility.isEmpty(accessPwd))
            return null;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bErrorCode = new byte[1];
        byte[] bPtr = new byte[2];

        byte[] bReadLen = new byte[1];
        byte[] bReadData = new byte[255];

        byte[] bLenUii = new byte[1];
        byte[] bUii = new byte[255];


        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }
        if(UHFApi.UhfReadMaxDataFromSingleTag(flag_com, bAccessPwd, bank.getValue(), bPtr, bReadLen, bReadData,bUii, bLenUii,bErrorCode, mFlagCrc.getValue())) {
            SimpleRFIDEntity data = new SimpleRFIDEntity(StringUtility.bytes2HexString(bUii, bLenUii[0]), "UHF");
            data.setData(StringUtility.bytes2HexString(bReadData, bReadLen[0]));
            return data;
        }else{
            Log.e(TAG,"readMaxDataFromSingleTag() err:"+bErrorCode[0]);
            return null;
        }
    }

    /**
     * Erases at ptr in bank on the single tag that answers and returns its identifier as hex.
     * Returns null for an empty password or on failure, after logging the error byte.
     */
    public synchronized String eraseDataFromSingleTag(String accessPwd, BankEnum bank, int ptr, int cnt) {
        String strData = null;
        if(StringUtility.isEmpty(accessPwd))
            return strData;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bErrorCode = new byte[1];
        byte[] bPtr = new byte[2];

        byte[] bUii = new byte[255];

        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }
        if(UHFApi.UhfEraseDataFromSingleTag(flag_com, bAccessPwd, bank.getValue(), bPtr,(byte)cnt, bUii,bErrorCode, mFlagCrc.getValue())){
            // The hex length is derived from the first returned byte, read as signed: 0x30 is 48,
            // 48>>3=6, plus 1 is 7, times 2 is 14 bytes.
            strData= StringUtility.bytes2HexString(bUii, ((bUii[0] >> 3) + 1) * 2);
        } else{
            Log.e(TAG,"eraseDataFromSingleTag() err:"+bErrorCode[0]);
        }

        return strData;
    }

    /**
     * Applies the hex lockCode to the single tag that answers and returns its identifier, sized by
     * the same first-byte rule as eraseDataFromSingleTag. Returns null for an empty password or on
     * failure.
     */
    public synchronized String lockMemFromSingleTag(String accessPwd, String lockCode) {
        String strUii = null;
        if(StringUtility.isEmpty(accessPwd))
            return strUii;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bErrorCode = new byte[1];
        byte[] bLockData = StringUtility.hexString2Bytes(lockCode);
        byte[] bUii = new byte[255];

        if(UHFApi.UhfLockMemFromSingleTag(flag_com, bAccessPwd,bLockData,bUii,bErrorCode, mFlagCrc.getValue())){
            strUii = StringUtility.bytes2HexString(bUii, ((bUii[0] >> 3) + 1) * 2);
        } else {
            Log.e(TAG, "lockMemFromSingleTag() err:" + bErrorCode[0]);
        }
        return strUii;
    }

    /**
     * Kills the single tag that answers and returns its identifier, sized by the first-byte rule.
     * Returns null for an empty kill password or on failure.
     */
    public synchronized String killSingleTag(String killPwd) {
        String strUii = null;
        if(StringUtility.isEmpty(killPwd))
            return strUii;

        byte[] bErrorCode = new byte[1];
        byte[] bUii = new byte[255];
        byte[] bKillPwd = StringUtility.hexString2Bytes(killPwd);

        if(UHFApi.UhfKillSingleTag(flag_com, bKillPwd,bUii,bErrorCode, mFlagCrc.getValue())){
            strUii = StringUtility.bytes2HexString(bUii, ((bUii[0] >> 3) + 1) * 2);
        } else {
            Log.e(TAG,"killSingleTag() err:"+bErrorCode[0]);
        }

        return strUii;
    }

    /**
     * Block-writes to the single tag that answers and returns its identifier, sized by the bUiiLen
     * byte. Returns null for an empty password or data, or on failure.
     */
    public synchronized String blockWriteDataToSingleTag(String accessPwd, BankEnum bank,int ptr, int cnt, String data) {
        String strUii = null;
        if(StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(data))
            return strUii;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bWriteData = StringUtility.hexString2Bytes(data);
        byte[] bErrorCode = new byte[1];
        byte[] bPtr = new byte[2];
        byte[] bStatus = new byte[1];
        byte[] bWritedLen = new byte[1];
        byte[] bUii = new byte[255];
        byte[] bUiiLen = new byte[1];

        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }
        if(UHFApi.UhfBlockWriteDataToSingleTag(flag_com, bAccessPwd, bank.getValue(), bPtr,(byte)cnt, bWriteData,bUii,bUiiLen,bStatus,bErrorCode,bWritedLen, mFlagCrc.getValue())){
            strUii = StringUtility.bytes2HexString(bUii, bUiiLen[0]);
        } else {
            Log.e(TAG,"blockWriteDataToSingleTag() err:"+bErrorCode[0]);
        }
        return strUii;
    }

    /**
     * Starts a multi-tag read, choosing an option byte and payload from option. Option 1 sends
     * option byte 0 with payload {3, 32}. Option 2 sends option byte 1 with bank, pointer, cnt,
     * then 3 and 32. Any other value sends option byte 0 and a null payload. Empty password
     * returns false without a call.
     */
    public synchronized boolean startReadDataFromMultiTag(String accessPwd, BankEnum bank, int ptr, int cnt, int option) {

        if(StringUtility.isEmpty(accessPwd))
            return false;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bPtr = new byte[2];

        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }
        byte bOption = 0;
        byte[] bPayLoad = null;
        if (option == 1) {
            bOption = 0;
            bPayLoad = new byte[2];
            bPayLoad[0] = 3;
            bPayLoad[1] = 32;
        } else if (option == 2) {
            bOption = 1;
            // Bit 7 of the first pointer byte is set by the two-byte encoding, and it selects the
            // six-byte form, where cnt sits at index 2 between the pointer bytes. Example:
            // ptr=200, USER, cnt=4 gives {3, 0x81, 4, 0x48, 3, 32}.
            if ((bPtr[0] & 0x80) == 128) {
                bPayLoad = new byte[6];
                bPayLoad[0] = bank.getValue();
                bPayLoad[1] = bPtr[0];
                bPayLoad[3] = bPtr[1];
                bPayLoad[2] = (byte) cnt;
                bPayLoad[4] = 3;
                bPayLoad[5] = 32;
            } else {
                bPayLoad = new byte[5];
                bPayLoad[0] = bank.getValue();
                bPayLoad[1] = bPtr[0];
                bPayLoad[2] = (byte) cnt;
                bPayLoad[3] = 3;
                bPayLoad[4] = 32;
            }
        }
        return UHFApi.UhfStartReadDataFromMultiTag(flag_com,bAccessPwd, bank.getValue(),bPtr,(byte)cnt, bOption,bPayLoad, mFlagCrc.getValue());
    }

    /**
     * Passes the caller's arrays to the native call to be filled, so the caller sizes them; no CRC
     * flag is passed, and the native result is returned.
     */
    public synchronized boolean getDataFromMultiTag(byte[] uStatus, byte[] ufData_len,byte[] ufReadData,byte[] usData_len,byte[] usReadData, byte[] uUii, byte[] uLenUii){
        return UHFApi.UhfGetDataFromMultiTag(flag_com, uStatus, ufData_len, ufReadData, usData_len, usReadData, uUii, uLenUii);

    }

    /**
     * Reads RLEN bytes at RADD into a buffer sized RLEN and returns them as hex, or null on
     * failure. A negative RLEN throws NegativeArraySizeException before the native call.
     */
    public synchronized String getRegister(int RADD, int RLEN){
        byte[] bStatus = new byte[1];
        byte[] bReadData = new byte[RLEN];
        String registerValue = null;
        if (UHFApi.UhfGetRegister(flag_com, RADD, RLEN, bStatus, bReadData, mFlagCrc.getValue()))
        {
            registerValue = StringUtility.bytes2HexString(bReadData, RLEN);
        }
        return registerValue;
    }

    /**
     * data is converted from hex and sent with RLEN as given; the two are not compared.
     */
    public synchronized boolean setRegister(int RADD, int RLEN, String data){
        byte[] bStatus = new byte[1];
        byte[] bData = StringUtility.hexString2Bytes(data);
        return UHFApi.UhfSetRegister(flag_com, RADD,RLEN, bData, bStatus, mFlagCrc.getValue());
    }

    /**
     * Returns the native result of the reset request.
     */
    public synchronized boolean resetRegister() {
        return UHFApi.UhfResetRegister(flag_com, mFlagCrc.getValue());
    }
    /**
     * Returns the native result of the save request.
     */
    public synchronized boolean saveRegister(){
        return UHFApi.UhfSaveRegister(flag_com, mFlagCrc.getValue());
    }

    /**
     * Returns the native result of the sleep request on the open handle.
     */
    public synchronized boolean enterSleepMode(){
        return UHFApi.UhfEnterSleepMode(flag_com, mFlagCrc.getValue());
    }

    /**
     * Uses the configured UART and baud rate rather than flag_com, and counts an int result of 1
     * as success. Returns the four-byte buffer the native call fills, or null.
     */
    public synchronized byte[] updateInit(){
        byte[] RN32 = new byte[4];
        byte[] bStatus = new byte[1];
        if (UHFApi.UhfUpdateInit(config.getUart(), config.getBaudrate(), bStatus, RN32, mFlagCrc.getValue()) == 1) {
            return RN32;
        }
        return null;
    }

    /**
     * Sends the given bytes through unchanged and returns the native success flag.
     */
    public synchronized boolean updateSendRN32(byte[] RN32){
        byte[] bStatus = new byte[1];
        return UHFApi.UhfUpdateSendRN32(flag_com, RN32, bStatus, mFlagCrc.getValue());
    }

    /**
     * FILESIZE goes to the native call as given.
     */
    public synchronized boolean updateSendSize(byte[] FILESIZE){
        byte[] bStatus = new byte[1];
        return UHFApi.UhfUpdateSendSize(flag_com, bStatus, FILESIZE, mFlagCrc.getValue());
    }

    /**
     * Packet number, last-packet flag, length and data go to the native call as given.
     */
    public synchronized boolean updateSendData(byte PACKNUM,byte LASTPACK, int Data_len, byte[]TRANDATA){
        byte[] bStatus = new byte[1];
        return UHFApi.UhfUpdateSendData(flag_com, bStatus, PACKNUM, LASTPACK, Data_len, TRANDATA, mFlagCrc.getValue());
    }

    /**
     * Returns the native result of the commit request.
     */
    public synchronized boolean updateCommit(){
        byte[] bStatus = new byte[1];
        return UHFApi.UhfUpdateCommit(flag_com, bStatus, mFlagCrc.getValue());
    }

    /**
     * Block-writes EPC data to the single tag that answers and returns its identifier, sized by
     * bUiiLen. Returns null for an empty password or data, or on failure, after logging the error
     * byte.
     */
    public synchronized  String blockWriteEPCToSingleTag(String accessPwd, int cnt, String data) {

        if(StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(data))
            return null;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bWriteData = StringUtility.hexString2Bytes(data);
        byte[] bErrorCode = new byte[1];
        byte[] bStatus = new byte[1];
        byte[] bWritedLen = new byte[1];
        byte[] bUii = new byte[255];
        byte[] bUiiLen = new byte[1];
        String strUii = null;
        if(UHFApi.UhfBlockWriteEPCToSingleTag(flag_com, bAccessPwd,(byte)cnt, bWriteData, bUii,bUiiLen,bStatus,bErrorCode,bWritedLen, mFlagCrc.getValue())) {
            strUii = StringUtility.bytes2HexString(bUii, bUiiLen[0]);
        }else{
            Log.e(TAG,"blockWriteEPCToSingleTag() err:"+bErrorCode[0]);
        }

        return strUii;

    }

    /**
     * Block-writes EPC data to the tag matched by uii, with cnt cast to one byte. Returns false
     * without a call when the password or data is empty, and false after logging on failure.
     */
    public synchronized  boolean blockWriteEPCByEPC(String accessPwd, int cnt, String data, String uii) {
        boolean status=false;
        if(StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(data))
            return status;

        byte[] bAccessPwd = StringUtility.hexString2Bytes(accessPwd);
        byte[] bWriteData = StringUtility.hexString2Bytes(data);
        byte[] bEPC = StringUtility.hexString2Bytes(uii);
        byte[] bErrorCode = new byte[1];
        byte[] bStatus = new byte[1];
        byte[] bWritedLen = new byte[1];
        byte[] bUii = new byte[255];

        if(UHFApi.UhfBlockWriteEPCByEPC(flag_com, bAccessPwd,(byte)cnt,bEPC, bWriteData, bErrorCode,bStatus,bWritedLen, bUii, mFlagCrc.getValue())) {
            status= true;
        }else{
            Log.e(TAG,"blockWriteEPCByEPC() err:"+bErrorCode[0]);
        }

        return status;

    }

    /**
     * 添加过滤器
     */
    public synchronized boolean addFilter(int index, BankEnum bank, int ptr,String mask) {
        // Empty mask returns false without a native call. Otherwise ptr is encoded as in
        // readDataByEPC, index is cast to one byte, and the fixed arguments 0, 4 and 0 go through
        // unchanged.
        if(StringUtility.isEmpty(mask))
            return false;
        byte[] bMask = StringUtility.hexString2Bytes(mask);
        byte[] bStatus = new byte[1];
        byte[] bPtr = new byte[2];
        if (ptr > 127) {
            bPtr[0] = (byte) ((ptr >> 7) | 0x80);
            bPtr[1] = (byte) (ptr & 0x7F);
        } else {
            bPtr[0] = (byte) (ptr);
        }
        return UHFApi.UhfAddFilter(flag_com, (byte)index, (byte)0, (byte)4, bank.getValue(), bPtr, bMask, (byte)0, bStatus, mFlagCrc.getValue());
    }

    /**
     * 删除过滤器
     */
    public synchronized boolean deleteFilterByIndex(int index){
        // index is cast to one byte, keeping its low eight bits, and the native success flag is
        // returned.
        byte[] bStatus = new byte[1];
        return UHFApi.UhfDeleteFilterByIndex(flag_com, (byte)index, bStatus, mFlagCrc.getValue());
    }

    /**
     * 第一步：初始化读取过滤器，
     * @param index  过滤器索引
     * @param num  需要读取的过滤器个数
     */
    public synchronized boolean startGetFilterByIndex(int index, int num){
        // index and num are each cast to one byte, keeping only their low eight bits.
        byte[] bStatus = new byte[1];
        return UHFApi.UhfStartGetFilterByIndex(flag_com, (byte)index, (byte)num, bStatus, mFlagCrc.getValue());
    }

    /**
     * 第二步：每调用此函数一次会读取出一个过滤器
     * @param Sindex  当前过滤器的索引
     * @param Slen   当前过滤器的长度
     * @param Target  当前过滤器对应的Target
     * @param Action  当前过滤器对应的Action
     * @param bank   当前过滤器所关联的 Bank
     * @param Ptr    当前过滤器所关联的 Bank 的起始地址
     * @param Len    当前过滤器所关联的 Bank 的数据长度。
     * @param Mask   当前过滤器所关联的掩码值
     * @param Truncate   当前过滤器对应的Truncate
     */
    public synchronized boolean readFilterByIndex(byte[] Sindex, byte[] Slen, byte[] Target, byte[] Action, byte[] bank, byte[] Ptr, byte[] Len, byte[] Mask, byte[] Truncate){
        // The caller's arrays receive the filter fields; unlike the other filter calls, no CRC
        // flag is passed.
        byte[] bStatus = new byte[1];
        return UHFApi.UhfReadFilterByIndex(flag_com, bStatus, Sindex, Slen, Target, Action, bank, Ptr, Len, Mask, Truncate);
    }


    /**
     * index and num are cast to one byte each, and the result is the native success flag.
     */
    public synchronized boolean selectFilterByIndex(int index, int num){
        byte[] bStatus = new byte[1];
        return UHFApi.UhfSelectFilterByIndex(flag_com, (byte)index, (byte)num, bStatus, mFlagCrc.getValue());
    }
}
