/*
 * Filters are assembled with FilterBuilder from a tag set, a JsonPath expression and an output
 * key, collected in order by JsonTransformBuilder and frozen into a JsonTransform. process parses
 * the input once and keeps the parsed document until a different string arrives. It then reads
 * each matching filter's path from that document and stores the value under the filter's key in a
 * new JSON object. Filters run in list order, so a later filter with the same key replaces an
 * earlier value.
 */
package com.ralvavan.framework.event;

import android.support.annotation.NonNull;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minidev.json.JSONObject;

/**
 * Builds a reduced JSON document from the entries selected by the filters whose tags all match.
 */

public class JsonTransform {
    private final List<Filter> _filters = new ArrayList<>();
    private String _json;
    private Object _document;

    private JsonTransform(JsonTransformBuilder builder){
        //we copy to be sure it never changes
        _filters.addAll(builder._filters);
    }

    public String process(@NonNull String json, @NonNull Set<String> tags){
        // The parsed document is kept across calls, so repeating the same input skips parsing;
        // parsing runs outside the try, so malformed input throws to the caller.
        if(_json == null || ! _json.equals(json)){
            _document = Configuration.defaultConfiguration().jsonProvider().parse(json);
            _json = json;
        }
        try {
            JSONObject object = new JSONObject();
            // With no tags or no filters the loop is skipped and the input string comes back
            // unchanged.
            if (tags.size() > 0 && _filters.size() > 0) {
                for (Filter filter: _filters) {
                    // A filter tagged {a, b} runs for tags {a, b, c} but not for {a}; a filter
                    // with no tags runs for any non-empty tag set.
                    if(tags.containsAll(filter._tags)) {
                        Object val;
                        try {
                            val = JsonPath.read(_document, filter._jsonPath);
                        } catch (PathNotFoundException e) {
                            // a path absent from this document gives no entry
                            val = null;
                        }
                        if (val != null) {
                            object.put(filter._entryName, val);
                        }
                    }
                }
                // If nothing matched, the input JSON is returned instead of "{}". Any other read
                // failure also ends up returning the input.
                if (object.size() > 0) {
                    return object.toString();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static class FilterBuilder {
        private String _jsonPath;
        private String _entryName;
        /**
         * TreeSet keeps tags sorted and drops duplicates; adding a null tag throws
         * NullPointerException.
         */
        private TreeSet<String> _tags = new TreeSet<>();

        public FilterBuilder() {
            this.clear();
        }
        /**
         * Filters already built keep their own copy of the tags, so clearing lets the builder be
         * reused without changing them.
         */
        public void clear() {
            this._tags.clear();
            this._jsonPath = "";
            this._entryName = "";
        }

        public FilterBuilder onTag(String aTag){
            _tags.add(aTag);
            return this;
        }

        public FilterBuilder onTags(String ... aTags){
            _tags.addAll(Arrays.asList(aTags));
            return this;
        }

        public FilterBuilder jsonPath(String jsonPath){
            this._jsonPath = jsonPath;
            return this;
        }

        public FilterBuilder entryName(String entryName){
            this._entryName = entryName;
            return this;
        }

        public Filter build(){
            return new Filter(this);
        }
    }

    public static class JsonTransformBuilder {
        private final List<Filter> _filters = new ArrayList<>();
        public void clear(){
            this._filters.clear();
        }
        public JsonTransformBuilder addTransform(@NonNull Filter aTransform){
            _filters.add(aTransform);
            return this;
        }

        /**
         * The transform copies the list, so filters added to this builder after build do not reach
         * it.
         */
        public JsonTransform build(){
            return new JsonTransform(this);
        }
    }

    public static class Filter {
        String _jsonPath;
        String _entryName;
        TreeSet<String> _tags = new TreeSet<>();

        private Filter(FilterBuilder aFilterBuilder){
            //we copy to be sure it never changes
            _tags.addAll(aFilterBuilder._tags);
            _jsonPath = aFilterBuilder._jsonPath;
            _entryName = aFilterBuilder._entryName;
        }
    }

}
