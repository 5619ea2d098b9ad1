package com.wordpress.fenrinor.listeningpracticethroughdictation.lptd_viewer;

/**
 * One unit of a chapter, as DataUtils reads it: section heading (empty where none), title and text.
 */
public class Unit {

    String section = "";
    String title = "";
    String text = "";

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
