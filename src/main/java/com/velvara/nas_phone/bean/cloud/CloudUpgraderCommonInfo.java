/*
 * Holds the details of one upgrade package as public strings. The full constructor fills every
 * field. The three-argument constructor sets only the URL, ID and checksum and leaves the other
 * fields null.
 */
package com.velvara.nas_phone.bean.cloud;

public class CloudUpgraderCommonInfo {
    public String Attention;
    public String CheckSum;
    public String OldVersion;
    public String NewVersion;
    public String PackageId;
    public String PackageType;
    public String PackageUrl;
    public String State;
    //取得升级包信息
    public  CloudUpgraderCommonInfo(String Attention,String CheckSum,String OldVersion,String NewVersion,String PackageId,String PackageType, String PackageUrl, String State){
        this.Attention = Attention;
        this.CheckSum = CheckSum;
        this.OldVersion = OldVersion;
        this.NewVersion = NewVersion;
        this.PackageId = PackageId;
        this.PackageType = PackageType;
        this.PackageUrl = PackageUrl;
        this.State = State;
    }
    //执行升级包信息
    public  CloudUpgraderCommonInfo(String PackageUrl,String PackageId,String CheckSum){
        this.PackageUrl = PackageUrl;
        this.PackageId = PackageId;
        this.CheckSum = CheckSum;
    }

}
