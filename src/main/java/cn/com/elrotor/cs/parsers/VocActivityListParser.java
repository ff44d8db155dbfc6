/*
 * Builds a VocActivityList summary from one activity JSON object, copying up to six optional keys
 * as strings.
 */
package cn.com.elrotor.cs.parsers;

import cn.com.elrotor.cs.types.VocActivityList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VocActivityListParser
 */

public class VocActivityListParser extends AbstractParser<VocActivityList>
{

    public VocActivityList parse(JSONObject json) throws JSONException
    {
        VocActivityList response = new VocActivityList();

        // Each setter runs only when its key exists, and an absent key leaves the object's
        // default. A present key that getString cannot return as a string throws JSONException out
        // of parse.
        if (json.has("tid"))
        {
            response.setTid(json.getString("tid"));
        }
        if (json.has("subject"))
        {
            // The key subject feeds setTitle, and applynumber feeds setApplynum, so setter names
            // differ from the JSON keys.
            response.setTitle(json.getString("subject"));
        }
        if (json.has("aid"))
        {
            response.setAid(json.getString("aid"));
        }
        if (json.has("starttimefrom"))
        {
            response.setStarttimefrom(json.getString("starttimefrom"));
        }
        if (json.has("applynumber"))
        {
            response.setApplynum(json.getString("applynumber"));
        }
        if (json.has("pic"))
        {
            response.setPic(json.getString("pic"));
        }

        return response;
    }

}
