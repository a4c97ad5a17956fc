/*
 * Models the JSON payload that Gson fills in one pass. The top-level object carries version,
 * image, CoverAd, Home and config, and each maps onto an inner class of the same shape. Home
 * entries also hold nested lists of PostDictionary and infomationData. All fields are public with
 * no accessors, so callers read them directly. Boxed Boolean, Integer and String fields are null
 * when their key is missing, while primitive int and float fields default to zero.
 */
package com.dorbeDor.Gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Gson_Home_Info {


    @SerializedName("version")
    @Expose
    public Version version;
    @SerializedName("image")
    @Expose
    public Image image;
    @SerializedName("CoverAd")
    @Expose
    public CoverAd coverAd;
    /**
     * Starts as null, so a response without a Home key leaves the list null rather than empty;
     * check for null before iterating.
     */
    @SerializedName("Home")
    @Expose
    public List<Home> home = null;
    @SerializedName("config")
    @Expose
    public Config config;

    /**
     * filterCanUse and sipCanUse are boxed Booleans, so a missing key gives null rather than
     * false, and using one directly in an if throws when it is null.
     */
    public class Config {

        @SerializedName("filterCanUse")
        @Expose
        public Boolean filterCanUse;
        @SerializedName("sipCanUse")
        @Expose
        public Boolean sipCanUse;
        @SerializedName("matchListUrl")
        @Expose
        public String matchListUrl;
        @SerializedName("statuteUrl")
        @Expose
        public String statuteUrl;
        @SerializedName("privacyUrl")
        @Expose
        public String privacyUrl;
        @SerializedName("serverMaintainUrl")
        @Expose
        public String serverMaintainUrl;
        @SerializedName("recordStatusUrl")
        @Expose
        public String recordStatusUrl;
        @SerializedName("copyResumeUrl")
        @Expose
        public String copyResumeUrl;
        @SerializedName("login_prompt")
        @Expose
        public String login_prompt;
        @SerializedName("suggestionUrl")
        @Expose
        public String suggestionUrl;
        @SerializedName("newsuggestionUrl")
        @Expose
        public String newsuggestionUrl;
        @SerializedName("aboutMeUrl")
        @Expose
        public String aboutMeUrl;
        @SerializedName("reviseResumeUrl")
        @Expose
        public String reviseResumeUrl;
        @SerializedName("previewResumeUrl")
        @Expose
        public String previewResumeUrl;
        @SerializedName("resumeManageUrl")
        @Expose
        public String resumeManageUrl;
        @SerializedName("resumeVersionUrl")
        @Expose
        public String resumeVersionUrl;
        @SerializedName("ibonUrl")
        @Expose
        public String ibonUrl;
        /**
         * Both dates are plain strings; nothing here checks their format or that the from date
         * comes before the to date.
         */
        @SerializedName("year_later_fromdate")
        @Expose
        public String year_later_fromdate;
        @SerializedName("year_later_todate")
        @Expose
        public String year_later_todate;

    }

    /**
     * scale is a primitive float, so a missing key reads as 0, whereas the boxed width, height and
     * showType read as null.
     */
    public class CoverAd {

        /**
         * JSON keys are matched case-sensitively, so the key must be spelled DoSHow exactly as
         * declared.
         */
        @SerializedName("DoSHow")
        @Expose
        public Boolean doSHow;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("scale")
        @Expose
        public float scale;
        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("showUrl")
        @Expose
        public String showUrl;
        @SerializedName("showType")
        @Expose
        public Integer showType;
        @SerializedName("Width")
        @Expose
        public Integer width;
        @SerializedName("Height")
        @Expose
        public Integer height;
        @SerializedName("toUrl")
        @Expose
        public String toUrl;
        @SerializedName("toWhere")
        @Expose
        public String toWhere;
        /**
         * Elements are typed Object, so Gson builds them generically: JSON objects become maps,
         * arrays become lists and numbers become Double. Home.postDictionary instead uses the
         * PostDictionary class.
         */
        @SerializedName("postDictionary")
        @Expose
        public List<Object> postDictionary = null;

    }

    /**
     * width and height here are floats and clickID is an int, so absent keys become 0; unlike the
     * CoverAd fields, these never read as null.
     */
    public class Home {

        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("blockName")
        @Expose
        public String blockName;
        @SerializedName("imageUrl")
        @Expose
        public String imageUrl;
        @SerializedName("toUrl")
        @Expose
        public String toUrl;
        @SerializedName("clickID")
        @Expose
        public int clickID;
        @SerializedName("Width")
        @Expose
        public float width;
        @SerializedName("Height")
        @Expose
        public float height;
        @SerializedName("postDictionary")
        @Expose
        public List<PostDictionary> postDictionary = null;
        /**
         * Each element is one infomationData record; an absent key leaves this list null.
         */
        @SerializedName("infomationData")
        @Expose
        public List<infomationData> infomationData = null;

    }

    public class PostDictionary {

        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("version")
        @Expose
        public String version;
        @SerializedName("clickID")
        @Expose
        public int clickID;
        @SerializedName("imageUrl")
        @Expose
        public String imageUrl;
        @SerializedName("toUrl")
        @Expose
        public String toUrl;
        @SerializedName("blockName")
        @Expose
        public String blockName;

    }

    /**
     * Only count is numeric, and as an int it reads 0 when missing; pay, work_zone and modify_date
     * are kept as raw text.
     */
    public class infomationData {

        @SerializedName("sub_id")
        @Expose
        public String sub_id;
        @SerializedName("p_id")
        @Expose
        public String p_id;
        @SerializedName("job_mode")
        @Expose
        public String job_mode;
        @SerializedName("p_name")
        @Expose
        public String p_name;
        @SerializedName("people_name")
        @Expose
        public String people_name;
        @SerializedName("pay")
        @Expose
        public String pay;
        @SerializedName("work_zone")
        @Expose
        public String work_zone;
        @SerializedName("count")
        @Expose
        public int count;
        @SerializedName("modify_date")
        @Expose
        public String modify_date;

    }

    public class Image {

        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("filename")
        @Expose
        public String filename;
        @SerializedName("ver")
        @Expose
        public String ver;

    }

    /**
     * Each named key maps to a VersionObj that pairs a url with a ver string; supporting another
     * dataset means adding one more field with its key.
     */
    public class Version{

        @SerializedName("major")
        @Expose
        public VersionObj major;
        @SerializedName("school_code")
        @Expose
        public VersionObj school_code;
        @SerializedName("school")
        @Expose
        public VersionObj school;
        @SerializedName("w_code")
        @Expose
        public VersionObj w_code;
        @SerializedName("z_code")
        @Expose
        public VersionObj z_code;
        @SerializedName("park")
        @Expose
        public VersionObj park;
        @SerializedName("j_code")
        @Expose
        public VersionObj j_code;
        @SerializedName("metro_code")
        @Expose
        public VersionObj metro_code;
        @SerializedName("suggestmail")
        @Expose
        public VersionObj suggestmail;

    }

    /**
     * url and ver are read independently; comparing ver against a locally stored value is left to
     * the caller.
     */
    public class VersionObj {

        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("ver")
        @Expose
        public String ver="";

    }
}
