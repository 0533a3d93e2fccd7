/*
 * Plain data holder for one push message. parseMessages builds it from JSON through the full
 * constructor, and cursorToMessages rebuilds it from a row through the no-argument constructor and
 * setters. saveMessages writes every field back as a column.
 */
package com.lanreza.eletube.pushmsg;

public final class PushMessage {
    /**
     * Server id, reused as the SparseArray key, the notification id and the PendingIntent request
     * code, so two messages with one id replace each other in all three.
     */
    private int msgId;
    /**
     * Carries the JSON "style" value; it is compared with PushStyle names to choose text,
     * single-picture or full-picture display.
     */
    private String showType;
    private String showPosition;
    /**
     * Carries the JSON "show_type" value, which styleToDefaults turns into sound, vibration or all
     * defaults.
     */
    private String noticeType;
    private String title;
    private String message;
    private String image;
    /**
     * Begin and end are epoch seconds, matched by the database queries against the current time
     * divided by 1000.
     */
    private long beginDate;
    private long endDate;
    /**
     * JSON text of the action object, or empty; passed to MainActivity as the naction extra.
     */
    private String action;

    /**
     * Set to 1 in the row by markShown, after which queryDisplayable skips it. The full
     * constructor starts this and isScreenShow at 0.
     */
    private int isShow;
    private int isScreenShow;

    /**
     * parseMessages never fills these, so rows saved from JSON hold null here.
     */
    private String other1;
    private String other2;
    private String other3;

    /**
     * Used by cursorToMessages, which sets every field from the row.
     */
    public PushMessage() {
    }

    public PushMessage(int msgId, String showType, String showPosition, String noticeType, String title, String message, String image, long beginDate, long endDate, String action) {
        this.msgId = msgId;
        this.showType = showType;
        this.showPosition = showPosition;
        this.noticeType = noticeType;
        this.title = title;
        this.message = message;
        this.image = image;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.action = action;
        this.isShow = 0;
        this.isScreenShow = 0;
    }

    public final int getMsgId() {
        return msgId;
    }

    public final void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public final void setBeginDate(long beginDate) {
        this.beginDate = beginDate;
    }

    public final void setShowType(String showType) {
        this.showType = showType;
    }

    public final String getShowType() {
        return showType;
    }

    public final void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public final void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public final void setShowPosition(String showPosition) {
        this.showPosition = showPosition;
    }

    public final String getShowPosition() {
        return showPosition;
    }

    public final void setIsScreenShow(int isScreenShow) {
        this.isScreenShow = isScreenShow;
    }

    public final void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public final String getNoticeType() {
        return noticeType;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final String getImage() {
        return image;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final long getBeginDate() {
        return beginDate;
    }

    public final void setOther1(String other1) {
        this.other1 = other1;
    }

    public final long getEndDate() {
        return endDate;
    }

    public final void setOther2(String other2) {
        this.other2 = other2;
    }

    public final String getAction() {
        return action;
    }

    public final void setOther3(String other3) {
        this.other3 = other3;
    }

    public final int getIsShow() {
        return isShow;
    }

    public final int getIsScreenShow() {
        return isScreenShow;
    }

    public final String getOther1() {
        return other1;
    }

    public final String getOther2() {
        return other2;
    }

    public final String getOther3() {
        return other3;
    }
}
