/*
 * Builds a VocUser from one user JSON object, copying profile, credit and session keys as strings.
 * Each key is optional and checked on its own, so a partial object gives a partly filled user.
 * Name, uid, photo, level, huasheng and weiwang are also written to the Android log at error level
 * as they are read. The auth value is stored through setAccesstoken and saltkey through
 * setSaltKey. The four extcredits keys go to their matching numbered setters.
 */
package cn.com.elrotor.cs.parsers;

import android.util.Log;

import cn.com.elrotor.cs.types.VocUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VocUserParser
 */

public class VocUserParser extends AbstractParser<VocUser>
{
    @Override
    public VocUser parse(JSONObject json) throws JSONException
    {
        VocUser response = new VocUser();

        // A missing key leaves its field at the VocUser default. A value getString rejects throws
        // JSONException and stops the parse.
        if (json.has("name"))
        {
            response.setName(json.getString("name"));
            // Logs under the tag VocUserParser with a ## prefix, calling getString a second time
            // to build the message.
            Log.e("VocUserParser", "##name=" + json.getString("name"));
        }
        if (json.has("uid"))
        {
            // The uid key is stored through setmUid.
            response.setmUid(json.getString("uid"));
            Log.e("VocUserParser", "##uid=" + json.getString("uid"));
        }
        if (json.has("total"))
        {
            response.setTotal(json.getString("total"));
        }
        if (json.has("photo"))
        {
            response.setPhoto(json.getString("photo"));
            Log.e("VocUserParser", "##photo=" + json.getString("photo"));
        }
        if (json.has("level"))
        {
            response.setLevel(json.getString("level"));
            Log.e("VocUserParser", "##level=" + json.getString("level"));
        }
        if (json.has("huasheng"))
        {
            response.setHuasheng(json.getString("huasheng"));
            Log.e("VocUserParser", "##huasheng=" + json.getString("huasheng"));
        }
        if (json.has("usergroup"))
        {
            response.setUsergroup(json.getString("usergroup"));
        }
        if (json.has("postsnum"))
        {
            // The postsnum key is stored through setPostnum.
            response.setPostnum(json.getString("postsnum"));
        }
        if (json.has("weiwang"))
        {
            response.setWeiwang(json.getString("weiwang"));
            Log.e("VocUserParser", "##weiwang=" + json.getString("weiwang"));
        }
        if (json.has("meigui"))
        {
            response.setMeigui(json.getString("meigui"));
        }
        if (json.has("auth"))
        {
            // The auth key becomes the access token of the returned user; neither it nor saltkey
            // is logged.
            response.setAccesstoken(json.getString("auth"));
        }

        if (json.has("saltkey"))
        {
            response.setSaltKey(json.getString("saltkey"));
        }

        // extcredits1 to extcredits4 are copied one for one to their numbered setters, with no
        // logging.
        if (json.has("extcredits1"))
        {
            response.setExtcredits1(json.getString("extcredits1"));
        }

        if (json.has("extcredits2"))
        {
            response.setExtcredits2(json.getString("extcredits2"));
        }

        if (json.has("extcredits3"))
        {
            response.setExtcredits3(json.getString("extcredits3"));
        }

        if (json.has("extcredits4"))
        {
            response.setExtcredits4(json.getString("extcredits4"));
        }

        return response;
    }

}
