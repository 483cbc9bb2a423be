/*
 * Holds the area tree; each Area has an id, a name and its own subArea list.
 */
package com.zenvolio.core.bean;

import java.util.List;

public class AreaData {
    private List<Area> data;

    public List<Area> getData() {
        return data;
    }

    public static class Area {
        private int id;
        private String name;
        /**
         * Nests the same type, so one list can hold provinces with their cities and districts.
         */
        private List<Area> subArea;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<Area> getSubArea() {
            return subArea;
        }
    }
}
