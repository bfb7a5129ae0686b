/*
 * Builds a topic from the data.topicInfo object of a response, returning null when the response or
 * its data object is missing or the topic's own parse reports failure.
 */
package com.dalvavex.video.topic;

import com.dalvavex.video.datamanager.category.CategoryInfo;

import org.json.JSONObject;

public class TopicParser {

    public static CategoryInfo.Topic parseTopic(JSONObject json) {
        if(json == null) {
            return null;
        }
        JSONObject dataObj = json.optJSONObject("data");
        if(dataObj == null) {
            return null;
        }

        JSONObject object = dataObj.optJSONObject("topicInfo");

        CategoryInfo.Topic topic = new CategoryInfo.Topic();

        if(topic.parse(object)) {
            return topic;
        }
        return null;
    }
}
