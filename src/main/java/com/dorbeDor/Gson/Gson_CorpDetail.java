/*
 * Holds one company's detail record as Gson fills it from a JSON object. Each field is bound to
 * the key in its @SerializedName and marked @Expose, so it is still read by a Gson built to skip
 * unexposed fields. Every value except the two Double coordinates is kept as a String, so counts,
 * dates and flags arrive unparsed and callers must convert them. A key absent from the JSON leaves
 * its field null; a Gson instance that registers NullStringToEmptyAdapterFactory reads the String
 * fields through StringNullAdapter instead. The getters and setters only read and write the
 * fields, with no checks or conversion.
 */
package com.dorbeDor.Gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//公司詳細內容
public class Gson_CorpDetail
{

    @SerializedName("pid")
    @Expose
    private String pid; // 公司id

    /**
     * p_name and show_p_name come from two separate keys, and nothing in this class chooses
     * between them; the caller decides which one to display.
     */
    @SerializedName("p_name")
    @Expose
    private String p_name; // 公司名稱(p_name)

    @SerializedName("show_p_name")
    @Expose
    private String show_p_name; // 公司名稱(show_p_name)

    @SerializedName("p_href")
    @Expose
    private String p_href; // 公司網址

    /**
     * Stored as a String even though it holds a count, so callers parse it before comparing or
     * adding, and must handle null when the key is missing.
     */
    @SerializedName("r_count")
    @Expose
    private String r_count; // 職缺數

    @SerializedName("ext_name")
    @Expose
    private String ext_name;

    @SerializedName("p_worktype2")
    @Expose
    private String p_worktype2; // 產業類別

    @SerializedName("p_workdetail")
    @Expose
    private String p_workdetail; // 產業類別說明

    @SerializedName("p_num_str")
    @Expose
    private String p_num_str;//員工人數(暱稱)

    /**
     * Several values come in sets, such as p_people1_noshow with p_people1, p_fax_noshow with
     * p_fax, and address1_noshow with address1_str and address1. Each is a separate key, and no
     * getter falls back to another field when its own is null.
     */
    @SerializedName("p_people1_noshow")
    @Expose
    private String p_people1_noshow; //聯絡人

    @SerializedName("p_people1")
    @Expose
    private String p_people1; //聯絡人

    @SerializedName("p_m_noshow")
    @Expose
    private String p_m_noshow; //email

    @SerializedName("p_num_noshow")
    @Expose
    private String p_num_noshow;

    @SerializedName("p_m_str")
    @Expose
    private String p_m_str; //電子信箱

    @SerializedName("p_tel1")
    @Expose
    private String p_tel1; //公司電話

    @SerializedName("p_fax_noshow")
    @Expose
    private String p_fax_noshow; //公司傳真

    @SerializedName("p_fax")
    @Expose
    private String p_fax; //公司傳真

    @SerializedName("address1_noshow")
    @Expose
    private String address1_noshow;

    @SerializedName("city_name")
    @Expose
    private String city_name; //縣市類別

    @SerializedName("zone_name")
    @Expose
    private String zone_name; //地區類別

    @SerializedName("join_interview")
    @Expose
    private String join_interview;

    @SerializedName("address1_str")
    @Expose
    private String address1_str; //詳細地址

    @SerializedName("address1")
    @Expose
    private String address1; //公司地址

    /**
     * Boxed Double rather than double, so a missing xx stays null instead of 0.0; check for null
     * before unboxing it into a double.
     */
    @SerializedName("xx")
    @Expose
    private Double xx; //經Ｘ

    /**
     * xx and yy are set independently, so one coordinate can be present while the other is null,
     * and callers that need both must check both.
     */
    @SerializedName("yy")
    @Expose
    private Double yy; //緯Ｙ

    @SerializedName("drive_route")
    @Expose
    private String drive_route;  //搭車路線

    @SerializedName("pts")
    @Expose
    private String pts;  //大眾捷運

    @SerializedName("note_arr0_str")
    @Expose
    private String note_arr0_str;  //短文簡介(note_arr0)

    @SerializedName("note_arr1_str")
    @Expose
    private String note_arr1_str;  //短文簡介(note_arr1)

    @SerializedName("note_arr3_str")
    @Expose
    private String note_arr3_str;  //短文簡介(note_arr3)

    @SerializedName("note_arr4_str")
    @Expose
    private String note_arr4_str;  //短文簡介(note_arr4)

    @SerializedName("note_arr5_str")
    @Expose
    private String note_arr5_str;  //短文簡介(note_arr5)

    @SerializedName("note_arr6_str")
    @Expose
    private String note_arr6_str;  //短文簡介(note_arr6)

    @SerializedName("note_arr65_str")
    @Expose
    private String note_arr65_str;  //短文簡介(note_arr65)

    @SerializedName("note_arr7_str")
    @Expose
    private String note_arr7_str;  //短文簡介(note_arr7)

    @SerializedName("note_arr8_str")
    @Expose
    private String note_arr8_str;  //短文簡介(note_arr8)

    /**
     * Read from its own key, separate from note_arr8_str; this class never compares or combines
     * the two.
     */
    @SerializedName("check_note_arr8_str")
    @Expose
    private String check_note_arr8_str;  //短文簡介(check_note_arr8)

    @SerializedName("cyear")
    @Expose
    private String cyear;  //公司設立年:

    @SerializedName("headp")
    @Expose
    private String headp;  //核心專長:

    @SerializedName("pfeature")
    @Expose
    private String pfeature;  //加分條件:

    @SerializedName("oper_str")
    @Expose
    private String oper_str;  //營運類型:

    @SerializedName("sale_str")
    @Expose
    private String sale_str;  //銷售類型:

    @SerializedName("busc")
    @Expose
    private String busc;  //事業體制:

    @SerializedName("honl")
    @Expose
    private String honl;  //榮譽領域:

    @SerializedName("futh")
    @Expose
    private String futh;  //未來展望:

    @SerializedName("cul")
    @Expose
    private String cul;  //企業文化:

    @SerializedName("winl")
    @Expose
    private String winl;  //優勢領域:

    @SerializedName("ser1")
    @Expose
    private String ser1;  //客群類型:

    /**
     * The Java field starts with a lowercase e while the JSON key is EP_Image; the annotation
     * keeps the mapping, and the accessors are named getEP_Image and setEP_Image.
     */
    @SerializedName("EP_Image")
    @Expose
    private String eP_Image; //公司形象

    @SerializedName("EP_ImageLogo")
    @Expose
    private String eP_ImageLogo; //公司logo

    @SerializedName("com_class")
    @Expose
    private String com_class;

    /**
     * Reading accepts either Is_track or is_track, and if both keys appear, the one later in the
     * JSON overwrites the earlier. Serializing writes only Is_track.
     */
    @SerializedName(value = "Is_track", alternate = "is_track")
    @Expose
    private String is_track;

    @SerializedName("os")
    @Expose
    private String os;

    /**
     * Kept as raw text; no date format is checked or parsed here.
     */
    @SerializedName("modify_date")
    @Expose
    private String modify_date;


    /**
     * Every accessor from here down returns or replaces the field directly. Setters do no
     * validation, so null or empty strings are stored as given.
     */
    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getP_name() {
        return p_name;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    public String getShow_p_name() {
        return show_p_name;
    }

    public void setShow_p_name(String show_p_name) {
        this.show_p_name = show_p_name;
    }

    public String getP_href() {
        return p_href;
    }

    public void setP_href(String p_href) {
        this.p_href = p_href;
    }

    public String getR_count() {
        return r_count;
    }

    public void setR_count(String r_count) {
        this.r_count = r_count;
    }

    public String getExt_name() {
        return ext_name;
    }

    public void setExt_name(String ext_name) {
        this.ext_name = ext_name;
    }

    public String getP_worktype2() {
        return p_worktype2;
    }

    public void setP_worktype2(String p_worktype2) {
        this.p_worktype2 = p_worktype2;
    }

    public String getP_workdetail() {
        return p_workdetail;
    }

    public void setP_workdetail(String p_workdetail) {
        this.p_workdetail = p_workdetail;
    }

    public String getP_num_str() {
        return p_num_str;
    }

    public void setP_num_str(String p_num_str) {
        this.p_num_str = p_num_str;
    }

    public String getP_people1_noshow() {
        return p_people1_noshow;
    }

    public void setP_people1_noshow(String p_people1_noshow) {
        this.p_people1_noshow = p_people1_noshow;
    }

    public String getP_people1() {
        return p_people1;
    }

    public void setP_people1(String p_people1) {
        this.p_people1 = p_people1;
    }

    public String getP_m_noshow() {
        return p_m_noshow;
    }

    public void setP_m_noshow(String p_m_noshow) {
        this.p_m_noshow = p_m_noshow;
    }

    public String getP_num_noshow() {
        return p_num_noshow;
    }

    public void setP_num_noshow(String p_num_noshow) {
        this.p_num_noshow = p_num_noshow;
    }

    public String getP_m_str() {
        return p_m_str;
    }

    public void setP_m_str(String p_m_str) {
        this.p_m_str = p_m_str;
    }

    public String getP_tel1() {
        return p_tel1;
    }

    public void setP_tel1(String p_tel1) {
        this.p_tel1 = p_tel1;
    }

    public String getP_fax_noshow() {
        return p_fax_noshow;
    }

    public void setP_fax_noshow(String p_fax_noshow) {
        this.p_fax_noshow = p_fax_noshow;
    }

    public String getP_fax() {
        return p_fax;
    }

    public void setP_fax(String p_fax) {
        this.p_fax = p_fax;
    }

    public String getAddress1_noshow() {
        return address1_noshow;
    }

    public void setAddress1_noshow(String address1_noshow) {
        this.address1_noshow = address1_noshow;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getJoin_interview() {
        return join_interview;
    }

    public void setJoin_interview(String join_interview) {
        this.join_interview = join_interview;
    }

    public String getAddress1_str() {
        return address1_str;
    }

    public void setAddress1_str(String address1_str) {
        this.address1_str = address1_str;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    /**
     * Returns the boxed value; assigning it to a primitive double when the key was absent throws a
     * NullPointerException.
     */
    public Double getXx() {
        return xx;
    }

    public void setXx(Double xx) {
        this.xx = xx;
    }

    /**
     * Same null rule as getXx, and it applies to yy independently.
     */
    public Double getYy() {
        return yy;
    }

    public void setYy(Double yy) {
        this.yy = yy;
    }

    public String getDrive_route() {
        return drive_route;
    }

    public void setDrive_route(String drive_route) {
        this.drive_route = drive_route;
    }

    public String getPts() {
        return pts;
    }

    public void setPts(String pts) {
        this.pts = pts;
    }

    public String getNote_arr0_str() {
        return note_arr0_str;
    }

    public void setNote_arr0_str(String note_arr0_str) {
        this.note_arr0_str = note_arr0_str;
    }

    public String getNote_arr1_str() {
        return note_arr1_str;
    }

    public void setNote_arr1_str(String note_arr1_str) {
        this.note_arr1_str = note_arr1_str;
    }

    public String getNote_arr3_str() {
        return note_arr3_str;
    }

    public void setNote_arr3_str(String note_arr3_str) {
        this.note_arr3_str = note_arr3_str;
    }

    public String getNote_arr4_str() {
        return note_arr4_str;
    }

    public void setNote_arr4_str(String note_arr4_str) {
        this.note_arr4_str = note_arr4_str;
    }

    public String getNote_arr5_str() {
        return note_arr5_str;
    }

    public void setNote_arr5_str(String note_arr5_str) {
        this.note_arr5_str = note_arr5_str;
    }

    public String getNote_arr6_str() {
        return note_arr6_str;
    }

    public void setNote_arr6_str(String note_arr6_str) {
        this.note_arr6_str = note_arr6_str;
    }

    public String getNote_arr65_str() {
        return note_arr65_str;
    }

    public void setNote_arr65_str(String note_arr65_str) {
        this.note_arr65_str = note_arr65_str;
    }

    public String getNote_arr7_str() {
        return note_arr7_str;
    }

    public void setNote_arr7_str(String note_arr7_str) {
        this.note_arr7_str = note_arr7_str;
    }

    public String getNote_arr8_str() {
        return note_arr8_str;
    }

    public void setNote_arr8_str(String note_arr8_str) {
        this.note_arr8_str = note_arr8_str;
    }

    public String getCheck_note_arr8_str() {
        return check_note_arr8_str;
    }

    public void setCheck_note_arr8_str(String check_note_arr8_str) {
        this.check_note_arr8_str = check_note_arr8_str;
    }

    public String getCyear() {
        return cyear;
    }

    public void setCyear(String cyear) {
        this.cyear = cyear;
    }

    public String getHeadp() {
        return headp;
    }

    public void setHeadp(String headp) {
        this.headp = headp;
    }

    public String getPfeature() {
        return pfeature;
    }

    public void setPfeature(String pfeature) {
        this.pfeature = pfeature;
    }

    public String getOper_str() {
        return oper_str;
    }

    public void setOper_str(String oper_str) {
        this.oper_str = oper_str;
    }

    public String getSale_str() {
        return sale_str;
    }

    public void setSale_str(String sale_str) {
        this.sale_str = sale_str;
    }

    public String getBusc() {
        return busc;
    }

    public void setBusc(String busc) {
        this.busc = busc;
    }

    public String getHonl() {
        return honl;
    }

    public void setHonl(String honl) {
        this.honl = honl;
    }

    public String getFuth() {
        return futh;
    }

    public void setFuth(String futh) {
        this.futh = futh;
    }

    public String getCul() {
        return cul;
    }

    public void setCul(String cul) {
        this.cul = cul;
    }

    public String getWinl() {
        return winl;
    }

    public void setWinl(String winl) {
        this.winl = winl;
    }

    public String getSer1() {
        return ser1;
    }

    public void setSer1(String ser1) {
        this.ser1 = ser1;
    }

    public String getEP_Image() {
        return eP_Image;
    }

    public void setEP_Image(String eP_Image) {
        this.eP_Image = eP_Image;
    }

    public String getEP_ImageLogo() {
        return eP_ImageLogo;
    }

    public void setEP_ImageLogo(String eP_ImageLogo) {
        this.eP_ImageLogo = eP_ImageLogo;
    }

    public String getCom_class() {
        return com_class;
    }

    public void setCom_class(String com_class) {
        this.com_class = com_class;
    }

    /**
     * Returns the raw string whichever of the two keys supplied it; nothing here converts it to a
     * boolean.
     */
    public String getIs_track() {
        return is_track;
    }

    public void setIs_track(String is_track) {
        this.is_track = is_track;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }


    /**
     * Returns the date text exactly as received; comparing dates requires parsing it first.
     */
    public String getModify_date() {
        return modify_date;
    }

    public void setModify_date(String modify_date) {
        this.modify_date = modify_date;
    }

}
