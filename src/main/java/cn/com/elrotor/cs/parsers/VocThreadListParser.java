/*
 * Fills a VocThreadList entry from one thread-list JSON object, copying up to seven optional keys
 * as strings.
 */
package cn.com.elrotor.cs.parsers;

import cn.com.elrotor.cs.types.VocThreadList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VocThreadListParser
 */

public class VocThreadListParser extends AbstractParser<VocThreadList>
{

    public VocThreadList parse(JSONObject json) throws JSONException
    {
        VocThreadList response = new VocThreadList();

        // Keys are checked on their own, so an entry with only tid and title still yields an
        // object whose other fields keep their defaults.
        if (json.has("tid"))
        {
            response.setTid(json.getString("tid"));
        }
        // This parser reads the title key, while the activity parsers and VocThreadParser read
        // subject instead.
        if (json.has("title"))
        {
            response.setTitle(json.getString("title"));
        }
        if (json.has("author"))
        {
            response.setAuthor(json.getString("author"));
        }
        if (json.has("fid"))
        {
            response.setFid(json.getString("fid"));
        }
        if (json.has("postdate"))
        {
            response.setPostdate(json.getString("postdate"));
        }
        if (json.has("fidname"))
        {
            response.setFidname(json.getString("fidname"));
        }
        if (json.has("views"))
        {
            response.setViews(json.getString("views"));
        }

        return response;
    }

}
