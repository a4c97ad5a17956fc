/*
 * Holds the on/off choices of a job search filter, grouped into one inner object per topic, and
 * turns them into search values. The copy constructor and clean() each set every field by hand, so
 * a new field must be added to both or it will be lost when copying and left untouched when
 * resetting. The isSelect methods tell whether a group has any choice set, while getSalaryType,
 * getWorkyearsBegin and getWorkyearsEnd convert flags into numbers. Each group starts with its
 * whatever flag, where it has one, true and all other flags false or 0, the same state clean()
 * restores.
 */
package com.dorbeDor.GoodWork.Models;

public class FilterModel {
    /**
     * Each group is a non-static inner class, so it is created here with this FilterModel as its
     * enclosing instance.
     */
    public WorkType workType = new WorkType();
    public Characteristic characteristic = new Characteristic();
    public ModifyDate modifyDate = new ModifyDate();
    public WorkingTime workingTime = new WorkingTime();
    public Vacation vacation = new Vacation();
    public Salary salary = new Salary();
    public Charm charm = new Charm();
    public Other other = new Other();
    public Qualification qualification = new Qualification();
    public Exclude exclude = new Exclude();

    public FilterModel(){
    }

    /**
     * Builds an independent copy: the new model gets fresh group objects from the field
     * initializers and every primitive is copied across, so later edits to either model don't
     * reach the other. A null argument throws NullPointerException on the first read.
     */
    public  FilterModel(FilterModel _filterModel){
        this.workType.fullTime = _filterModel.workType.fullTime;
        this.workType.partTime = _filterModel.workType.partTime;
        this.workType.servitor= _filterModel.workType.servitor;

        this.characteristic.exclusive  = _filterModel.characteristic.exclusive;
        this.characteristic._24h = _filterModel.characteristic._24h;
        this.characteristic.despatch = _filterModel.characteristic.despatch;
        this.characteristic.experienceFree = _filterModel.characteristic.experienceFree;
        this.characteristic.bigBusiness     = _filterModel.characteristic.bigBusiness;
        this.characteristic.yearslater      = _filterModel.characteristic.yearslater;

        this.modifyDate.whatever    = _filterModel.modifyDate.whatever;
        this.modifyDate.today       = _filterModel.modifyDate.today;
        this.modifyDate.three       = _filterModel.modifyDate.three;
        this.modifyDate.oneWeek     = _filterModel.modifyDate.oneWeek;
        this.modifyDate.twoWeek     = _filterModel.modifyDate.twoWeek;
        this.modifyDate.oneMonth    = _filterModel.modifyDate.oneMonth;

        this.workingTime.day = _filterModel.workingTime.day;
        this.workingTime.night = _filterModel.workingTime.night;
        this.workingTime.holiday = _filterModel.workingTime.holiday;
        this.workingTime.turn = _filterModel.workingTime.turn;
        this.workingTime.allNight = _filterModel.workingTime.allNight;

        this.vacation.provision = _filterModel.vacation.provision;
        this.vacation.twoDays = _filterModel.vacation.twoDays;
        this.vacation.oneDays = _filterModel.vacation.oneDays;
        this.vacation.scheduling = _filterModel.vacation.scheduling;

        this.charm.fortyThousand = _filterModel.charm.fortyThousand;
        this.charm.sevenHundredThousand = _filterModel.charm.sevenHundredThousand;
        this.charm.fourteenMonths = _filterModel.charm.fourteenMonths;
        this.charm.highBonus = _filterModel.charm.highBonus;
        this.charm.overseas = _filterModel.charm.overseas;

        this.other.oldPeople = _filterModel.other.oldPeople;
        this.other.twoWork = _filterModel.other.twoWork;
        this.other.orz = _filterModel.other.orz;

        this.salary.whatever = _filterModel.salary.whatever;
        this.salary.month = _filterModel.salary.month;
        this.salary.time = _filterModel.salary.time;
        this.salary.day = _filterModel.salary.day;
        this.salary.year = _filterModel.salary.year;
        this.salary.coco = _filterModel.salary.coco;
        this.salary.SalaryBegin = _filterModel.salary.SalaryBegin;
        this.salary.SalaryEnd = _filterModel.salary.SalaryEnd;

        this.qualification.whatever = _filterModel.qualification.whatever;
        this.qualification.under = _filterModel.qualification.under;
        this.qualification.between = _filterModel.qualification.between;
        this.qualification.over = _filterModel.qualification.over;
        this.qualification.qualification1 = _filterModel.qualification.qualification1;
        this.qualification.qualification2 = _filterModel.qualification.qualification2;
        this.qualification.qualification3 = _filterModel.qualification.qualification3;
        this.qualification.qualification4 = _filterModel.qualification.qualification4;
        this.qualification.qualification5 = _filterModel.qualification.qualification5;
        this.qualification.qualification6 = _filterModel.qualification.qualification6;
        this.qualification.qualification7 = _filterModel.qualification.qualification7;
        this.qualification.qualification8 = _filterModel.qualification.qualification8;
        this.qualification.qualification9 = _filterModel.qualification.qualification9;

        this.exclude.hide_despatch = _filterModel.exclude.hide_despatch;
        this.exclude.hide_noMoney = _filterModel.exclude.hide_noMoney;
    }

    /**
     * Returns every group to its starting state: the three whatever flags become true, every other
     * flag false and the salary numbers 0. Earlier choices are lost, so copy the model first if
     * they must be restored.
     */
    public void clean(){
        workType.fullTime = false;
        workType.partTime = false;
        workType.servitor = false;

        characteristic.exclusive = false;
        characteristic._24h = false;
        characteristic.despatch = false;
        characteristic.experienceFree = false;
        characteristic.bigBusiness = false;
        characteristic.yearslater = false;

        modifyDate.whatever = true;
        modifyDate.today = false;
        modifyDate.three = false;
        modifyDate.oneWeek = false;
        modifyDate.twoWeek = false;
        modifyDate.oneMonth = false;

        workingTime.day = false;
        workingTime.night = false;
        workingTime.holiday = false;
        workingTime.turn = false;
        workingTime.allNight = false;

        vacation.provision = false;
        vacation.twoDays = false;
        vacation.oneDays = false;
        vacation.scheduling = false;

        charm.fortyThousand = false;
        charm.sevenHundredThousand = false;
        charm.fourteenMonths = false;
        charm.highBonus = false;
        charm.overseas = false;

        other.oldPeople = false;
        other.twoWork = false;
        other.orz = false;

        salary.whatever = true;
        salary.month = false;
        salary.time = false;
        salary.day = false;
        salary.year = false;
        salary.coco = 0;
        salary.SalaryEnd = 0;
        salary.SalaryBegin = 0;

        qualification.whatever = true;

        qualification.under = false;
        qualification.between = false;
        qualification.over = false;

        qualification.qualification1 = false;
        qualification.qualification2 = false;
        qualification.qualification3 = false;
        qualification.qualification4 = false;
        qualification.qualification5 = false;
        qualification.qualification6 = false;
        qualification.qualification7 = false;
        qualification.qualification8 = false;
        qualification.qualification9 = false;

        exclude.hide_despatch = false;
        exclude.hide_noMoney = false;
    }

    /**
     * True as soon as any one of the three work-type flags is set.
     */
    public boolean isSelectWorkType(){
        if(workType.fullTime)   return true;
        if(workType.partTime)   return true;
        if(workType.servitor)   return true;
        return false;
    }
    /**
     * True if any of the six characteristic flags is set.
     */
    public boolean isSelectCharacteristic(){
        if(characteristic.exclusive)   return true;
        if(characteristic._24h)   return true;
        if(characteristic.despatch)   return true;
        if(characteristic.experienceFree)   return true;
        if(characteristic.bigBusiness)   return true;
        if(characteristic.yearslater)   return true;
        return false;
    }
    /**
     * modifyDate.whatever is not checked, so a model with only that flag true reports no date
     * choice.
     */
    public boolean isSelectModifyDate(){
        if(modifyDate.today)   return true;
        if(modifyDate.three)   return true;
        if(modifyDate.oneWeek)   return true;
        if(modifyDate.twoWeek)   return true;
        if(modifyDate.oneMonth)   return true;
        return false;
    }
    /**
     * True if any of the five working-time flags is set.
     */
    public boolean isSelectWorkingTime(){
        if(workingTime.day)   return true;
        if(workingTime.night)   return true;
        if(workingTime.holiday)   return true;
        if(workingTime.turn)   return true;
        if(workingTime.allNight)   return true;
        return false;
    }
    /**
     * True if any of the four vacation flags is set.
     */
    public boolean isSelectVacation(){
        if(vacation.provision)   return true;
        if(vacation.twoDays)   return true;
        if(vacation.oneDays)   return true;
        if(vacation.scheduling)   return true;
        return false;
    }
    /**
     * Like isSelectModifyDate, this skips the whatever flag and looks only at the four unit flags.
     */
    public boolean isSelectSalary(){
        if(salary.month)   return true;
        if(salary.time)   return true;
        if(salary.day)   return true;
        if(salary.year)   return true;
        return false;
    }
    public boolean isSelectMoney(){
        return false;
    }

    /**
     * Maps the salary unit to a code, first match wins: month 1, time 2, day 3, year 4, none 0. If
     * month and day are both true the result is 1.
     */
    public int getSalaryType(){
        if(salary.month)
            return 1;
        if(salary.time)
            return 2;
        if(salary.day)
            return 3;
        if(salary.year)
            return 4;
        return 0;
    }
    /**
     * True if any of the five charm flags is set.
     */
    public boolean isSelectCharm(){
        if(charm.fortyThousand)   return true;
        if(charm.sevenHundredThousand)   return true;
        if(charm.fourteenMonths)   return true;
        if(charm.highBonus)   return true;
        if(charm.overseas)   return true;
        return false;
    }
    /**
     * True if any of the three flags in the other group is set.
     */
    public boolean isSelectOther(){
        if(other.oldPeople)   return true;
        if(other.twoWork)   return true;
        if(other.orz)   return true;
        return false;
    }

    /**
     * True exactly when qualification.whatever is false; no other qualification flag is consulted.
     */
    public boolean isSelectQualification(){
        if(qualification.whatever) return false;
        return true;
    }
    /**
     * True only when none of qualification1 to qualification5 is set; qualification6 to 9 play no
     * part.
     */
    public boolean isSelect1(){
        if(qualification.qualification1) return false;
        if(qualification.qualification2) return false;
        if(qualification.qualification3) return false;
        if(qualification.qualification4) return false;
        if(qualification.qualification5) return false;
        return true;
    }
    /**
     * True only when neither under nor over is set; between is not checked, so a model with
     * between set and the other two clear still returns true.
     */
    public boolean isSelect2(){
        if(qualification.under) return false;
        if(qualification.over) return false;
        return true;
    }

    /**
     * Lower bound of the years range. whatever or under give 0; otherwise the first set flag among
     * qualification1 to 5 maps to 1, 3, 5, 7 or 10. Example: over with qualification3 gives 5, and
     * no level flag gives 0.
     */
    public int getWorkyearsBegin(){
        int return_workyears = 0;
        if(qualification.whatever) return return_workyears;
        if(qualification.under) return return_workyears;

        if(qualification.qualification1) return 1;
        if(qualification.qualification2) return 3;
        if(qualification.qualification3) return 5;
        if(qualification.qualification4) return 7;
        if(qualification.qualification5) return 10;

        return return_workyears;
    }
    /**
     * Upper bound of the years range, with 0 meaning no bound.
     */
    public int getWorkyearsEnd(){
        int return_workyears = 0;
        if(qualification.whatever) return return_workyears;

        // With under, the chosen level itself is the upper bound on the same 1, 3, 5, 7, 10 scale
        // as getWorkyearsBegin; under with no level set falls through to the checks below and ends
        // at 0.
        if(qualification.under){
            if(qualification.qualification1) return 1;
            if(qualification.qualification2) return 3;
            if(qualification.qualification3) return 5;
            if(qualification.qualification4) return 7;
            if(qualification.qualification5) return 10;
        }

        // With over there is only a lower bound, so the end is 0.
        if(qualification.over) return return_workyears;

        // Otherwise qualification1 to 4 pick the start level and qualification6 to 9 step one to
        // four places up the 1, 3, 5, 7, 10 scale. Example: qualification2 (3) with qualification7
        // (two steps) gives 7, so the range is 3 to 7. Pairs that would pass 10, such as
        // qualification3 with qualification8, match no branch and return 0.
        if(qualification.qualification1){
            if(qualification.qualification6) return 3;
            if(qualification.qualification7) return 5;
            if(qualification.qualification8) return 7;
            if(qualification.qualification9) return 10;
        }
        else if(qualification.qualification2){
            if(qualification.qualification6) return 5;
            if(qualification.qualification7) return 7;
            if(qualification.qualification8) return 10;
        }
        else if(qualification.qualification3){
            if(qualification.qualification6) return 7;
            if(qualification.qualification7) return 10;
        }
        else if(qualification.qualification4){
            if(qualification.qualification6) return 10;
        }

        return return_workyears;
    }
    /**
     * True if either exclusion flag is set.
     */
    public boolean isSelectExclude(){
        if(exclude.hide_despatch) return true;
        if(exclude.hide_noMoney) return true;
        return false;
    }

    public class WorkType{
        public boolean fullTime;
        public boolean partTime;
        public boolean servitor;
    }

    public class Characteristic{
        public boolean exclusive;
        public boolean _24h;
        public boolean despatch;
        public boolean experienceFree;
        public boolean bigBusiness;
        public boolean yearslater;
    }

    /**
     * whatever starts true, the same as after clean(); the specific date flags start false.
     */
    public class ModifyDate{
        public boolean whatever = true;
        public boolean today;
        public boolean three;
        public boolean oneWeek;
        public boolean twoWeek;
        public boolean oneMonth;
    }

    public class WorkingTime{
        public boolean day;
        public boolean night;
        public boolean holiday;
        public boolean turn;
        public boolean allNight;
    }

    public class Vacation{
        public boolean provision;
        public boolean twoDays;
        public boolean oneDays;
        public boolean scheduling;
    }

    /**
     * whatever starts true; isSelectSalary and getSalaryType read only the four unit flags, not
     * the int fields.
     */
    public class Salary{
        public boolean whatever = true;
        public boolean month;
        public boolean time;
        public boolean day;
        public boolean year;

        public int coco;
        public int SalaryBegin = 0;
        public int SalaryEnd = 0;

    }

    public class Charm{
        public boolean fortyThousand;
        public boolean sevenHundredThousand;
        public boolean fourteenMonths;
        public boolean highBonus;
        public boolean overseas;
    }

    public class Other{
        public boolean oldPeople;
        public boolean twoWork;
        public boolean orz;
    }

    /**
     * whatever true means no qualification filter. under and over choose how getWorkyearsBegin and
     * getWorkyearsEnd read qualification1 to 5; with neither set, qualification1 to 4 and 6 to 9
     * form a start and an end.
     */
    public class Qualification{
        public boolean whatever = true;

        public boolean under;
        public boolean between;
        public boolean over;

        public boolean qualification1;
        public boolean qualification2;
        public boolean qualification3;
        public boolean qualification4;
        public boolean qualification5;
        public boolean qualification6;
        public boolean qualification7;
        public boolean qualification8;
        public boolean qualification9;
    }

    public class Exclude{
        public boolean hide_despatch;
        public boolean hide_noMoney;
    }
}
