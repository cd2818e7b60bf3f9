/*
 * Event holding updated tags as one string, returned unchanged without parsing.
 */
package com.welvitro.servicev.event.tags;

import com.welvitro.servicev.event.SvpMessage;

public class TagsUpdatedMessage implements SvpMessage {

    private String tagsJson;

    public TagsUpdatedMessage(String tagsAsString) {
        this.tagsJson = tagsAsString;
    }

    public String getTagsJson() {
        return tagsJson;
    }
}
