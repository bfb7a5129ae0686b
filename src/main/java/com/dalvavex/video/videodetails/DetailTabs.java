/*
 * Defines string identifiers for detail tabs as shared constants, so every caller compares against
 * the same spelling of each name.
 */
package com.dalvavex.video.videodetails;

public class DetailTabs {

    public static final String LIST_TAB = "list";
    public static final String RELATED_TAB = "related";
    public static final String USER_LIST_TAB = "userlist";
    public static final String PUSH_TAB = "push";
    public static final String SEARCHER_TAB = "searcher";
    public static final String FOCUS_RECOMMEND_TAB = "focus_recommend";
    public static final String SUBJECT_TAB = "subject";
    public static final String TOPIC_TAB = "topic";
}
