package com.example.user.lolipop_design;

/**
 * One list entry. time holds a status string such as 未到期 or 已到期, and deadline holds the displayed
 * date and time text.
 */
public class item_sight {
    private String introduction;
    private String time;
    private String deadline;
    public item_sight(String Introduction, String Time, String Deadline) {
        introduction = Introduction;
        time = Time;
        deadline = Deadline;
    }
    public String getIntroduction() {
        return introduction;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getDeadline() {
        return deadline;
    }
    public void setDeadline (String deadline) {
        this.deadline = deadline;
    }
}
