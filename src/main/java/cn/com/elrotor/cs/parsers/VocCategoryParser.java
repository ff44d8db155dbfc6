/*
 * Copies up to nine optional keys of one category JSON object into a VocCategory, each stored as a
 * string.
 */
package cn.com.elrotor.cs.parsers;

import cn.com.elrotor.cs.types.VocCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VocCategoryParser
 */

public class VocCategoryParser extends AbstractParser<VocCategory>
{

    public VocCategory parse(JSONObject json) throws JSONException
    {
        VocCategory response = new VocCategory();

        // A missing key leaves its field at the VocCategory default, and a present key is read
        // with getString.
        if (json.has("fid"))
        {
            response.setFid(json.getString("fid"));
        }
        if (json.has("fup"))
        {
            response.setFup(json.getString("fup"));
        }
        if (json.has("type"))
        {
            response.setType(json.getString("type"));
        }
        // Counters such as posts, threads and todayposts are kept as strings, and nothing here
        // converts them to numbers, so callers that compare or sum them must parse them first.
        if (json.has("posts"))
        {
            response.setPosts(json.getString("posts"));
        }
        if (json.has("name"))
        {
            response.setName(json.getString("name"));
        }
        if (json.has("threads"))
        {
            response.setThreads(json.getString("threads"));
        }
        if (json.has("todayposts"))
        {
            response.setTodayposts(json.getString("todayposts"));
        }
        if (json.has("icon"))
        {
            response.setIcon(json.getString("icon"));
        }
        // isfav is stored as its raw string value.
        if (json.has("isfav"))
        {
            response.setIsfav(json.getString("isfav"));
        }
        return response;
    }

}
