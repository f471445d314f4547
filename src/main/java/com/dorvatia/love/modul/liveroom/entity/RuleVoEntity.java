package com.dorvatia.love.modul.liveroom.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One rule of an activity: its text and, optionally, a table of rewards (a head row and body
 * rows).
 */
public class RuleVoEntity implements Entity {

    private String rule;
    private List<String> tableHead = new ArrayList<>();
    private List<List<String>> tableBody = new ArrayList<>();

    public String getRule() {
        return rule;
    }

    public List<String> getTableHead() {
        return tableHead;
    }

    public List<List<String>> getTableBody() {
        return tableBody;
    }

    public boolean hasTable() {
        return tableHead != null && !tableHead.isEmpty();
    }
}
