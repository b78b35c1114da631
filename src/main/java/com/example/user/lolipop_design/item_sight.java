package com.example.user.lolipop_design;

/**
 * One list entry. status holds a string such as 未到期 or 已到期, and deadline holds the displayed
 * date and time text.
 */
public class item_sight {
    private String introduction;
    private String status;
    private String deadline;
    public item_sight(String Introduction, String Status, String Deadline) {
        introduction = Introduction;
        status = Status;
        deadline = Deadline;
    }
    public String getIntroduction() {
        return introduction;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getDeadline() {
        return deadline;
    }
    public void setDeadline (String deadline) {
        this.deadline = deadline;
    }
}
