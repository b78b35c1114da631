/*
 * Holds an event text and its formatted time string, both fixed at construction and read through
 * getters.
 */
package com.example.user.lolipop_design;

public class text_content {
    private String event;
    private String formattedTime;

    public text_content(String event, String formattedTime) {
        this.event = event;
        this.formattedTime = formattedTime;
    }

    public String getEvent() {
        return event;
    }

    public String getFormattedTime() {
        return formattedTime;
    }
}
