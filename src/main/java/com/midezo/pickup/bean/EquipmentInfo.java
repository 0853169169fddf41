/*
 * Holds one snapshot of device properties as public mutable fields, grouped as build, SIM,
 * network, display, Bluetooth, CPU, memory, storage, Java runtime, color and vendor ROM. Its only
 * behavior is toString. Nothing here fills, validates or copies the fields: callers assign them
 * directly, and toString reads all of them into a single line. Fields left unassigned keep Java
 * defaults, which are null for String, 0 for int and long, and 0.0 for float, so a 0 read back
 * cannot be told apart from a value that was never set.
 */
package com.midezo.pickup.bean;

/**
 * No constructor is declared, so the implicit no-argument one builds an instance with every field
 * at its default; the fields are public and non-final, and nothing here synchronizes access to
 * them while they are filled or printed.
 */
public class EquipmentInfo {

    //基础
    public String buildTags;
    public String buildId;
    public String buildDisplay;
    public String buildProduct;
    public String buildDevice;
    public String buildBoard ;
    public String buildCPUABI;
    public String buildCPUABI2;
    public String buildManufacturer;
    public String buildBrand;
    public String buildModel;
    public String buildBootloader;
    public String buildRadio;
    public String buildHardware;
    public String buildSerial;
    public String buildFingerprint;
    public String buildVersionIncremental;
    public String buildVersionRelease;
    public String buildVersionBaseOs;
    public String buildVersionSecurityPatch;
    /**
     * The SDK level is the only int in the build group, so when unset toString prints it as 0
     * rather than as 'null' like the String fields beside it.
     */
    public int buildVersionSdkInt;
    public String buildVersionCodename;


    //手机 sim卡
    public int phoneType;
    public String meid ;
    /**
     * Each field in this group with a 2 suffix is declared next to its unsuffixed twin and printed
     * right after it by toString; nothing in the class ties the two values together.
     */
    public String imei;
    public String imei2;
    public String simOperator;
    public String simOperator2;
    public String simOperatorName;
    public String simOperatorName2;
    public String simSerialNumber;
    public String simSerialNumber2;
    public String imsi;
    public String imsi2;
    public String phoneNumber;
    public String phoneNumber2;
    /**
     * simState and simState2 are raw ints, which toString prints as plain numbers with no mapping
     * to names.
     */
    public int simState;
    public int simState2;

    //网络
    public String typeName;
    public int type;
    public String subTypeName;
    public int subType;
    public String wifiName;
    public String bssid;
    public String normalMac;
    public String unlimitedMac;
    public String macBytesS;
    public int rssi;
    public int networkID;
    public int linkSpeed;
    public int frequency;
    /**
     * The address is kept as one int, so toString prints it as a signed decimal number rather than
     * in dotted form, and any value with the top bit set shows up negative.
     */
    public int ipAddress;

    //屏幕
    public float density;
    /**
     * The field name desityDpi is also the label toString prints, so renaming one without the
     * other changes the output.
     */
    public int desityDpi;
    public int height;
    public int width ;
    public int realHeight;
    public String userAgent;

    //蓝牙
    public String bluetoothName;
    public int bluetoothState;
    public int bluetoothScanMode;

    //cpu
    public String cpuID;
    public int cpuNumber;
    /**
     * Frequencies are held as strings, so toString prints whatever text was stored, in quotes,
     * with no unit added and no numeric check.
     */
    public String cpuMaxFreq;
    public String cpuMinFreq;
    public String cpuCurFreq;
    public String processor;
    public String upProcessor;
    public String features;
    public String architecture;
    public String variant;
    public String part;
    public String revision;
    public String hardware;
    public String serial;

    //内存
    public int memoryClass;
    public int largeMemoryClass;
    /**
     * Memory and SD sizes use long because byte counts above 2,147,483,647 (about 2 GiB) would
     * overflow an int; memoryClass and largeMemoryClass stay int.
     */
    public long availMem;
    public long threshold;
    public long totalMem;

    //SD
    public long sdTotalSpace;
    public long sdFreeSpace;
    public long sdBlockSize;
    public long sdBlockCount;
    public long sdAvaiBlocks;
    public long sdFreeBlocks;

    // java
    public String javaVersion;
    public String vmVersion;
    public String classPath;
    public String osVersion;
    public String osArch;

    //色彩
    public int colorVesion;
    public String colorName;

    //厂商设备
    public String  emuiVersion;
    public String  miuiName;
    public String  miuiCode;



    /**
     * Concatenates every field in declaration order as name=value inside EquipmentInfo{...}.
     * String fields are wrapped in single quotes and numeric ones are not, so a fresh instance
     * starts with EquipmentInfo{buildTags='null', and shows buildVersionSdkInt=0 and density=0.0.
     * A field added to the class appears here only if a line is added by hand. The output repeats
     * identifiers such as imei, imsi and phoneNumber verbatim.
     */
    @Override
    public String toString() {
        return "EquipmentInfo{" +
                "buildTags='" + buildTags + '\'' +
                ", buildId='" + buildId + '\'' +
                ", buildDisplay='" + buildDisplay + '\'' +
                ", buildProduct='" + buildProduct + '\'' +
                ", buildDevice='" + buildDevice + '\'' +
                ", buildBoard='" + buildBoard + '\'' +
                ", buildCPUABI='" + buildCPUABI + '\'' +
                ", buildCPUABI2='" + buildCPUABI2 + '\'' +
                ", buildManufacturer='" + buildManufacturer + '\'' +
                ", buildBrand='" + buildBrand + '\'' +
                ", buildModel='" + buildModel + '\'' +
                ", buildBootloader='" + buildBootloader + '\'' +
                ", buildRadio='" + buildRadio + '\'' +
                ", buildHardware='" + buildHardware + '\'' +
                ", buildSerial='" + buildSerial + '\'' +
                ", buildFingerprint='" + buildFingerprint + '\'' +
                ", buildVersionIncremental='" + buildVersionIncremental + '\'' +
                ", buildVersionRelease='" + buildVersionRelease + '\'' +
                ", buildVersionBaseOs='" + buildVersionBaseOs + '\'' +
                ", buildVersionSecurityPatch='" + buildVersionSecurityPatch + '\'' +
                ", buildVersionSdkInt=" + buildVersionSdkInt +
                ", buildVersionCodename='" + buildVersionCodename + '\'' +
                ", phoneType=" + phoneType +
                ", meid='" + meid + '\'' +
                ", imei='" + imei + '\'' +
                ", imei2='" + imei2 + '\'' +
                ", simOperator='" + simOperator + '\'' +
                ", simOperator2='" + simOperator2 + '\'' +
                ", simOperatorName='" + simOperatorName + '\'' +
                ", simOperatorName2='" + simOperatorName2 + '\'' +
                ", simSerialNumber='" + simSerialNumber + '\'' +
                ", simSerialNumber2='" + simSerialNumber2 + '\'' +
                ", imsi='" + imsi + '\'' +
                ", imsi2='" + imsi2 + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", phoneNumber2='" + phoneNumber2 + '\'' +
                ", simState=" + simState +
                ", simState2=" + simState2 +
                ", typeName='" + typeName + '\'' +
                ", type=" + type +
                ", subTypeName='" + subTypeName + '\'' +
                ", subType=" + subType +
                ", wifiName='" + wifiName + '\'' +
                ", bssid='" + bssid + '\'' +
                ", normalMac='" + normalMac + '\'' +
                ", unlimitedMac='" + unlimitedMac + '\'' +
                ", macBytesS='" + macBytesS + '\'' +
                ", rssi=" + rssi +
                ", networkID=" + networkID +
                ", linkSpeed=" + linkSpeed +
                ", frequency=" + frequency +
                ", ipAddress=" + ipAddress +
                ", density=" + density +
                ", desityDpi=" + desityDpi +
                ", height=" + height +
                ", width=" + width +
                ", realHeight=" + realHeight +
                ", userAgent='" + userAgent + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", bluetoothState=" + bluetoothState +
                ", bluetoothScanMode=" + bluetoothScanMode +
                ", cpuID='" + cpuID + '\'' +
                ", cpuNumber=" + cpuNumber +
                ", cpuMaxFreq='" + cpuMaxFreq + '\'' +
                ", cpuMinFreq='" + cpuMinFreq + '\'' +
                ", cpuCurFreq='" + cpuCurFreq + '\'' +
                ", processor='" + processor + '\'' +
                ", upProcessor='" + upProcessor + '\'' +
                ", features='" + features + '\'' +
                ", architecture='" + architecture + '\'' +
                ", variant='" + variant + '\'' +
                ", part='" + part + '\'' +
                ", revision='" + revision + '\'' +
                ", hardware='" + hardware + '\'' +
                ", serial='" + serial + '\'' +
                ", memoryClass=" + memoryClass +
                ", largeMemoryClass=" + largeMemoryClass +
                ", availMem=" + availMem +
                ", threshold=" + threshold +
                ", totalMem=" + totalMem +
                ", sdTotalSpace=" + sdTotalSpace +
                ", sdFreeSpace=" + sdFreeSpace +
                ", sdBlockSize=" + sdBlockSize +
                ", sdBlockCount=" + sdBlockCount +
                ", sdAvaiBlocks=" + sdAvaiBlocks +
                ", sdFreeBlocks=" + sdFreeBlocks +
                ", javaVersion='" + javaVersion + '\'' +
                ", vmVersion='" + vmVersion + '\'' +
                ", classPath='" + classPath + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", osArch='" + osArch + '\'' +
                ", colorVesion=" + colorVesion +
                ", colorName='" + colorName + '\'' +
                ", emuiVersion='" + emuiVersion + '\'' +
                ", miuiName='" + miuiName + '\'' +
                ", miuiCode='" + miuiCode + '\'' +
                '}';
    }
}
