/*
 * Reads the nested userfield object of a JSON response into a VocField, taking realname, mobile,
 * qq and idcard when present.
 */
package cn.com.elrotor.cs.parsers;

import cn.com.elrotor.cs.types.VocField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VocFieldParser
 */

public class VocFieldParser extends AbstractParser<VocField>
{

    public VocField parse(JSONObject json) throws JSONException
    {
        VocField response = new VocField();

        // Without a userfield key the returned VocField is left untouched. With one, getJSONObject
        // throws JSONException unless the value is an object. Keys at the top level are never
        // read.
        if (json.has("userfield"))
        {
            JSONObject userfiled = json.getJSONObject("userfield");

            if (userfiled.has("realname"))
            {
                response.setRealname(userfiled.getString("realname"));
            }
            if (userfiled.has("mobile"))
            {
                response.setMobile(userfiled.getString("mobile"));
            }
            if (userfiled.has("qq"))
            {
                // The qq key is stored through setQQ.
                response.setQQ(userfiled.getString("qq"));
            }
            if (userfiled.has("idcard"))
            {
                response.setIdcard(userfiled.getString("idcard"));
            }

        }

        return response;
    }

}
