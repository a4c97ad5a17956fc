/*
 * Static date helpers used by the view classes. Several compare a date string, or the static
 * FarmerActivity.firstdayC calendar, with a reference day read as the solar date of new
 * DayPageData(0), giving whole-day differences or equality. The rest turn strings laid out as
 * yyyy-MM-dd, where the month may carry a 閏 prefix (yyyy-閏MM-dd), into Chinese month, day, weekday
 * and zodiac labels. substringMonth and substringDay cut the same positions as returnMonFarmerStr
 * and returnDayFarmerStr, so callers such as Feasts_month can pass the pieces to monthIntToStr and
 * dayIntToStr.
 */
package com.dorbeDor.farmer_view;

import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmercalendar.FarmerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeProject {
    /**
     * Milliseconds from the reference day's local midnight to firstdayC, divided by one day and
     * truncated toward zero: 36 hours ahead gives 1, 12 hours behind gives 0.
     */
    public static int differenceOfDay(){
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try { date1 = myFormatter.parse(new DayPageData(0).getSolar_date());}
        catch (ParseException e) { e.printStackTrace();}
        long diff = FarmerActivity.firstdayC.getTimeInMillis() - date1.getTime();
        long days = diff / (1000 * 60 * 60 * 24);
        return (int)days;
    }
    public static int differenceOfDay(Calendar calendar){
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try { date1 = myFormatter.parse(new DayPageData(0).getSolar_date());}
        catch (ParseException e) { e.printStackTrace();}
        // Each timestamp becomes a local day number (its zone's offset added) before subtracting,
        // so this counts the days the calendar and the reference day fall on, whatever the hour.
        long diff = ((calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / (1000 * 60 * 60 * 24))
                - ((date1.getTime() + TimeZone.getDefault().getOffset(date1.getTime())) / (1000 * 60 * 60 * 24));
        return (int)diff;
    }
    /**
     * Days from the reference day to fday, both parsed as local midnights in yyyy-MM-dd and
     * truncated: fday three days later gives 3, an earlier fday gives a negative count.
     */
    public static int differenceOfDay(String fday){
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        Date date2 = null;
        try { date1 = myFormatter.parse(fday);
            date2 = myFormatter.parse(new DayPageData(0).getSolar_date());}
        catch (ParseException e) { e.printStackTrace();}
        long diff = date1.getTime() - date2.getTime();
        long days = diff / (1000 * 60 * 60 * 24);
        return (int)days;
    }
    /**
     * Same count as differenceOfDay(String), but fday is written with dots (yyyy.MM.dd) while the
     * reference day still uses dashes.
     */
    public static int differenceOfDay2(String fday){
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy.MM.dd");
        Date date1 = null;
        Date date2 = null;
        try { date1 = myFormatter.parse(fday);
            date2 = new SimpleDateFormat("yyyy-MM-dd").parse(new DayPageData(0).getSolar_date());}
        catch (ParseException e) { e.printStackTrace();}
        long diff = date1.getTime() - date2.getTime();
        long days = diff / (1000 * 60 * 60 * 24);
        return (int)days;
    }
    /**
     * Uses the reference day's year and returns (mmonth - year) * 12 + mday. With mmonth one above
     * that year and mday 3 the result is 15; with mmonth equal to the year it is mday itself.
     */
    public static int differenceOfMonth(int mmonth,int mday){
        int year = Integer.parseInt(new DayPageData(0).getSolar_date().split("-")[0]);
        return (mmonth - year) *12+mday;
    }
    /**
     * Compares firstdayC's year field with checkyear; a non-numeric checkyear makes parseInt throw
     * NumberFormatException.
     */
    public static boolean isSameYear(String checkyear){
        if (FarmerActivity.firstdayC.get(Calendar.YEAR)==Integer.parseInt(checkyear))
            return true;
        else
            return false;
    }
    /**
     * True only when checkday's local midnight equals firstdayC to the millisecond, so firstdayC
     * must hold exactly midnight, with zero seconds and milliseconds, to match.
     */
    public static boolean isSameDay(String checkday){
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try { date1 = myFormatter.parse(checkday);}
        catch (ParseException e) { e.printStackTrace();}
        if (date1.getTime() == FarmerActivity.firstdayC.getTimeInMillis())
            return true;
        else
            return false;
    }
    /**
     * Both strings go through the same pattern, so this is true when they name the same yyyy-MM-dd
     * day.
     */
    public static boolean isSameDay(String checkday1,String checkday2){
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        Date date2 = null;
        try { date1 = myFormatter.parse(checkday1);
            date2 = myFormatter.parse(checkday2);}
        catch (ParseException e) { e.printStackTrace();}
        if (date1.getTime() == date2.getTime())
            return true;
        else
            return false;
    }
    /**
     * Reads FarmerActivity.lunar_calendar as yyyy年MM月dd日 and checkday as yyyy-MM-dd, then compares
     * the instants. It is true when both carry the same year, month and day digits; no calendar
     * conversion takes place.
     */
    public static boolean isSameLunarDay(String checkday){
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date date1 = null;
        Date date2 = null;
        try { date1 = myFormatter.parse(FarmerActivity.lunar_calendar);
              date2 = new SimpleDateFormat("yyyy-MM-dd").parse(checkday);}
        catch (ParseException e) { e.printStackTrace();}
        if (date1.getTime() == date2.getTime())
            return true;
        else
            return false;
    }
    /**
     * Same comparison as the one-argument form, with checkday1 in the 年月日 pattern instead of the
     * static lunar date.
     */
    public static boolean isSameLunarDay(String checkday1,String checkday2){
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date date1 = null;
        Date date2 = null;
        try { date1 = myFormatter.parse(checkday1);
              date2 = new SimpleDateFormat("yyyy-MM-dd").parse(checkday2);}
        catch (ParseException e) { e.printStackTrace();}
        if (date1.getTime() == date2.getTime())
            return true;
        else
            return false;
    }

    /**
     * E.g. a string with 閏04 at positions 5-7 and 15 at 9-10 gives 閏四月十五.
     */
    public static String returnFarmerStr(String datestr){
        return returnMonFarmerStr(datestr)+ returnDayFarmerStr(datestr);
    }
    /**
     * hh is the second character. Each earthly branch maps to its animal, and any other character
     * falls through to (豬).
     */
    public static String getZodiacName(String zz) {
        String zn = zz.substring(0,2);//參數由 c1c1c2c2c2 取前兩個字
        String hh = zz.substring(1,2);
        if (hh.endsWith("子")) return zn+"(鼠)年 ";
        else if (hh.endsWith("丑")) return zn+"(牛)年 ";
        else if (hh.endsWith("寅")) return zn+"(虎)年 ";
        else if (hh.endsWith("卯")) return zn+"(兔)年 ";
        else if (hh.endsWith("辰")) return zn+"(龍)年 ";
        else if (hh.endsWith("巳")) return zn+"(蛇)年 ";
        else if (hh.endsWith("午")) return zn+"(馬)年 ";
        else if (hh.endsWith("未")) return zn+"(羊)年 ";
        else if (hh.endsWith("申")) return zn+"(猴)年 ";
        else if (hh.endsWith("酉")) return zn+"(雞)年 ";
        else if (hh.endsWith("戌")) return zn+"(狗)年 ";
        else return zn+"(豬)年 ";
    }

    /**
     * Expects two digits, optionally prefixed by 閏, as cut by substringMonth. Anything else, such
     * as a single digit "3", returns an empty string.
     */
    public static String monthIntToStr(String mn){
        switch (mn){
            case "01": return "一月";
            case "02": return "二月";
            case "03": return "三月";
            case "04": return "四月";
            case "05": return "五月";
            case "06": return "六月";
            case "07": return "七月";
            case "08": return "八月";
            case "09": return "九月";
            case "10": return "十月";
            case "11": return "十一月";
            case "12": return "十二月";
            case "閏01": return "閏一月";
            case "閏02": return "閏二月";
            case "閏03": return "閏三月";
            case "閏04": return "閏四月";
            case "閏05": return "閏五月";
            case "閏06": return "閏六月";
            case "閏07": return "閏七月";
            case "閏08": return "閏八月";
            case "閏09": return "閏九月";
            case "閏10": return "閏十月";
            case "閏11": return "閏十一月";
            case "閏12": return "閏十二月";
        }
        return "";
    }
    /**
     * Covers 1 to 30; 0, negatives and 31 return an empty string.
     */
    public static String dayIntToStr(int dn){
        switch (dn){
            case 1: return "初一";	case 2: return "初二";
            case 3: return "初三";    case 4: return "初四";
            case 5: return "初五";    case 6: return "初六";
            case 7: return "初七";    case 8: return "初八";
            case 9: return "初九";    case 10: return "初十";
            case 11: return "十一";   case 12: return "十二";
            case 13: return "十三";   case 14: return "十四";
            case 15: return "十五";   case 16: return "十六";
            case 17: return "十七";   case 18: return "十八";
            case 19: return "十九";   case 20: return "二十";
            case 21: return "廿一";   case 22: return "廿二";
            case 23: return "廿三";   case 24: return "廿四";
            case 25: return "廿五";   case 26: return "廿六";
            case 27: return "廿七";   case 28: return "廿八";
            case 29: return "廿九";   case 30: return "三十";
        }
        return "";
    }
    /**
     * Numbered like Calendar.DAY_OF_WEEK, where SUNDAY is 1; each label starts with a space so it
     * can follow a date directly.
     */
    public static String returnWeek(int dayfor){
        switch (dayfor) {
            case 1: return " 星期日";
            case 2: return " 星期一";
            case 3: return " 星期二";
            case 4: return " 星期三";
            case 5: return " 星期四";
            case 6: return " 星期五";
            case 7: return " 星期六";
        }return "";
    }
    /**
     * indexOf > 0 ignores a 閏 at position 0. Positions 5-7 keep the prefix, so monthIntToStr can
     * match its 閏 cases.
     */
    public static String returnMonFarmerStr(String datestr){
        if (datestr.indexOf("閏")>0)
            return monthIntToStr(datestr.substring(5,8));
        else
            return monthIntToStr(datestr.substring(5,7));
    }
    public static String returnDayFarmerStr(String datestr){
        try {
            // A leap marker after index 0 shifts the day to positions 9-10; otherwise this falls
            // back to 9-10 when 8-9 is not a number.
            if (datestr.indexOf("閏")>0)
                return dayIntToStr(Integer.parseInt(datestr.substring(9,11)));
            return dayIntToStr(Integer.parseInt(datestr.substring(8,10)));
        } catch (NumberFormatException nfe){
            return dayIntToStr(Integer.parseInt(datestr.substring(9,11)));
        }
    }

    public static String substringYear(String datestr){
        return datestr.substring(0,4);
    }
    /**
     * Keeps the 閏 prefix in the result, e.g. "閏05", matching monthIntToStr's keys.
     */
    public static String substringMonth(String datestr){
        if (datestr.indexOf("閏")>0)
            return datestr.substring(5,8);
        else
            return datestr.substring(5,7);
    }
    /**
     * Returns two characters including any leading zero, so callers run parseInt before
     * dayIntToStr.
     */
    public static String substringDay(String datestr){
        if (datestr.indexOf("閏")>0)
            return  datestr.substring(9,11);
        else
            return  datestr.substring(8,10);
    }

    public static SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
}
