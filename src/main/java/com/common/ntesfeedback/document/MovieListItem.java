/*
 * Movie list entry bean whose flags and numbers are mostly kept as strings and interpreted by its
 * accessors. getGrade and gradeFloat parse the grade with a fallback of 0, while isHot,
 * isAvailable, is3D and isIMAX test string flags. clone builds a new item field by field, and
 * createTestOne returns a fixed sample item. Two setter pairs write the same fields, so changing
 * state through either name has the same effect.
 */
package com.common.ntesfeedback.document;

import java.util.Locale;

import plugin.feedback.FeedbackUtils;

public class MovieListItem {

    /**
     * Int forms of the hot flag; isHot itself compares the string field against "1" and "true".
     */
    public static final int UNHOT = 0;
    public static final int HOT = 1;
    public static final float MAX_GRADE = 10f;
    private String id = "";
    private String name = "";
    private String highlight = "";
    private String grade = "";
    private String releaseDate = "";
    private String releaseDateLocal = "";
    /**
     * Read by isHot, which accepts only "1" or "true" exactly, so "True" or "2" count as not hot.
     */
    private String isHot = "";
    private String notifyCount = "";

    private String logo = "";
    private String logo1 = "";
    private String logo2 = "";
    private String logo3 = "";
    /**
     * Matched by is3D and isIMAX; "IMAX3D" makes both of them true.
     */
    private String dimensional = "";
    private String scheduleDesc = "";
    /**
     * Unlike the fields above, description has no initializer and starts null, as do the
     * uninitialized string fields below; the numeric and boolean ones start at 0 or false.
     */
    private String description;
    //影片分类
    private String category = "";
    //影片预览链接
    private String preview = "";
    private String director = "";
    //影片主演
    private String actors = "";
    //原始语言
    private String language = "";
    //影片预览的mobile链接
    private String mobilePreview = "";
    //影片地区
    private String area = "";
    //影片时长
    private String duration ="";
    //影片是否在当前城市可卖
    private String isAvailableInCurrentCity ="";
    //影片当前城市的场次数
    private String timeList = "";
    //上映状态(0待映1上映)
    private String onShowStatus = "";
    //是否显示购票按钮
    private  boolean isShowBuyIcon = true;

    //片子的最低票价
    private float lowPrice;
    //活动地址url
    private String activityUrl;
    //热映期跳转Url
    private String screenings;
    //片子 首播期数据
    private String highBoxOffice;
    //是否折扣影片
    private String isDiscount;
    //是否选座影片
    private String isSale;
    //是否特价影片
    private boolean isTeJia;
    //是否新片
    private String isNew;
    //是否满座
    private int isSeatOccupy;
    //片子 剧照数据
    private Stills[] stillsList;
    /**
     * Raw availability flag; isAvailable() also reports true when onShowStatus is "1", and both
     * setAvailable and setIsAvailable write it.
     */
    private boolean isAvailable;

    private String logo556640;

    /**
     * Sets only the highlight, grade, hot flag, id, name, notify count, release date, two logos
     * and availability; every other field keeps its default.
     */
    public static MovieListItem createTestOne(boolean available) {
        MovieListItem movieListItem1 = new MovieListItem();
        movieListItem1.setHighlight("连姆·尼森传授超酷定位法 大片继续狂欢");
        movieListItem1.setGrade("9.0");
        movieListItem1.setIsHot("1");
        movieListItem1.setId("1000");
        movieListItem1.setName("飓风营救2");
        movieListItem1.setNotifyCount("11");
        movieListItem1.setReleaseDate("2012年11月11日");
        movieListItem1.setLogo1("http://imgcache.qq.com/piao/pics/movies/10/1010/1010_210_300.jpg");
        movieListItem1.setLogo2("http://imgcache.qq.com/piao/pics/movies/10/1010/1010_210_300.jpg");
        movieListItem1.setAvailable(available);
        return movieListItem1;
    }

    @Override
    public MovieListItem clone() {
        // A fresh instance starts from the field defaults, and every field is then overwritten
        // from this item, including fields that are null.
        MovieListItem movieListItem = new MovieListItem();
        movieListItem.setHighlight(highlight);
        movieListItem.setGrade(grade);
        movieListItem.setIsHot(isHot);
        movieListItem.setId(id);
        movieListItem.setName(name);
        movieListItem.setNotifyCount(notifyCount);
        movieListItem.setReleaseDate(releaseDate);
        movieListItem.setLogo1(logo1);
        movieListItem.setLogo2(logo2);
        movieListItem.setScheduleDesc(scheduleDesc);
        // Copies the raw flag, not isAvailable(); the result still matches because onShowStatus is
        // copied too.
        movieListItem.setAvailable(isAvailable);
        movieListItem.setLowPrice(lowPrice);
        movieListItem.setDescription(description);
        movieListItem.setCategory(category);
        movieListItem.setPreview(preview);
        movieListItem.setDirector(director);
        movieListItem.setActors(actors);
        movieListItem.setLanguage(language);
        movieListItem.setMobilePreview(mobilePreview);
        movieListItem.setArea(area);
        movieListItem.setDuration(duration);
        movieListItem.setReleaseDateLocal(releaseDateLocal);
        movieListItem.setLogo(logo);
        movieListItem.setLogo3(logo3);
        movieListItem.setDimensional(dimensional);
        movieListItem.setIsAvailableInCurrentCity(isAvailableInCurrentCity);
        movieListItem.setTimeList(timeList);
        movieListItem.setOnShowStatus(onShowStatus);
        movieListItem.setShowBuyIcon(isShowBuyIcon);
        movieListItem.setActivityUrl(activityUrl);
        movieListItem.setScreenings(screenings);
        movieListItem.setHighBoxOffice(highBoxOffice);
        movieListItem.setIsDiscount(isDiscount);
        movieListItem.setIsSale(isSale);
        movieListItem.setTeJia(isTeJia);
        movieListItem.setIsNew(isNew);
        movieListItem.setIsSeatOccupy(isSeatOccupy);
        // The array reference is shared, so changing an element through either item shows in both;
        // the strings are immutable and need no copying.
        movieListItem.setStillsList(stillsList);
        movieListItem.setLogo556640(logo556640);

        return movieListItem;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getActors() {
        return actors;
    }

    public String getArea() {
        return area;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getDimensional() {
        return dimensional;
    }

    public String getDirector() {
        return director;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Returns formatted text, not the stored text: "8.5" is parsed to 8.5f before
     * FeedbackUtils.floatToString formats it, and null or unparsable text is formatted as 0.
     */
    public String getGrade() {
        float grade1 = 0f;
        try {
            grade1 = Float.parseFloat(grade);
        } catch (Exception e) {
        }
        return FeedbackUtils.floatToString(grade1, true);
    }

    public String getHighBoxOffice() {
        return highBoxOffice;
    }

    public String getHighlight() {
        return highlight;
    }

    public String getId() {
        return id;
    }

    public String getIsAvailableInCurrentCity() {
        return isAvailableInCurrentCity;
    }

    public String getIsDiscount() {
        return isDiscount;
    }

    public String getIsHot() {
        return isHot;
    }

    public String getIsNew() {
        return isNew;
    }

    public String getIsSale() {
        return isSale;
    }

    public int getIsSeatOccupy() {
        return isSeatOccupy;
    }

    public String getLanguage() {
        return language;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogo1() {
        return logo1;
    }

    public String getLogo2() {
        return logo2;
    }

    public String getLogo3() {
        return logo3;
    }

    public String getLogo556640() {
        return logo556640;
    }

    /**
     * 0 when never set, which cannot be told apart from a real zero price.
     */
    public float getLowPrice() {
        return lowPrice;
    }

    public String getMobilePreview() {
        return mobilePreview;
    }

    public String getName() {
        return name;
    }

    public String getNotifyCount() {
        return notifyCount;
    }

    public String getOnShowStatus() {
        return onShowStatus;
    }

    public String getPreview() {
        return preview;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getReleaseDateLocal() {
        return releaseDateLocal;
    }

    public String getScheduleDesc() {
        return scheduleDesc;
    }

    public String getScreenings() {
        return screenings;
    }

    public Stills[] getStillsList() {
        return stillsList;
    }

    public String getTimeList() {
        return timeList;
    }

    /**
     * Unparsable or null grades count as 0, as in getGrade.
     */
    public float gradeFloat() {
        // Returns the parsed value without formatting, so "7.9" gives 7.9f.
        float grade1 = 0f;
        try {
            grade1 = Float.parseFloat(grade);
        } catch (NumberFormatException | NullPointerException e) {
        }
        return grade1;
    }

    public boolean is3D() {
        // Case-sensitive, unlike isIMAX, so "3d" does not count.
        return !FeedbackUtils.isEmpty(dimensional) && dimensional.contains(TYPE_3D);
    }

    public boolean isAvailable() {
        // True when either the raw flag is set or onShowStatus is "1"; clearing the flag does not
        // make a movie that is showing unavailable.
        return isAvailable || "1".equals(onShowStatus);
    }

    public boolean isHot() {
        // A null isHot gives false, because each literal sits on the left of equals.
        return "1".equals(isHot) || "true".equals(isHot);
    }

    public boolean isIMAX() {
        // Locale.CHINA fixes the lowercasing rules regardless of the device locale, so "IMAX" and
        // "Imax" both match TYPE_IMAX.
        return !FeedbackUtils.isEmpty(dimensional) && dimensional.toLowerCase(Locale.CHINA).contains(TYPE_IMAX);
    }

    public boolean isShowBuyIcon() {
        return isShowBuyIcon;
    }

    public boolean isTeJia() {
        return isTeJia;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Writes the same field as setIsAvailable.
     */
    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDimensional(String dimensional) {
        this.dimensional = dimensional;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHighBoxOffice(String highBoxOffice) {
        this.highBoxOffice = highBoxOffice;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setIsAvailableInCurrentCity(String isAvailableInCurrentCity) {
        this.isAvailableInCurrentCity = isAvailableInCurrentCity;
    }

    public void setIsDiscount(String isDiscount) {
        this.isDiscount = isDiscount;
    }

    public void setIsHot(String isHot) {
        this.isHot = isHot;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public void setIsSale(String isSale) {
        this.isSale = isSale;
    }

    public void setIsSeatOccupy(int isSeatOccupy) {
        this.isSeatOccupy = isSeatOccupy;
    }

    /**
     * Writes the same field as setTeJia.
     */
    public void setIsTeJia(boolean isTeJia) {
        this.isTeJia = isTeJia;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogo1(String logo1) {
        this.logo1 = logo1;
    }

    public void setLogo2(String logo2) {
        this.logo2 = logo2;
    }

    public void setLogo3(String logo3) {
        this.logo3 = logo3;
    }

    public void setLogo556640(String logo556640) {
        this.logo556640 = logo556640;
    }

    public void setLowPrice(float lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setMobilePreview(String mobilePreview) {
        this.mobilePreview = mobilePreview;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifyCount(String notifyCount) {
        this.notifyCount = notifyCount;
    }

    public void setOnShowStatus(String onShowStatus) {
        this.onShowStatus = onShowStatus;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setReleaseDateLocal(String releaseDateLocal) {
        this.releaseDateLocal = releaseDateLocal;
    }

    public void setScheduleDesc(String scheduleDesc) {
        this.scheduleDesc = scheduleDesc;
    }

    public void setScreenings(String screenings) {
        this.screenings = screenings;
    }

    public void setShowBuyIcon(boolean showBuyIcon) {
        isShowBuyIcon = showBuyIcon;
    }

    public void setStillsList(Stills[] stillsList) {
        this.stillsList = stillsList;
    }

    public void setTeJia(boolean isTeJia) {
        this.isTeJia = isTeJia;
    }

    public void setTimeList(String timeList) {
        this.timeList = timeList;
    }

    /**
     * Substrings matched against dimensional; TYPE_IMAX is lowercase because isIMAX lowercases
     * before matching.
     */
    public static final String TYPE_3D = "3D";
    public static final String TYPE_2D = "2D";
    public static final String TYPE_IMAX = "imax";
    public static final String MOVIE_HIGHLIGHT = "MovieListItem.MOVIE_HIGHLIGHT";
    public static final String MOVIE_GRADE = "MovieListItem.MOVIE_GRADE";
    public static final String MOVIE_NAME = "MovieListItem.MOVIE_NAME";
    public static final String MOVIE_ID = "MovieListItem.MOVIE_ID";
}
