package com.norrenia.yscms.app.model;

import java.util.List;

/**
 * A column of the server's column list: its name, its list path (key), a header image, and the
 * first items of the list.
 */
public class ColumnEntry {

    private String name;
    private String key;
    private String thumb;
    private List<BackItem> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getThumb() {
        return thumb;
    }

    public List<BackItem> getData() {
        return data;
    }

    public void setData(List<BackItem> data) {
        this.data = data;
    }

    /** One item of a column: the node's id, title and picture. */
    public static class BackItem {
        private long id;
        private String name;
        private String sliderLink;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSliderLink() {
            return sliderLink;
        }

        public void setSliderLink(String sliderLink) {
            this.sliderLink = sliderLink;
        }
    }
}
