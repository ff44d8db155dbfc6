/*
 * Maps one activity detail JSON object onto a VocActivity, reading up to fourteen optional keys as
 * strings. It takes the same tid, subject, aid, applynumber and pic keys as the list parser. It
 * adds expiration, type, address, a start time range, gender and the isexpired, isjoined and
 * cancancel values.
 */
package cn.com.elrotor.cs.parsers;

import cn.com.elrotor.cs.types.VocActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VocActivityParser
 */

public class VocActivityParser extends AbstractParser<VocActivity>
{

    public VocActivity parse(JSONObject json) throws JSONException
    {
        VocActivity response = new VocActivity();

        // Keys are checked one by one, so a missing key only leaves that field unset. A value
        // getString rejects aborts the whole parse with JSONException.
        if (json.has("tid"))
        {
            response.setTid(json.getString("tid"));
        }
        if (json.has("subject"))
        {
            response.setTitle(json.getString("subject"));
        }
        if (json.has("aid"))
        {
            response.setAid(json.getString("aid"));
        }
        if (json.has("applynumber"))
        {
            response.setApplynum(json.getString("applynumber"));
        }
        if (json.has("pic"))
        {
            response.setPic(json.getString("pic"));
        }
        if (json.has("expiration"))
        {
            response.setExpiration(json.getString("expiration"));
        }
        if (json.has("type"))
        {
            response.setType(json.getString("type"));
        }
        if (json.has("address"))
        {
            response.setAddress(json.getString("address"));
        }
        // starttimeto goes to setTotime and starttimefrom to setFromtime, while the list parser
        // sends starttimefrom to setStarttimefrom.
        if (json.has("starttimeto"))
        {
            response.setTotime(json.getString("starttimeto"));
        }
        if (json.has("starttimefrom"))
        {
            response.setFromtime(json.getString("starttimefrom"));
        }
        if (json.has("gender"))
        {
            response.setGender(json.getString("gender"));
        }
        // The isexpired, isjoined and cancancel values are stored as raw strings, and nothing here
        // turns them into booleans.
        if (json.has("isexpired"))
        {
            response.setIsexpired(json.getString("isexpired"));
        }
        if (json.has("isjoined"))
        {
            response.setIsjoined(json.getString("isjoined"));
        }
        if (json.has("cancancel"))
        {
            response.setCancancel(json.getString("cancancel"));
        }
        return response;
    }

}
