/*
 * Carries one section's name, time and three value strings for SectionAdapter, which shows them in
 * its name, time and value columns. Fields stay null until set, and value3 is compared against "8"
 * when the row is drawn.
 */
package com.TalviMex.android.examprep.testplatform;

public class SectionItem {
    String name;
    String time;
    String value1;
    String value2;
    String value3;

    public String getValue2() {
        return value2;
    }

    public String getValue3() {
        return value3;
    }

    public String getValue1() {
        return value1;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }
}
