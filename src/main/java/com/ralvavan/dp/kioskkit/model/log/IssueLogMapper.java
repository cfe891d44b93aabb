package com.ralvavan.dp.kioskkit.model.log;

import com.google.gson.Gson;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

/**
 * Writes issues (with their sources and their state) as JSON for the log events.
 */
public class IssueLogMapper {

    public static String transformToJson(List<? extends Issue> issues) {
        return new Gson().toJson(issues);
    }
}
