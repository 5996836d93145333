/*
 * Plain serializable holder for one ad record: nine fields with a getter and setter each and no
 * logic; the two long fields and the int ID are the only non-string values.
 */
package com.box.llgj.android.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class AdBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String TPDZ;
    private String XTPDZ;
    private long JSSJ;
    private long KSSJ;
    private String YXJ;
    private String LJDZ;
    @Id
    private int ID;
    private String MS;
    private String ANDROID_TPDZ;
    
    public String getANDROID_TPDZ() {
        return ANDROID_TPDZ;
    }
    public void setANDROID_TPDZ(String aNDROID_TPDZ) {
        ANDROID_TPDZ = aNDROID_TPDZ;
    }
    public String getXTPDZ() {
        return XTPDZ;
    }
    public void setXTPDZ(String xTPDZ) {
        XTPDZ = xTPDZ;
    }
    public String getTPDZ() {
        return TPDZ;
    }
    public void setTPDZ(String tPDZ) {
        TPDZ = tPDZ;
    }
    public long getJSSJ() {
        return JSSJ;
    }
    public void setJSSJ(long jSSJ) {
        JSSJ = jSSJ;
    }
    public long getKSSJ() {
        return KSSJ;
    }
    public void setKSSJ(long kSSJ) {
        KSSJ = kSSJ;
    }
    public String getYXJ() {
        return YXJ;
    }
    public void setYXJ(String yXJ) {
        YXJ = yXJ;
    }
    public String getLJDZ() {
        return LJDZ;
    }
    public void setLJDZ(String lJDZ) {
        LJDZ = lJDZ;
    }
    public String getMS() {
        return MS;
    }
    public void setMS(String mS) {
        MS = mS;
    }
    public int getID() {
        return ID;
    }
    public void setID(int iD) {
        ID = iD;
    }
    /**
     * Returns the fixed serialVersionUID of 1; changing that constant makes earlier serialized
     * AdBean instances fail to deserialize.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
